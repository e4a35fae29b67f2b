/*
 * At process start, hooks MyActivityManager into every Activity's lifecycle so it can track the
 * resumed one.
 */
package org.videolan.vlc;

import android.app.Application;

import org.videolan.vlc.util.MyActivityManager;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(MyActivityManager.getInstance());
    }
}
