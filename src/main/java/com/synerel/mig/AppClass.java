/*
 * Runs first when the process starts, storing the application context in a static field and
 * configuring Prefs before any screen reads or writes preferences.
 */
package com.synerel.mig;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * The application. It keeps its own context for code without one and sets up Prefs.
 */
public class AppClass extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before AppClass.context is read by ApiConfig.getData or
        // AppConfig.getFlagByCode; until then the field is null.
        context = this;
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
    }
}
