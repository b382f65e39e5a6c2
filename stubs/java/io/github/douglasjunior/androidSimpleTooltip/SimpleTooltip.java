package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for SimpleTooltip: a popup with a text, shown above (Gravity.TOP) or below its anchor
 * view and dismissed by a touch inside or outside it. The content layout is a TextView or holds
 * one with the id android.R.id.text1. No arrow, overlay or animation is drawn.
 */
public class SimpleTooltip implements PopupWindow.OnDismissListener {
    private final Builder builder;
    private final PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        View content = LayoutInflater.from(builder.context).inflate(builder.contentViewId, null);
        TextView textView = content instanceof TextView ? (TextView) content : (TextView) content.findViewById(android.R.id.text1);
        if (textView != null && builder.textId != 0) {
            textView.setText(builder.textId);
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
    }

    /**
     * Shows the tooltip once the anchor is in a window.
     */
    public void show() {
        final View anchor = builder.anchorView;
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (!anchor.isShown()) {
                    return;
                }
                View content = popupWindow.getContentView();
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                // Centred on the anchor, kept inside the screen's width.
                int x = Math.min(location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2,
                        anchor.getRootView().getWidth() - content.getMeasuredWidth());
                int y = builder.gravity == Gravity.TOP ? location[1] - content.getMeasuredHeight() : location[1] + anchor.getHeight();
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        if (builder.onDismissListener != null) {
            builder.onDismissListener.onDismiss(this);
        }
    }

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    public static class Builder {
        private final Context context;
        private int contentViewId;
        private View anchorView;
        private int textId;
        private int gravity = Gravity.BOTTOM;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder contentView(int contentViewId) {
            this.contentViewId = contentViewId;
            return this;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public Builder showArrow(boolean showArrow) {
            return this;
        }

        public Builder onDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * No argument check here, unlike the library's build(), which throws
         * IllegalArgumentException when no anchor view was set; a missing anchor fails only later,
         * in show(), with a NullPointerException.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
