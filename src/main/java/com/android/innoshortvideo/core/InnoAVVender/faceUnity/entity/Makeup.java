package com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity;

/**
 * A FaceUnity Makeup setting handed to a vendor renderer.
 */
public class Makeup {
}
