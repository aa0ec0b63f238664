/*
 * Drives the watchdog worker through WorkManager under Robolectric and checks each outcome. Each
 * test writes alive.log, starts the watchdog and waits for its check to queue a successor under
 * the unique name WATCHDOG_WORKER. It then inspects that successor's delay, the shell commands
 * issued, the watchdog's log lines and the requests the local MockWebServer received. Setup points
 * the report URL preference at that server. Teardown clears the root property and stops the
 * server.
 */
package com.syvolio.oxygenapp.control.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.PowerManager;

import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;

import com.syvolio.oxygenapp.control.R;
import com.syvolio.oxygenapp.control.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import settings.Preferences;

/** The watchdog as the menu starts it: WatchdogScheduler.schedule(context, true), then its checks every minute. */
@RunWith(RobolectricTestRunner.class)
public class WatchdogWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File aliveLog = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "alive.log");
    private final MockWebServer monitoring = new MockWebServer();

    @Before
    public void startProcess() throws Exception {
        TestHost.runStartupProvider();
        monitoring.start();
        // Sends the watchdog's reports to the local server's /report path, which the stale-player
        // test asserts.
        Preferences.prefs.edit().putString(app.getString(R.string.pref_report_url_key), monitoring.url("/report").toString()).apply();
        // The public Documents directory may not exist in the test filesystem, so it is created
        // before any test writes alive.log there.
        aliveLog.getParentFile().mkdirs();
    }

    @After
    public void stop() throws Exception {
        // Shell.SU.available reads this property, so clearing it keeps root granted in one test
        // from carrying into the next.
        System.clearProperty("libsuperuser.root");
        monitoring.shutdown();
    }

    private void writeAliveLog(String firstLine) throws Exception {
        // The first line is the timestamp the worker parses. The second line is the player name,
        // which shows up in the report's User-Agent.
        Files.writeString(aliveLog.toPath(), firstLine + "\nPlayer-7 (Android)\n");
    }

    private static UUID startWatchdog(Application app) throws Exception {
        WatchdogScheduler.schedule(app, true);
        // Exactly one entry proves that schedule(app, true) enqueued a single run under the unique
        // name.
        List<WorkInfo> started = TestHost.workManager().getWorkInfosForUniqueWork("WATCHDOG_WORKER").get(10, TimeUnit.SECONDS);
        assertEquals(1, started.size());
        return started.get(0).getId();
    }

    /** Runs one check and returns the next one it scheduled. */
    private WorkSpec check() throws Exception {
        UUID first = startWatchdog(app);
        // Any other entry under the name that carries the tag is the successor, so finding it
        // shows the first check ran to the end and rescheduled.
        WorkInfo next = TestHost.await("next check", () -> TestHost.workManager().getWorkInfosForUniqueWork("WATCHDOG_WORKER").get()
                .stream().filter(info -> !info.getId().equals(first) && info.getTags().contains("WATCHDOG_WORKER")).findFirst().orElse(null));
        return TestHost.workSpec(next.getId());
    }

    private static List<String> watchdogLog() {
        return ShadowLog.getLogsForTag("QueueControlLog-WatchdogWorker").stream().map(log -> log.msg).toList();
    }

    @Test
    public void stalePlayerIsRestartedAndReported() throws Exception {
        TestHost.root(true);
        // The player counts as stale at five minutes old. Dropping the nanoseconds keeps the
        // written time and the expected millis below at the same whole second.
        LocalDateTime lastPlayout = LocalDateTime.now().minusMinutes(5).withNano(0);
        writeAliveLog(lastPlayout.toString());
        // Queues one empty success reply so the worker's report POST gets an answer.
        monitoring.enqueue(new MockResponse());

        WorkSpec next = check();
        // 60_000 ms means the next check comes one minute later, even after a restart.
        assertEquals(60_000, next.initialDelay);
        assertEquals(List.of("am force-stop com.syvolio.oxygenapp.player; sleep 1; "
                + "am start -n com.syvolio.oxygenapp.player/.presentation.logo.LogoView;"), TestHost.shellCommands());
        RecordedRequest report = monitoring.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", report.getMethod());
        assertEquals("/report", report.getPath());
        // The body carries the last playout as epoch millis in the system zone, sent as a JSON
        // string.
        long millis = lastPlayout.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("{\"lastPlayoutTimestamp\":\"" + millis + "\"}", report.getBody().readUtf8());
        // The User-Agent is the second line of alive.log plus a fixed suffix.
        assertEquals("Player-7 (Android) ADAPI/Control-1.0.11", report.getHeader("User-Agent"));
    }

    @Test
    public void aliveOrUnreadablePlayerIsLeftAlone() throws Exception {
        TestHost.root(true);
        String[][] cases = {
                {LocalDateTime.now().minusSeconds(30).toString(), null},
                {" ", "alive.log first line is missing, skipping check."},
                {"yesterday", "Error: Text 'yesterday' could not be parsed at index 0"},
                {null, "Error: " + aliveLog.getPath() + " (No such file or directory)"},
        };
        for (String[] aliveCase : cases) {
            if (aliveCase[0] == null) {
                aliveLog.delete();
            } else {
                writeAliveLog(aliveCase[0]);
            }
            // Every case, readable or not, still queues the next check one minute later.
            assertEquals(60_000, check().initialDelay);
            if (aliveCase[1] != null) {
                // The log accumulates across cases, so this only checks the message has appeared
                // by now. The whole log is printed on failure.
                assertTrue(watchdogLog() + "", watchdogLog().contains(aliveCase[1]));
            }
        }
        // Across all four cases nothing was restarted and nothing was reported.
        assertTrue(TestHost.shellCommands().isEmpty());
        assertEquals(0, monitoring.getRequestCount());
    }

    @Test
    public void screenOffPausesTheCheck() throws Exception {
        TestHost.root(true);
        writeAliveLog(LocalDateTime.now().minusMinutes(5).toString());
        // Robolectric's PowerManager shadow reports the screen as off, so even a five-minute-old
        // line gives the pause message and no restart.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        assertEquals(60_000, check().initialDelay);
        assertTrue(watchdogLog().contains("Player watchdog paused: Device is in standby"));
        assertTrue(TestHost.shellCommands().isEmpty());
    }

    @Test
    public void withoutRootTheCheckFailsAndStops() throws Exception {
        writeAliveLog(LocalDateTime.now().minusMinutes(5).toString());
        UUID first = startWatchdog(app);
        // Without the root property, the first run ends in FAILED.
        TestHost.await("failed check", () -> TestHost.workManager().getWorkInfoById(first).get().getState() == WorkInfo.State.FAILED);
        // Still a single entry means the failed check queued no successor, so the watchdog stops
        // after it.
        assertEquals(1, TestHost.workManager().getWorkInfosForUniqueWork("WATCHDOG_WORKER").get().size());
        assertTrue(TestHost.shellCommands().isEmpty());
        assertEquals(0, monitoring.getRequestCount());
    }
}
