/*
 * Holds the app's custom permission name as a string constant.
 */
package selfie.celeb.epic;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "selfie.celeb.epic.permission.C2D_MESSAGE";
    }

}
