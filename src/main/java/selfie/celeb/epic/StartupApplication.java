/*
 * Application subclass on the multidex base; its startup adds nothing of its own.
 */
package selfie.celeb.epic;

import android.support.multidex.MultiDexApplication;

public class StartupApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
