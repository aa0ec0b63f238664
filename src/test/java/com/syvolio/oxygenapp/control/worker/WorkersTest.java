/*
 * Runs the reboot, standby and test workers through WorkManager under Robolectric. Each test
 * checks which commands a worker hands to the root shell and how it schedules its next run. The
 * helper run enqueues a worker as unique work. The helper next waits for the successor queued
 * under the same name and tag, and startOf turns that successor's initial delay back into a
 * wall-clock minute to compare with the expected date and time. Each test grants root itself, and
 * the property is cleared afterwards.
 */
package com.syvolio.oxygenapp.control.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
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

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import settings.Preferences;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startProcess() throws Exception {
        TestHost.runStartupProvider();
    }

    @After
    public void noRoot() {
        // Clears the property Shell.SU.available reads, so a root grant ends with its test.
        System.clearProperty("libsuperuser.root");
    }

    /**
     * These are the inputs the workers read: TYPE is START or END for the standby worker and null
     * for the reboot worker, with the hour and minute to run at.
     */
    private static Data time(String type, int hour, int minute) {
        return new Data.Builder().putString("TYPE", type).putInt("HOUR_OF_DAY", hour).putInt("MINUTE", minute).build();
    }

    /** Enqueues the worker now, as its own unique work, the way it re-enqueues itself. */
    private static UUID run(Class<? extends androidx.work.ListenableWorker> worker, Data input, String tag, String name) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(input).addTag(tag).build();
        // REPLACE cancels any request already under the name, so repeated runs do not stack. The
        // call waits up to 10 s for the enqueue to be recorded before returning the id.
        TestHost.workManager().enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request).getResult().get(10, TimeUnit.SECONDS);
        return request.getId();
    }

    /** The request that replaced the given one under its unique name, with its tag. */
    private static WorkSpec next(String name, String tag, UUID previous) throws Exception {
        // Excluding the request just run and requiring ENQUEUED matches only the successor that is
        // still waiting out its delay.
        WorkInfo next = TestHost.await(name + " queued again", () -> TestHost.workManager().getWorkInfosForUniqueWork(name).get()
                .stream().filter(info -> !info.getId().equals(previous) && info.getState() == WorkInfo.State.ENQUEUED
                        && info.getTags().contains(tag)).findFirst().orElse(null));
        return TestHost.workSpec(next.getId());
    }

    private static LocalDateTime startOf(WorkSpec spec) {
        // The 30 s margin absorbs the time between the worker computing the delay and this call.
        // For example, a successor for 03:00 whose delay, counted from now, lands at 02:59:58
        // becomes 03:00:28, which truncates to 03:00 rather than 02:59.
        return LocalDateTime.now().plusSeconds(spec.initialDelay / 1000 + 30).truncatedTo(ChronoUnit.MINUTES);
    }

    private boolean standbyRunning() {
        // Reads false when no standby worker has written the flag.
        return Preferences.prefs.getBoolean(app.getString(R.string.pref_scheduler_standby_running_key), false);
    }

    @Test
    public void rebootWorkerQueuesTomorrowAndReboots() throws Exception {
        TestHost.root(true);
        UUID first = run(RebootWorker.class, time(null, 3, 0), "REBOOT_WORKER", "RebootWorker");
        WorkSpec next = next("RebootWorker", "REBOOT_WORKER", first);
        assertTrue(next.workerClassName.endsWith("RebootWorker"));
        assertEquals(3, next.input.getInt("HOUR_OF_DAY", -1));
        // A reboot at 03:00 queues the same time on the next day.
        assertEquals(LocalDate.now().plusDays(1).atTime(3, 0), startOf(next));
        // The reboot command can land after the successor is queued, so the test waits for it
        // before comparing.
        TestHost.await("the reboot", () -> !TestHost.shellCommands().isEmpty());
        assertEquals(List.of("svc power reboot \"\""), TestHost.shellCommands());
    }

    @Test
    public void standbyWorkerSleepsAndWakesTheScreenAndQueuesNextWeek() throws Exception {
        TestHost.root(true);
        UUID start = run(StandbyWorker.class, time("START", 22, 0), "STANDBY_WORKER", "StandbyStartWorker");
        WorkSpec nextStart = next("StandbyStartWorker", "STANDBY_WORKER", start);
        assertEquals("START", nextStart.input.getString("TYPE"));
        // Standby runs repeat weekly, so the successor is the same time one week on.
        assertEquals(LocalDate.now().plusWeeks(1).atTime(22, 0), startOf(nextStart));
        // A START run sets the standby-running flag.
        TestHost.await("standby start", () -> standbyRunning());
        assertEquals(List.of("input keyevent 223"), TestHost.shellCommands());

        // END runs under its own unique name, so REPLACE leaves the START successor in place.
        UUID end = run(StandbyWorker.class, time("END", 6, 15), "STANDBY_WORKER", "StandbyEndWorker");
        WorkSpec nextEnd = next("StandbyEndWorker", "STANDBY_WORKER", end);
        assertEquals(LocalDate.now().plusWeeks(1).atTime(6, 15), startOf(nextEnd));
        TestHost.await("standby end", () -> !standbyRunning());
        // Shell commands accumulate over the test, so the START key event stays first and END adds
        // the second.
        assertEquals(List.of("input keyevent 223", "input keyevent 224"), TestHost.shellCommands());
    }

    @Test
    public void testWorkerSendsThePowerKey() throws Exception {
        TestHost.root(true);
        // This is a plain enqueue with no unique name or tag, because the test worker is not
        // expected to reschedule.
        OneTimeWorkRequest request = OneTimeWorkRequest.from(TestWorker.class);
        TestHost.workManager().enqueue(request);
        TestHost.await("test worker", () -> TestHost.workManager().getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED);
        assertEquals(List.of("input keyevent 26"), TestHost.shellCommands());
    }

    @Test
    public void withoutRootWorkersOnlyLogButKeepTheirSchedule() throws Exception {
        // Both next calls return only once a successor is queued, so these lines prove the
        // schedule survives without root.
        next("RebootWorker", "REBOOT_WORKER", run(RebootWorker.class, time(null, 3, 0), "REBOOT_WORKER", "RebootWorker"));
        next("StandbyStartWorker", "STANDBY_WORKER", run(StandbyWorker.class, time("START", 22, 0), "STANDBY_WORKER", "StandbyStartWorker"));
        OneTimeWorkRequest test = OneTimeWorkRequest.from(TestWorker.class);
        TestHost.workManager().enqueue(test);
        TestHost.await("test worker", () -> TestHost.workManager().getWorkInfoById(test.getId()).get().getState() == WorkInfo.State.SUCCEEDED);
        // Without root, the standby worker logs this message instead of sending a key event.
        TestHost.await("standby log", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("QueueControlLog-StandbyWorker").stream()
                .anyMatch(log -> log.msg.equals("Root rights necessary for activate standby")));
        assertTrue(TestHost.shellCommands().isEmpty());
        // Because standby never began, the flag stays false.
        assertFalse(standbyRunning());
    }
}
