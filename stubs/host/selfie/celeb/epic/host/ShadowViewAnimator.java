// The host's part: Android's own ViewAnimator (TextSwitcher, ViewFlipper) instead of Robolectric's shadow,
// which keeps the shown child in a field of its own and switches without the in and out animations. With
// that shadow a TextSwitcher writes each new text into the same child and shows the other one, blank,
// every other time. No method is replaced here, so the framework's code runs as on a phone.
package selfie.celeb.epic.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class ShadowViewAnimator extends ShadowViewGroup {
}
