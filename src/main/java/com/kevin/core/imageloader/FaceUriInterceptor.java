package com.kevin.core.imageloader;

/**
 * Rewrites the address a FaceImageView is asked to load before it is loaded.
 */
public interface FaceUriInterceptor {

    String interceptUri(FaceImageView view, String uriString);
}
