package com.eldero.android.start;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Modal prompts that block on the main thread under Robolectric, as on Android: app code may
 * show a dialog and then run Looper.loop() until a handler throws (MessageBox and the test
 * screens do). Robolectric takes that exception for a crash of the main looper and stops it for
 * good; once installed, the loop returns instead and the app goes on after it. Whenever such a
 * loop waits for input, the driver given to install runs (on the main thread, inside the loop):
 * it acts on the screen as a user would, and the loop then carries on.
 */
public final class NestedLoops {

    private static Runnable driver;
    private static boolean driving;

    private NestedLoops() {
    }

    /** Installs the rescue and the driver (replacing an earlier driver). */
    public static void install(Runnable whileWaiting) {
        driver = whileWaiting;
        Looper.setObserver(new Looper.Observer() {
            @Override
            public Object messageDispatchStarting() {
                return null;
            }

            @Override
            public void messageDispatched(Object token, Message msg) {
            }

            @Override
            public void dispatchingThrewException(Object token, Message msg, Exception exception) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    rescueAfterCrash();
                }
            }
        });
        Looper.myQueue().addIdleHandler(() -> {
            if (!driving && inNestedLoop() && driver != null) {
                driving = true;
                try {
                    driver.run();
                } finally {
                    driving = false;
                }
                // a message, so the loop comes back here once the action has had its effects
                new Handler(Looper.getMainLooper()).post(() -> { });
            }
            return true;
        });
    }

    /** Whether the current thread runs app code inside a Looper.loop() of its own. */
    public static boolean inNestedLoop() {
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loop is about to end by an exception: queues a task for the main looper's control
     * service, which Robolectric runs while it holds the "crashed" looper, that puts the looper
     * back in its state and forgets the exception, so that Looper.loop() returns.
     */
    private static void rescueAfterCrash() {
        try {
            Object looperShadow = Shadow.extract(Looper.getMainLooper());
            Object service = field(looperShadow, "looperControlService");
            Object state = field(service, "state");
            Object queueShadow = Shadow.extract(Looper.getMainLooper().getQueue());
            Class<?> futureType = Class.forName("org.robolectric.shadows.LooperControlService$CancelableRunnableFuture");
            Object task = Proxy.newProxyInstance(futureType.getClassLoader(), new Class<?>[] {futureType},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "run":
                                set(service, "state", state);
                                ((AtomicReference<?>) field(queueShadow, "uncaughtExceptionRef")).set(null);
                                return null;
                            case "isCancelable":
                            case "cancel":
                            case "isCancelled":
                                return false;
                            case "isDone":
                                return true;
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            case "equals":
                                return proxy == args[0];
                            case "toString":
                                return "NestedLoops rescue";
                            default:
                                return null;
                        }
                    });
            @SuppressWarnings("unchecked")
            BlockingQueue<Object> control = (BlockingQueue<Object>) field(service, "controlQueue");
            control.add(task);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
