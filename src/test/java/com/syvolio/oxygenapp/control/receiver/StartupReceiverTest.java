/*
 * Checks how StartupReceiver reacts to broadcasts. A boot with the standby flag set re-enqueues
 * the watchdog, keeps it marked running and logs that standby resumes in a minute;
 * BackToStandbyTask, run directly, then sends the power key event. Any other broadcast leaves
 * work, preferences and the log untouched. The @Before method gives each test a fresh WorkManager
 * through TestHost.runStartupProvider.
 */
package com.syvolio.oxygenapp.control.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.work.WorkInfo;

import com.syvolio.oxygenapp.control.R;
import com.syvolio.oxygenapp.control.TestHost;
import com.syvolio.oxygenapp.control.worker.WatchdogScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.UUID;

import settings.Preferences;
import state.DeviceState;
import timers.BackToStandbyTask;

@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startProcess() throws Exception {
        TestHost.runStartupProvider();
    }

    @After
    public void noRoot() {
        System.clearProperty("libsuperuser.root");
    }

    private List<WorkInfo> watchdogWork() throws Exception {
        return TestHost.workManager().getWorkInfosForUniqueWork("WATCHDOG_WORKER").get();
    }

    private boolean watchdogRunning() {
        return Preferences.prefs.getBoolean(app.getString(R.string.pref_player_watchdog_running_key), false);
    }

    @Test
    public void bootRestartsTheWatchdogAndResumesStandby() throws Exception {
        TestHost.root(true);
        // before the reboot: the watchdog waited for its next check and a standby was on
        WatchdogScheduler.schedule(app, true);
        // The id before boot lets the wait below tell the re-enqueued watchdog from the old one,
        // since REPLACE creates new work with a new id.
        UUID before = watchdogWork().get(0).getId();
        DeviceState.setStandbyActive(true);

        // Sent as a broadcast, so it reaches the receiver the app registers rather than being
        // called directly.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver's enqueue completes asynchronously, so the test polls up to TestHost's
        // deadline instead of checking once.
        TestHost.await("watchdog started again", () -> watchdogWork().stream()
                .anyMatch(info -> !info.getId().equals(before) && info.getTags().contains("WATCHDOG_WORKER")));
        assertTrue(watchdogRunning());
        assertTrue(ShadowLog.getLogsForTag("QueueControlLog-StartupReceiver").stream()
                .anyMatch(log -> log.msg.equals("Standby task is running, device goes in 1 minutes back to standby")));

        // what the receiver's timer runs a minute later
        new BackToStandbyTask().run();
        // Only the power key event reaches the shell; scheduling the watchdog sends nothing there.
        assertEquals(List.of("input keyevent 26"), TestHost.shellCommands());
    }

    @Test
    public void otherBroadcastsDoNothing() throws Exception {
        DeviceState.setStandbyActive(true);
        // Called directly with an unrelated action; even with the standby flag set, nothing is
        // enqueued, the running preference stays false and nothing is logged.
        new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(watchdogWork().isEmpty());
        assertFalse(watchdogRunning());
        assertTrue(ShadowLog.getLogsForTag("QueueControlLog-StartupReceiver").isEmpty());
    }
}
