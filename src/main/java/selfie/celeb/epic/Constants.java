/*
 * Gathers the app's shared constants: file names and sizes, request and result codes, view types,
 * link and bundle keys, nested groups of face quality, gender and purchase codes, and share and
 * menu choices. Several codes are derived from earlier ones, so changing one shifts the values
 * after it.
 */
package selfie.celeb.epic;

public class Constants {

    public static final int EXPANSION_VERSION = 20;
    public static final long EXPANSION_DLIB_FILE_SIZE = 49841786;

    public static final int MANUAL_CATEGORY_ID = 0;

    public static final String EYELINE = "eyeline-1.png";
    public static final String EYEBROW_MALE = "eyebrow-male-1.png";
    public static final String EYEBROW_FEMALE = "eyebrow-female-1.png";
    public static final String CASCADE_FRONTALFACE = "haarcascade_frontalface_alt2.xml";

    public static final String LEARNING_FILE = "learning.zip";
    public static final long LEARNING_FILE_SIZE = 115016;

    public static final int PICTURE_TAKEN_FROM_CAMERA_CODE = 1;
    /**
     * Gallery is 1 << 1 = 2 and user input is 2 + 1 = 3, so the three picture sources stay
     * distinct.
     */
    public static final int PICTURE_TAKEN_FROM_GALLERY_CODE = PICTURE_TAKEN_FROM_CAMERA_CODE << 1;
    public static final int PICTURE_TAKEN_FROM_USER_INPUT = PICTURE_TAKEN_FROM_GALLERY_CODE + 1;

    public static final int HOME_RESULT_CODE = 0;
    /**
     * Result codes run 0, 1, 2 for home, collage and camera.
     */
    public static final int COLLAGE_RESULT_CODE = HOME_RESULT_CODE + 1;
    public static final int CAMERA_RESULT_CODE = COLLAGE_RESULT_CODE + 1;
    public static final int HOME_CODE = 1115;
    public static final String RESULT_CODE = "finish_result";
    public static final String BACK_CAMERA = "back_camera";

    public static final int FULLADS_COUNTER = 5;

    public static final int ITEM_VIEW_TYPE = 0;
    /**
     * FrameAdapter builds the ad holder for any view type other than ITEM_VIEW_TYPE.
     */
    public static final int AD_VIEW_TYPE = 1;

    public static final float FRAME_EFFECT_DEF = 1f;

    public static final String SCORE_PLACEHOLDER = "[/scores]";

    public static final String HOME_LINK = "http://app-home.example";
    public static final String POLICY_LINK = "http://app-home.example/privacy-policy.html";
    public static final String TERMS_LINK = "http://app-home.example/termofservice.html";

    public static final String WEB_BUNDLE = "web-link";

    public static final class FaceQuality{
        public static final int RESULT_ERROR = -1;
        /**
         * RESULT_DETECT_FAILED is -1 << 1 = -2; the three frame values are 1, 2 and 4, each its
         * own bit.
         */
        public static final int RESULT_DETECT_FAILED = RESULT_ERROR << 1;
        public static final int FRAME_HAIR_COVER = 1;
        public static final int FRAME_HIGH_CONTRAST = FRAME_HAIR_COVER << 1;
        public static final int FRAME_TOO_DARK= FRAME_HIGH_CONTRAST << 1;
    }

    public static final class Gender{
        public static final int FEMALE = -1;
        public static final int UNISEX = 0;
        public static final int MALE = 1;
    }

    public static final class PurchaseId{
        public static final int RATING = 0;
        public static final int VIEW_VIDEO = RATING + 1;
        /**
         * Values run 0, 1, then 1 << 1 = 2, then 3, 4, 5 and 6 for PREMIUM.
         */
        public static final int INVITE_FRIEND = VIEW_VIDEO << 1;
        public static final int UNLOCK_ALL_FRAME = INVITE_FRIEND + 1;
        public static final int REMOVE_ADS = UNLOCK_ALL_FRAME + 1;
        public static final int REMOVE_WATERMARK = REMOVE_ADS + 1;
        public static final int PREMIUM = REMOVE_WATERMARK + 1;
    }

    public enum ShareMode{
        NONE, FACEBOOK, EVENT, SHARED_ACTIVITY
    }

    public enum MenuOption{
        NONE, SHARE_FB, SHARE_SOCIAL, INVITE, EVENT, BACK_HOME, BACK_CAMERA
    }

}
