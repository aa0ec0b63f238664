/*
 * On process start, publishes the app's Resources and the instance in static fields and binds
 * Preferences.prefs to the default SharedPreferences, for use by static code elsewhere.
 */
package com.syvolio.oxygenapp.control;

import android.app.Application;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import settings.Preferences;

public final class ControlApp extends Application {
    public static Resources resources;
    public static ControlApp instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        resources = getResources();
        instance = this;
        Preferences.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }
}
