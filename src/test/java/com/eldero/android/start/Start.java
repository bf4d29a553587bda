package com.eldero.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start: runs the app under Robolectric from the manifest's launcher (or the activity given with
 * --activity), carries out the actions given on the command line, follows every activity that is
 * started as Android would, and prints the screen as text after each step.
 *
 * <pre>
 * mvn -q test-compile exec:exec@start -Dstart.args="[--activity CLASS] [--extra KEY=VALUE]... ACTION..."
 * ACTION: click:ID_OR_TEXT | type:ID=TEXT | swipe:ID=left|right|up|down | back | wait:MS
 *         | dialog:positive|negative|neutral|TEXT | png:FILE | web:URL
 *         | qr:TEXT (the screen's camera sees a QR code of TEXT until the screen answers)
 *         | js:SERVICE.ACTION(ARG|ARG...) (the page calls a Cordova plugin, each ARG a string or a list
 *           [a,b], or the arguments as one JSON array; its answers are printed)
 * </pre>
 *
 * Stand-in servers are started with --server CLASS: the class's static start(String[] settings)
 * runs before the app starts (see README). If it returns a Map of names to values, "{name}" in the
 * arguments after it stands for the value the map holds when the argument is used.
 * --setting KEY=VALUE puts a string into the app's default SharedPreferences (as a setting of the
 * app, e.g. the base URL of a server: --setting base_url={base_url}); --location
 * LAT,LNG,PROVINCE,CITY puts the device there; permission requests are granted as the user would
 * (--deny-permissions refuses them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {WebViews.Recording.class, DeviceGeocoder.class, ActivityGroups.Tabs.class,
        ActivityGroups.TabSpecs.class, ActivityGroups.Children.class})
public class Start {

    private static final String ARGS = "start.args";

    public static void main(String[] args) throws Exception {
        // As on a device: Retrofit hands its callbacks to the main thread only on "Dalvik".
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty(ARGS, String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One activity on the back stack, with the request it was started for. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        /** Paused and stopped while an activity started from it lies over it. */
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private PrintStream out;
    private int toastsSeen;
    private boolean denyPermissions;
    private final Set<Object> answeredRequests = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<Map<?, ?>> values = new ArrayList<>();
    private List<String> actions;
    private int next;

    @Test
    public void run() throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        String joined = System.getProperty(ARGS, "");
        List<String> args = new ArrayList<>(joined.isEmpty() ? List.of() : Arrays.asList(joined.split("\n")));
        Application app = RuntimeEnvironment.getApplication();
        // As on a device since Android 4.0, where this setting always reads true.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
        Intent launch = null;
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            if (a.equals("--activity")) {
                launch = new Intent().setClassName(app, args.get(++i));
            } else if (a.equals("--extra")) {
                String[] kv = args.get(++i).split("=", 2);
                if (launch == null) {
                    launch = launcherIntent(app);
                }
                launch.putExtra(kv[0], kv.length > 1 ? fill(kv[1]) : "");
            } else if (a.equals("--server")) {
                // CLASS or CLASS,KEY=VALUE,...: the server's settings follow its class.
                String[] server = args.get(++i).split(",");
                Object named = Class.forName(server[0]).getMethod("start", String[].class)
                        .invoke(null, (Object) Arrays.copyOfRange(server, 1, server.length));
                if (named instanceof Map) {
                    values.add((Map<?, ?>) named);
                    out.println("-- server " + server[0] + " " + named);
                }
            } else if (a.equals("--setting")) {
                String[] kv = fill(args.get(++i)).split("=", 2);
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString(kv[0], kv.length > 1 ? kv[1] : "").commit();
                out.println("-- setting " + kv[0] + "=" + (kv.length > 1 ? kv[1] : ""));
            } else if (a.equals("--location")) {
                locate(app, args.get(++i).split(","));
            } else if (a.equals("--deny-permissions")) {
                denyPermissions = true;
            } else {
                actions.add(a);
            }
        }
        if (launch == null) {
            launch = launcherIntent(app);
        }
        this.actions = actions;
        NestedLoops.install(this::whileModal);
        out.println("== start " + launch.getComponent().getClassName());
        open(launch, -1);
        settle();
        print();
        while (next < actions.size()) {
            if (stack.isEmpty()) {
                break;
            }
            String action = actions.get(next++);
            out.println();
            out.println("== " + action);
            act(fill(action));
            settle();
            print();
        }
    }

    /** Puts the device at LAT,LNG[,PROVINCE,CITY]: both location providers report it. */
    private static void locate(Application app, String[] place) {
        DeviceGeocoder.putDeviceAt(app, Double.parseDouble(place[0]), Double.parseDouble(place[1]),
                place.length > 3 ? place[2] : null, place.length > 3 ? place[3] : null);
    }

