/*
 * Process-wide singleton lifecycle listener that keeps a weak reference to the most recently
 * resumed Activity. Code holding only the Application can use it to find an Activity to attach
 * dialogs to.
 */
package org.videolan.vlc.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

// 记住最后一个 resume 的 Activity
public class MyActivityManager implements Application.ActivityLifecycleCallbacks {

    private static final MyActivityManager instance = new MyActivityManager();
    /**
     * The reference is weak so a finished Activity can still be collected; it starts empty, so
     * getCurrentActivity gives null until the first resume.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static MyActivityManager getInstance() {
        return instance;
    }

    /**
     * This can return an Activity that has since paused or been destroyed but not yet collected,
     * because no other callback clears the reference.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Only resume matters here; the remaining callbacks are required by the interface and do
     * nothing.
     */
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
