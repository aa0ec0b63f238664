/*
 * Restores scheduled work after the device boots; other broadcast actions are ignored. If the
 * stored flag says a standby schedule was running, it queues a BackToStandbyTask one minute later.
 * It then cancels every WATCHDOG_WORKER job, marks the watchdog inactive and schedules it again
 * through WatchdogScheduler.
 */
package com.syvolio.oxygenapp.control.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.WorkManager;

import com.syvolio.oxygenapp.control.ControlApp;
import com.syvolio.oxygenapp.control.R;
import com.syvolio.oxygenapp.control.worker.WatchdogScheduler;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import settings.Preferences;

import state.DeviceState;

import timers.BackToStandbyTask;

public final class StartupReceiver extends BroadcastReceiver {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            // This relies on ControlApp.onCreate having already set Preferences.prefs and
            // ControlApp.resources, which Android does before it delivers a broadcast. A missing
            // key reads as false, so the standby restore is skipped.
            if (Preferences.prefs.getBoolean(ControlApp.resources.getString(R.string.pref_scheduler_standby_running_key), false)) {
                Log.i("QueueControlLog-StartupReceiver", "Standby task is running, device goes in 1 minutes back to standby");
                // The task runs on the Timer's own thread 60000 ms from now; onReceive returns at
                // once.
                new Timer().schedule(new BackToStandbyTask(), TimeUnit.MINUTES.toMillis(1));
            }
            // Clears any watchdog work and the active flag left over from before the boot, so
            // scheduling starts from an inactive state.
            WorkManager.getInstance(context).cancelAllWorkByTag("WATCHDOG_WORKER");
            Log.i("QueueControlLog-WatchdogWorker", "Player watchdog worker stopped");
            DeviceState.setWatchdogActive(false);
            WatchdogScheduler.schedule(context, true);
        }
    }
}
