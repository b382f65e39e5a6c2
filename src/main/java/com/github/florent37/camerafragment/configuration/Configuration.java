/*
 * Holds the camera settings as one Serializable value: the Builder writes straight into a single
 * Configuration, build hands that instance back, and CameraFragment reads the requested sizes and
 * the starting camera from it.
 */
package com.github.florent37.camerafragment.configuration;

import com.github.florent37.camerafragment.internal.utils.Size;

import java.io.Serializable;

/**
 * Camera settings handed to CameraFragment.newInstance, built with Configuration.Builder.
 */
public final class Configuration implements Serializable {
    public static final int CAMERA_FACE_FRONT = 0x6;
    public static final int CAMERA_FACE_REAR = 0x7;

    private int mediaQuality;
    private Size reqFrontPictureSize;
    private Size reqBackPictureSize;
    /**
     * Rear unless setCamera is called.
     */
    private int camera = CAMERA_FACE_REAR;

    public Size getReqFrontPictureSize() {
        return reqFrontPictureSize;
    }

    public Size getReqBackPictureSize() {
        return reqBackPictureSize;
    }

    public int getCamera() {
        return camera;
    }

    public static class Builder {
        /**
         * One instance per Builder, not copied on build, so setters called after build still
         * change the Configuration already returned.
         */
        private final Configuration configuration = new Configuration();

        public Builder setMediaQuality(int mediaQuality) {
            configuration.mediaQuality = mediaQuality;
            return this;
        }

        /**
         * Portrait size asked of the front camera, e.g. 480x640.
         */
        public Builder setReqFrontPictureSize(Size size) {
            configuration.reqFrontPictureSize = size;
            return this;
        }

        public Builder setReqBackPictureSize(Size size) {
            configuration.reqBackPictureSize = size;
            return this;
        }

        /**
         * CAMERA_FACE_FRONT or CAMERA_FACE_REAR: the camera opened first.
         */
        public Builder setCamera(int camera) {
            configuration.camera = camera;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
