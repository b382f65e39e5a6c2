/*
 * Shows first-run hints with the MaterialShowcaseView library and stores a version number per hint
 * id in AppPref, so callers can tell when a hint is due again. Each show method builds a showcase,
 * or a two-step sequence, aimed at the given views and swallows any exception from the library. It
 * then always saves the version, whether or not the hint appeared, and shouldShowGuide compares
 * that saved number with a required version.
 */
package selfie.celeb.epic.utils;

import android.app.Activity;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.lang.reflect.Field;

import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class GuideView {
    @ColorRes
    private static int guideDefault = R.color.guide_default;

    /**
     * Versions compared against the stored value by shouldShowGuide and saveGuideVersion.
     */
    public static int VER_25 = 25;
    public static int VER_32 = 32;
    public static int VER_33 = 33;


    public static String GUIDE_TAB_EXPLORER = "guide_tab_explorer";
    public static String GUIDE_ACT_COLLAGE = "guide_activity_collage";
    public static String GUIDE_ACT_CAMERA_DELAY = "guide_activity_camera_delay";
    public static String GUIDE_ACT_CAMERA = "guide_activity_camera";
    public static String GUIDE_ACT_EDIT_PHOTO = "guide_activity_edit_photo";
    public static String GUIDE_ADD_EFFECT = "guide_add_effect";

    public static void showTabExplorer(Activity activity, View menuOptions, int ver) {
        try {
            // singleUse gets the same id string that keys the saved version, so one id controls
            // both the library's one-time display and the preference.
            new MaterialShowcaseView.Builder(activity)
                    .singleUse(GUIDE_TAB_EXPLORER)
                    .setMaskColour(ContextCompat.getColor(activity, guideDefault))
                    .setTarget(menuOptions)
                    .setDismissOnTouch(true)
                    .setContentText(R.string.guide_search_options)
                    .withRectangleShape()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveGuideVersion(GUIDE_TAB_EXPLORER, VER_25, ver);
    }

    public static void showActCollage(Activity activity, View genderSwitch, int ver) {
        try {
            new MaterialShowcaseView.Builder(activity)
                    .singleUse(GUIDE_ACT_COLLAGE)
                    .setMaskColour(ContextCompat.getColor(activity, guideDefault))
                    .setTarget(genderSwitch)
                    .setDismissOnTouch(true)
                    .setContentText(R.string.guide_menu_gender)
                    .withRectangleShape()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveGuideVersion(GUIDE_ACT_COLLAGE, VER_25, ver);
    }

    public static void showActEditPhoto(Activity activity, View addCaption, View addEffect, int ver) {
        try {
            ShowcaseConfig config = new ShowcaseConfig();
            // The 200 ms delay goes into a config shared by both steps. The sequence id makes the
            // pair single-use as a whole, and the caption target is shown before the effect
            // target.
            config.setDelay(200);
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, GUIDE_ACT_EDIT_PHOTO);
            sequence.setConfig(config);

            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(activity)
                            .setMaskColour(ContextCompat.getColor(activity, guideDefault))
                            .setTarget(addCaption)
                            .setDismissOnTouch(true)
                            .setContentText(R.string.guide_edit_add_caption)
                            .build()
            );
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(activity)
                            .setMaskColour(ContextCompat.getColor(activity, guideDefault))
                            .setTarget(addEffect)
                            .setDismissOnTouch(true)
                            .setContentText(R.string.guide_edit_add_effect)
                            .build()
            );
            sequence.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveGuideVersion(GUIDE_ACT_EDIT_PHOTO, VER_25, ver);
    }

    public interface OnFinishSequenceViewCase {
        void onFinish();
    }

    public static class MissingViewException extends Exception {
        public MissingViewException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Reads Toolbar's private mNavButtonView field by reflection so a showcase can target the
     * navigation button. If the field is missing or cannot be read, the reflection error is
     * wrapped in MissingViewException, and the result is null whenever the field holds no view.
     */
    public static View navigationButtonViewTarget(Toolbar toolbar) throws MissingViewException {
        try {
            Field field = Toolbar.class.getDeclaredField("mNavButtonView");
            field.setAccessible(true);
            return (View) field.get(toolbar);
        } catch (NoSuchFieldException e) {
            throw new MissingViewException(e);
        } catch (IllegalAccessException e) {
            throw new MissingViewException(e);
        }
    }

    /**
     * Stores the larger of guideVersion and version; for example, showTabExplorer with ver 0
     * stores 25, and with ver 40 stores 40.
     */
    public static void saveGuideVersion(String guideId, int guideVersion, int version) {
        if (guideVersion > version) {
            version = guideVersion;
        }
        AppPref.getInstance().setInt(guideId, version);
    }

    /**
     * True only when the stored number is below guideVersion, and an id never saved reads as 0, so
     * it is due for any positive version. After 25 is stored, a check against VER_25 gives false
     * and one against VER_32 gives true.
     */
    public static boolean shouldShowGuide(String guideId, int guideVersion) {
        int savedVersion = AppPref.getInstance().getInt(guideId, 0);
        return savedVersion < guideVersion;
    }
}
