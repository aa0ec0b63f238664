/*
 * Reboots the device once a day at the HOUR_OF_DAY and MINUTE in its input data. Each run first
 * enqueues a copy of itself with the same input, delayed until that time tomorrow, and only then
 * runs a root reboot command. The unique name RebootWorker with REPLACE keeps at most one pending
 * follow-up. Without root, the follow-up is still queued and the run reports success.
 */
package com.syvolio.oxygenapp.control.worker;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import eu.chainfire.libsuperuser.Shell;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class RebootWorker extends Worker {
    public final String logTag = "OxygenControlLog-RebootWorker";

    public RebootWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        Intrinsics.checkNotNullParameter(appContext, "context");
        Intrinsics.checkNotNullParameter(params, "params");
    }

    @Override
    public final Result doWork() {
        // Missing keys default to 0, which means midnight.
        int hour = getInputData().getInt("HOUR_OF_DAY", 0);
        Data inputData = getInputData();
        int minute = inputData.getInt("MINUTE", 0);
        // The offset is the one in force at this instant; it is then applied to tomorrow's
        // wall-clock time.
        ZoneOffset systemDefaultOffset = OffsetDateTime.now(ZoneId.systemDefault()).getOffset();
        // The date is always tomorrow, even when today's slot is still ahead. Example: hour 3,
        // minute 30, run at 02:00 targets 03:30 the next day, 91800 s away.
        long plannedTime = LocalTime.of(hour, minute, 0).atDate(LocalDate.now().plusDays(1)).toEpochSecond(systemDefaultOffset);
        Calendar start = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(start, "getInstance(...)");
        start.setTimeInMillis(plannedTime * 1000);
        Calendar now = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(now, "getInstance(...)");
        // Whole seconds until the planned time; the integer division truncates, so 91800700 ms
        // becomes 91800 s.
        long deltaTime = (start.getTimeInMillis() - now.getTimeInMillis()) / 1000;
        Intrinsics.checkNotNullExpressionValue(inputData, "getInputData(...)");
        OneTimeWorkRequest nextRun = new OneTimeWorkRequest.Builder(RebootWorker.class)
                .setInputData(inputData)
                .setInitialDelay(deltaTime, TimeUnit.SECONDS)
                .addTag("REBOOT_WORKER")
                .build();
        Log.d(this.logTag, "Next daily reboot worker scheduled for: " + LocalDateTime.now().plusSeconds(deltaTime).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        // Throws before the reboot when WorkManager is missing, so the device does not reboot
        // without a follow-up run queued.
        if (workManager == null) {
            throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
        }
        workManager.enqueueUniqueWork("RebootWorker", ExistingWorkPolicy.REPLACE, nextRun);
        if (Shell.SU.available()) {
            Log.d(this.logTag, "Reboot now");
            // Runs svc power reboot with an empty reason argument through su; libsuperuser's run
            // waits for the shell to finish.
            Shell.SU.run(new String[]{"svc power reboot \"\""});
        } else {
            Log.d(this.logTag, "Root rights necessary for reboot");
        }
        // Success is reported even without root, so WorkManager does not retry; the next day's run
        // is already queued.
        return Result.success();
    }
}
