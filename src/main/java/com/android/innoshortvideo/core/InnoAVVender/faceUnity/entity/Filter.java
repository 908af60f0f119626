package com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity;

/**
 * A FaceUnity Filter setting handed to a vendor renderer.
 */
public class Filter {
}
