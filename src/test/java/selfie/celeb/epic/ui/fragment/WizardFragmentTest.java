/*
 * Adds a wizard page made from a drawable and a colour resource to a bare activity. It checks that
 * the page's content view has that colour as its background and that its guide image was created
 * from that drawable.
 */
package selfie.celeb.epic.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selfie.celeb.epic.R;

@RunWith(RobolectricTestRunner.class)
public class WizardFragmentTest {

    @Test
    public void aPageShowsItsImageOnItsColour() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WizardFragment page = WizardFragment.newInstance(R.drawable.ic_male, R.color.colorAccent);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // The cast also asserts that the background is a plain ColorDrawable.
        ColorDrawable background = (ColorDrawable) page.getView().findViewById(R.id.wizard_content).getBackground();
        assertEquals(activity.getResources().getColor(R.color.colorAccent), background.getColor());
        ImageView image = page.getView().findViewById(R.id.guide_image);
        // Robolectric's shadow records the resource a drawable was made from, so the image is
        // compared by resource id, not by pixels.
        assertEquals(R.drawable.ic_male, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
