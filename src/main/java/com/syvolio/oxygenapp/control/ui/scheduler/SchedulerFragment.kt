/*
 * Builds the scheduler screen from FragmentSchedulerBinding. It has a checkbox and text field for
 * a daily reboot time, and a checkbox that shows seven weekday rows. Each row holds a StandbyInfo
 * in ScheduleAdapter with an active flag, a start and an end. Times posted to the activity-scoped
 * SchedulerViewModel are written into the adapter's selected row. save() cancels all work tagged
 * REBOOT_WORKER or STANDBY_WORKER, then enqueues one-shot requests for what is checked, each
 * delayed by delayTo until its next occurrence.
 */
package com.syvolio.oxygenapp.control.ui.scheduler

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

import app.scheduler.LiveDataObserver
import app.scheduler.ScheduleAdapter
import app.scheduler.SchedulerCheckedListener
import app.scheduler.SchedulerDialogData
import app.scheduler.SchedulerViewModel
import app.scheduler.StandbyInfo
import app.scheduler.TimeEditorActionListener

import com.syvolio.oxygenapp.control.R
import com.syvolio.oxygenapp.control.service.WorkManagerService
import com.syvolio.oxygenapp.control.worker.RebootWorker
import com.syvolio.oxygenapp.control.worker.StandbyWorker

import core.FragmentSchedulerBinding

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeParseException
import java.time.temporal.TemporalAdjusters

/**
 * Scheduler screen: a daily reboot time and the standby window of each weekday, scheduled as
 * RebootWorker and StandbyWorker requests on save.
 */
class SchedulerFragment : Fragment() {

    lateinit var schedulerRvAdapter: ScheduleAdapter

    lateinit var binding: FragmentSchedulerBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSchedulerBinding.inflate(inflater, container)

        // Scoped to the activity; a time posted to an earlier scheduler screen is dropped
        val viewModel = ViewModelProvider(requireActivity()).get(SchedulerViewModel::class.java)
        viewModel.data.value = null
        schedulerRvAdapter = ScheduleAdapter(viewModel)
        // One row a weekday, Monday first, inactive and without times
        for (day in DayOfWeek.values()) {
            // LocalTime.MIN and LocalTime.MAX mark a start or end that has not been typed yet;
            // save() compares against exactly these values, and the rows show them as empty
            // fields.
            schedulerRvAdapter.items.add(StandbyInfo(false, day, LocalTime.MIN, LocalTime.MAX))
        }
        binding.standbyList.layoutManager = LinearLayoutManager(context)
        binding.standbyList.adapter = schedulerRvAdapter

        // Each posted time goes into the row it was typed in, as its start or end by the field's tag
        viewModel.data.observe(viewLifecycleOwner, LiveDataObserver { value ->
            val posted = value as SchedulerDialogData?
            if (posted != null) {
                val info = schedulerRvAdapter.items[schedulerRvAdapter.selectedPosition] as StandbyInfo
                // Any type other than START is taken as the end time.
                if (posted.type == "START") info.startTime = posted.time else info.endTime = posted.time
                // Rebinds only the changed row so its fields reflect the updated StandbyInfo.
                schedulerRvAdapter.notifyItemChanged(schedulerRvAdapter.selectedPosition)
            }
        })

        // Checked, this box expands scheduleLayout and enables scheduleControl; unchecked, the
        // layout goes GONE and the field is disabled, as the scheduler tests check.
        binding.scheduleCheck.setOnCheckedChangeListener(SchedulerCheckedListener(this, 0))
        // Confirming the field accepts input such as 0300 or 17:45 and rewrites it as HH:mm;
        // anything else, such as 3:00, clears the field and shows an error toast.
        binding.scheduleControl.setOnEditorActionListener(TimeEditorActionListener())
        // Checked, it shows standbyLayout with the weekday list and its header, label and footer;
        // unchecked, all four go GONE.
        binding.standbyCheck.setOnCheckedChangeListener(SchedulerCheckedListener(this, 1))
        binding.saveButton.setOnClickListener { save() }
        return binding.root
    }

    /**
     * Replaces the scheduled reboot and standby work with what the screen shows.
     */
    private fun save() {
        val workManager = WorkManager.getInstance(requireContext())
        // Both tags are cleared before anything is enqueued. An unchecked section or a day made
        // inactive therefore leaves no earlier work pending, and repeated saves do not pile up
        // standby requests.
        workManager.cancelAllWorkByTag("REBOOT_WORKER")
        workManager.cancelAllWorkByTag("STANDBY_WORKER")

        if (binding.scheduleCheck.isChecked) {
            try {
                // An empty or malformed field throws here; the earlier reboot was already
                // cancelled above, so such a save leaves no reboot scheduled and only shows the
                // toast.
                val time = LocalTime.parse(binding.scheduleControl.text.toString())
                // Step of 1 day: a 03:00 reboot saved at 10:00 is due tomorrow at 03:00, while one
                // saved at 01:00 is due today.
                val request = WorkManagerService.getOneTimeWorker<RebootWorker>(
                    timeData(time), delayTo(LocalDate.now(), time, 1), "REBOOT_WORKER")
                // The name RebootWorker re-enqueues itself under
                workManager.enqueueUniqueWork("RebootWorker", ExistingWorkPolicy.REPLACE, request)
            } catch (e: DateTimeParseException) {
                Toast.makeText(context, "ERROR: " + getString(R.string.scheduler_standby_txt_time_error), Toast.LENGTH_LONG).show()
            }
        }

        if (binding.standbyCheck.isChecked) {
            for (item in schedulerRvAdapter.items) {
                val info = item as StandbyInfo
                // Unchecked or half-filled rows schedule nothing
                if (!info.active || info.startTime == LocalTime.MIN || info.endTime == LocalTime.MAX) continue
                // nextOrSame keeps today when the row is today's weekday: saved on a Wednesday, a
                // Monday row resolves to the coming Monday and a Wednesday row to today.
                val day = LocalDate.now().with(TemporalAdjusters.nextOrSame(info.dayOfWeek))
                // Each filled active row yields two independent requests on the same date, and
                // TYPE tells the worker START from END. They use plain enqueue, so only the tag
                // cancel at the top of save() keeps them from adding up.
                for ((type, time) in listOf("START" to info.startTime, "END" to info.endTime)) {
                    val input = Data.Builder().putAll(timeData(time)).putString("TYPE", type).build()
                    workManager.enqueue(WorkManagerService.getOneTimeWorker<StandbyWorker>(
                        input, delayTo(day, time, 7), "STANDBY_WORKER"))
                }
            }
        }
    }

    /**
     * Only hour and minute go to the worker; any seconds of the time are dropped.
     */
    private fun timeData(time: LocalTime): Data =
        Data.Builder().putInt("HOUR_OF_DAY", time.hour).putInt("MINUTE", time.minute).build()

    /**
     * Seconds until [time] on [date], or [stepDays] later when that has passed.
     */
    private fun delayTo(date: LocalDate, time: LocalTime, stepDays: Long): Long {
        var start = date.atTime(time)
        // A start at or before now moves on by stepDays once: a Monday 22:00 standby saved on
        // Monday at 23:00 goes to the next Monday at 22:00, seven days on.
        if (!start.isAfter(LocalDateTime.now())) start = start.plusDays(stepDays)
        // The local date-time is read in the device's time zone; getDelayForStartTime turns that
        // epoch second into seconds from now, so a start 90 seconds ahead gives about 90.
        return WorkManagerService.getDelayForStartTime(start.atZone(ZoneId.systemDefault()).toEpochSecond())
    }
}
