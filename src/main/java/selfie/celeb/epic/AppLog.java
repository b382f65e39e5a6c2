/*
 * Provides static logging and timing helpers: each level has an overload that takes a tag and one
 * that passes the fixed "FACE_SWAP" tag. startTime and endTime measure the milliseconds between
 * two calls that share a name and report the result through d.
 */
package selfie.celeb.epic;

import java.util.HashMap;

public class AppLog {

    private static final String TAG = "FACE_SWAP";

    public static void functionDebug(AppDebugScript script) {
    }

    public static void e(String TAG, String content) {
    }

    public static void e(String content) {
        e(TAG, content);
    }

    public static void i(String TAG, String content) {
    }

    public static void i(String content) {
        i(TAG, content);
    }

    public static void v(String TAG, String content) {
    }

    public static void v(String content) {
        v(TAG, content);
    }

    public static void d(String TAG, String content) {
    }

    public static void d(String content) {
        d(TAG, content);
    }

    public static void a(String TAG, String content) {
    }

    public static void a(String content) {
        a(TAG, content);
    }

    public static void w(String TAG, String content) {
    }

    public static void w(String content) {
        w(TAG, content);
    }

    private static HashMap<String, Long> startedTimes = new HashMap<>();

    /**
     * Calling again with the same name overwrites the earlier start time.
     */
    public static void startTime(String shortNameFunction) {
        startedTimes.put(shortNameFunction, System.currentTimeMillis());
    }

    public static void endTime(String shortNameFunction, String msg) {
        endTime(TAG, shortNameFunction, msg);
    }

    /**
     * startTime must have run with the same name first, since get returns null otherwise and
     * unboxing it throws NullPointerException. A start at 1000 ms and an end at 1250 ms logs msg
     * followed by " 250". The entry is kept, so endTime can be called more than once against one
     * start.
     */
    public static void endTime(String TAG, String shortNameFunction, String msg) {
        long timeCapture = System.currentTimeMillis() - startedTimes.get(shortNameFunction);
        AppLog.d(TAG, msg + " " + timeCapture);
    }

    public interface AppDebugScript {
        public abstract void doScript();
    }
}
