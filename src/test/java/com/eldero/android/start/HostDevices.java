package com.eldero.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the start (and tests) do as the device and the page would: a camera that sees a QR code,
 * and a page script that calls a Cordova plugin.
 */
public final class HostDevices {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final long SCAN_MS = 5000;
    private static final long FRAME_MS = 33;

    private HostDevices() {
    }

    /**
     * The camera the activity holds (a field of type Camera) sees a QR code of text: preview
     * frames (NV21) showing it go to the activity's preview callback, as a camera hands them,
     * until the screen answers (finishes) or SCAN_MS pass.
     */
    public static void showQrCode(Activity activity, String text) throws Exception {
        Field held = null;
        for (Class<?> c = activity.getClass(); c != null && held == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Camera.class) {
                    f.setAccessible(true);
                    held = f;
                }
            }
        }
        Camera camera = held == null ? null : (Camera) held.get(activity);
        if (camera == null) {
            throw new IllegalStateException("the screen holds no open camera");
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (WIDTH - code.getWidth()) / 2;
        int top = (HEIGHT - code.getHeight()) / 2;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int cx = x - left;
                int cy = y - top;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[y * WIDTH + x] = (byte) (dark ? 16 : 235);
            }
        }
        long end = System.currentTimeMillis() + SCAN_MS;
        while (camera != null && !activity.isFinishing() && System.currentTimeMillis() < end) {
            ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
            Thread.sleep(FRAME_MS);
            shadowOf(Looper.getMainLooper()).idle();
            camera = (Camera) held.get(activity);
        }
    }

    /**
     * A JSON array, or the arguments separated by "|": each a string, or a list written [a,b].
     */
    private static JSONArray arguments(String args) throws Exception {
        if (args.startsWith("[")) {
            return new JSONArray(args);
        }
        JSONArray array = new JSONArray();
        for (String part : args.isEmpty() ? new String[0] : args.split("\\|", -1)) {
            array.put(part.startsWith("[") ? new JSONArray(part) : part);
        }
        return array;
    }

    /**
     * The page calls a Cordova plugin as cordova.exec(success, error, service, action, args) does:
     * the plugin the web view's plugin manager holds for service carries out action; each answer
     * is printed (and kept) as "callback ID: STATUS message".
     */
    public static List<String> exec(Activity activity, String service, String action, String args, PrintStream out) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        CordovaWebView webView = (CordovaWebView) field.get(activity);
        CordovaPlugin plugin = webView.getPluginManager().getPlugin(service);
        if (plugin == null) {
            throw new IllegalArgumentException("no plugin " + service);
        }
        List<String> answers = new ArrayList<>();
        String id = service + action + System.nanoTime();
        CallbackContext callback = new CallbackContext(id, webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                String answer = (result.getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ") + result.getMessage();
                answers.add(answer);
                if (out != null) {
                    out.println("-- js callback " + service + "." + action + ": " + answer);
                }
                super.sendPluginResult(result);
            }
        };
        if (!plugin.execute(action, arguments(args), callback)) {
            answers.add("INVALID_ACTION");
            if (out != null) {
                out.println("-- js callback " + service + "." + action + ": INVALID_ACTION");
            }
        }
        return answers;
    }
}
