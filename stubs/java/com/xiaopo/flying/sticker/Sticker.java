/*
 * Unlike the library's Sticker, this one keeps no horizontal or vertical flip state, so the matrix
 * alone places it.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Stand-in for the sticker library's Sticker (forked): something drawn over a picture at the
 * place its matrix gives, in StickerView coordinates.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    private boolean autoAdd;
    private boolean scrollVerticalOnly;
    private boolean hidden;
    private boolean highlighted;

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the sticker in its own coordinates, (0, 0) to (getWidth(), getHeight()).
     */
    public abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The sticker's bounds in view coordinates.
     */
    public RectF getMappedBound() {
        RectF bound = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bound);
        return bound;
    }

    /**
     * True for a caption added by the app itself, not by the user.
     */
    public boolean isAutoAdd() {
        return autoAdd;
    }

    public void setAutoAdd(boolean autoAdd) {
        this.autoAdd = autoAdd;
    }

    /**
     * True for a caption band, which can only be moved up and down.
     */
    public boolean isScrollVerticalOnly() {
        return scrollVerticalOnly;
    }

    public void setScrollVerticalOnly(boolean scrollVerticalOnly) {
        this.scrollVerticalOnly = scrollVerticalOnly;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * A highlighted sticker is drawn half transparent, e.g. while it is held over the bin.
     */
    public void highlight() {
        highlighted = true;
    }

    public void unHighlight() {
        highlighted = false;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
