/*
 * Holds static fields that carry the current selection and input between parts of the app:
 * category ids, the chosen frame, OpenCV Mat images, face rectangles and the input photo's name,
 * id and path. Nothing here resets them, so each value lasts until it is assigned again.
 */
package selfie.celeb.epic;

import android.graphics.Rect;

import java.util.List;

import org.opencv.core.Mat;

import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.model.TimelineModel;

public class AppDataEx {
    public static String packageName = "";
    public static int collageCategoryId = -1;
    public static int selectedCategoryId = -1;
    public static FrameModel selectedFrameModel = null;
    public static Mat selectedSwappedMat = null;
    public static Mat selectedModelMat = null;
    // Ratio Fix
    public static float selectedRatioFix = 1.f;
    public static int selectedFaceRectPos = 0;
    public static List<Rect> inputFaceRects;
    public static List<Rect> selectedFaceRects;

    public static Mat inputModelMat;
    public static String inputName;
    public static int inputId;
    public static String inputFilePath;
    public static boolean selectedIsPhoto = false;

    public static TimelineModel timelineModel = null;
}
