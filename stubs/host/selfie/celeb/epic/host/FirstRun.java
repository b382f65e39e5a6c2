/*
 * What a new user does on the way from the launcher to the main screen, for the launcher and the
 * tests: "Get started" on the terms panel (first launches) and a gender on the gender screen (once).
 */
package selfie.celeb.epic.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.function.Consumer;

import selfie.celeb.epic.R;
import selfie.celeb.epic.ui.GenderActivity;
import selfie.celeb.epic.ui.MainActivity;
import selfie.celeb.epic.ui.SplashScreenActivity;

public class FirstRun {

    /** Launches the app and taps through to the main screen; false when it does not show in time. */
    public static boolean toMainScreen(Host host, long timeoutMs, Consumer<String> onTap) {
        host.start(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return tapToMainScreen(host, timeoutMs, onTap);
    }

    /** From a launched splash, taps through to the main screen. */
    public static boolean tapToMainScreen(Host host, long timeoutMs, Consumer<String> onTap) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (host.runUntil(() -> host.top() instanceof MainActivity || termsShown(host)
                || host.top() instanceof GenderActivity, Math.max(1, end - System.currentTimeMillis()))) {
            Activity top = host.top();
            if (top instanceof MainActivity) {
                return true;
            }
            host.runFor(500);
            if (top instanceof GenderActivity) {
                onTap.accept("Female");
                top.findViewById(R.id.btn_female).performClick();
            } else {
                onTap.accept("Get started");
                top.findViewById(R.id.get_started).performClick();
            }
            host.step();
        }
        return false;
    }

    private static boolean termsShown(Host host) {
        View getStarted = host.top() == null ? null : host.top().findViewById(R.id.get_started);
        return getStarted != null && getStarted.isShown() && getStarted.getAlpha() == 1;
    }
}
