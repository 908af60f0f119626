package com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity;

/**
 * A FaceUnity Effect setting handed to a vendor renderer.
 */
public class Effect {
}
