package com.syvolio.oxygenapp.control.worker;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.syvolio.oxygenapp.control.ControlApp;
import com.syvolio.oxygenapp.control.R;

import java.util.concurrent.TimeUnit;

import settings.Preferences;
import state.DeviceState;

/**
 * Schedules the player watchdog.
 */
public final class WatchdogScheduler {
    /**
     * Only static use; no instances.
     */
    private WatchdogScheduler() {
    }

    /**
     * Enqueues the watchdog as unique work "WATCHDOG_WORKER", replacing the pending or running one:
     * at once when it is started ({@code first}), which also marks it running, else one minute later
     * as its next check, unless it was stopped meanwhile.
     */
    public static void schedule(Context context, boolean first) {
        // A follow-up check runs only while the preference says the watchdog is running; an unset
        // preference counts as stopped.
        if (!first && !Preferences.prefs.getBoolean(ControlApp.resources.getString(R.string.pref_player_watchdog_running_key), false)) {
            return;
        }
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WatchdogWorker.class).addTag("WATCHDOG_WORKER");
        if (first) {
            // The running state is set only on the first start, before the work is enqueued.
            DeviceState.setWatchdogActive(true);
            Log.i("QueueControlLog-WatchdogWorker", "Player watchdog worker started");
        } else {
            // Follow-up checks wait one minute after this call.
            builder.setInitialDelay(1, TimeUnit.MINUTES);
        }
        // The unique name keeps at most one watchdog request queued at a time.
        WorkManager.getInstance(context).enqueueUniqueWork("WATCHDOG_WORKER", ExistingWorkPolicy.REPLACE, builder.build());
    }
}
