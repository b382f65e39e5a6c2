/*
 * Lays out a StartPointSeekBar whose track is 200 px long and feeds it touches. It checks that the
 * value passed to the listener runs from -1 at the start through 0 at the midpoint to 1, held
 * there past the end.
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
public class StartPointSeekBarTest {
    /**
     * NaN until the listener first reports, so a missing callback fails the first comparison.
     */
    private double told = Double.NaN;

    @Test
    public void theTrackRunsFromMinusOneThroughTheStartPointToOne() {
        Context context = RuntimeEnvironment.getApplication();
        StartPointSeekBar bar = new StartPointSeekBar(context, null);
        new FrameLayout(context).addView(bar);
        // The thumb's radius is 10 dp at either end, so the track spans 200 px between them.
        float thumb = 10 * context.getResources().getDisplayMetrics().density;
        // Width 200 + 2 × thumb, so the track runs from x = thumb to x = thumb + 200.
        bar.layout(0, 0, (int) (200 + 2 * thumb), 40);
        bar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onOnSeekBarValueChange(StartPointSeekBar seekBar, double value) {
                told = value;
            }
        });

        touch(bar, MotionEvent.ACTION_DOWN, thumb);
        assertEquals(-1, told, 1e-6);
        // Value = 2 × (x − thumb) / 200 − 1: 100 px along gives 2 × 0.5 − 1 = 0, the start point.
        touch(bar, MotionEvent.ACTION_MOVE, thumb + 100);
        assertEquals(0, told, 1e-6);
        // 150 px along gives 2 × 0.75 − 1 = 0.5.
        touch(bar, MotionEvent.ACTION_MOVE, thumb + 150);
        assertEquals(0.5, told, 1e-6);
        // 400 px along is past the end of the track, and the value stays at 1.
        touch(bar, MotionEvent.ACTION_MOVE, thumb + 400);
        assertEquals(1, told, 1e-6);
    }

    private static void touch(StartPointSeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y = 20 is the middle of the 40 px height.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
    }
}
