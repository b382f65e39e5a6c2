/*
 * Turns touch events that a host forwards through onDownEvent, onMoveEvent and onUpEvent into
 * drag-to-close callbacks, using a bin frame and icon inflated into this layout. A down event with
 * a sticker starts a drag and fades the bin in. Each move that crosses the icon's bounds scales
 * the icon and tells the listener. The up event fades the bin out, shrinks the icon back and
 * reports whether the drop landed on it. Four flags hold this state between calls, so the host
 * must forward events in down, move, up order.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DragToCloseFrameLayout extends FrameLayout {
    /**
     * Set only by a down event that has a sticker; move and up events do drag work only while it
     * is true.
     */
    private boolean dragging = false;
    /**
     * Mirrors the bin's target alpha so a fade starts only when visibility actually changes.
     */
    private boolean show = false;
    /**
     * Mirrors the icon's target scale so a scale animation starts only on a change.
     */
    private boolean scaleUp = false;
    /**
     * Whether the last move was inside the icon; each new move is compared with it to detect a
     * crossing.
     */
    private boolean draggingInside = false;

    /**
     * Optional; every callback is null-checked, so events without a listener only drive the
     * animations.
     */
    private DragToCloseListener listener;

    public void setDragToCloseListener(DragToCloseListener listener) {
        this.listener = listener;
    }

    private FrameLayout closeFrame;
    private ImageView closeIcon;

    public DragToCloseFrameLayout(@NonNull Context context) {
        super(context);
        initialize();
    }

    public DragToCloseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DragToCloseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DragToCloseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Hides the bin at once with a zero-length alpha animation, so the view starts in the state
     * that show = false describes.
     */
    private void initialize() {
        inflate(getContext(), R.layout.sticker_drag_to_close_frame, this);
        closeFrame = findViewById(R.id.sticker_bin_frame);
        closeIcon = findViewById(R.id.sticker_bin_icon);
        closeFrame.animate().alpha(0f).setDuration(0).start();
    }

    public void onDownEvent(MotionEvent ev, boolean hasSticker) {
        if (hasSticker) {
            if (closeFrame != null) {
                // Raises the bin above children added after inflation, such as stickers, and then
                // relayouts because the child order changed.
                closeFrame.bringToFront();
                requestLayout();
            }

            dragging = true;
            animateVisibilityCloseFrame(dragging);
            // Cleared so the first move over the icon in this drag counts as entering it.
            draggingInside = false;
            if (listener != null) {
                listener.onDragStarted();
            }
        }
        // onTouched fires on every down event, whether or not a sticker is present.
        if (listener != null) {
            listener.onTouched();
        }
    }

    public void onUpEvent(MotionEvent ev) {
        if (dragging) {
            dragging = false;
            animateVisibilityCloseFrame(dragging);
            // The icon goes back to its size, so the next drag starts with it small.
            animateScaleCloseIcon(false);
            // A drop counts as a close only when the release point lies within the icon's bounds;
            // onDragToClose then fires before onDragReleased.
            if (isInsideViewBound(closeIcon, ev.getX(), ev.getY()) && listener != null) {
                listener.onDragToClose();
            }
            if (listener != null) {
                listener.onDragReleased();
            }
        }
        if (listener != null) {
            listener.onReleased();
        }

    }

    public void onMoveEvent(MotionEvent ev) {
        if (dragging) {
            boolean currentDraggingInside = isInsideViewBound(closeIcon, ev.getX(), ev.getY());
            // XOR is true only on a change. For example, if the last move was outside and this one
            // is inside, onDragInside fires once, and further moves inside do nothing.
            if (draggingInside ^ currentDraggingInside) {
                draggingInside = currentDraggingInside;
                if (currentDraggingInside) {
                    if (listener != null) {
                        listener.onDragInside();
                    }
                    animateScaleCloseIcon(true);
                } else {
                    if (listener != null) {
                        listener.onDragOutside();
                    }

                    animateScaleCloseIcon(false);
                }
            }
        }
    }

    /**
     * Bounds are inclusive and come from the icon's layout position. With left 100 and right 200,
     * x = 200 counts as inside. A null view gives false.
     */
    private boolean isInsideViewBound(View view, float x, float y) {
        return view != null && x >= view.getLeft() && x <= view.getRight()
                && y >= view.getTop() && y <= view.getBottom();
    }

    /**
     * animate visibility
     */
    private void animateVisibilityCloseFrame(boolean show) {
        if (closeFrame == null) return;

        if (this.show ^ show) {
            this.show = show;
            closeFrame.animate().alpha(show ? 1.0f : 0.0f).setDuration(300).start();
        }
    }

    /**
     * animate scale
     */
    private void animateScaleCloseIcon(boolean show) {
        if (closeIcon == null) return;

        if (scaleUp ^ show) {
            scaleUp = show;
            closeIcon.animate().
                    scaleX(show ? 1.2f : 1.0f).
                    scaleY(show ? 1.2f : 1.0f).setDuration(200).start();
        }
    }

    /**
     * Rounds to the nearest pixel for positive input by adding 0.5 before truncating. With density
     * 2.0 and dp 10.3, the result is 20.6 + 0.5 = 21.1, which becomes 21.
     */
    public static int dpToPixel(Context context, float dp) {
        return (int) (0.5f + context.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * onTouched and onReleased fire for every down and up event. The drag callbacks fire only
     * during a drag that a down event with a sticker started.
     */
    public interface DragToCloseListener {
        void onTouched();

        void onReleased();

        void onDragStarted();

        void onDragInside();

        void onDragOutside();

        void onDragReleased();

        void onDragToClose();
    }
}
