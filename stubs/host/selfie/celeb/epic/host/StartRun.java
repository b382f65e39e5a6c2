/*
 * The start command's run (see Launcher): the host's part, then the app from its launcher intent
 * until the main screen shows. Each screen it passes is printed with its visible texts and saved as
 * a PNG screenshot in target/screens/.
 */
package selfie.celeb.epic.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import selfie.celeb.epic.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartRun {
    private int screens;
    private String lastShown;

    @Test
    public void run() throws Exception {
        Phone.prepare();
        try {
            Host host = new Host();
            host.setListener(activity -> {
                if (!(activity instanceof MainActivity)) {
                    show(activity);
                }
            });
            boolean reached = FirstRun.toMainScreen(host, 120_000, tap -> {
                show(host.top());
                System.out.println("-- tap: " + tap);
            });
            host.runFor(2000);
            show(host.top());
            if (!reached) {
                throw new AssertionError("the main screen did not show");
            }
        } finally {
            ServerStandIn.stop();
        }
    }

    private void show(Activity activity) {
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        String name = activity.getClass().getSimpleName();
        if ((name + texts).equals(lastShown)) {
            return;
        }
        lastShown = name + texts;
        System.out.println("== Screen: " + name);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        try {
            File dir = new File("target/screens");
            dir.mkdirs();
            int width = Math.max(1, root.getWidth());
            int height = Math.max(1, root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, String.format("%02d-%s.png", ++screens, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (screenshot " + file.getPath() + ")");
        } catch (Exception e) {
            System.out.println("   (no screenshot: " + e + ")");
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
