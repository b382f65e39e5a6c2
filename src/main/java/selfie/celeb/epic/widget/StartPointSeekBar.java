/*
 * Draws a slider whose value stays within -1 to 1. A touch maps its x position to a value, stores
 * it, redraws and tells the listener, while setProgress sets the value from code without telling
 * anyone. valueToX and xToValue are inverse linear maps over one track, inset from each padded
 * edge by the thumb radius, so the thumb is never drawn past the view. onDraw paints the grey
 * track, the coloured range from 0 to the thumb, a small grey dot at 0 and then the thumb.
 */
package selfie.celeb.epic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar from -1 to 1 whose start point, 0, is in the middle: the track between the start point
 * and the thumb is highlighted. Dragging tells the listener each new value.
 */
public class StartPointSeekBar extends View {
    private static final double MIN_VALUE = -1;
    private static final double MAX_VALUE = 1;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels; the measured height is twice this plus the vertical padding.
     */
    private final float thumbRadius;
    private double value = 0;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        rangePaint.setStrokeWidth(4 * density);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb to the value, kept within -1 to 1; the listener is not told.
     */
    public void setProgress(double value) {
        // Out-of-range input is clamped, so 1.5 becomes 1 and -3 becomes -1.
        this.value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an exact or smaller parent height win over this wish, and the width
        // takes whatever the parent offers. Example: density 2 and no padding ask for 40 pixels.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All lines and circles are centred on the middle of the padded height.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float startX = valueToX(0);
        float thumbX = valueToX(value);
        canvas.drawLine(valueToX(MIN_VALUE), centerY, valueToX(MAX_VALUE), centerY, trackPaint);
        // drawLine accepts either end first, so the range is drawn on whichever side of 0 the
        // thumb lies.
        canvas.drawLine(startX, centerY, thumbX, centerY, rangePaint);
        canvas.drawCircle(startX, centerY, thumbRadius / 2, trackPaint);
        canvas.drawCircle(thumbX, centerY, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means this disabled bar receives no further events of
        // that gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            // ACTION_DOWN falls through to ACTION_MOVE, so the first touch already moves the thumb
            // under the finger.
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling or sliding parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                value = xToValue(event.getX());
                invalidate();
                if (listener != null) {
                    listener.onOnSeekBarValueChange(this, value);
                }
                return true;
            // Every other action, ACTION_UP included, is also consumed, so the bar keeps the
            // gesture to its end.
            default:
                return true;
        }
    }

    /**
     * The track runs between the thumb's centre at either end: its left end is -1, its middle 0
     * and its right end 1.
     */
    private float valueToX(double value) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        // Example: width 300, no padding and radius 10 give left 10 and right 290, so 0 maps to 10
        // + 0.5 * 280 = 150.
        return (float) (left + (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE) * (right - left));
    }

    private double xToValue(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        // Before layout, or when padding and thumb leave no track, every touch gives 0 instead of
        // dividing by a zero or negative width.
        if (right <= left) {
            return 0;
        }
        // Touches past either end are clamped. On the track above, x 0 gives -1 and x 220 gives
        // (220 - 10) / 280 = 0.75, which is -1 + 1.5 = 0.5.
        double fraction = Math.max(0, Math.min(1, (x - left) / (right - left)));
        return MIN_VALUE + fraction * (MAX_VALUE - MIN_VALUE);
    }

    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(StartPointSeekBar bar, double value);
    }
}
