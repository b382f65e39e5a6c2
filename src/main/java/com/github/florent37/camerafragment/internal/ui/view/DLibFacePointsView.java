/*
 * A transparent overlay that draws face landmark dots, and in debug mode the first face rectangle,
 * scaled from preview coordinates to the view's size. Callers set the preview size first, then
 * push lists of points and rectangles. Each list setter copies the list and schedules a redraw.
 * draw() paints nothing until a nonzero preview width has been set.
 */
package com.github.florent37.camerafragment.internal.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.github.florent37.camerafragment.internal.utils.Size;

import java.util.ArrayList;
import java.util.List;

public class DLibFacePointsView extends OverlayView {
    private List<Point> points = new ArrayList<>();
    private List<Rect> rects = new ArrayList<>();
    private Paint pointPaint;
    private Paint rectPaint;
    private int previewWidth, previewHeight;
    private boolean debug = false;

    public DLibFacePointsView(Context context) {
        super(context);
        init();
    }

    public DLibFacePointsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DLibFacePointsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DLibFacePointsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        //pointPaint config
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(Color.RED);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(5f);
        rectPaint.setDither(true);
        rectPaint.setColor(Color.GREEN);
        rectPaint.setAlpha(128);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        //delete your old canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // With no preview size, the scale factors would divide by zero, so an unset size leaves
        // the overlay blank.
        if (previewWidth == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Both axes use one factor: the shorter view side over the shorter preview side. For
        // example, a 1080x1920 view over a 480x640 preview gives 1080/480 = 2.25.
        float minSize = Math.min(width, height);
        int previewSize = Math.min(previewWidth, previewHeight);
        float widthScaleFactor = (float) (minSize * 1.0 / previewSize);
        float heightScaleFactor = (float) (minSize * 1.0 / previewSize);
        // Dot radius and stroke are sized against a 720-pixel baseline. On a 1080-wide view, dots
        // get radius 6 * 1.5 = 9.
        float ratioSize = minSize * 1.0f / 720;

        // Points are drawn only while at least one rectangle is set, so clearing the rectangles
        // also hides the landmarks.
        if (rects.size() > 0) {
            for (Point point : points) {
                canvas.drawCircle(point.x * widthScaleFactor, point.y * heightScaleFactor, 6 * ratioSize, pointPaint);
            }
            rectPaint.setStrokeWidth(6 * ratioSize);
            if (debug) {
                canvas.drawRect(rects.get(0).left * widthScaleFactor, rects.get(0).top * widthScaleFactor, rects.get(0).right * widthScaleFactor, rects.get(0).bottom * heightScaleFactor, rectPaint);
            }
        }
    }

    @Override
    public void setPoints(List<Point> points) {
        // The list is copied, so later changes to the caller's list show only after the next call.
        // A null list just clears the points.
        this.points.clear();
        if (points != null) {
            this.points.addAll(points);
        }
        invalidate();
    }

    @Override
    public void setRects(List<Rect> rects, boolean debug) {
        this.rects.clear();
        if (rects != null) {
            this.rects.addAll(rects);
        }
        this.debug = debug;
        invalidate();
    }

    @Override
    public void setPreviewSize(Size previewSize) {
        // No invalidate here; the new scale takes effect on the next redraw triggered by setPoints
        // or setRects.
        this.previewWidth = previewSize.getWidth();
        this.previewHeight = previewSize.getHeight();
    }
}
