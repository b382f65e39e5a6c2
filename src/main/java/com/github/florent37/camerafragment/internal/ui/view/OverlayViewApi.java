/*
 * Contract for overlay views fed with face points, face rectangles plus a debug flag, and the
 * preview size used to scale them.
 */
package com.github.florent37.camerafragment.internal.ui.view;

import android.graphics.Point;
import android.graphics.Rect;

import com.github.florent37.camerafragment.internal.utils.Size;

import java.util.List;

public interface OverlayViewApi {

    void setPoints(List<Point> points);

    void setRects(List<Rect> rects, boolean debug);

    void setPreviewSize(Size previewSize);
}
