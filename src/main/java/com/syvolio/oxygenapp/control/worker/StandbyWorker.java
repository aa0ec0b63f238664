/*
 * Switches the display into or out of standby on a weekly schedule. The input TYPE selects the
 * direction: "START" sends the sleep key event and marks standby active, while any other value, or
 * none, sends the wake key event and clears the flag. Each run first re-enqueues itself with the
 * same input for the same weekday next week at HOUR_OF_DAY:MINUTE. A unique name per direction
 * with REPLACE keeps the start and end chains from displacing each other.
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
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import state.DeviceState;

import kotlin.jvm.internal.Intrinsics;

public final class StandbyWorker extends Worker {
    public StandbyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParams, "workerParams");
    }

    @Override
    public final Result doWork() {
        Data inputData = getInputData();
        Object typeValue = inputData.getKeyValueMap().get("TYPE");
        String loggedType = null;
        // A TYPE that is absent or not a String becomes null, which falls into the end-standby
        // branch below.
        String type = typeValue instanceof String ? (String) typeValue : null;
        int hour = inputData.getInt("HOUR_OF_DAY", 0);
        int minute = inputData.getInt("MINUTE", 0);
        ZoneOffset systemDefaultOffset = OffsetDateTime.now(ZoneId.systemDefault()).getOffset();
        LocalTime localTime = LocalTime.of(hour, minute, 0);
        // TemporalAdjusters.next with today's own weekday always moves exactly seven days ahead.
        // Example: a Monday run targets the following Monday at HOUR_OF_DAY:MINUTE, whatever the
        // current time.
        long plannedTime = LocalDate.now().with(TemporalAdjusters.next(LocalDate.now().getDayOfWeek())).atTime(localTime).toEpochSecond(systemDefaultOffset);
        Calendar start = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(start, "getInstance(...)");
        start.setTimeInMillis(plannedTime * 1000);
        Calendar now = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(now, "getInstance(...)");
        // About 604800 s minus how late this run is against today's slot; a 22:00 slot run at
        // 22:05 gives 604500.
        long deltaTime = (start.getTimeInMillis() - now.getTimeInMillis()) / 1000;
        Intrinsics.checkNotNullExpressionValue(inputData, "getInputData(...)");
        OneTimeWorkRequest nextRun = new OneTimeWorkRequest.Builder(StandbyWorker.class)
                .setInputData(inputData)
                .setInitialDelay(deltaTime, TimeUnit.SECONDS)
                .addTag("STANDBY_WORKER")
                .build();
        String tag = "QueueControlLog-StandbyWorker";
        if (type != null) {
            // Lower-cased only for the log line, which shows "null" when TYPE is missing. The
            // branch test below compares the original text case-sensitively, so "start" takes the
            // end branch.
            loggedType = type.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(loggedType, "toLowerCase(...)");
        }
        Log.d(tag, "Next standby " + loggedType + " worker scheduled for: " + LocalDateTime.now().plusSeconds(deltaTime).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        if (Intrinsics.areEqual(type, "START")) {
            WorkManager workManager = WorkManager.getInstance(getApplicationContext());
            if (workManager == null) {
                throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
            }
            // This uses a different unique name from the end chain, so replacing it never removes
            // the pending end run.
            workManager.enqueueUniqueWork("StandbyStartWorker", ExistingWorkPolicy.REPLACE, nextRun);
            if (Shell.SU.available()) {
                Log.d(tag, "Standby starts now");
                // Key event 223 only puts the screen to sleep, so an already dark screen stays off.
                Shell.SU.run("input keyevent 223");
                // The flag changes only when root was available and the command was issued.
                DeviceState.setStandbyActive(true);
            } else {
                Log.d(tag, "Root rights necessary for activate standby");
            }
        } else {
            WorkManager workManager = WorkManager.getInstance(getApplicationContext());
            if (workManager == null) {
                throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
            }
            workManager.enqueueUniqueWork("StandbyEndWorker", ExistingWorkPolicy.REPLACE, nextRun);
            if (Shell.SU.available()) {
                Log.d(tag, "Standby ends now");
                // Key event 224 wakes the screen.
                Shell.SU.run("input keyevent 224");
                DeviceState.setStandbyActive(false);
            } else {
                // Without root, the standby flag is left unchanged and the run still reports
                // success, so it is not retried.
                Log.d(tag, "Root rights necessary for deactivate standby");
            }
        }
        return Result.success();
    }
}
