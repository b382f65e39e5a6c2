/*
 * Keeps one process-wide boolean behind a lazily created singleton, which callers write with
 * setSwapNativeCodeRunning and read with isSwapNativeCodeRunning; it starts false.
 */
package selfie.celeb.epic.utils;

public class FaceSwapCache {
    private static FaceSwapCache instance;

    private boolean swapNativeCodeRunning = false;

    public static FaceSwapCache getInstance() {
        if (instance == null) {
            instance = new FaceSwapCache();
        }
        return instance;
    }

    private FaceSwapCache() {

    }

    public boolean isSwapNativeCodeRunning() {
        return swapNativeCodeRunning;
    }

    public void setSwapNativeCodeRunning(boolean swapNativeCodeRunning) {
        this.swapNativeCodeRunning = swapNativeCodeRunning;
    }
}
