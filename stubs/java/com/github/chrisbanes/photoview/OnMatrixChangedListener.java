package com.github.chrisbanes.photoview;

import android.graphics.RectF;

/**
 * Stand-in for PhotoView's OnMatrixChangedListener: told the displayed picture's rect whenever
 * zoom or pan change it.
 */
public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
