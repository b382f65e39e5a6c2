package selfie.celeb.epic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Static helpers shared by the app's parts.
 */
public final class Utils {

    private Utils() {
    }

    // data layer

    /**
     * True while the active network is available; the same test as the reminder receiver's.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readFileFromAssets(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The bitmap's pixels in OpenCV's channel order: BGRA when withAlpha is set, else BGR.
     */
    public static Mat convertBitmapToMat(Bitmap bitmap, boolean withAlpha) {
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        byte[] rgba = new byte[argb.getWidth() * argb.getHeight() * 4];
        argb.copyPixelsToBuffer(ByteBuffer.wrap(rgba));
        Mat src = new Mat(argb.getHeight(), argb.getWidth(), CvType.CV_8UC4);
        src.put(0, 0, rgba);
        Mat mat = new Mat();
        Imgproc.cvtColor(src, mat, withAlpha ? Imgproc.COLOR_RGBA2BGRA : Imgproc.COLOR_RGBA2BGR);
        src.release();
        return mat;
    }

    /**
     * Writes the Mat in the format the path's extension names and returns that file.
     */
    public static File convertMatToFile(Mat mat, String path) {
        Imgcodecs.imwrite(path, mat);
        return new File(path);
    }
}
