/*
 * Lets the user pick a color by touching or dragging along a gradient bar built from a fixed list
 * of stops. The touch position, clamped to the bar, becomes a fraction along it, and pickColor
 * blends the two neighboring stops per ARGB channel, stores the result in colorPaint and reports
 * it to the listener: finalValue is false while dragging, and true on release, on a size change
 * and on updateColor. A position from setRestorePosY, or else a color from setColorDefault, is
 * held until the next size change or updateColor. In vertical mode an animated draggingFactor
 * swaps a small resting thumb for a larger one drawn further left.
 */
package selfie.celeb.epic.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class LineColorPickerView extends View {
  /**
   * Height cap in pixels for onMeasure; 0 or less leaves the computed height as is.
   */
  public int maxHeight = 0;

  public void setListener(LineColorPickerListener listener) {
    this.listener = listener;
  }

  private LineColorPickerListener listener;

  private int[] colors;
  private Paint gradientPaint;
  private Paint colorPaint;
  private Paint borderPaint;
  private Paint thumbPaint;
  private int width;
  private int height;
  private int barWidth;
  private int barHeight;
  private RectF barRect;
  private RectF borderRect;
  /**
   * Thumb center in view pixels along the vertical bar; touch input clamps it to edgePadding ..
   * height - edgePadding.
   */
  public int colorYPos = 0;
  /**
   * -1 means no position is pending; applyPendingRestore consumes any other value and resets it.
   */
  private int restorePosY = -1;
  private int colorDefault = -1;
  private float onePixelDp = 0.5f;
  private boolean vertical = true;
  private int touchX = 0;
  private boolean pressed = false;

  /**
   * Pixels left at each end of the bar, where the vertical gradient, the clamping of colorYPos and
   * the position-to-color mapping all start and stop.
   */
  private final int edgePadding = dpToPixel(14);

  public void setRestorePosY(int restorePosY) {
    this.restorePosY = restorePosY;
  }

  public LineColorPickerView(Context context) {
    this(context, null);
  }

  public LineColorPickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LineColorPickerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    barWidth = dpToPixel(4);
    barHeight = dpToPixel(174);

    init();
  }

  public void setColorDefault(int color) {
    this.colorDefault = color;
  }

  public int getColor() {
    return colorPaint.getColor();
  }

  private void init() {
    colors = new int[]{0xFF0000FF, 0xFF009FFF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000,
        0xFFFB3F20, 0xFFFF00FF, 0xFFFFFFFF, 0xFF000000};
    barRect = new RectF();
    borderRect = new RectF();

    gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setColor(0x99000000);

    thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    colorPaint.setColor(colors[0]);

    colorPaint.setStrokeWidth(dpToPxStatic(getContext(), 3));

    // Length of one physical pixel in dp, e.g. 0.5 at 320 dpi.
    onePixelDp = 1 / (getContext().getResources().getDisplayMetrics().densityDpi / 160f);
  }

  public void setVertical(boolean value) {
    vertical = value;

    if (vertical) {
      gradientPaint.setShader(
          new LinearGradient(0, edgePadding, 0, height - edgePadding, colors, null,
              Shader.TileMode.CLAMP));
    } else {
      gradientPaint.setShader(
          new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP));
    }

    invalidate();
  }

  /**
   * The parent's specs are ignored; at density 2 the height is 174 + 1 + 28 = 203dp, which is 406
   * pixels before the maxHeight cap.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.makeMeasureSpec(dpToPixel(114), MeasureSpec.EXACTLY);
    int height = dpToPixel(174 + onePixelDp * 2 + 28);
    if (maxHeight > 0 && height > maxHeight) {
      height = maxHeight;
    }
    super.onMeasure(width, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  /**
   * At density 2 with a 228px width, the left edge is 228 - 20 - 36 = 172, plus dpToPixel(6.5) =
   * 13, so the bar spans x 185 to 193, centered with its border in an 18dp column. Vertically it
   * runs from 14dp below the top to 14dp above the bottom, matching edgePadding.
   */
  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int height = bottom - top - getVerticalPadding();

    left = right - left - dpToPixel(10) - dpToPixel(18);
    left += dpToPixel((18 - (4 + onePixelDp * 2)) / 2);
    top = dpToPixel(14);

    barRect.set(left, top, left + barWidth, top + height);

    // About one physical pixel (1 at density 2), so the border rect is one pixel larger on every
    // side.
    int shadowWidth = dpToPixel(onePixelDp);
    borderRect.set(barRect.left - shadowWidth, barRect.top - shadowWidth,
        barRect.right + shadowWidth, barRect.bottom + shadowWidth);
  }

  @Override protected void onDraw(Canvas canvas) {
    canvas.drawColor(0x00000000);

    if (vertical) {
      int radius = dpToPixel(2 + onePixelDp);
      canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
      radius = dpToPixel(2);
      canvas.drawRoundRect(barRect, radius, radius, gradientPaint);

      // draggingFactor slides the thumb from the bar center at 0 to 72dp left of it at 1.
      int cx = (int) (barRect.centerX() - (draggingFactor * dpToPixel(72)));
      int cy = colorYPos;

      // The resting thumb (18dp white disc, 7dp dot in the picked color) shrinks as draggingFactor
      // rises while the dragging thumb (26dp disc, 23dp dot) grows; each disc has a translucent
      // copy 1dp lower as its shadow.
      float bigRadius = (dpToPixel(18) / 2) * (1 - draggingFactor);
      thumbPaint.setColor(0x66000000);
      canvas.drawCircle(cx, cy + dpToPixel(1), bigRadius, thumbPaint);
      thumbPaint.setColor(Color.WHITE);
      canvas.drawCircle(cx, cy, bigRadius, thumbPaint);

      // Inner dot with the picked color
      float cpRadius = (dpToPixel(7) / 2) * (1 - draggingFactor);
      thumbPaint.setColor(colorPaint.getColor());
      canvas.drawCircle(cx, cy, cpRadius, thumbPaint);

      bigRadius = (dpToPixel(26) / 2) * draggingFactor;
      thumbPaint.setColor(0x66000000);
      canvas.drawCircle(cx, cy + dpToPixel(1), bigRadius, thumbPaint);
      thumbPaint.setColor(Color.WHITE);
      canvas.drawCircle(cx, cy, bigRadius, thumbPaint);

      cpRadius = (dpToPixel(23) / 2) * draggingFactor;
      thumbPaint.setColor(colorPaint.getColor());
      canvas.drawCircle(cx, cy, cpRadius, thumbPaint);
    } else {
      canvas.drawLine(0, 0, width, 0, gradientPaint);
      if (pressed) {
        canvas.drawLine(touchX, 0, touchX, gradientPaint.getStrokeWidth(), colorPaint);
      }
    }
  }

  private float draggingFactor;
  private boolean dragging;

  private void setDraggingFactor(float factor) {
    draggingFactor = factor;
    invalidate();
  }

  public float getDraggingFactor() {
    return draggingFactor;
  }

  /**
   * Returns early when the state is unchanged, so each MOVE does not restart the animation;
   * otherwise it animates from the current factor toward 1 or 0 over 300ms, overshooting slightly.
   */
  private void setDragging(boolean value, boolean animated) {
    if (dragging == value) return;
    dragging = value;
    if (animated) {
      Animator a = ObjectAnimator.ofFloat(this, "draggingFactor",
          draggingFactor, dragging ? 1f : 0f);
      a.setInterpolator(new OvershootInterpolator(1.02f));
      a.setDuration(300);
      a.start();
    } else {
      setDraggingFactor(dragging ? 1f : 0f);
    }
  }

  /**
   * The shader is rebuilt only when the size along the bar changed, using the new w or h; width
   * and height must be stored before applyPendingRestore, which clamps and maps against height.
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (vertical) {
      if (height != h) {

        gradientPaint.setShader(
            new LinearGradient(0, edgePadding, 0, h - edgePadding, colors, null,
                Shader.TileMode.CLAMP));
      }
    } else {
      if (width != w)

      {
        gradientPaint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
      }
    }

    width = w;
    height = h;

    applyPendingRestore();

    pickColor(true);
  }

  public void updateColor() {
    applyPendingRestore();

    pickColor(true);
  }

  /**
   * A pending Y position wins over a default color and clears both. With edgePadding 28 and height
   * 406, a restorePosY of 10 becomes 28 and one of 400 becomes 378.
   */
  private void applyPendingRestore() {
    if (restorePosY != -1) {
      colorYPos = restorePosY;

      if (colorYPos < edgePadding) {
        colorYPos = edgePadding;
      } else if (colorYPos > height - edgePadding) {
        colorYPos = height - edgePadding;
      }
      restorePosY = -1;
      colorDefault = -1;
    } else if (colorDefault != -1) {
      // restore color
      restoreColorPosition(colorDefault);

      colorDefault = -1;
    }
  }

  /**
   * The listener is called on every pick, even when the color has not changed.
   */
  private void pickColor(boolean finalPick) {
    if (vertical) {
      colorPaint.setColor(getColorFromYPos(colors, colorYPos));
    } else {
      colorPaint.setColor(getColorFromXPos(colors, touchX));
    }

    if (listener != null) {
      listener.onChanged(colorPaint.getColor(), finalPick);
    }

    invalidate();
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (event.getPointerCount() > 1) {
      return false;
    }

    int displayWidth = getWidth();

    // A press must land in the rightmost 46dp; at density 2 and 228px wide, a down needs x >= 136.
    // Returning false for a down outside that area means the rest of the gesture is not delivered
    // here.
    displayWidth = displayWidth - dpToPixel(46);

    // A press only starts inside the right-hand touch area
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (event.getX() < displayWidth) {
        return false;
      }
    }

    touchX = (int) event.getX();
    // Both coordinates are kept in either orientation; only colorYPos is clamped here, while
    // getColorFromXPos maps positions past either end to the end stops.
    colorYPos = (int) event.getY();

    if (colorYPos < edgePadding) {
      colorYPos = edgePadding;
    } else if (colorYPos > height - edgePadding) {
      colorYPos = height - edgePadding;
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        setDragging(true, true);
        pressed = true;

        pickColor(false);
        break;
      case MotionEvent.ACTION_MOVE:
        setDragging(true, true);
        pickColor(false);
        break;
      // Cancel falls through to up, so an interrupted gesture still settles the thumb and reports
      // a final pick.
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_UP:

      case MotionEvent.ACTION_UP:
        setDragging(false, true);
        pressed = false;
        pickColor(true);
        break;
    }
    return true;
  }

  private int getColorFromXPos(int[] colors, int xPos) {
    float k = (float) xPos / width;
    int color = 0x00000000;

    if (k <= 0.0f) {
      color = colors[0];
    } else if (k >= 1.0f) {
      color = colors[colors.length - 1];
    } else {
      k = k * (colors.length - 1);
      int i = (int) k;
      k -= i;

      int c0 = colors[i];
      int c1 = colors[i + 1];

      int a = interpolateChannel(Color.alpha(c0), Color.alpha(c1), k);
      int r = interpolateChannel(Color.red(c0), Color.red(c1), k);
      int g = interpolateChannel(Color.green(c0), Color.green(c1), k);
      int b = interpolateChannel(Color.blue(c0), Color.blue(c1), k);

      color = Color.argb(a, r, g, b);
    }

    return color;
  }

  /**
   * k runs from 0 at edgePadding to 1 at height - edgePadding and is split into a segment index
   * and a remainder; the k >= 1 branch keeps i + 1 inside the array. With 10 stops, edgePadding 28
   * and height 406, y = 203 gives k = 175 / 350 = 0.5, scaled to 4.5, so colors[4] and colors[5]
   * mix halfway.
   */
  private int getColorFromYPos(int[] colors, int y) {
    float k = (float) (y - edgePadding) / (height - edgePadding * 2);
    int color = 0x00000000;

    if (k <= 0.0f) {
      color = colors[0];
    } else if (k >= 1.0f) {
      color = colors[colors.length - 1];
    } else {
      k = k * (colors.length - 1);
      int i = (int) k;
      k -= i;

      int c0 = colors[i];
      int c1 = colors[i + 1];

      int a = interpolateChannel(Color.alpha(c0), Color.alpha(c1), k);
      int r = interpolateChannel(Color.red(c0), Color.red(c1), k);
      int g = interpolateChannel(Color.green(c0), Color.green(c1), k);
      int b = interpolateChannel(Color.blue(c0), Color.blue(c1), k);

      color = Color.argb(a, r, g, b);
    }

    return color;
  }

  public int getColorFromYPos(int y) {
    return getColorFromYPos(colors, y);
  }

  /**
   * Rounds to nearest, e.g. 0 to 255 at k = 0.5 gives round(127.5) = 128.
   */
  private int interpolateChannel(int a, int b, float k) {
    return a + Math.round(k * (b - a));
  }

  public static int dpToPxStatic(Context context, int dp) {
    float density = context.getResources().getDisplayMetrics().density;
    return (int) (dp * density + 0.5f);
  }

  public void restoreColorPosition(int color) {
    try {
      if (colors != null) {
        int i = -1;
        for (i = 0; i < colors.length; i++) {
          // Needs an exact ARGB match. A match at index i maps to i/(n-1) along the bar, e.g. the
          // last color maps to height - edgePadding. Without a match the position stays as it is.
          if (color == colors[i]) break;
        }

        if (i < colors.length) {
          // With 10 stops, height 406 and edgePadding 28, index 4 gives 4 / 9 * 350 + 28 = 183.
          i = (int) (i * 1.0f / (colors.length - 1) * (height - edgePadding * 2) + edgePadding);
          if (vertical) {
            colorYPos = i;
          } else {
            touchX = i;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public int getVerticalPadding() {
    return dpToPixel(28);
  }

  /**
   * Adding 0.5 before truncation rounds non-negative values to nearest, e.g. 0.5dp at density 1.5
   * gives 1.25, truncated to 1.
   */
  public int dpToPixel(float dp) {
    float density = getContext().getResources().getDisplayMetrics().density;
    return (int) (dp * density + 0.5f);
  }

  public interface LineColorPickerListener {
    void onChanged(int color, boolean finalValue);
  }
}
