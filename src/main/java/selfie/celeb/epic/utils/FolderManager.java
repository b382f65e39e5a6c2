/*
 * Resolves and creates the app's storage folders and names the files kept in them. initialize
 * picks a base folder, and the file-path getters and the frame, Timeline and Manual subfolder
 * getters build on it, creating missing folders as they go. The public camera and Pictures
 * folders, the timestamped photo names and the two saveToFile helpers are separate from that base
 * folder.
 */
package selfie.celeb.epic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

import selfie.celeb.epic.AppDataEx;

public class FolderManager {
    private static FolderManager instance;

    private static final String PICTURE_DIR = "FaceArt";
    private static final String FRAME_DIR = "frame";
    private static final String TIMELINE_DIR = "Timeline";
    private static final String MANUAL_DIR = "Manual";



    public static final String TEMP_FILE = "temp.jpg";
    public static final String SOURCE_FILE = "source.jpg";
    public static final String SWAPPED_FILE = "swapped.jpg";
    public static final String MODEL_FILE = "model.jpg";

    private String folderDir = null;
    private static final String TAG = "FolderManager";


    private FolderManager() {

    }

    public static FolderManager getInstance() {
        if (instance == null) {
            instance = new FolderManager();
        }
        return instance;
    }

    @SuppressLint("SdCardPath")
    public FolderManager initialize(Context context) {
        String state = Environment.getExternalStorageState();
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
                folderDir = externalFilesDir.getPath();
        } else {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                String storageRoot = Environment.getExternalStorageDirectory().getPath();
                File photoStorageDir = new File(storageRoot, PICTURE_DIR);
                if (!photoStorageDir.exists()) {
                    photoStorageDir.mkdir();
                }
                folderDir = photoStorageDir.getPath();
                // A .nomedia file makes the media scanner skip this shared folder, so working
                // images stay out of galleries; a failure to create it is ignored.
                File nomedia = new File(photoStorageDir, ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                    }
                }

            } else {
                folderDir = "/data/data/" + AppDataEx.packageName + "/files";

            }
        }
        return this;
    }

    public String getFolderDir() {
        return folderDir;
    }

    public String getFilePath(String fileName) {
        return folderDir + File.separator + fileName;
    }

    public static String getCameraPath() {
        File f = Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(f.getAbsolutePath()
                + File.separator + "Camera" + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public String getPhotoStorageDir() {
        File f = Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(f.getAbsolutePath()
                + File.separator + PICTURE_DIR + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getPhotoFileName() {
        return generatePhotoName() + ".jpg";
    }

    /**
     * Uses a timestamp to the second in US locale, giving IMG_ then date digits, an underscore and
     * time digits, so two calls within the same second return the same name.
     */
    private static String generatePhotoName(){
        String timeStamp = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "IMG_" + timeStamp;
    }

    /**
     * Keeps the text after the last slash, so a/b/c.png gives c.png. A string with no slash comes
     * back whole because lastIndexOf returns -1, and null gives an empty string.
     */
    private String getNameFromURL(String url) {
        if (url == null) return "";
        return url.substring(url.lastIndexOf('/') + 1, url.length());
    }

    private int getNameByHash(String url) {
        return url.hashCode();
    }

    /**
     * Creates the subfolder under the base folder on every call if it is missing, then returns its
     * absolute path.
     */
    private String getDir(String dirName) {
        File file = new File(folderDir + File.separator + dirName + File.separator);

        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    public String getFrameDir() {
        return getDir(FRAME_DIR);
    }

    public String getFrameFileName(String URL) {
        return getNameFromURL(URL);
    }

    public String getFrameFilePath(String URL) {
        return getFrameDir() + File.separator + getFrameFileName(URL);
    }

    public boolean checkFrameFileDownloaded(String URL) {
        File photoFile = new File(getFrameDir(), getFrameFileName(URL));

        return photoFile.exists();
    }

    public String getTimelineDir() {
        return getDir(TIMELINE_DIR);
    }

    public String getTimelineFileName(String URL) {
        return getNameFromURL(URL);
    }

    public String getTimelineFilePath(String URL) {
        return getTimelineDir() + File.separator + getTimelineFileName(URL);
    }

    public boolean checkTimelineFileDownloaded(String URL) {
        File photoFile = new File(getTimelineDir(), getTimelineFileName(URL));

        return photoFile.exists();
    }

    public String getManualDir() {
        return getDir(MANUAL_DIR);
    }

    /**
     * Names the file after the URL's String hashCode, which may be negative, as in -42.jpg; a null
     * URL throws NullPointerException.
     */
    public String getManualFileName(String URL) {
        return "" + getNameByHash(URL) + ".jpg";
    }

    public int getManualFileId(String URL) {
        return getNameByHash(URL);
    }

    public String getManualFilePath(String URL) {
        return getManualDir() + File.separator + getManualFileName(URL);
    }

    public boolean checkManualFileDownloaded(String URL) {
        File photoFile = new File(getManualDir(), getManualFileName(URL));

        return photoFile.exists();
    }


    public static String saveToFile(Bitmap savedBitmap, String fileDir, String fileName) {

        File file = new File(fileDir, fileName);

        Imgcodecs.imwrite(file.getAbsolutePath(), Utils.convertBitmapToMat(savedBitmap, true));

        return file.getAbsolutePath();
    }

    /**
     * Unlike getPhotoFileName, this name has no .jpg suffix.
     */
    public static File getCameraFile() {
        return new File(getCameraPath(), generatePhotoName());
    }

    public static File saveToFile(Mat savedMat, String fileDir, String fileName) {

        File file = new File(fileDir, fileName);

        // An existing non-empty file is deleted before the Mat is written; an existing empty file
        // is left in place.
        if (file.exists() && file.length() > 0) file.delete();

        return Utils.convertMatToFile(savedMat, file.getAbsolutePath());
    }


}
