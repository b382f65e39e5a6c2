/*
 * Shows the save bottom sheet in a freshly set-up activity, dismisses it at once and checks that
 * the fragment is gone once pending transactions and delayed main-looper work have run, with no
 * failure on the way.
 */
package selfie.celeb.epic.ui.dialog;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.utils.InappPurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class SaveBottomDialogTest {

    @Test
    public void theMenuClosedAtOnceLeavesTheScreenRunning() {
        Phone.freshProcess();
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        AppPref.getInstance().initialize(activity);
        InappPurchaseManager.getInstance().initialize();
        SaveBottomDialog menu = new SaveBottomDialog();
        menu.show(activity.getSupportFragmentManager());
        // executePendingTransactions makes show take effect now, so dismiss acts on an added
        // fragment rather than on a queued add.
        activity.getSupportFragmentManager().executePendingTransactions();

        menu.dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        // idleFor moves the main looper's clock by 600 ms and runs every task due by then, so work
        // the dismissal posts with a delay runs inside the test, and an exception from it fails
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // show is called without a tag, so the lookup uses "Dialog", the tag this test expects the
        // sheet to be added under; null means the fragment was removed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Dialog"));
    }
}
