package com.android.innoshortvideo.core.InnoAVVender.VenderInterface;

/**
 * Face-tracking news from a vendor renderer.
 */
public interface IVenderListener {

    void onTrackingStatusChanged(int status);

    void onSystemError(String error);
}
