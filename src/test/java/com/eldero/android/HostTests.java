package com.eldero.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import com.eldero.android.application.MyApplication;
import com.eldero.android.base.column.ColumnContract;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.column.ColumnModel;
import com.eldero.android.config.BaseRequestUrl;
import com.eldero.android.start.Start;
import com.eldero.backend.HostBackend;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the host app's tests share: a fresh database, the backend stand-in the app's base URL
 * setting points at, and waiting for network answers.
 */
public final class HostTests {
    private HostTests() {
    }

    /** Starts a backend, points the app at it and empties the app's database. */
    public static HostBackend backend() throws Exception {
        HostBackend backend = new HostBackend();
        String url = backend.open();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(BaseRequestUrl.BASE_URL_KEY, url).commit();
        MyApplication.getDb().dropDb();
        // each test has its own data folders, which the file provider would keep from the first
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return backend;
    }

    /** The permissions the screens ask for, as a user who allowed them. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Lets ms of app time pass with the screen drawing frames (animations and scrolling run). */
    public static void frames(long ms) {
        Start.frames(ms);
    }

    /** A finger swipe across the view, then half a second of frames. */
    public static void swipe(Activity activity, View view, String direction) {
        Start.swipe(activity, view, direction);
        Start.frames(500);
    }

    /** The next activity the app started (null when none), by class name. */
    public static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Has the app fetch and cache a channel's columns (as the home page does) and waits for them. */
    public static void cacheColumns(String channel) throws InterruptedException {
        boolean[] done = {false};
        new ColumnModel().requestCates(channel, new ColumnContract.RequestDataCallback() {
            @Override
            public void requestSuccessed(List<ColumnEntity.ResourceEntity> list) {
                done[0] = true;
            }

            @Override
            public void requestFailed(String msg) {
            }
        });
        waitUntil(() -> done[0]);
    }
}
