package com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity;

/**
 * A FaceUnity FaceUBeautyParams setting handed to a vendor renderer.
 */
public class FaceUBeautyParams {
}
