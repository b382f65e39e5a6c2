/*
 * Stateless helpers grouped by concern: device and network queries, file and asset reading, view
 * fades and keyboard handling, colour and gravity conversions, and image work. The image helpers
 * form a round trip. Photos are decoded and sampled down, turned upright from their EXIF tag,
 * converted to OpenCV Mats, rotated or flipped, and turned back into mutable Bitmaps that
 * addWatermark can draw on. The Mat conversions rely on ARGB ints written little-endian being BGRA
 * bytes. No call keeps state; each works only on its arguments and the given Context.
 */
package selfie.celeb.epic.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.ui.SplashScreenActivity;

/**
 * Static helpers shared by the screens. OpenCV Mats here are in BGR order (BGRA with alpha), as
 * Imgcodecs reads and writes them; Bitmaps are ARGB_8888.
 */
public final class Utils {

    /**
     * Private, so this holder of static helpers is never instantiated.
     */
    private Utils() {
    }

    /**
     * True while the active network is available; the same test as the reminder receiver's.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, hence the null test before
        // isAvailable.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readFileFromAssets(Context context, String assetName) {
        // try-with-resources closes the asset stream on every path. Reading 8 KB at a time until
        // read returns -1 collects the whole file, whatever its size.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once as a whole, so a multi-byte character split across two
            // chunks stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The app's version code, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The upper-case country code of the mobile network, else of the SIM, else "".
     */
    public static String getNetworkCountryIso(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = null;
        if (telephonyManager != null) {
            iso = telephonyManager.getNetworkCountryIso();
            // An empty or null network code falls back to the SIM's code.
            if (TextUtils.isEmpty(iso)) {
                iso = telephonyManager.getSimCountryIso();
            }
        }
        // Locale.US keeps the upper-casing independent of the device language, for example under
        // Turkish rules for the letter i.
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    /**
     * The absolute path of a file:// or content:// (MediaStore) uri, or null when it has none.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme is asked for the MediaStore DATA column, and the cursor is closed on
        // every path.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    public static int dpToPixel(Context context, float dp) {
        // The dp value is scaled by display density and rounded rather than truncated, e.g. 3 dp
        // at density 2.625 is 7.875, which becomes 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Shows the view and fades it in.
     */
    public static void animateVisible(View view) {
        // Alpha is reset first so the fade always starts from invisible, even if the view was
        // caught halfway through a fade.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // The null listener drops an end listener left by animateGone on this view's animator,
        // which would otherwise hide the view again when this fade ends.
        view.animate().alpha(1f).setDuration(300).setListener(null).start();
    }

    /**
     * Fades the view out, then hides it.
     */
    public static void animateGone(final View view) {
        view.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only when the fade finishes. Alpha stays 0 afterwards, and
                // animateVisible resets it.
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Lets go of the view's drawables (and those of its children), so their bitmaps can be freed.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback stops the drawable from keeping a reference back to the view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses through the whole tree, so one call on a root clears every descendant.
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    /**
     * A BGRA Mat when keepAlpha is set, else a BGR one.
     */
    public static Mat convertBitmapToMat(Bitmap bitmap, boolean keepAlpha) {
        // Other configs are copied to ARGB_8888 first; the copy is immutable, since it is only
        // read.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // ARGB ints read little-endian are BGRA bytes, whatever order the bitmap keeps in memory.
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so rows are packed with no gaps.
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Each pixel takes four bytes, low byte first, e.g. opaque red 0xFFFF0000 is written as 00
        // 00 FF FF, which reads as B, G, R, A.
        ByteBuffer buffer = ByteBuffer.allocate(argb.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asIntBuffer().put(argb);
        // Rows take the height and columns the width, the reverse of the Bitmap's argument order.
        Mat bgra = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        bgra.put(0, 0, buffer.array());
        if (keepAlpha) {
            return bgra;
        }
        Mat mat = new Mat();
        Imgproc.cvtColor(bgra, mat, Imgproc.COLOR_BGRA2BGR);
        // The intermediate Mat holds native memory, so it is released as soon as it has been
        // converted.
        bgra.release();
        return mat;
    }

    public static Mat convertBitmapToMat(String path, boolean keepAlpha) {
        // Decodes through BitmapFactory, so channel order and alpha follow the converter above
        // rather than imread.
        return convertBitmapToMat(BitmapFactory.decodeFile(path), keepAlpha);
    }

    public static Mat convertFileToMat(String path) {
        // imread gives a three-channel BGR Mat, dropping any alpha, or an empty Mat when the file
        // cannot be read.
        return Imgcodecs.imread(path);
    }

    /**
     * Takes a gray, BGR or BGRA Mat; the Bitmap is mutable, so it can be drawn on.
     */
    public static Bitmap convertMatToBitmap(Mat mat) {
        Mat bgra = new Mat();
        // A four-channel input is copied, so the caller's Mat is never changed or released here.
        if (mat.channels() == 4) {
            mat.copyTo(bgra);
        } else {
            Imgproc.cvtColor(mat, bgra, mat.channels() == 1 ? Imgproc.COLOR_GRAY2BGRA : Imgproc.COLOR_BGR2BGRA);
        }
        // total() counts pixels, and each takes four bytes in BGRA. One bulk read from (0,0) fills
        // the array, since the converted or copied Mat is continuous.
        byte[] pixels = new byte[(int) (bgra.total() * 4)];
        bgra.get(0, 0, pixels);
        bgra.release();
        int[] argb = new int[pixels.length / 4];
        // This is the reverse of convertBitmapToMat: bytes B, G, R, A read little-endian give the
        // int 0xAARRGGBB.
        ByteBuffer.wrap(pixels).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(argb);
        // A bitmap created from a size alone is mutable, which is what lets addWatermark draw on
        // it.
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
        return bitmap;
    }

    public static File convertMatToFile(Mat mat, String path) {
        // The image format follows the path's extension.
        Imgcodecs.imwrite(path, mat);
        return new File(path);
    }

    /**
     * Rotates the Mat in place clockwise by 0, 90, 180 or 270 degrees, then mirrors it left to right
     * when flipHorizontal is set.
     */
    public static void rotate(Mat mat, int degrees, boolean flipHorizontal) {
        // Normalises any integer, negatives included, to 0–359, e.g. -90 becomes 270 and 450
        // becomes 90.
        int angle = (degrees % 360 + 360) % 360;
        if (angle != 0) {
            Mat rotated = new Mat();
            // 90 and 180 have their own turns; every other non-zero angle takes the
            // counter-clockwise quarter turn.
            Core.rotate(mat, rotated, angle == 90 ? Core.ROTATE_90_CLOCKWISE
                    : angle == 180 ? Core.ROTATE_180 : Core.ROTATE_90_COUNTERCLOCKWISE);
            // A quarter turn swaps width and height, and copyTo reallocates mat to the new size.
            rotated.copyTo(mat);
            rotated.release();
        }
        if (flipHorizontal) {
            // Flip code 1 mirrors around the vertical axis, working in place.
            Core.flip(mat, mat, 1);
        }
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least the requested
     * ones, then scales down so that neither side is over them.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Worked example: a 4000×3000 file asked for 1000×750. Halving to 2000×1500 keeps both
        // sides at or above the request, so the size becomes 2; 1000×750 still holds, so it
        // becomes 4. The next step, 500, is too small, so the decode is 1000×750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The smaller ratio keeps the aspect ratio, e.g. a 1200×800 decode asked for 1000×750
        // gives min(0.833, 0.9375) and comes out 1000×667. A ratio of 1 or more leaves the bitmap
        // as it is, so it is never enlarged.
        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }

    /**
     * Applies the EXIF orientation of the file at path to its decoded bitmap.
     */
    public static Bitmap getBitmapWithOrientation(String path, Bitmap bitmap) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // When the EXIF data cannot be read, the bitmap is returned unchanged.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotations turn by the stored angle, flips mirror with a negative scale, and the
        // transpose and transverse cases rotate and then mirror.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.setRotate(180); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.setScale(1, -1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.setRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.setRotate(-90); break;
            default: return bitmap;
        }
        // Filtering smooths the transform. The result is a new bitmap, and the input is left as it
        // was.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The eye centres and the chin of the frame, from the 68 landmark points.
     */
    public static void setEyePoint(FrameModel.EyePoint eyePoint, MatOfPoint points) {
        org.opencv.core.Point[] p = points.toArray();
        // With fewer than 48 points, eyePoint is left unchanged.
        if (p.length < 48) {
            return;
        }
        // Each eye centre is the midpoint of two points, truncated, e.g. x values 100 and 131 give
        // 115.
        eyePoint.leftEyeX = (int) ((p[36].x + p[39].x) / 2);
        eyePoint.leftEyeY = (int) ((p[36].y + p[39].y) / 2);
        eyePoint.rightEyeX = (int) ((p[42].x + p[45].x) / 2);
        eyePoint.rightEyeY = (int) ((p[42].y + p[45].y) / 2);
        eyePoint.chinX = (int) p[8].x;
        eyePoint.chinY = (int) p[8].y;
    }

    /**
     * The text with its HTML markup (such as bold) applied.
     */
    public static Spanned getStringHtml(String text) {
        return Html.fromHtml(text);
    }

    /**
     * The "we miss you" notification: the app's name over the reminder text, as the push
     * notifications look; a tap opens the splash screen.
     */
    public static void sendNotifyRememberU(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        // CLEAR_TOP brings back an existing splash screen in the task instead of stacking another.
        // FLAG_UPDATE_CURRENT updates a pending intent that already exists under request code 0.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = R.mipmap.ic_launcher;
        // From Android 6.0 the dedicated notification icon is used; older versions use the
        // launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            icon = R.drawable.notify_icon;
        }

        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notify_remember_you))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes a new reminder replace the previous one rather than add another.
        notificationManager.notify(1, builder.build());
    }

    public static boolean isTablet(Context context) {
        // The answer comes from a boolean resource, so it follows whichever resource qualifier
        // matches the device.
        return context.getResources().getBoolean(R.bool.vk_isTablet);
    }

    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static float convertPxToSp(Context context, float px) {
        // scaledDensity includes the user's font scale, e.g. 30 px at a scaledDensity of 3 gives
        // 10 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The height of the system status bar, or 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimen by name; getIdentifier returns 0 when it is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Animates only the alpha, over the given time (0 sets it at once); visibility stays.
     */
    public static void alphaView(View view, float alpha, int durationMs) {
        // Cancelling first stops a running fade from overwriting the new value.
        view.animate().cancel();
        if (durationMs <= 0) {
            view.setAlpha(alpha);
        } else {
            // The listener is cleared so that an end action left by animateGone does not hide the
            // view.
            view.animate().alpha(alpha).setDuration(durationMs).setListener(null).start();
        }
    }

    public static void showSoftKeyboard(View view, Context context) {
        // Focus is requested first, because showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyBoard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int convertLayoutAlignmentToGravity(Layout.Alignment alignment) {
        // Every alignment except centre also gets vertical centring; ALIGN_NORMAL and anything
        // else become START.
        switch (alignment) {
            case ALIGN_OPPOSITE: return Gravity.END | Gravity.CENTER_VERTICAL;
            case ALIGN_CENTER: return Gravity.CENTER;
            default: return Gravity.START | Gravity.CENTER_VERTICAL;
        }
    }

    public static Layout.Alignment convertGravityToLayoutAlignment(int gravity) {
        // Gravity is resolved as left-to-right first, so START becomes LEFT and END becomes RIGHT
        // before the horizontal bits are compared, e.g. END|CENTER_VERTICAL gives ALIGN_OPPOSITE.
        switch (Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT: return Layout.Alignment.ALIGN_OPPOSITE;
            case Gravity.CENTER_HORIZONTAL: return Layout.Alignment.ALIGN_CENTER;
            default: return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    public static int addAlphaToColor(int color, int alpha) {
        // The given alpha (0–255) replaces the colour's own, e.g. 0x80FF0000 with 255 gives
        // 0xFFFF0000.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The colour of the field's plain background, made opaque; black when it has none.
     */
    public static int getBackgroundColorWithoutTransparent(EditText editText) {
        Drawable background = editText.getBackground();
        int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.BLACK;
        // Setting the top byte forces full alpha, e.g. 0x40123456 becomes 0xFF123456.
        return color | 0xFF000000;
    }

    /**
     * The width of the bitmap shown fitted to the centre of the view.
     */
    public static int calWidthWhenFitBitmapToView(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        // The same ratio as in decodeSampledBitmapFromFile, but it may exceed 1, e.g. a 500×250
        // bitmap in a 1000×800 view scales by min(2, 3.2) = 2 to a width of 1000.
        float scale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        return Math.round(bitmapWidth * scale);
    }

    public static int calHeightWhenFitBitmapToView(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        float scale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        // For the same example the height comes out as 500.
        return Math.round(bitmapHeight * scale);
    }

    /**
     * info gets the matrix's x and y translation, its scale and its rotation in degrees.
     */
    public static void getMatrixInfo(Matrix matrix, float[] info) {
        float[] values = new float[9];
        matrix.getValues(values);
        info[0] = values[Matrix.MTRANS_X];
        info[1] = values[Matrix.MTRANS_Y];
        // Scale is the length of the first column, which stays right under rotation: scale 2
        // turned 90° has scaleX 0 and skewY 2, giving a scale of 2 and an angle of 90°.
        info[2] = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        info[3] = (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /**
     * Writes the app's name in the bottom right corner of the (mutable) bitmap.
     */
    public static void addWatermark(Context context, Bitmap bitmap) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Alpha is set after the colour, because setColor also replaces alpha.
        paint.setAlpha(180);
        // The text size is a twentieth of the width, never below 12 px, e.g. 1080 px wide gives 54
        // px and a margin of 27.
        paint.setTextSize(Math.max(12, bitmap.getWidth() / 20f));
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        // Right alignment makes the x passed to drawText the right edge of the text.
        paint.setTextAlign(Paint.Align.RIGHT);
        float margin = paint.getTextSize() / 2;
        // The y is the baseline, so descenders fall into the bottom margin.
        new Canvas(bitmap).drawText(context.getString(R.string.app_name), bitmap.getWidth() - margin,
                bitmap.getHeight() - margin, paint);
    }

    public static void copyFile(File src, File dst) throws IOException {
        // Both streams are closed on every exit, and an existing dst is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static String getFilePathFromGalleryIntent(Context context, Intent data) {
        // data must be non-null; its uri is resolved by getFilePathFromUri.
        return getFilePathFromUri(context, data.getData());
    }

    /**
     * Facebook's app invite, when the phone can show it; its result comes back through the
     * activity's results, which the activity forwards to callbackManager.
     */
    public static void inviteFacebookApp(Activity activity, CallbackManager callbackManager) {
        // When the dialog cannot be shown nothing happens, and no result reaches the callback
        // manager.
        if (!AppInviteDialog.canShow()) {
            return;
        }
        AppInviteDialog dialog = new AppInviteDialog(activity);
        // This callback only logs; PurchaseDialog decides on the unlock from the activity result
        // it receives.
        dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                AppLog.d("Invite sent");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                AppLog.e(error.toString());
            }
        });
        // The invite carries Constants.HOME_LINK as its app link.
        dialog.show(new AppInviteContent.Builder().setApplinkUrl(Constants.HOME_LINK).build());
    }
}
