/*
 * Unlike the library's StickerView, this one never calls onStickerZoomFinished, onStickerFlipped
 * or onStickerDoubleTapped, since it has no zoom, flip or double-tap handling.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the sticker library's StickerView (forked): a frame, meant to hold the picture view
 * as its child, that draws stickers over it. A touch on a sticker drags it (a caption up and down
 * only) and feeds the drag-to-close bin; a touch that does not move is a click. Touches elsewhere
 * go to the children. saveOnBitmap draws the stickers onto the picture at its own resolution, the
 * picture being shown fitted to the centre of this view. No corner icons, pinch or rotation.
 */
public class StickerView extends DragToCloseFrameLayout {
    private static final int POSITION_CENTER = 1;
    private static final int POSITION_BOTTOM = 16;

    private final List<Sticker> stickers = new CopyOnWriteArrayList<>();
    private final int touchSlop;
    private Sticker handlingSticker;
    private boolean touching;
    private boolean moved;
    private float downX, downY, lastX, lastY;
    private boolean locked;
    private boolean constrained;
    private OnStickerOperationListener onStickerOperationListener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * This replacement draws no corner icons; an empty list is what the app asks for.
     */
    public void setIcons(List<?> icons) {
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    /**
     * When constrained, a sticker's centre stays inside the view while it is dragged.
     */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    /**
     * Pinch and rotation are not part of this replacement, so stickers are never transformed.
     */
    public StickerView setTransformed(boolean transformed) {
        return this;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
        return this;
    }

    /**
     * The sticker the last touch went down on, or null.
     */
    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    /**
     * A copy, so callers may remove stickers while they go through it.
     */
    public List<Sticker> getStickers() {
        return new ArrayList<>(stickers);
    }

    public StickerView addSticker(Sticker sticker) {
        return addSticker(sticker, POSITION_CENTER);
    }

    /**
     * Centred horizontally; at the bottom for position 16, else centred vertically.
     */
    public StickerView addSticker(Sticker sticker, int position) {
        // Only the bottom flag is read here, while the library also places a sticker by its top,
        // left and right flags. The sticker is also not scaled to the view, as the library's
        // addSticker does.
        float y = (position & POSITION_BOTTOM) != 0 ? getHeight() - sticker.getHeight() : (getHeight() - sticker.getHeight()) / 2f;
        return addStickerCenterX(sticker, (int) y);
    }

    /**
     * Centred horizontally with its top at y.
     */
    public StickerView addStickerCenterX(Sticker sticker, int y) {
        // The view's current size is used at once, so before layout (width and height 0) the
        // sticker lands off-centre. The library waits for layout before placing a sticker.
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, y);
        stickers.add(sticker);
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        return this;
    }

    /**
     * Places a sticker whose size changed: it keeps its height on the view; a caption is centred
     * horizontally again, other stickers keep their left edge at oldX.
     */
    public void setStickerPositionCenterXFromOldMatrix(Sticker sticker, int oldX) {
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        float x = sticker.isScrollVerticalOnly() ? (getWidth() - sticker.getWidth()) / 2f : oldX;
        sticker.getMatrix().setTranslate(x, values[android.graphics.Matrix.MTRANS_Y]);
        invalidate();
    }

    /**
     * Removes the sticker if it is shown; null is ignored.
     */
    public void remove(Sticker sticker) {
        if (sticker != null && stickers.remove(sticker)) {
            if (handlingSticker == sticker) {
                handlingSticker = null;
            }
            invalidate();
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDeleted(sticker);
            }
        }
    }

    /**
     * Draws the shown stickers onto the picture, which this view shows fitted to its centre.
     */
    public void saveOnBitmap(Bitmap bitmap) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1 / scale, 1 / scale);
        canvas.translate(-(width - bitmap.getWidth() * scale) / 2, -(height - bitmap.getHeight() * scale) / 2);
        for (Sticker sticker : stickers) {
            if (!sticker.isHidden()) {
                sticker.draw(canvas);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The picture, then the stickers, then the bin on top of them.
        View bin = findViewById(R.id.sticker_bin_frame);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != bin) {
                drawChild(canvas, getChildAt(i), getDrawingTime());
            }
        }
        for (Sticker sticker : stickers) {
            if (!sticker.isHidden()) {
                sticker.draw(canvas);
            }
        }
        if (bin != null) {
            drawChild(canvas, bin, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (locked) {
            return super.dispatchTouchEvent(ev);
        }
        boolean wasTouching = touching;
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handlingSticker = findStickerAt(x, y);
                touching = handlingSticker != null;
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                onDownEvent(ev, touching);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    if (Math.hypot(x - downX, y - downY) > touchSlop) {
                        moved = true;
                    }
                    moveSticker(handlingSticker, x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    onMoveEvent(ev);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The bin may remove the held sticker here, while it is still the current one.
                onUpEvent(ev);
                if (touching && stickers.contains(handlingSticker) && onStickerOperationListener != null) {
                    if (moved) {
                        onStickerOperationListener.onStickerDragFinished(handlingSticker);
                    } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        onStickerOperationListener.onStickerClicked(handlingSticker);
                    }
                }
                touching = false;
                invalidate();
                break;
            default:
                break;
        }
        if (touching || wasTouching) {
            return true;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !handled) {
            // No later event of this gesture comes here, so the touch ends now.
            onUpEvent(ev);
        }
        return handled;
    }

    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (!sticker.isHidden() && sticker.getMappedBound().contains(x, y)) {
                return sticker;
            }
        }
        return null;
    }

    private void moveSticker(Sticker sticker, float dx, float dy) {
        if (sticker.isScrollVerticalOnly()) {
            dx = 0;
        }
        if (constrained) {
            RectF bound = sticker.getMappedBound();
            float centerX = bound.centerX() + dx;
            float centerY = bound.centerY() + dy;
            dx += Math.max(0, Math.min(getWidth(), centerX)) - centerX;
            dy += Math.max(0, Math.min(getHeight(), centerY)) - centerY;
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
