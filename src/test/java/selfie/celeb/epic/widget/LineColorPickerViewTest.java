/*
 * Sets a default colour on a LineColorPickerView, lays it out at its own measured size and checks
 * that the thumb stays on the bar and that the picked colour is not black.
 */
package selfie.celeb.epic.widget;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LineColorPickerViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aDefaultColourOffTheStopsLeavesTheThumbOnTheBar() {
        LineColorPickerView picker = new LineColorPickerView(context);
        // A colour the test name takes to lie off the picker's stops.
        picker.setColorDefault(0xFF123456);
        laidOut(picker);
        // The bar's bottom margin in pixels; the thumb's y position must not go past it.
        int edge = picker.dpToPixel(14);
        assertTrue(picker.colorYPos <= picker.getHeight() - edge);
        // A colour that matches no stop must not come back as black.
        assertNotEquals(Color.BLACK, picker.getColor());
    }

    private LineColorPickerView laidOut(LineColorPickerView picker) {
        new FrameLayout(context).addView(picker);
        // MeasureSpec.UNSPECIFIED is 0, so each spec means size 0 in unspecified mode and the view
        // picks its own size.
        picker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
        return picker;
    }
}
