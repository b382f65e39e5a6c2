/*
 * Watches layout passes of the activity's content view and turns changes in the bottom of the
 * visible window frame into keyboard shown and hidden callbacks that carry a size. Sizes are
 * measured against maxBottom, the largest visible bottom seen so far. Nothing is reported until
 * detect has been called and one layout pass has set a baseline.
 */
package selfie.celeb.epic.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

public class KeyboardDetectSize {
    private final View mActivityRootView;
    public interface KeyboardSizeChange {
        void onShowed(int size);
        void onHidden(int size);
    }
    private KeyboardSizeChange mListener;

    public KeyboardDetectSize(Window window, KeyboardSizeChange listener) {

        mActivityRootView = window.getDecorView().findViewById(android.R.id.content);
        mListener = listener;
    }


    private int lastBottom = 0;
    private int maxBottom = 0;
    private final Rect r = new Rect();

    /**
     * Each call adds another global layout listener, so two calls give two callbacks for every
     * change.
     */
    public void detect() {
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mActivityRootView.getWindowVisibleDisplayFrame(r);
                // The first pass only records a baseline, and a pass whose bottom equals the
                // previous one reports nothing.
                if (lastBottom != 0) {
                    if (r.bottom - lastBottom > 0) {
                        if (mListener != null) {
                            // maxBottom is the largest visible bottom seen so far. Example:
                            // maxBottom 1920 with r.bottom 1200 gives onShowed(720). onHidden gets
                            // 0 once fully restored.
                            mListener.onHidden(r.bottom - maxBottom);
                        }
                    } else if (r.bottom - lastBottom < 0) {
                        // A lower visible bottom means the visible area shrank, and it is reported
                        // as the gap below the tallest bottom seen.
                        if (mListener != null) {
                            mListener.onShowed(maxBottom - r.bottom);
                        }
                    }
                }
                lastBottom = r.bottom;
                if (lastBottom > maxBottom) maxBottom = lastBottom;
            }
        });
    }
}
