package com.eldero.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.eldero.android.application.MyApplication;
import com.eldero.android.config.BaseRequestUrl;
import com.eldero.backend.HostBackend;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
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
        return backend;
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
}
