/*
 * Caps a LinearLayout's size. Before measuring, a height or width the parent offers above the
 * configured maximum is lowered to that maximum, and the parent's measure mode is kept. The limits
 * come from the maxHeight and maxWidth attributes of the MaxLayout styleable; the code-only
 * constructor sets both to 0, which the checks treat as no cap.
 */
package selfie.celeb.epic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import selfie.celeb.epic.R;

public class MaxLinearLayout extends LinearLayout {

  private final int mMaxHeight, mMaxWidth;

  public MaxLinearLayout(Context context) {
    super(context);
    mMaxHeight = 0;
    mMaxWidth = 0;
  }

  public MaxLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxLayout);
    // Integer.MAX_VALUE, like the 0 used by the one-argument constructor, means no cap.
    mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxLayout_android_maxHeight, Integer.MAX_VALUE);
    mMaxWidth = typedArray.getDimensionPixelSize(R.styleable.MaxLayout_android_maxWidth, Integer.MAX_VALUE);
    typedArray.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int measuredH = View.MeasureSpec.getSize(heightMeasureSpec);
    int measuredW = View.MeasureSpec.getSize(widthMeasureSpec);

    // Only the size changes, e.g. AT_MOST 900px with a 600px cap becomes AT_MOST 600px; an
    // UNSPECIFIED spec whose size is 0 is never capped.
    if (mMaxHeight > 0 && mMaxHeight < measuredH) {
      int specMode = View.MeasureSpec.getMode(heightMeasureSpec);
      heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxHeight, specMode);
    }

    if (mMaxWidth > 0 && mMaxWidth < measuredW) {
      int specMode = View.MeasureSpec.getMode(widthMeasureSpec);
      widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxWidth, specMode);
    }

    // Gọi super.onMeasure sau khi sửa lại measure specs.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
