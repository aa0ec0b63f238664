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
import java.util.Calendar;
import java.util.LinkedHashSet;

import root.RootShell;

import work.OneTimeRequest;
import work.SuccessResult;
import work.WorkData;
import work.WorkQueue;
import work.WorkResult;

import workruntime.WorkRuntime;

public final class RebootWorker extends Worker {
    public final String logTag = "OxygenControlLog-RebootWorker";

    public RebootWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        Checks.checkParameterNotNull(appContext, "context");
        Checks.checkParameterNotNull(params, "params");
    }

    /**
     * Each run schedules the next one for tomorrow at the same time and only then reboots, so the
     * chain survives the reboot.
     */
    @Override
    public final WorkResult doWork() {
        WorkerParameters workerParams = this.mWorkerParams;
        int hour = workerParams.mInputData.getInt("HOUR_OF_DAY");
        WorkData inputData = workerParams.mInputData;
        int minute = inputData.getInt("MINUTE");
        ZoneOffset systemDefaultOffset = OffsetDateTime.now(ZoneId.systemDefault()).getOffset();
        // Uses the current UTC offset, not the offset on the target date, so a change in daylight
        // saving shifts the run by an hour. Example: at 14:00 with HOUR_OF_DAY 3 and MINUTE 0, the
        // target is tomorrow 03:00, which is 13 hours ahead.
        long plannedTime = LocalTime.of(hour, minute, 0).atDate(LocalDate.now().plusDays(1)).toEpochSecond(systemDefaultOffset);
        Calendar start = Calendar.getInstance();
        Checks.checkValueNotNull(start, "getInstance(...)");
        start.setTimeInMillis(plannedTime * 1000);
        Calendar now = Calendar.getInstance();
        Checks.checkValueNotNull(now, "getInstance(...)");
        // Gives the delay in whole seconds, truncated; a run started late shortens the gap by the
        // amount it was late.
        long deltaTime = (start.getTimeInMillis() - now.getTimeInMillis()) / 1000;
        Checks.checkValueNotNull(inputData, "getInputData(...)");
        ComponentBuilder build = new ComponentBuilder(RebootWorker.class);
        ((RequestSpec) build.spec).input = inputData;
        build.setInitialDelay(deltaTime);
        ((LinkedHashSet) build.tags).add("REBOOT_WORKER");
        OneTimeRequest build2 = build.build();
        Log.d(this.logTag, "Next daily reboot worker scheduled for: " + LocalDateTime.now().plusSeconds(deltaTime).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        WorkQueue workQueue = WorkRuntime.peekInstance();
        // Throws before the reboot when the work runtime is missing, so the device does not reboot
        // without a follow-up run queued.
        if (workQueue == null) {
            throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
        }
        // A unique name keeps only one pending reboot request.
        workQueue.enqueueUnique("RebootWorker", build2);
        if (RootShell.hasRoot()) {
            Log.d(this.logTag, "Reboot now");
            // Without root nothing happens apart from the log line, and the next run is already
            // queued.
            RootShell.runCommands(new String[]{"svc power reboot \"\""});
        } else {
            Log.d(this.logTag, "Root rights necessary for reboot");
        }
        return new SuccessResult(WorkData.EMPTY);
    }
}
