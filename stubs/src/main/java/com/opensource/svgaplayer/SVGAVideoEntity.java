// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGAVideoEntity: one loaded animation.
// The stand-in decodes no frames, so it carries nothing more than having been loaded.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    SVGAVideoEntity() {
    }
}
