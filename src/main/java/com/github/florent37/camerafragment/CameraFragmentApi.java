/*
 * Lets the host flip the fragment between front and rear cameras.
 */
package com.github.florent37.camerafragment;

/**
 * What the host activity may ask of the camera fragment it finds by tag.
 */
public interface CameraFragmentApi {
    void switchCameraTypeFrontBack();
}
