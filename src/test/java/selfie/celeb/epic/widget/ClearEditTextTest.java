/*
 * Lays out a clear-text field 100 px from its parent's left edge and checks that touching near its
 * right end, in the field's own coordinates, empties the text.
 */
package selfie.celeb.epic.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {

    @Test
    public void aTapOnTheClearIconEmptiesAFieldSetInFromTheLeft() {
        Context context = RuntimeEnvironment.getApplication();
        ClearEditText field = new ClearEditText(context);
        new FrameLayout(context).addView(field);
        // The field spans 100 to 400 in its parent and is 300 px wide. Touch coordinates are
        // local, so x = 290 is 10 px from its right edge, whereas 290 in parent coordinates would
        // be near its middle.
        field.layout(100, 0, 400, 60);
        field.setText("Paris");

        // Near the right end of the field, in its own coordinates.
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 290, 30, 0));
        // A single ACTION_DOWN must clear the field; no ACTION_UP is sent.
        assertEquals("", field.getText().toString());
    }
}
