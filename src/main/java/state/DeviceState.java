package state;

import com.syvolio.oxygenapp.control.ControlApp;
import com.syvolio.oxygenapp.control.R;

import settings.Preferences;

/**
 * Flags that tell the menu and the boot receiver whether the watchdog and a standby are running.
 */
public final class DeviceState {
    private DeviceState() {
    }

    public static void setWatchdogActive(boolean active) {
        put(R.string.pref_player_watchdog_running_key, active);
    }

    public static void setStandbyActive(boolean active) {
        put(R.string.pref_scheduler_standby_running_key, active);
    }

    /**
     * Needs Preferences.prefs and ControlApp.resources to be set. apply() writes to disk later,
     * but reads see the new value at once.
     */
    private static void put(int keyId, boolean value) {
        Preferences.prefs.edit().putBoolean(ControlApp.resources.getString(keyId), value).apply();
    }
}
