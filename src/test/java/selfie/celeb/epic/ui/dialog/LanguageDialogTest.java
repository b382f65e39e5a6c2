/*
 * Shows LanguageDialog with "vi" as the current language, recreates the host activity as a
 * rotation would, and checks that the recreated dialog still marks the Vietnamese option.
 */
package selfie.celeb.epic.ui.dialog;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.R;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.utils.InappPurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class LanguageDialogTest {

    @Test
    public void theDialogRecreatedOnRotationStillMarksTheCurrentLanguage() {
        Phone.freshProcess();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppPref.getInstance().initialize(controller.get());
        InappPurchaseManager.getInstance().initialize();
        new LanguageDialog().show("vi", controller.get().getSupportFragmentManager());
        // Executing the pending transaction adds the dialog before recreate, so there is a
        // fragment for the recreation to restore.
        controller.get().getSupportFragmentManager().executePendingTransactions();

        controller.recreate();
        // Found by the tag "Dialog", so show must add the fragment under that tag.
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Dialog");
        assertTrue(dialog.getView().findViewById(R.id.set_language_vi).isShown());
    }
}
