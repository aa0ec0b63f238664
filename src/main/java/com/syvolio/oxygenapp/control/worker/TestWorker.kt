/*
 * WorkManager job that runs one command in a root shell, logs it, and returns success without
 * checking the command's output.
 */
package com.syvolio.oxygenapp.control.worker

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import eu.chainfire.libsuperuser.Shell

class TestWorker(context: Context, workerParams: WorkerParameters): Worker(context,workerParams) {

    /**
     * Tag uses the runtime class name, so subclasses log under their own name.
     */
    private val TAG = "OxygenControlLog-" + this.javaClass.simpleName

    override fun doWork(): Result {

        // Sends a power key event (keycode 26) as root
        Shell.SU.run("input keyevent 26")
        Log.d(TAG, "TEST Command send")
        return Result.success()
    }
}