    /**
     * The app waits in a modal dialog of its own (a nested Looper.loop(), see NestedLoops): the
     * screen is printed and the next action is carried out inside that loop.
     */
    private void whileModal() {
        if (working()) {
            // a wait box: the app works on another thread and closes it when done
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        print();
        if (next >= actions.size()) {
            out.println("-- the app waits in a modal dialog; no action is left");
            System.exit(0);
        }
        String action = actions.get(next++);
        out.println();
        out.println("== " + action);
        try {
            act(fill(action));
        } catch (Exception e) {
            e.printStackTrace(out);
            System.exit(1);
        }
    }

    /** Whether the top dialog is a progress box the user cannot close (the app is working). */
    private static boolean working() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d instanceof android.app.ProgressDialog && d.isShowing()
                && !shadowOf(d).isCancelable();
    }

    /** The argument with each "{name}" a server named replaced by its value. */
    private String fill(String arg) {
        for (Map<?, ?> named : values) {
            for (Map.Entry<?, ?> e : named.entrySet()) {
                arg = arg.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
            }
        }
        return arg;
    }

    private static Intent launcherIntent(Application app) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher: give --activity CLASS");
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // As Android does: the activity underneath pauses, the new one comes up, then the other stops.
        Entry under = stack.isEmpty() || top().activity().isFinishing() ? null : top();
        if (under != null) {
            under.controller.pause();
        }
        stack.add(new Entry(controller, intent, requestCode));
        controller.setup();
        if (under != null) {
            under.controller.stop();
            under.stopped = true;
        }
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    private void act(String action) throws Exception {
        String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        switch (verb) {
            case "click":
                click(find(arg));
                break;
            case "type": {
                String[] kv = arg.split("=", 2);
                View v = find(kv[0]);
                ((EditText) v).setText(kv.length > 1 ? kv[1] : "");
                break;
            }
            case "swipe": {
                String[] kv = arg.split("=", 2);
                swipe(top().activity(), find(kv[0]), kv.length > 1 ? kv[1] : "left");
                frames(500);
                break;
            }
            case "back": {
                // The back key, as Android hands it to the activity (onKeyDown, then onKeyUp).
                Activity activity = top().activity();
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "web":
                WebViews.open(top().activity().getWindow().getDecorView(), arg);
                break;
            case "wait":
                idleFor(Long.parseLong(arg));
                break;
            case "dialog":
                click(findInDialog(arg));
                break;
            case "png":
                savePng(arg);
                break;
            case "qr":
                HostDevices.showQrCode(top().activity(), arg);
                break;
            case "js": {
                int dot = arg.indexOf('.');
                int paren = arg.indexOf('(');
                HostDevices.exec(top().activity(), arg.substring(0, dot), arg.substring(dot + 1, paren),
                        arg.substring(paren + 1, arg.lastIndexOf(')')), out);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown action: " + action);
        }
    }

    /** Runs the main looper until the app is quiet, following started and finished activities. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (stack.isEmpty()) {
                return;
            }
            boolean web = WebViews.follow(top().activity().getWindow().getDecorView());
            if (!web && !answerPermissions() && !followStarted() && !dropFinished()) {
                return;
            }
        }
    }

    private void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            frames(50);
            settle();
        }
    }

    /** Lets ms of app time pass as a screen does: a frame (layout and drawing) every 16 ms. */
    public static void frames(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            for (View w : windows()) {
                if (w.getWidth() > 0 && w.getHeight() > 0) {
                    w.draw(new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
        }
    }

    /** Answers the top activity's new permission request as the user would: grant (or deny). */
    private boolean answerPermissions() {
        Activity activity = top().activity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answeredRequests.add(request)) {
            return false;
        }
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        Arrays.fill(results, denyPermissions ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        if (!denyPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        out.println("-- permissions " + (denyPermissions ? "denied: " : "granted: ") + String.join(", ", permissions));
        try {
            // As when the framework hands the answer back: the activity may ask again.
            Field asking = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
            asking.setAccessible(true);
            asking.setBoolean(activity, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
        return true;
    }

    /** Drags a finger across the view (through the activity, as the screen would deliver it). */
    public static void swipe(Activity activity, View v, String direction) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float w = v.getWidth();
        float h = v.getHeight();
        float x0 = at[0] + w / 2;
        float y0 = at[1] + h / 2;
        float x1 = x0;
        float y1 = y0;
        switch (direction) {
            case "left": x0 = at[0] + w * 0.9f; x1 = at[0] + w * 0.1f; break;
            case "right": x0 = at[0] + w * 0.1f; x1 = at[0] + w * 0.9f; break;
            case "up": y0 = at[1] + h * 0.9f; y1 = at[1] + h * 0.1f; break;
            case "down": y0 = at[1] + h * 0.1f; y1 = at[1] + h * 0.9f; break;
            default: throw new IllegalArgumentException("swipe left, right, up or down");
        }
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private boolean followStarted() throws Exception {
        Entry top = top();
        ShadowActivity shadow = shadowOf(top.activity());
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        // Robolectric logs each start in two lists: take it from both.
        Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent intent = next != null ? next.intent : plain;
        if (intent == null) {
            return false;
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return true;
        }
        int requestCode = next != null ? next.requestCode : -1;
        Intent resolved = resolve(intent);
        if (resolved == null) {
            out.println("-- intent started (no activity of this app answers it): " + describe(intent));
            return true;
        }
        out.println("-- started " + describe(intent) + (requestCode >= 0 ? " for result " + requestCode : ""));
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : new ArrayList<>(stack)) {
                e.activity().finish();
            }
        }
        open(resolved, requestCode);
        return true;
    }

    private static Intent resolve(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
        return new Intent(intent).setComponent(component);
    }

    /** Pops finished activities, handing each result to the activity that asked for it. */
    private boolean dropFinished() {
        boolean dropped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity().isFinishing()) {
                continue;
            }
            ShadowActivity shadow = shadowOf(e.activity());
            out.println("-- finished " + e.activity().getClass().getName() + " with result "
                    + shadow.getResultCode() + (shadow.getResultIntent() != null
                    ? " " + describe(shadow.getResultIntent()) : ""));
            stack.remove(i);
            if (e.stopped) {
                e.controller.destroy();
            } else {
                e.controller.pause().stop().destroy();
            }
            dropped = true;
            if (i > 0 && e.requestCode >= 0 && i == stack.size()) {
                Activity caller = stack.get(i - 1).activity();
                shadowOf(caller).receiveResult(e.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (stack.isEmpty()) {
                out.println("-- the app has closed");
                return false;
            }
            if (i == stack.size() && stack.get(i - 1).stopped) {
                stack.get(i - 1).controller.restart().resume();
                stack.get(i - 1).stopped = false;
            }
        }
        return dropped && !stack.isEmpty();
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        if (intent.getComponent() != null) {
            sb.append(intent.getComponent().getClassName());
        }
        if (intent.getAction() != null) {
            sb.append(" action=").append(intent.getAction());
        }
        if (intent.getData() != null) {
            sb.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString().trim();
    }

    // ---- windows and views ----

    /** The root views of all windows, bottom first (activities, dialogs, popups). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> all = new ArrayList<>();
            for (View v : (List<View>) views.get(instance)) {
                if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) {
                    all.add(v);
                }
            }
            // Activity windows lie under the dialogs and popups, whatever order they were added in.
            all.sort(java.util.Comparator.comparingInt(v -> v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1));
            return all;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private View topWindow() {
        List<View> windows = windows();
        return windows.isEmpty() ? top().activity().getWindow().getDecorView() : windows.get(windows.size() - 1);
    }

    private View find(String key) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = findIn(windows.get(i), key);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no visible view with id or text \"" + key + "\"");
    }

    private View findInDialog(String key) {
        View root = topWindow();
        String id = key.equals("positive") ? "button1" : key.equals("negative") ? "button2"
                : key.equals("neutral") ? "button3" : key;
        View v = findIn(root, id);
        if (v == null) {
            throw new IllegalArgumentException("no dialog button \"" + key + "\"");
        }
        return v;
    }

    private static View findIn(View v, String key) {
        if (!shown(v)) {
            return null;
        }
        if (key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findIn(g.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** Clicks the view, or the nearest clickable parent, or the list row that holds it. */
    private static void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
        v.performClick();
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print() {
        if (stack.isEmpty()) {
            return;
        }
        out.println("activity: " + top().activity().getClass().getName());
        View decor = top().activity().getWindow().getDecorView();
        for (View w : windows()) {
            if (w != decor) {
                out.println(w == topWindow() ? "open window (dialog or popup):" : "window:");
            }
            printView(w, 1);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = toasts.size();
    }

    private void printView(View v, int depth) {
        if (!shown(v)) {
            return;
        }
        String id = idName(v);
        String text = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            text = t != null && t.length() > 0 ? "\"" + t + "\"" : hint != null ? "hint \"" + hint + "\"" : null;
        }
        boolean leaf = !(v instanceof ViewGroup) || v instanceof AdapterView;
        if (id != null || text != null || leaf) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(v.getClass().getSimpleName());
            if (id != null) {
                sb.append(" #").append(id);
            }
            if (text != null) {
                sb.append(' ').append(text);
            }
            if (v instanceof CompoundButton) {
                sb.append(((CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]");
            }
            if (!v.isEnabled()) {
                sb.append(" [disabled]");
            }
            if (WebViews.describe(v) != null) {
                sb.append(WebViews.describe(v).replace("\n", "\n" + sb.substring(0, depth * 2)));
            }
            out.println(sb);
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printView(g.getChildAt(i), depth);
            }
        }
    }

    private void savePng(String file) throws Exception {
        View decor = top().activity().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : windows()) {
            int save = canvas.save();
            canvas.translate((w - window.getWidth()) / 2f * (window == decor ? 0 : 1),
                    (h - window.getHeight()) / 2f * (window == decor ? 0 : 1));
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("-- saved " + file + " (" + w + "x" + h + ")");
    }
}
