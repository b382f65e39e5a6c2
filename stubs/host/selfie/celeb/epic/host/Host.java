/*
 * The host's part under Robolectric: what Android itself does on a phone and Robolectric leaves to
 * its caller. It launches the activities the app starts (with their flags and results, in Android's
 * lifecycle order), runs the services the app starts (one instance of each, until stopped), runs the
 * main looper in step with the clock and draws the shown windows at each step at the frame's time, as
 * a phone's display does (views that animate in onDraw, and view animations, move on). Used by the
 * launcher and the tests.
 */
package selfie.celeb.epic.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Host {
    /** The pause between steps; the main looper's clock moves by the real time gone since the last step. */
    private static final long STEP_MS = 50;
    private long lastStep;

    private static class Record {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        final Intent intent;
        /** Where the screen is in its lifecycle: resumed on top, paused while another comes up, or stopped. */
        boolean paused;
        boolean stopped;

        Record(ActivityController<? extends Activity> controller, Activity caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private final List<Record> stack = new ArrayList<>();
    /** The running services: one instance of each class, as on Android. */
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private Listener listener;
    private Bitmap display;

    public Host() {
        // View animations run as on a phone, moved on by the drawing of each frame (draw()).
        ShadowView.setUseRealViewAnimations(true);
    }

    /** Told of each activity when it comes to the top of the stack and has settled. */
    public interface Listener {
        void onScreen(Activity activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts an activity as the launcher or another app would. */
    public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), activityClass);
        return activityClass.cast(launch(intent, null, -1));
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> activityClass) {
        Activity a = top();
        return activityClass.isInstance(a) ? (T) a : null;
    }

    /** One step: the main looper runs what is due, then started activities and services are run. */
    public void step() {
        Activity before = top();
        long now = System.currentTimeMillis();
        long elapsed = lastStep == 0 ? STEP_MS : Math.max(1, now - lastStep);
        lastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        draw();
        boolean changed = true;
        while (changed) {
            changed = false;
            // Robolectric logs each start in two lists shared by all screens, newest first: once
            // with its request code, once without. Each start is run once, in order; a result goes
            // back to the screen on top, the one that asked.
            Activity log = stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
            Activity caller = top();
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult forResult;
            while (log != null && (forResult = shadowOf(log).getNextStartedActivityForResult()) != null) {
                started.add(0, forResult);
            }
            Application app = RuntimeEnvironment.getApplication();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (log == null) {
                    launch(next, null, -1);
                    changed = true;
                }
            }
            for (ShadowActivity.IntentForResult start : started) {
                launch(start.intent, start.requestCode >= 0 ? caller : null, start.requestCode);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                runService(next);
                changed = true;
            }
            changed |= stopServices();
            changed |= closeFinished();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity after = top();
        if (after != null && after != before && listener != null) {
            listener.onScreen(after);
        }
    }

    /** As a phone's display does, each frame is drawn at its time, so view animations move on and end. */
    private void draw() {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getVisibility() != View.VISIBLE || window.getWidth() == 0 || window.getHeight() == 0) {
                continue;
            }
            Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
            if (attachInfo != null) {
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            }
            if (display == null || display.getWidth() < window.getWidth() || display.getHeight() < window.getHeight()) {
                display = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(display));
        }
    }

    /** As a phone does, the windows an activity leaves open (popups, dialogs) go with it. */
    private static void removeWindowsOf(Activity activity) {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context context = window.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && window != activity.getWindow().getDecorView()) {
                activity.getWindowManager().removeViewImmediate(window);
            }
        }
    }

    /** Steps in real time until the condition holds; false when the time runs out first. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Steps in real time for the given time. */
    public void runFor(long ms) {
        runUntil(() -> false, ms);
    }

    private Activity launch(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> activityClass;
        try {
            // Unlike Android, where another app's screen would come up over the caller, the caller
            // is neither paused nor stopped here, and for a request code it never gets
            // onActivityResult.
            activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            // Another app's activity (browser, chooser, camera): the app sees it started, nothing runs.
            return null;
        }
        // Only CLEAR_TASK and CLEAR_TOP are read. FLAG_ACTIVITY_SINGLE_TOP and launch modes are
        // not, so every start builds a new instance. CLEAR_TOP also finishes and recreates the
        // matching screen where Android, with SINGLE_TOP, would hand the intent to the existing
        // one's onNewIntent.
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Record r : stack) {
                r.controller.get().finish();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            boolean found = false;
            for (Record r : stack) {
                if (found || r.controller.get().getClass() == activityClass) {
                    found = true;
                    r.controller.get().finish();
                }
            }
        }
        // As Android does: the screen below is paused, the new one created, started and resumed,
        // and then the one below is stopped.
        Record below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.paused && !below.stopped) {
            below.controller.pause();
            below.paused = true;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        stack.add(new Record(controller, caller, requestCode, intent));
        controller.setup();
        if (below != null && below.paused && !controller.get().isFinishing()) {
            below.controller.stop();
            below.paused = false;
            below.stopped = true;
        }
        closeFinished();
        return controller.get();
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Record r = stack.get(i);
            Activity a = r.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            closed = true;
            stack.remove(i);
            if (!r.paused && !r.stopped) {
                r.controller.pause();
                r.paused = true;
            }
            // The screen that comes back is restarted after a stop, gets the result, and is resumed
            // before the closed one is stopped and destroyed.
            Record back = i == stack.size() && i > 0 ? stack.get(i - 1) : null;
            if (back != null && back.controller.get().isFinishing()) {
                back = null;
            }
            if (back != null && back.stopped) {
                back.controller.restart();
                back.stopped = false;
                back.paused = true;
            }
            if (r.caller != null && r.requestCode >= 0 && !r.caller.isFinishing()) {
                shadowOf(r.caller).callOnActivityResult(r.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (back != null && back.paused) {
                back.controller.resume();
                back.paused = false;
            }
            if (r.paused) {
                r.controller.stop();
            }
            r.controller.destroy();
            removeWindowsOf(a);
        }
        return closed;
    }

    /** One instance of a service class runs: the first start creates it, each start calls onStartCommand. */
    private void runService(Intent intent) {
        Class<? extends Service> serviceClass;
        try {
            serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (Exception e) {
            // A service of another app, or one without a component: nothing runs.
            return;
        }
        ServiceController<? extends Service> controller = services.get(serviceClass);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass, intent).create();
            services.put(serviceClass, controller);
        }
        // One startId counter serves all service classes, unlike Android, where each service
        // counts its own starts, so the ids one service sees can skip numbers.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** A service stopped by stopService or by itself (stopSelf) is destroyed. */
    private boolean stopServices() {
        List<String> stoppedClasses = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            if (intent.getComponent() != null) {
                stoppedClasses.add(intent.getComponent().getClassName());
            }
        }
        boolean stopped = false;
        Iterator<ServiceController<? extends Service>> running = services.values().iterator();
        while (running.hasNext()) {
            ServiceController<? extends Service> controller = running.next();
            Service service = controller.get();
            // A stopped service is destroyed at once; Android keeps a stopped service alive while
            // clients are still bound, but binding is not handled here.
            if (stoppedClasses.contains(service.getClass().getName()) || shadowOf(service).isStoppedBySelf()) {
                running.remove();
                controller.destroy();
                stopped = true;
            }
        }
        return stopped;
    }
}
