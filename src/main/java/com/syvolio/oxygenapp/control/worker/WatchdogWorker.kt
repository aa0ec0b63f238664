/*
 * Checks whether the player app has stamped the first line of alive.log in the public Documents
 * folder within the last 120 seconds. If it has not, the player is force-stopped and relaunched
 * through a root shell, and the last playout time is posted to reportUrl with the file's second
 * line as the User-Agent prefix. Runs while the screen is off skip all checks. Every run ends by
 * calling WatchdogScheduler.schedule to arm the next one, except when root is unavailable: then it
 * returns failure without arming another.
 */
package com.syvolio.oxygenapp.control.worker

import android.content.Context
import android.os.Environment
import android.os.PowerManager
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.syvolio.oxygenapp.control.ControlApp
import com.syvolio.oxygenapp.control.R
import eu.chainfire.libsuperuser.Shell
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import settings.Preferences

class WatchdogWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val httpClient = OkHttpClient()
    // A setting, so that a run can point it at another server
    private val reportUrl = Preferences.prefs.getString(ControlApp.resources.getString(R.string.pref_report_url_key), "http://monitoring.example/report")!!

    override fun doWork(): Result {
        try {
            // Check screen state before anything else
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // While the screen is off, the log is not checked and the player is never restarted.
            // WatchdogScheduler.schedule is still called before returning.
            if (!powerManager.isInteractive) {
                Log.i("QueueControlLog-WatchdogWorker", "Player watchdog paused: Device is in standby")
                WatchdogScheduler.schedule(context, false)
                return Result.success()
            }

            // Read alive.log file only when screen is not in standby
            val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
            // A missing or unreadable file makes the reader throw; the catch below logs it, and
            // the run still reschedules and succeeds.
            val file = File(directory, "alive.log")
            val firstLine: String?
            val secondLine: String?
            File(file.path).bufferedReader().use { reader ->
                firstLine = reader.readLine()
                secondLine = reader.readLine()
            }

            // This is the only exit that skips the final WatchdogScheduler.schedule call and reports
            // failure.
            if (!Shell.SU.available()) {
                Log.w("QueueControlLog-WatchdogWorker", "Root rights are necessary for player watchdog")
                return Result.failure()
            }

            // An empty or blank first line skips the check but still reschedules, so an empty file
            // never triggers a restart.
            if (firstLine == null || firstLine.isBlank()) {
                Log.w("QueueControlLog-WatchdogWorker", "alive.log first line is missing, skipping check.")
            } else {
                // parse accepts only ISO local date-time text; anything else throws and is handled
                // by the catch below.
                val parsedDate = LocalDateTime.parse(firstLine)
                // A stamp of 10:00:00 checked at 10:02:01 is more than 120 seconds old and
                // restarts the player; checked at 10:01:59 it does not.
                if (parsedDate.plusSeconds(120L).isBefore(LocalDateTime.now())) {
                    Log.w("QueueControlLog-WatchdogWorker", "Player is not alive, last playout $parsedDate, restarting it now!")

                    // One su call runs the stop, a one-second pause and the launch of the player's
                    // entry activity in order.
                    Shell.SU.run(
                        "am force-stop com.syvolio.oxygenapp.player; " +
                                "sleep 1; " +
                                "am start -n com.syvolio.oxygenapp.player/.presentation.logo.LogoView;"
                    )

                    // The local stamp becomes an Instant using the system zone's offset at that
                    // local time.
                    sendMonitoringData(parsedDate.toInstant(ZoneId.systemDefault().getRules().getOffset(parsedDate)), secondLine)
                }
            }
        } catch (e: Exception) {
            Log.e("QueueControlLog-WatchdogWorker", "Error: ${e.message}", e)
        }

        WatchdogScheduler.schedule(context, false)
        return Result.success()
    }

    private fun sendMonitoringData(lastPlayoutTimestamp: Instant?, userAgent: String?) {
        try {
            // An Instant at epoch millisecond 1000 gives {"lastPlayoutTimestamp":"1000"}, with the
            // number sent as a JSON string.
            val lastPlayoutTimestampText = lastPlayoutTimestamp?.toEpochMilli().toString()
            val jsonBody = "{\"lastPlayoutTimestamp\":\"$lastPlayoutTimestampText\"}"

            val httpRequest = Request.Builder().apply {
                url(reportUrl)
                header("User-Agent", "$userAgent ADAPI/Control-1.0.11".trim())
                post(jsonBody.toRequestBody("application/json".toMediaType()))
            }.build()

            // execute blocks the worker thread until a response or error arrives, and use closes
            // the response. Exceptions are logged here, so doWork still goes on to reschedule.
            httpClient.newCall(httpRequest).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.e("QueueControlLog-WatchdogWorker", "Failed to send watchdog monitoring data to cloud. Response: $response")
                } else {
                    Log.i("QueueControlLog-WatchdogWorker", "Successfully sent watchdog monitoring data to cloud.")
                }
            }
        } catch (e: Exception) {
            Log.e("QueueControlLog-WatchdogWorker", "Unexpected error while sending monitoring data: ${e.message}", e)
        }
    }
}
