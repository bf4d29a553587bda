package com.eldero.android.start;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tabs whose content is an activity (a TabHost over an ActivityGroup's LocalActivityManager), as
 * Android runs them. Robolectric's own TabHost only records its tabs, and its activity thread
 * cannot start an embedded activity; with these shadows the TabHost is Android's, and each
 * embedded activity is built by Robolectric (created, started and resumed when its tab first
 * opens, destroyed with its group) and shown inside the tab.
 */
public final class ActivityGroups {

    private ActivityGroups() {
    }

    /** Android's TabHost (no Robolectric behaviour). */
    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    /** Android's TabSpec (no Robolectric behaviour). */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecs {
    }

    /** The group's embedded activities, by id. */
    @Implements(LocalActivityManager.class)
    public static class Children {
        @RealObject
        private LocalActivityManager real;
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private String currentId;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> c = started.get(id);
            if (c == null) {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
                started.put(id, c);
            }
            currentId = id;
            return c.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : started.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> c = started.get(id);
            return c == null ? null : c.get();
        }

        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected void dispatchResume() {
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
        }

        @Implementation
        protected void dispatchStop() {
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> c : started.values()) {
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
            started.clear();
            currentId = null;
        }
    }
}
