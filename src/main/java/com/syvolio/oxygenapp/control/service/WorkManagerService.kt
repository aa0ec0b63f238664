/*
 * Turns a Unix timestamp in seconds into a delay in seconds from now, and builds a WorkManager
 * one-time request for a worker type with input data, that initial delay and a tag.
 */
package com.syvolio.oxygenapp.control.service

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest

import java.util.Calendar
import java.util.concurrent.TimeUnit

class WorkManagerService {

    companion object {

        // Calculate difference between current time and newStartTime and return it as delay in seconds.
        fun getDelayForStartTime(startTimeTimestamp: Long): Long {

            val millisInASecond = 1000

            val newStartTime = Calendar.getInstance()
            newStartTime.timeInMillis = startTimeTimestamp * millisInASecond

            val now = Calendar.getInstance()

            // Example: a start of 6,000 s against a current time of 5,000,000 ms gives (6,000,000
            // − 5,000,000) / 1000 = 1,000 s; a timestamp already past yields a negative delay, and
            // leftover milliseconds are truncated.
            return (newStartTime.timeInMillis - now.timeInMillis) / millisInASecond
        }

        /**
         * The function is inline with a reified T so that T::class.java is available at runtime to
         * the builder.
         */
        inline fun <reified T : ListenableWorker> getOneTimeWorker(
            inputData: Data,
            delayInSeconds: Long,
            tag: String
        ): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(T::class.java)
                .setInputData(inputData)
                .setInitialDelay(delayInSeconds, TimeUnit.SECONDS)
                .addTag(tag)
                .build()
        }

    }
}
