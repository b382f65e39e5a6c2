/*
 * Reports keyboard changes as plain onShowed and onHidden events, read from shifts in the bottom
 * of the visible window frame on each layout pass of the activity's content view. The layout
 * listener is registered in the constructor, and the callback target can be set or swapped later.
 */
package selfie.celeb.epic.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

public class KeyboardDetectVisibility {
    public interface KeyboardListener {
        void onHidden();
        void onShowed();
    }
    private KeyboardListener listener;

    public KeyboardDetectVisibility(Window window) {

        final View activityRootView = window.getDecorView().findViewById(android.R.id.content);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                activityRootView.getWindowVisibleDisplayFrame(r);
                // The first pass only stores a baseline. After that a lower bottom counts as shown
                // and a higher one as hidden, while equal bottoms or a null listener report
                // nothing, though lastBottom still updates.
                if (lastBottom != 0) {
                    if (r.bottom - lastBottom > 0) {
                        if (listener != null) {
                            listener.onHidden();
                        }
                    } else if (r.bottom - lastBottom < 0) {
                        if (listener != null) {
                            listener.onShowed();
                        }
                    }
                }
                lastBottom = r.bottom;
            }
        });
    }

    private int lastBottom = 0;
    private final Rect r = new Rect();

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
