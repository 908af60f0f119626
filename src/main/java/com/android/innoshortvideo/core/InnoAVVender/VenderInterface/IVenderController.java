package com.android.innoshortvideo.core.InnoAVVender.VenderInterface;

/**
 * What a camera hands out to control its vendor renderer.
 */
public interface IVenderController {
}
