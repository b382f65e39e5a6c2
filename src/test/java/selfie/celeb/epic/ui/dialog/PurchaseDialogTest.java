/*
 * Checks what PurchaseDialog's buttons change for a locked category with a free option. Each
 * button click is checked against the purchase flags in InappPurchaseManager, the category unlocks
 * in AppData and AppPref, and the listener callbacks recorded by name in calls. The main looper is
 * idled after the dialog shows and after every click, so work the dialog posts has run before
 * anything is asserted. BillingClient.setPaid marks a product as paid for the store's answer;
 * tearDown clears that and the watermark flag, because both outlive a single test.
 */
package selfie.celeb.epic.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.R;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.utils.InappPurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogTest {
    /**
     * One entry per listener callback, in call order, compared as a list string such as
     * "[unlockFrame]".
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        BillingClient.setPaid(InappPurchaseManager.SKU_REMOVE_WATERMARK, false);
        InappPurchaseManager.getInstance().setRemoveWatermark(false);
    }

    private AppCompatActivity activity;
    /** Category 2, locked, with a free option. */
    private final CategoryModel mirror = new CategoryModel(2);

    @Before
    public void setUp() {
        Phone.freshProcess();
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        AppPref.getInstance().initialize(activity);
        InappPurchaseManager.getInstance().initialize();
        mirror.setLocked(true);
        mirror.setHasFreeOption(true);
    }

    @Test
    public void anUnpaidFlowUnlocksNothingAndAFreeUnlockUnlocksThatCategoryOnly() throws Exception {

        View dialog = show(activity, mirror, true);
        // Nothing is marked paid, so these clicks must set no flag, unlock no category and call no
        // listener method.
        click(dialog, R.id.btn_unlock_all);
        click(dialog, R.id.btn_premium);
        assertFalse(InappPurchaseManager.getInstance().isUnlockFrame());
        assertFalse(InappPurchaseManager.getInstance().isPremium());
        assertFalse(AppData.getInstance().isCategoryUnlock(2));
        assertTrue(calls.isEmpty());

        // The rate option is a free unlock: it unlocks category 2 in AppData, stores
        // "unlock_category_2" in AppPref, and leaves category 3 locked.
        click(dialog, R.id.btn_rate);
        assertTrue(AppData.getInstance().isCategoryUnlock(2));
        assertTrue(AppPref.getInstance().getBoolean("unlock_category_2"));
        assertFalse(AppData.getInstance().isCategoryUnlock(3));
        assertEquals("[unlockFrame]", calls.toString());

        // Without the category's free option only the paid items are offered; a purchase the
        // store answers as paid sets its flag.
        calls.clear();
        dialog = show(activity, new CategoryModel(3), false);
        // Shown with freeUnlock false, the free options panel is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.free_options).getVisibility());
        // The store answers the watermark product as paid, so the click sets the flag and calls
        // only onInappRemoveWatermark.
        BillingClient.setPaid(InappPurchaseManager.SKU_REMOVE_WATERMARK, true);
        click(dialog, R.id.btn_remove_watermark);
        assertTrue(InappPurchaseManager.getInstance().isRemoveWatermark());
        assertFalse(AppData.getInstance().isCategoryUnlock(3));
        assertEquals("[removeWatermark]", calls.toString());
    }

    @Test
    public void aWatchedVideoUnlocksThatCategoryWhenItEnds() throws Exception {

        View dialog = show(activity, mirror, true);
        click(dialog, R.id.btn_video);
        // A phone has been up longer than the confirm button's double-tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the video but does not unlock yet: the unlock waits for the video's
        // end.
        assertFalse(AppData.getInstance().isCategoryUnlock(2));

        // Idling runs the posted end of the video, which unlocks category 2 and calls
        // onUnlockFrame once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppData.getInstance().isCategoryUnlock(2));
        assertEquals("[unlockFrame]", calls.toString());
    }

    private View show(AppCompatActivity activity, CategoryModel category, boolean freeUnlock) {
        PurchaseDialog dialog = PurchaseDialog.newInstance(category, freeUnlock, new PurchaseDialog.PurchaseListener() {
            @Override
            public void onUnlockFrame() {
                calls.add("unlockFrame");
            }

            @Override
            public void onInappUnlockFrame() {
                calls.add("inappUnlockFrame");
            }

            @Override
            public void onInappRemoveAds() {
                calls.add("removeAds");
            }

            @Override
            public void onInappRemoveWatermark() {
                calls.add("removeWatermark");
            }

            @Override
            public void onInappPremium() {
                calls.add("premium");
            }
        });
        // Idling after show lets the fragment create its view, which getView would otherwise
        // return as null.
        dialog.show(activity.getSupportFragmentManager(), "purchase");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private static void click(View dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles after the click so the state it changes is in place before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
