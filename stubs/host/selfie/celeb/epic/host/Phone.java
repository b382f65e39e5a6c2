/*
 * The host's part of a phone that Robolectric leaves out, for the launcher and the tests: external
 * storage mounted, the app's native library folder set, the app's server reachable through the
 * proxy setting, the media provider's scan (MediaProviderStandIn), and the expansion file put in
 * place as Play delivers it at install.
 */
package selfie.celeb.epic.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import com.prisavik.inads.AdsConfig;
import com.prisavik.inads.utils.AdsPreferences;
import com.prisavik.mobileads.VKAds;

import zlc.season.rxdownload2.RxDownload;

import selfie.celeb.epic.AppAnalytic;
import selfie.celeb.epic.AppBus;
import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppLoader;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.AppShowAds;
import selfie.celeb.epic.utils.FaceSwapCache;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.InappPurchaseManager;
import selfie.celeb.epic.utils.OpenCVFaceDetector;
import selfie.celeb.epic.utils.VisionFaceDetector;

public class Phone {
    /** The expansion main file the app expects (version 20), with its size. */
    public static final String OBB_NAME = "main.20.selfie.celeb.epic.obb";
    public static final long OBB_SIZE = 49841786L;

    /** Storage and the server (stop it with ServerStandIn.stop()); the expansion file too. */
    public static void prepare() throws IOException {
        prepareWithoutExpansionFile();
        placeExpansionFile();
    }

    public static void prepareWithoutExpansionFile() throws IOException {
        // Robolectric's native runtime fills its table of java.nio classes on first use, and two
        // threads doing that at once abort the process: the main thread does it first.
        Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        first.copyPixelsToBuffer(ByteBuffer.allocate(first.getByteCount()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        File nativeDir = new File(app.getApplicationInfo().dataDir, "lib");
        nativeDir.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = nativeDir.getAbsolutePath();
        // The manifest's permissions, granted at install as for an app that targets API 22.
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ServerStandIn.start();
        // explorer: the system camera's file address goes through the media provider
        MediaProviderStandIn.clear();
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
    }

    /**
     * A new process, as after the system killed the app: the app's per-process singletons start
     * over (Robolectric keeps static state from one run to the next in the same JVM).
     */
    public static void freshProcess() {
        for (Class<?> singleton : new Class<?>[]{AppLoader.class, AppAnalytic.class, AppBus.class, AppData.class,
                AppPref.class, AppShowAds.class, FolderManager.class, InappPurchaseManager.class, FaceSwapCache.class,
                OpenCVFaceDetector.class, VisionFaceDetector.class, VKAds.class, AdsConfig.class, AdsPreferences.class, RxDownload.class}) {
            try {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** As Play does at install: Android/obb/<package>/main.<version>.<package>.obb. */
    public static File placeExpansionFile() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/selfie.celeb.epic");
        dir.mkdirs();
        File file = new File(dir, OBB_NAME);
        // Only the length is set, so the file has the size Play delivers but none of its content.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(OBB_SIZE);
        }
        return file;
    }
}
