/*
 * Text view that passes its arguments unchanged to AppCompatTextView. It has constructors for code
 * and for inflation, but none that takes a default style.
 */
package selfie.celeb.epic.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView in the app's typeface, Roboto, which is the system default.
 */
public class RobotoTextView extends AppCompatTextView {
    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
