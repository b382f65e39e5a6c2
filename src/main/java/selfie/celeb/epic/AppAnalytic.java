/*
 * Builds Google Analytics hits for screens and for frame, effect, explorer and in-app actions, and
 * sends them through one Tracker held by a lazily created singleton. initialize must run first:
 * while mTracker is null, every send method silently drops its hit. Most methods build a label,
 * either categoryId_frameId_frameName for catalogue frames or manual_frameName for manual ones,
 * put it into an EventBuilder map and hand the map with the screen name to sendScreenEvent.
 * Methods that take a category name send two events, one under the Frame category labelled with
 * the frame and one under the Frame Category category labelled with the category name.
 */
package selfie.celeb.epic;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class AppAnalytic {
    /**
     * Label strings for the unlock type passed to sendUnlockFREE.
     */
    public static final class FreePackage {
        public static final String INVITE_TO_UNLOCK = "Invite to Unlock";
        public static final String RATING_TO_UNLOCK = "Rating to Unlock";
        public static final String WATCH_VIDEO = "Watch Video";
    }

    public static final class Status {
        public static final int FREE = 1;
        public static final int LOCKED = 2;
    }

    /**
     * Event category texts are sent as is, so renaming one makes new hits group under a different
     * category from the earlier ones.
     */
    public static final class Category {
        public static final String FRAME = "Frame Action";
        public static final String FRAME_CATEGORY = "Frame Category Action";
        public static final String MANUAL_FRAME = "Manual Frame Action";
        public static final String INAPP = "InApp Reward";
        public static final String EFFECT = "Effect";
    }

    /**
     * Event action texts are sent verbatim; the same action under Frame and Frame Category lets
     * frame-level and category-level counts line up.
     */
    public static final class Action {
        public static final String SELECT_IN_FRAMEPICKER = "Select In FramePicker";
        public static final String SELECT = "Select";
        public static final String SELECT_IN_CAMERA = "Select In Camera";
        public static final String CAPTURE = "Capture";
        public static final String CAPTURE_BY_GALLERY = "Capture by Gallery";
        public static final String SELECT_IN_EDITOR = "Select In Editor";
        public static final String SAVE = "Save";
        public static final String SHARE = "Share";
        public static final String SHARE_SUCCESS = "Share Success";
        public static final String SELECT_IN_TIMELINE = "Select In Timeline";
        public static final String CAMERA = "Camera";
        public static final String GALLERY = "Gallery";
        public static final String USE_URL = "Use URL";
        public static final String SEARCH = "Search";
        public static final String ADD_CAPTION = "Add Caption";
        public static final String BUTTON_EFFECT = "Button Effect";
        public static final String FREE = "Free";
        public static final String BUY = "Buy";
        public static final String CANCEL_EFFECT = "Cancel Effect";
        public static final String APPLY_EFFECT = "Apply Effect";
        public static final String SELECT_FRAME = "Select Frame";
        public static final String CANCEL = "Cancel";
    }

    private static AppAnalytic instance;

    private AppAnalytic(){}

    /**
     * Created on first call and reused afterwards, so all callers share the one tracker field
     * below.
     */
    public static AppAnalytic getInstance() {
        if(instance == null) {
            instance = new AppAnalytic();
        }
        return instance;
    }

    /**
     * Null until initialize runs; both sendScreenEvent overloads check it, so hits sent earlier
     * are lost rather than queued.
     */
    private Tracker mTracker;

    /**
     * Initialize Analytics
     */
    synchronized public void initialize(Context context){
        // The null check makes repeated initialize calls keep the first tracker, and synchronized
        // stops two threads from each creating one.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker("UA-00000000-0");
        }
    }

    /**
     * Send screen event
     */
    public void sendScreenEvent(String nameScreen) {
        if(mTracker != null) {
            // The screen name is set on the tracker, so it applies to this hit and to later hits
            // until it is set again.
            mTracker.setScreenName(nameScreen);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Send screen event
     */
    public void sendScreenEvent(String nameScreen,Map<String, String> event) {
        if(mTracker != null) {
            mTracker.setScreenName(nameScreen);
            // Every event method ends here, so each event hit also carries the current screen
            // name.
            mTracker.send(event);
        }
    }

    /**
     * sendFrameAction:  send event action
     */
    public void sendFrameAction(String nameScreen, String category, String action, String label, long value){
        // Shared path for catalogue-frame events. Unlike most manual-frame methods, it always
        // attaches a numeric value.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send Select Frame event in framepicker
     */
    public void sendFramePickerEvent(String nameScreen, int frameCategoryId, String category, int frameId, String frameName, long value) {
        // For example, category id 3, frame id 12 and name Gold give the label 3_12_Gold. The
        // second event uses the category name as its label.
        String label = frameCategoryId + "_" + frameId + "_" + frameName;
        sendFrameAction(nameScreen, Category.FRAME, Action.SELECT_IN_FRAMEPICKER, label, value);
        sendFrameAction(nameScreen, Category.FRAME_CATEGORY, Action.SELECT_IN_FRAMEPICKER, category, value);
    }

    /**
     * Send Select Frame event in camera
     */
    public void sendMANUALCameraSelectEvent(String nameScreen, String frameName) {
        // Manual frames have no ids, so the label is manual_ plus the name, for example
        // manual_Gold. No value is set on this event.
        String label = "manual" + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.SELECT_IN_CAMERA).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send Select Frame event in camera
     */
    public void sendCameraSelectEvent(String nameScreen, int frameCategoryId, String category, int frameId, String frameName, long value) {
        String label = frameCategoryId + "_" + frameId + "_" + frameName;
        // Uses the same two-event pattern as the frame picker, with the camera action so reports
        // can tell where the frame was chosen.
        sendFrameAction(nameScreen, Category.FRAME, Action.SELECT_IN_CAMERA, label, value);
        sendFrameAction(nameScreen, Category.FRAME_CATEGORY, Action.SELECT_IN_CAMERA, category, value);
    }

    /**
     * Send Select Category event in camera
     */
    public void sendSelectCategoryEvent(String nameScreen, String category) {
        // A single event under Frame Category; the label is the category name alone.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME_CATEGORY).setAction(Action.SELECT).setLabel(category).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send event capture manual image in camera
     */
    public void sendManualCaptureEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.CAPTURE).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send event capture captured image in camera
     */
    public void sendCaptureEvent(String nameScreen, int frameCategoryId, String category, int frameId, String frameName) {
        String label = frameCategoryId + "_" + frameId + "_" + frameName;

        // The value is fixed at 1 for each capture, so summing values gives the capture count.
        sendFrameAction(nameScreen, Category.FRAME, Action.CAPTURE, label, 1);

        sendFrameAction(nameScreen, Category.FRAME_CATEGORY, Action.CAPTURE, category, 1);
    }

    /**
     * Send event capture by gallery in camera
     */
    public void sendCaptureByGalleryEvent(String nameScreen, int frameCategoryId, String category, int frameId, String frameName) {
        String label = frameCategoryId + "_" + frameId + "_" + frameName;

        sendFrameAction(nameScreen, Category.FRAME, Action.CAPTURE_BY_GALLERY, label, 1);

        sendFrameAction(nameScreen, Category.FRAME_CATEGORY, Action.CAPTURE_BY_GALLERY, category, 1);
    }

    /**
     * Send Capture by gallery event with manual image
     */
    public void sendMANUALCaptureByGalleryEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        // Unlike the other manual events here, this one and sendMANUALSelectFrameEvent set a value
        // of 1, matching their catalogue counterparts.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.CAPTURE_BY_GALLERY).setLabel(label).setValue(1).build();
        sendScreenEvent(nameScreen, event);
    }


    /**
     * Send Select Frame event in editor
     */
    public void sendSelectFrameEvent(String nameScreen, int frameCategoryId, String category, int frameId, String frameName, long value) {
        String label = frameCategoryId + "_" + frameId + "_" + frameName;
        // Passes the caller's value through to both events.
        sendFrameAction(nameScreen, Category.FRAME, Action.SELECT_IN_EDITOR, label, value);
        sendFrameAction(nameScreen, Category.FRAME_CATEGORY, Action.SELECT_IN_EDITOR, category, value);
    }

    /**
     * Send Select Frame event in editor with manual image
     */
    public void sendMANUALSelectFrameEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.SELECT_IN_EDITOR).setLabel(label).setValue(1).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send event save captured image in editor
     */
    public void sendSaveEvent(String nameScreen, int frameCategoryId, String category, int frameId, String frameName) {
        String label = frameCategoryId + "_" + frameId + "_" + frameName;

        // Like the other save and share methods, this sends value 1 on both the frame and the
        // category events.
        sendFrameAction(nameScreen, Category.FRAME, Action.SAVE, label, 1);

        sendFrameAction(nameScreen, Category.FRAME_CATEGORY, Action.SAVE, category, 1);
    }

    /**
     * Send event save manual image in editor
     */
    public void sendMANUALSaveEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        // Sends no value, unlike sendSaveEvent.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.SAVE).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send event Add caption in editor
     */
    public void sendAddCaptionEvent(String nameScreen, int frameCategoryId, int frameId, String frameName) {
        // Takes no category name, so only the Frame event is sent, with no Frame Category pair.
        String label = frameCategoryId + "_" + frameId + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.ADD_CAPTION).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send Add caption event with manual image in editor
     */
    public void sendMANUALAddCaptionEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.ADD_CAPTION).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send button effect event with manual image in editor
     */
    public void sendMANUALAddEffectEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        // Effect events go under the Effect category, with the frame label showing which image the
        // effect was opened on.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.EFFECT).setAction(Action.BUTTON_EFFECT).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send button effect event in editor
     */
    public void sendAddEffectEvent(String nameScreen, int frameCategoryId, int frameId, String frameName) {
        String label = frameCategoryId + "_" + frameId + "_" + frameName;

        // Uses the same Effect category and Button Effect action as the manual variant; only the
        // label form differs.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.EFFECT).setAction(Action.BUTTON_EFFECT).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send apply/cancel event with captured image in editor
     */
    public void sendAddEffectDONEEvent(String nameScreen, int frameCategoryId, int frameId, String frameName) {
        String label = frameCategoryId + "_" + frameId + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.EFFECT).setAction(frameName).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }


    /**
     * Send apply/cancel event with manual image in editor
     */
    public void sendMANUALAddEffectDONEEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.EFFECT).setAction(frameName).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }


    /**
     * Send cancel effect with captured image in editor
     */
    public void sendCancelEffectEvent(String nameScreen, int frameCategoryId, int frameId, String frameName) {
        String label = frameCategoryId + "_" + frameId + "_" + frameName;

        // A single event with the Cancel Effect action and the id-based label.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.EFFECT).setAction(Action.CANCEL_EFFECT).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send cancel effect event with manual image in editor
     */
    public void sendMANUALCancelEffectEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.EFFECT).setAction(Action.CANCEL_EFFECT).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }


    /**
     * Send share event
     */
    public void sendShareEvent(String nameScreen, int frameCategoryId, String category, int frameId, String frameName) {
        String label = frameCategoryId + "_" + frameId + "_" + frameName;

        // A share request; sendShareSuccessEvent records the completed share separately, so the
        // two counts can be compared.
        sendFrameAction(nameScreen, Category.FRAME, Action.SHARE, label, 1);

        sendFrameAction(nameScreen, Category.FRAME_CATEGORY, Action.SHARE, category, 1);
    }

    /**
     * Send share event with manual image
     */
    public void sendMANUALShareEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.SHARE).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send share success event
     */
    public void sendShareSuccessEvent(String nameScreen, int frameCategoryId, String category, int frameId, String frameName) {
        String label = frameCategoryId + "_" + frameId + "_" + frameName;

        // Same pairing and fixed value as sendShareEvent, under the Share Success action.
        sendFrameAction(nameScreen, Category.FRAME, Action.SHARE_SUCCESS, label, 1);

        sendFrameAction(nameScreen, Category.FRAME_CATEGORY, Action.SHARE_SUCCESS, category, 1);
    }

    /**
     * Send share success event with manual image
     */
    public void sendMANUALShareSuccessEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.SHARE_SUCCESS).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Select Frame event in timeline
     */
    public void sendTimelineSelectEvent(String nameScreen, int categoryID, int frameId, String frameName) {
        // The label has the same id_id_name form as the other catalogue events, built from
        // categoryID.
        String label = categoryID + "_" + frameId + "_" + frameName;

        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.SELECT_IN_TIMELINE).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Select Frame event in timeline with manual image
     */
    public void sendMANUALTimelineSelectEvent(String nameScreen, String frameName) {
        String label = "manual" + "_" + frameName;

        // The manual variant of the timeline event, with no value set.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.FRAME).setAction(Action.SELECT_IN_TIMELINE).setLabel(label).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Camera event in explorer
     */
    public void sendEXPLORERCameraEvent(String nameScreen) {
        // Explorer events go under the Manual Frame category. This one and the gallery event carry
        // no label.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.MANUAL_FRAME).setAction(Action.CAMERA).build();
        sendScreenEvent(nameScreen, event);
    }


    /**
     * Gallery event in explorer
     */
    public void sendEXPLORERPhotoEvent(String nameScreen) {
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.MANUAL_FRAME).setAction(Action.GALLERY).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Search event in explorer
     */
    public void sendEXPLORERSearchEvent(String nameScreen, String query) {
        // The raw search query becomes the label.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.MANUAL_FRAME).setAction(Action.SEARCH).setLabel(query).build();
        sendScreenEvent(nameScreen, event);
    }


    /**
     * Use URL event in explorer
     */
    public void sendEXPLORERUseFrameEvent(String nameScreen, String url) {
        // The URL chosen in the explorer becomes the label.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.MANUAL_FRAME).setAction(Action.USE_URL).setLabel(url).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send event unlock by different way in inapp
     *
     * @param type       (Invite to Unlock, Rating to Unlock, Watch Video)
     */
    public void sendUnlockFREE(String nameScreen, String type) {
        // Pass one of the FreePackage strings so unlock labels stay consistent.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.INAPP).setAction(Action.FREE).setLabel(type).build();
        sendScreenEvent(nameScreen, event);
    }

    /**
     * Send buy event in inapp
     */
    public void sendBUY(String nameScreen, String productId) {
        // The product id becomes the label under the InApp Reward category with the Buy action.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(Category.INAPP).setAction(Action.BUY).setLabel(productId).build();
        sendScreenEvent(nameScreen, event);
    }
}
