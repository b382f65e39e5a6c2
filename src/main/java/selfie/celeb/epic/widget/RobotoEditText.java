/*
 * Edit field that passes each constructor's arguments unchanged to AppCompatEditText and adds
 * nothing else. Its three constructors serve creation from code and from layout inflation, with or
 * without a default style attribute.
 */
package selfie.celeb.epic.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText in the app's typeface, Roboto, which is the system default.
 */
public class RobotoEditText extends AppCompatEditText {
    public RobotoEditText(Context context) {
        super(context);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
