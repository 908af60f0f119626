package com.android.innoshortvideo.core.InnoAVInterfaceExt;

import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

import sdk.android.innshortvideo.innimageprocess.input.TextureFrame;

/**
 * A session over one still picture: preview, a lookup filter, and saving the result.
 */
public interface IInnoImageSessionExt {

    void setDataSource(TextureFrame source);

    void setDataPreview(InnoMediaVideoView view);

    void setPicture(String picturePath);

    void setLutFilter(String path);

    void savePicture(String outPath);

    void startPreview();

    void stopPreview();
}
