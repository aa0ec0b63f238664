package settings;

import android.content.SharedPreferences;

/**
 * Holder of the app's default shared preferences, set once in ControlApp.onCreate.
 */
public final class Preferences {
    /**
     * Null until it is set, so any read before that throws a NullPointerException.
     */
    public static SharedPreferences prefs;

    private Preferences() {
    }
}
