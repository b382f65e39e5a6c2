/*
 * Immutable pixel dimensions, Serializable so Configuration can carry them in the fragment's
 * arguments; zero or negative values are not checked.
 */
package com.github.florent37.camerafragment.internal.utils;

import java.io.Serializable;

/**
 * A width and height in pixels, e.g. a requested picture size or the preview frame size.
 */
public class Size implements Serializable {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
