package timers;

import android.util.Log;

import eu.chainfire.libsuperuser.Shell;

import java.util.TimerTask;

/**
 * Puts the device back into standby after a boot that interrupted a running standby.
 */
public final class BackToStandbyTask extends TimerTask {
    @Override
    public final void run() {
        // Without root the task only logs and the device stays awake. Nothing retries it.
        if (Shell.SU.available()) {
            Log.d("OxygenControlLog-StartupReceiver", "Standby starts now");
            // Key event 26 is the power key, which puts the screen into standby.
            Shell.SU.run("input keyevent 26");
        } else {
            Log.d("OxygenControlLog-StartupReceiver", "Root rights necessary for activate standby");
        }
    }
}
