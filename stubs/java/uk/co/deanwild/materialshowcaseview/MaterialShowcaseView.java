package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialShowcaseView: a mask over the whole window with a hole (a circle, or a
 * rectangle) around the target view and a text on the other half of the screen. A touch dismisses
 * it when it was built to; a single-use showcase is shown once per id.
 */
public class MaterialShowcaseView extends FrameLayout implements View.OnClickListener {
    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView contentView;
    private View target;
    private int maskColour = Color.argb(220, 0, 0, 0);
    private boolean rectangleShape;
    private boolean dismissOnTouch;
    private String singleUseId;
    private Runnable onDismissed;

    private MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(18);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    static boolean hasFired(Context context, String id) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(id, false);
    }

    static void setFired(Context context, String id) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(id, true).apply();
    }

    void setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    /**
     * Adds the showcase over the activity's window after delay ms, unless its single use is spent.
     */
    boolean show(final Activity activity, long delay) {
        if (singleUseId != null) {
            if (hasFired(activity, singleUseId)) {
                return false;
            }
            setFired(activity, singleUseId);
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    // Added at once with no fade-in, and removed in onClick with no fade-out,
                    // unlike the library, which animates both by default.
                    decor.addView(MaterialShowcaseView.this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }, delay);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (dismissOnTouch) {
            ((ViewGroup) getParent()).removeView(this);
            if (onDismissed != null) {
                onDismissed.run();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The text goes on the half of the screen the target is not in.
        Rect hole = targetRect();
        int height = contentView.getMeasuredHeight();
        int textTop = hole != null && hole.centerY() > (bottom - top) / 2 ? 0 : bottom - top - height;
        contentView.layout(0, textTop, right - left, textTop + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColour);
        Rect hole = targetRect();
        if (hole != null) {
            if (rectangleShape) {
                canvas.drawRect(hole, erasePaint);
            } else {
                canvas.drawCircle(hole.exactCenterX(), hole.exactCenterY(), Math.max(hole.width(), hole.height()) / 2f, erasePaint);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * The target's bounds in this view's coordinates, or null before it is laid out.
     */
    private Rect targetRect() {
        if (target == null || target.getWidth() == 0) {
            return null;
        }
        int[] targetLocation = new int[2];
        int[] location = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(location);
        int left = targetLocation[0] - location[0];
        int top = targetLocation[1] - location[1];
        return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcaseView.maskColour = maskColour;
            return this;
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setContentText(int textRes) {
            showcaseView.contentView.setText(textRes);
            return this;
        }

        public Builder withRectangleShape() {
            showcaseView.rectangleShape = true;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity, 0);
            return showcaseView;
        }
    }
}
