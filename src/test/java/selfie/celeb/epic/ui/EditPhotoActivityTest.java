/*
 * Drives the photo editor end to end under Robolectric. Each test walks from the main screen
 * through the frame browser and the camera into EditPhotoActivity via openEditor. It then acts on
 * the editor's views and dialogs and checks the preview bitmap, the saved JPEG files, the uploads
 * recorded by ServerStandIn and the intents started. The pixel helpers compare bitmaps inside a
 * region, map sticker bounds into picture pixels and black out regions; dialog, save and
 * chooserTarget find fragments, files and chooser intents. The shared editor field is set only by
 * openEditor, so every test calls it first, while setUp and tearDown reset process state, the
 * camera picture property and the watermark purchase.
 */
package selfie.celeb.epic.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.facebook.FacebookActivity;
import com.google.gson.Gson;
import com.prisavik.inads.AdsConfig;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.ViewPagerCollageAdapter;
import selfie.celeb.epic.host.FirstRun;
import selfie.celeb.epic.host.Host;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.model.config.ConfigObj;
import selfie.celeb.epic.ui.dialog.CustomizeBottomDialog;
import selfie.celeb.epic.ui.dialog.PurchaseDialog;
import selfie.celeb.epic.ui.dialog.SaveBottomDialog;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.InappPurchaseManager;
import selfie.celeb.epic.widget.StartPointSeekBar;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {
    /**
     * System property holding a picture path: setUp points it at astronaut.png and tearDown clears
     * it, so no later test inherits it.
     */
    private static final String PICTURE_PROPERTY = "camerafragment.picture";

    /**
     * JUnit builds a new test instance for each test, so each test gets its own Host.
     */
    private final Host host = new Host();
    /**
     * Null until openEditor sees the shutter open the editor, so shown, save, dialog and
     * chooserTarget all need openEditor to have run first.
     */
    private EditPhotoActivity editor;

    @Before
    public void setUp() throws Exception {
        Phone.freshProcess();
        Phone.prepare();
        // Made absolute at setup, against the working directory of that moment, so later readers
        // of the property don't depend on the directory.
        System.setProperty(PICTURE_PROPERTY, new File("src/test/resources/astronaut.png").getAbsolutePath());
    }

    @After
    public void tearDown() {
        System.clearProperty(PICTURE_PROPERTY);
        // Runs after every test, including the upload-failure test, which has already stopped the
        // server itself.
        ServerStandIn.stop();
        // Both paid flags are reset because the watermark test buys the removal; a purchase left
        // over would change every later save.
        BillingClient.setPaid(InappPurchaseManager.SKU_REMOVE_WATERMARK, false);
        InappPurchaseManager.getInstance().setRemoveWatermark(false);
    }

    @Test
    public void theEditorSwapsCaptionsWithTheScoreAndUploadsAndACustomizeChangeReswapsUntilCancelRestoresIt() throws Exception {
        openEditor();
        FrameModel frame = AppDataEx.selectedFrameModel;
        // Index 0 is the caption the editor adds by itself; isAutoAdd is what tells it apart from
        // a typed sticker.
        TextSticker caption = (TextSticker) ((StickerView) editor.findViewById(R.id.sticker_view)).getStickers().get(0);
        assertTrue(caption.isAutoAdd());
        assertTrue(frame.getFaceActPoint() > 0);
        // The caption is the frame's face score followed by "% alike": a score of 87 gives "87%
        // alike".
        assertEquals(frame.getFaceActPoint() + "% alike", caption.getText());

        // The first swap's upload: the camera's face as source, the swap as destination.
        final Bitmap before = shown();
        // Uploads land in ServerStandIn's folder "1". Polling until both files are there keeps the
        // name and order checks from racing the upload.
        assertTrue(host.runUntil(() -> ServerStandIn.uploadedFiles("1").length == 2, 10_000));
        File[] uploaded = ServerStandIn.uploadedFiles("1");
        assertEquals("destination-swapped.jpg", uploaded[0].getName());
        // The uploaded destination matches the preview only within the differs tolerance, since
        // JPEG compression shifts pixels slightly.
        assertFalse(differs(before, BitmapFactory.decodeFile(uploaded[0].getPath())));
        assertEquals("source-model.jpg", uploaded[1].getName());
        // The source's width must equal the column count of selectedModelMat, so the face goes up
        // at its own resolution.
        assertEquals(AppDataEx.selectedModelMat.cols(), BitmapFactory.decodeFile(uploaded[1].getPath()).getWidth());

        // A slider re-swaps at once, the flip too, with the face mirrored.
        editor.findViewById(R.id.btn_add_effect).performClick();
        // Lets the dialog be added first; dialog returns null for a fragment that isn't added yet.
        host.runFor(500);
        View dialog = dialog(CustomizeBottomDialog.class).getDialog().getWindow().getDecorView();
        StartPointSeekBar faceScale = dialog.findViewById(R.id.seek_face_scale);
        // A touch down at the seek bar's far right end sets the face scale to its top value, which
        // the next line expects to be 2.
        touch(faceScale, MotionEvent.ACTION_DOWN, faceScale.getWidth(), faceScale.getHeight() / 2f);
        assertEquals(2f, frame.getFaceScale(), 0);
        // Compared by reference: a re-swap installs a new bitmap object, so != detects it without
        // comparing pixels.
        assertTrue(host.runUntil(() -> shown() != before, 10_000));
        final Bitmap scaled = shown();
        dialog.findViewById(R.id.flip_horizontal).performClick();
        assertTrue(frame.isFlipHorizontal());
        assertTrue(host.runUntil(() -> shown() != scaled, 10_000));
        // Scale and flip together leave the picture visibly different from the first swap.
        assertTrue(differs(before, shown()));

        // Cancel restores the values and swaps them back.
        final Bitmap flipped = shown();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel restores scale 1 and no flip; the re-swap that follows must then reproduce the
        // first result within tolerance.
        assertEquals(1f, frame.getFaceScale(), 0);
        assertFalse(frame.isFlipHorizontal());
        assertTrue(host.runUntil(() -> shown() != flipped, 10_000));
        assertFalse(differs(before, shown()));
    }

    @Test
    public void theLightSliderChangesTheSwappedFaceAndNothingOutsideItAndApplyKeepsIt() {
        openEditor();
        final Bitmap before = shown();
        // Saved before any change, so the save after Apply can be compared over the face area.
        Bitmap savedBefore = save();
        // The face: where the frame's mask is set.
        Bitmap mask = BitmapFactory.decodeFile(FolderManager.getInstance().getFrameFilePath(AppDataEx.selectedFrameModel.getMask()));
        Rect face = new Rect();
        for (int y = 0; y < mask.getHeight(); y++) {
            for (int x = 0; x < mask.getWidth(); x++) {
                // Masking with 0xffffff drops alpha, so any pixel with colour counts, whatever its
                // transparency.
                if ((mask.getPixel(x, y) & 0xffffff) != 0) {
                    // union grows the empty rect over each one-pixel cell. An all-black mask
                    // leaves face empty, and differs then finds no change.
                    face.union(x, y, x + 1, y + 1);
                }
            }
        }

        // Adjust, skin colour, light to its lowest; then Apply.
        editor.findViewById(R.id.btn_add_effect).performClick();
        host.runFor(500);
        View dialog = dialog(CustomizeBottomDialog.class).getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_skin_color).performClick();
        host.runFor(500);
        StartPointSeekBar light = dialog.findViewById(R.id.seek_light);
        // A touch down at x 0 moves the light slider to its lowest value, asserted as 0 next.
        touch(light, MotionEvent.ACTION_DOWN, 0, light.getHeight() / 2f);
        assertEquals(0f, AppDataEx.selectedFrameModel.getLight(), 0);
        assertTrue(host.runUntil(() -> shown() != before, 10_000));
        dialog.findViewById(R.id.btn_apply).performClick();
        host.runFor(500);

        Bitmap after = shown();
        assertTrue(differs(before, after, face));
        // Both copies have the face box painted black, and sameAs demands exact pixel equality
        // outside it, not just equality within tolerance.
        assertTrue(outside(before, face).sameAs(outside(after, face)));
        // A save after the change holds it.
        assertTrue(differs(savedBefore, save(), face));
    }

    @Test
    public void theSavedPictureHoldsTheTypedStickerAndTheWatermarkUntilTheBinAndTheRemovalPurchaseTakeThemOff() throws Exception {
        openEditor();
        Bitmap swap = shown();
        // A caption typed in the editor frame; Done hides the keyboard, which commits it.
        showKeyboardOnFocus();
        editor.findViewById(R.id.btn_add_sticker).performClick();
        host.runFor(300);
        ((EditText) editor.findViewById(R.id.caption_editor)).setText("Hello");
        editor.findViewById(R.id.done).performClick();
        host.runFor(300);
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        // Index 1: the auto-added caption stays at 0 and the typed sticker follows it.
        TextSticker typed = (TextSticker) stickers.getStickers().get(1);
        assertEquals("Hello", typed.getText());
        // The sticker's view bounds are mapped into the saved picture's pixels, which gives the
        // band where its text is drawn.
        Rect band = inPicture(stickers, typed.getMappedBound(), swap);
        // Bottom tenth of the right half: for a 1000x800 picture this is the rect from 500,720 to
        // 1000,800.
        Rect corner = new Rect(swap.getWidth() / 2, swap.getHeight() * 9 / 10, swap.getWidth(), swap.getHeight());

        Bitmap watermarked = save();
        // Everything above the band matches the plain swap, but the band itself must differ,
        // because the typed text is drawn there.
        assertFalse(differs(swap, watermarked, new Rect(0, 0, swap.getWidth(), band.top)));
        assertTrue(differs(swap, watermarked, band));

        // Remove-watermark bought through the purchase button: the next save has no watermark.
        BillingClient.setPaid(InappPurchaseManager.SKU_REMOVE_WATERMARK, true);
        editor.findViewById(R.id.btn_purchase).performClick();
        host.runFor(300);
        dialog(PurchaseDialog.class).getView().findViewById(R.id.btn_remove_watermark).performClick();
        host.runFor(300);
        Bitmap plain = save();
        // The corner changes while the band stays the same, so only the watermark was taken off
        // and the text was kept.
        assertTrue(differs(watermarked, plain, corner));
        assertFalse(differs(watermarked, plain, band));

        // The sticker dragged to the bin is gone from the next save.
        View bin = stickers.findViewById(R.id.sticker_bin_icon);
        RectF from = typed.getMappedBound();
        // A drag is three separate events: down on the sticker's centre, a move to the bin's
        // centre, then up there.
        touch(stickers, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
        // getLeft and getTop are relative to the bin's parent, so these are sticker-view
        // coordinates only while the bin sits directly inside that view.
        float binX = bin.getLeft() + bin.getWidth() / 2f;
        float binY = bin.getTop() + bin.getHeight() / 2f;
        touch(stickers, MotionEvent.ACTION_MOVE, binX, binY);
        touch(stickers, MotionEvent.ACTION_UP, binX, binY);
        assertEquals(1, stickers.getStickers().size());
        // With the typed sticker and the watermark both gone, the band matches the plain swap
        // again.
        assertFalse(differs(swap, save(), band));
    }

    @Test
    public void shareToOtherAppsSendsTheSavedFileOrItsUploadedLinkAndBackHomeClosesTheChain() throws Exception {
        openEditor();
        // The server's config gives photo and link shares half the draws each: here the photo takes all.
        AppData.getInstance().getConfigObj().getShareConfigs().get(0).setPer(100);
        editor.findViewById(R.id.btn_share).performClick();
        Intent send = chooserTarget();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File saved = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The sent file must be a save in Pictures/FaceArt, named IMG_ plus an 8-digit group, an
        // underscore and a 6-digit group.
        assertEquals(savedDir(), saved.getParentFile());
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));

        // The link share type uploads the saved file and sends the link the server gives it.
        AppData.getInstance().setConfigObj(new Gson().fromJson(
                "{share_config: [{share_type: dialog_url, per: 100}]}", ConfigObj.class));
        editor.findViewById(R.id.btn_share).performClick();
        String text = chooserTarget().getStringExtra(Intent.EXTRA_TEXT);
        // The expected link sits in upload folder 2 with "destination-" before the saved file's
        // name; the text must carry more after a space.
        String link = "http://www.photoapp.example/Upload/Files/2/destination-" + saved.getName();
        assertTrue(text, text.startsWith(link + " "));
        // The uploaded bytes equal the saved file's bytes, so the file goes up unchanged.
        assertArrayEquals(Files.readAllBytes(saved.toPath()),
                Files.readAllBytes(ServerStandIn.uploadedFiles("2")[0].toPath()));

        // Facebook shares the link through the SDK's share dialog (its web dialog: no Facebook app here).
        editor.findViewById(R.id.btn_share_fb).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof FacebookActivity, 5_000));
        // Back on the share screen must return control to the editor.
        host.top().onBackPressed();
        assertTrue(host.runUntil(() -> host.top() == editor, 5_000));

        // Back home from the save menu closes the editor, the camera and the frame browser.
        editor.findViewById(R.id.btn_next).performClick();
        assertTrue(host.runUntil(() -> dialog(SaveBottomDialog.class) != null, 5_000));
        host.runFor(300);
        // The save menu is searched only after runFor, so that its grid has laid out its children.
        RecyclerView menu = dialog(SaveBottomDialog.class).getDialog().findViewById(R.id.grid);
        // The fifth grid entry's label is checked before it is clicked, so a reordered menu fails
        // here and not with a wrong screen.
        assertEquals(editor.getString(R.string.menu_back_home),
                ((TextView) menu.getChildAt(4).findViewById(R.id.label)).getText().toString());
        menu.getChildAt(4).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5_000));

        // The in-house ads follow the open screens: the main one, then none once it closes too.
        assertTrue(AdsConfig.getInstance(editor).canShowOverlay());
        host.top().finish();
        host.step();
        assertFalse(AdsConfig.getInstance(editor).canShowOverlay());
    }

    @Test
    public void aLinkShareWhoseUploadCannotReachTheServerSaysSoAndSendsNoLink() throws Exception {
        openEditor();
        AppData.getInstance().setConfigObj(new Gson().fromJson(
                "{share_config: [{share_type: dialog_url, per: 100}]}", ConfigObj.class));
        // The server is gone: its address refuses the connection.
        String port = System.getProperty("http.proxyPort");
        ServerStandIn.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);

        editor.findViewById(R.id.btn_share).performClick();
        String error = editor.getString(R.string.error_upload);
        // Polls until the toast with the upload error text is the latest one, for up to 10 s.
        assertTrue(host.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10_000));
        // No activity was started, so no chooser, and therefore no link, was sent.
        assertNull(shadowOf(editor).peekNextStartedActivity());
    }

    @Test
    public void theStripChangesTheFrameAndATabListsItsCategorysFramesWithLockedOnesOfferingThePurchase() {
        openEditor();
        // openEditor always opens the mirrored astronaut frame.
        final Bitmap mirrored = shown();
        final RecyclerView strip = editor.findViewById(R.id.list);
        // Waits until the strip has more than one frame bound before tapping the first.
        assertTrue(host.runUntil(() -> strip.getChildCount() > 1, 5_000));
        // The plain astronaut frame: downloaded, then swapped and captioned in place of the other.
        strip.getChildAt(0).performClick();
        // Both the switch to frame id 1 and a new preview bitmap are needed; the 30 s allows for
        // downloading the frame.
        assertTrue(host.runUntil(() -> AppDataEx.selectedFrameModel.getId() == 1 && shown() != mirrored, 30_000));
        assertTrue(differs(mirrored, shown()));
        List<Sticker> stickers = ((StickerView) editor.findViewById(R.id.sticker_view)).getStickers();
        // Exactly one sticker: the new frame's caption replaced the old one instead of being added
        // beside it.
        assertEquals(1, stickers.size());
        assertEquals(AppDataEx.selectedFrameModel.getFaceActPoint() + "% alike", ((TextSticker) stickers.get(0)).getText());

        // The Mirror tab lists its frames, locked: a tap offers the purchase.
        ((TabLayout) editor.findViewById(R.id.tabs)).getTabAt(1).select();
        host.runFor(1000);
        // The lock icon is visible on the first frame of this category.
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.lock).getVisibility());
        strip.getChildAt(0).performClick();
        assertTrue(host.runUntil(() -> dialog(PurchaseDialog.class) != null, 5_000));
        dialog(PurchaseDialog.class).dismiss();

        // Back returns to the camera.
        editor.findViewById(R.id.btn_exit_camera).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CameraActivity, 5_000));
    }

    /** From the main screen: frame browser, the mirrored astronaut frame, the camera, the shutter. */
    private void openEditor() {
        // Up to 120 s to get through the first launch to the main screen; the tap callback does
        // nothing here.
        assertTrue(FirstRun.toMainScreen(host, 120_000, tap -> { }));
        final RecyclerView grid = host.top().findViewById(R.id.grid_view);
        assertTrue(host.runUntil(() -> grid.getChildCount() > 0, 10_000));
        grid.getChildAt(0).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CollageActivity, 5_000));
        ViewPager pager = host.top().findViewById(R.id.sw_pager);
        // The frames list belongs to the view of the fragment on the pager's current page.
        final RecyclerView frames = ((ViewPagerCollageAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getView().findViewById(R.id.list);
        assertTrue(host.runUntil(() -> frameRow(frames) != null, 10_000));
        // The first tap starts the download. Once both the download icon and the progress bar are
        // gone, a second tap opens the camera.
        frameRow(frames).performClick();
        assertTrue(host.runUntil(() -> frameRow(frames).findViewById(R.id.download).getVisibility() == View.GONE
                && frameRow(frames).findViewById(R.id.progress_bar).getVisibility() == View.GONE, 30_000));
        frameRow(frames).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CameraActivity, 5_000));
        final ImageView preview = host.top().findViewById(R.id.image);
        // The camera screen is ready once its preview image holds a bitmap.
        assertTrue(host.runUntil(() -> preview.getDrawable() instanceof BitmapDrawable, 30_000));
        // The shutter takes the face the camera sees at that moment: when it saw none, the user
        // taps again.
        assertTrue(host.runUntil(() -> {
            // Taps only while the camera is still on top, so no tap lands on the editor after it
            // opens.
            if (host.top() instanceof CameraActivity) {
                host.top().findViewById(R.id.btn_take_photo).performClick();
            }
            return host.top() instanceof EditPhotoActivity;
        }, 10_000));
        editor = (EditPhotoActivity) host.top();
        final StickerView stickers = editor.findViewById(R.id.sticker_view);
        // The editor is ready once a sticker exists, which means the caption was added after the
        // swap.
        assertTrue(host.runUntil(() -> !stickers.isNoneSticker(), 30_000));
    }

    /**
     * Scans only the rows the list has bound and matches the label through contentEquals, since
     * getText returns a CharSequence. Returns null while the row isn't bound, which callers poll
     * on.
     */
    static View frameRow(RecyclerView frames) {
        for (int i = 0; i < frames.getChildCount(); i++) {
            TextView label = frames.getChildAt(i).findViewById(R.id.label);
            if (label != null && "Astronaut, mirrored".contentEquals(label.getText())) {
                return frames.getChildAt(i);
            }
        }
        return null;
    }

    /** A phone's keyboard: shown, it takes 200 px off the visible frame; hidden, it gives them back. */
    private void showKeyboardOnFocus() {
        final ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The height is captured once, so every show takes 200 px off the original and every hide
        // restores it: 1920 gives 1720, then 1920 again, and never stacks.
        final int height = ShadowDisplay.getDefaultDisplay().getHeight();
        InputMethodManager imm = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setSoftInputVisibilityHandler(visible -> {
            display.setHeight(visible ? height - 200 : height);
            // requestLayout makes the editor lay out again at the new display height.
            editor.getWindow().getDecorView().requestLayout();
        });
    }

    private static File savedDir() {
        // The public Pictures directory's FaceArt folder, where saves are read back from.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FaceArt");
    }

    private Bitmap shown() {
        // Casts without a check: the preview must already hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T dialog(Class<T> type) {
        FragmentManager fragments = editor.getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            // Listed fragments that are no longer added are skipped, so null means no dialog of
            // that type is showing.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** Taps Save and reads the picture written, as the save menu shows; the menu is then closed. */
    private Bitmap save() {
        editor.findViewById(R.id.btn_next).performClick();
        assertTrue(host.runUntil(() -> dialog(SaveBottomDialog.class) != null, 10_000));
        File newest = null;
        // Picks the file with the latest lastModified; with >=, a tie goes to the one listed
        // later.
        for (File file : savedDir().listFiles()) {
            if (newest == null || file.lastModified() >= newest.lastModified()) {
                newest = file;
            }
        }
        assertTrue(newest.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(newest.getPath());
        // Dismissed so the next btn_next opens a fresh menu; runFor lets the dismissal finish.
        dialog(SaveBottomDialog.class).dismiss();
        host.runFor(300);
        return saved;
    }

    /** The chooser the app starts, taken as another app's screen; its target intent. */
    private Intent chooserTarget() throws InterruptedException {
        // Up to 200 tries, 50 ms apart, which is about 10 s. Each try idles the main looper so
        // that work posted by the share click can start the chooser.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // peek leaves the intent in place rather than consuming it.
            Intent chooser = shadowOf(editor).peekNextStartedActivity();
            if (chooser != null) {
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // host.step lets the host take up the chooser as the screen now on top.
                host.step();
                return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            Thread.sleep(50);
        }
        fail("no chooser");
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and every call sends one event; the event
        // is recycled after a synchronous dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The view rect of a sticker in the picture's pixels; the picture is shown fitted to the centre. */
    private static Rect inPicture(View view, RectF bound, Bitmap picture) {
        // Fitted to the centre: a 1080x1080 view showing a 720x960 picture gives scale min(1.5,
        // 1.125) = 1.125. It is shown 810 wide, so left is 135 and top is 0, and a bound left of
        // 235 maps to (235-135)/1.125, which truncates to 88.
        float scale = Math.min(view.getWidth() / (float) picture.getWidth(), view.getHeight() / (float) picture.getHeight());
        float left = (view.getWidth() - picture.getWidth() * scale) / 2;
        float top = (view.getHeight() - picture.getHeight() * scale) / 2;
        return new Rect((int) ((bound.left - left) / scale), (int) ((bound.top - top) / scale),
                (int) ((bound.right - left) / scale), (int) ((bound.bottom - top) / scale));
    }

    /** The picture with the region painted black: what lies outside it. */
    private static Bitmap outside(Bitmap picture, Rect region) {
        // A mutable ARGB_8888 copy, so the canvas can draw on it without touching the original.
        Bitmap copy = picture.copy(Bitmap.Config.ARGB_8888, true);
        // A default Paint fills in opaque black.
        new Canvas(copy).drawRect(region, new Paint());
        return copy;
    }

    static boolean differs(Bitmap a, Bitmap b) {
        return differs(a, b, new Rect(0, 0, a.getWidth(), a.getHeight()));
    }

    /** True when the two pictures differ by more than compression noise somewhere in the region. */
    private static boolean differs(Bitmap a, Bitmap b, Rect region) {
        // Only the widths are checked; the heights are taken to be equal.
        assertEquals(a.getWidth(), b.getWidth());
        // intersect clips the caller's rect in place, so the region passed in is changed too.
        region.intersect(0, 0, a.getWidth(), a.getHeight());
        // Every second row and column, so a quarter of the pixels is compared.
        for (int y = region.top; y < region.bottom; y += 2) {
            for (int x = region.left; x < region.right; x += 2) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                // Sums the absolute differences of the blue, green and red bytes, ignoring alpha.
                // Over 120 counts as a difference, so a pixel off by 50 in each channel (150)
                // differs, and one off by 40 (120) does not.
                if (Math.abs((p & 0xff) - (q & 0xff)) + Math.abs((p >> 8 & 0xff) - (q >> 8 & 0xff))
                        + Math.abs((p >> 16 & 0xff) - (q >> 16 & 0xff)) > 120) {
                    return true;
                }
            }
        }
        return false;
    }
}
