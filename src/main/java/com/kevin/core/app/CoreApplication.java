package com.kevin.core.app;

import android.app.Application;
import android.content.Context;

/**
 * Base application: publishes itself through KlCore before anything else runs, and lets AppManager
 * follow the activities.
 */
public class CoreApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        KlCore.context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(AppManager.getInstance());
    }
}
