package com.android.innoshortvideo.core.InnoAVVender;

/**
 * Base of the SDK's own vendor renderers (stickers), on the shared tracking setup.
 */
public abstract class InnoVenderBase extends BaseVenderRender {
}
