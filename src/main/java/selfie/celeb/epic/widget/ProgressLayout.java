/*
 * An indeterminate spinner drawn with the bg_detect_face drawable that fades in and out over 200ms
 * by animating its alpha. smoothShowView fades in and schedules hideRunnable to fade out after 2
 * seconds. smoothHideView and smoothShowViewInfinite cancel that hide, and detaching drops it.
 */
package selfie.celeb.epic.widget;

import android.content.Context;
import android.widget.ProgressBar;

import selfie.celeb.epic.R;
import selfie.celeb.epic.utils.Utils;

public class ProgressLayout extends ProgressBar {


  private Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      smoothHideView();
    }
  };

  public ProgressLayout(Context context) {
    super(context);
    setIndeterminate(true);
    setIndeterminateDrawable(Utils.getDrawable(context, R.drawable.bg_detect_face));
  }

  public void smoothHideView(){
    animate().alpha(0.0f).setDuration(200).start();
    removeCallbacks(hideRunnable);
  }

  public void smoothShowView(){
    animate().alpha(1.0f).setDuration(200).start();
    removeCallbacks(hideRunnable);
    // Removing first means repeated calls restart the 2-second countdown instead of stacking
    // hides.
    postDelayed(hideRunnable, 2000);
  }

  /**
   * No timer is set here, and an auto-hide still pending from smoothShowView is cancelled.
   */
  public void smoothShowViewInfinite(){
    animate().alpha(1.0f).setDuration(200).start();
    removeCallbacks(hideRunnable);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(hideRunnable);
  }
}
