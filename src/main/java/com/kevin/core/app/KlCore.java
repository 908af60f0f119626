package com.kevin.core.app;

import android.content.Context;

import java.util.HashMap;

/**
 * Process-wide handles: the application context (set by CoreApplication as soon as its base
 * context is attached) and a map of values shared between parts of the app.
 */
public final class KlCore {

    /**
     * Kotlin callers read it as KlCore.context.
     */
    public static Context context;

    private static final HashMap<Object, Object> CONFIGURATIONS = new HashMap<>();

    private KlCore() {
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The context held here is the Application itself.
     */
    public static Context getApplicationContext() {
        return context;
    }

    public static HashMap<Object, Object> getConfigurations() {
        return CONFIGURATIONS;
    }
}
