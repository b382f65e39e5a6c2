/*
 * Base for views drawn over the camera preview. It adds no drawing or state of its own; it passes
 * each constructor to View, so subclasses can be built in code or inflated, and leaves
 * OverlayViewApi's methods to them.
 */
package com.github.florent37.camerafragment.internal.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

/**
 * A transparent view laid over the camera preview; subclasses draw what they are fed in preview
 * coordinates.
 */
public abstract class OverlayView extends View implements OverlayViewApi {
    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
