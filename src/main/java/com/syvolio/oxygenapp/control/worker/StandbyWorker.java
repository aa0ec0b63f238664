package com.syvolio.oxygenapp.control.worker;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import checks.Checks;

import common.ComponentBuilder;
import common.RequestSpec;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Locale;

import root.RootShell;
import root.ShellSession;

import state.DeviceState;

import work.OneTimeRequest;
import work.SuccessResult;
import work.WorkData;
import work.WorkQueue;
import work.WorkResult;

import workruntime.WorkRuntime;

public final class StandbyWorker extends Worker {
    public StandbyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(workerParams, "workerParams");
    }

    /**
     * Each run schedules the same kind of job for the same weekday next week, then turns the
     * screen off or on.
     */
    @Override
    public final WorkResult doWork() {
        WorkerParameters params = this.mWorkerParams;
        WorkData inputData = params.mInputData;
        Object obj = inputData.values.get("TYPE");
        String type = null;
        // A missing or non-string TYPE becomes null, and null falls through to the end-standby
        // branch.
        String str = obj instanceof String ? (String) obj : null;
        int hour = params.mInputData.getInt("HOUR_OF_DAY");
        WorkData inputData2 = params.mInputData;
        int minute = inputData2.getInt("MINUTE");
        ZoneOffset systemDefaultOffset = OffsetDateTime.now(ZoneId.systemDefault()).getOffset();
        LocalTime localTime = LocalTime.of(hour, minute, 0);
        // next() always moves forward a full week, even when the target time is still ahead today.
        // Example: on a Monday at 10:00 the next run is the following Monday at hour:minute.
        long plannedTime = LocalDate.now().with(TemporalAdjusters.next(LocalDate.now().getDayOfWeek())).atTime(localTime).toEpochSecond(systemDefaultOffset);
        Calendar start = Calendar.getInstance();
        Checks.checkValueNotNull(start, "getInstance(...)");
        start.setTimeInMillis(plannedTime * 1000);
        Calendar now = Calendar.getInstance();
        Checks.checkValueNotNull(now, "getInstance(...)");
        // Gives the delay in whole seconds, truncated; the UTC offset is today's, so a change in
        // daylight saving shifts it by an hour.
        long deltaTime = (start.getTimeInMillis() - now.getTimeInMillis()) / 1000;
        Checks.checkValueNotNull(inputData2, "getInputData(...)");
        ComponentBuilder build = new ComponentBuilder(StandbyWorker.class);
        ((RequestSpec) build.spec).input = inputData2;
        build.setInitialDelay(deltaTime);
        ((LinkedHashSet) build.tags).add("STANDBY_WORKER");
        OneTimeRequest build2 = build.build();
        String tag = "QueueControlLog-StandbyWorker";
        if (str != null) {
            // Locale.ROOT keeps the lower-casing in the log the same on every device locale.
            type = str.toLowerCase(Locale.ROOT);
            Checks.checkValueNotNull(type, "toLowerCase(...)");
        }
        Log.d(tag, "Next standby " + type + " worker scheduled for: " + LocalDateTime.now().plusSeconds(deltaTime).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        // The match is case-sensitive, so only the exact string "START" begins standby.
        if (Checks.areEqual(str, "START")) {
            WorkQueue workQueue = WorkRuntime.peekInstance();
            if (workQueue == null) {
                throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
            }
            // The start and end jobs use separate unique names, so each keeps its own weekly
            // chain.
            workQueue.enqueueUnique("StandbyStartWorker", build2);
            if (RootShell.hasRoot()) {
                Log.d(tag, "Standby starts now");
                // Key event 26 toggles power, so if the screen is already off it turns back on.
                ShellSession.shared.run("input keyevent 26");
                DeviceState.setStandbyActive(true);
            } else {
                Log.d(tag, "Root rights necessary for activate standby");
            }
        } else {
            WorkQueue workQueue = WorkRuntime.peekInstance();
            if (workQueue == null) {
                throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
            }
            workQueue.enqueueUnique("StandbyEndWorker", build2);
            if (RootShell.hasRoot()) {
                Log.d(tag, "Standby ends now");
                // Key event 224 only wakes the screen, so repeating it does nothing.
                ShellSession.shared.run("input keyevent 224");
                DeviceState.setStandbyActive(false);
            } else {
                Log.d(tag, "Root rights necessary for deactivate standby");
            }
        }
        return new SuccessResult(WorkData.EMPTY);
    }
}
