/*
 * Text that still does not fit at the minimum size is drawn whole here and may run past its
 * region. The library's TextSticker cuts such text and ends it with an ellipsis.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Stand-in for the sticker library's TextSticker (forked): text drawn in a region of a background
 * drawable, whose intrinsic size is the sticker's size. resizeText shrinks the text from its
 * maximum size until it fits the region.
 */
public class TextSticker extends Sticker {
    private static final float MIN_TEXT_SIZE_SP = 6;

    private final Context context;
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private Rect textRect = new Rect();
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float maxTextSizePixels;
    private StaticLayout staticLayout;
    private int textColorYPos;
    private int backgroundColorYPos;

    public TextSticker(Context context) {
        this.context = context;
        textPaint.setColor(Color.BLACK);
        maxTextSizePixels = spToPixels(24);
        textPaint.setTextSize(maxTextSizePixels);
    }

    @Override
    public int getWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    /**
     * The background, sized by its intrinsic size, and the text region inside it.
     */
    public TextSticker setDrawable(Drawable drawable, Rect textRegion) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        this.textRect = new Rect(textRegion);
        return this;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setMaxTextSize(float sp) {
        maxTextSizePixels = spToPixels(sp);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public Layout.Alignment getTextAlignment() {
        return alignment;
    }

    public void setTextColorYPos(int textColorYPos) {
        this.textColorYPos = textColorYPos;
    }

    public int getTextColorYPos() {
        return textColorYPos;
    }

    public void setBackgroundColorYPos(int backgroundColorYPos) {
        this.backgroundColorYPos = backgroundColorYPos;
    }

    public int getBackgroundColorYPos() {
        return backgroundColorYPos;
    }

    /**
     * Lays the text out at the largest size, from the maximum down in 2 px steps, whose height
     * fits the text region; the minimum size is used when none fits.
     */
    public TextSticker resizeText() {
        int width = Math.max(1, textRect.width());
        float minSize = spToPixels(MIN_TEXT_SIZE_SP);
        float size = maxTextSizePixels;
        textPaint.setTextSize(size);
        staticLayout = layout(width);
        while (staticLayout.getHeight() > textRect.height() && size > minSize) {
            size = Math.max(size - 2, minSize);
            textPaint.setTextSize(size);
            staticLayout = layout(width);
        }
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        int saveCount = canvas.save();
        canvas.concat(getMatrix());
        if (isHighlighted()) {
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 128);
        }
        drawable.draw(canvas);
        if (staticLayout == null) {
            resizeText();
        }
        // The text block is centred vertically in its region.
        canvas.translate(textRect.left, textRect.top + (textRect.height() - staticLayout.getHeight()) / 2f);
        staticLayout.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private StaticLayout layout(int width) {
        return new StaticLayout(text, textPaint, width, alignment, 1f, 0f, false);
    }

    private float spToPixels(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
