package com.syvolio.oxygenapp.control.ui.scheduler

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.syvolio.oxygenapp.control.R

import org.threeten.bp.LocalTime

/**
 * TimePicker dialog fragment. The selected time value will be pushed to the activity's SchedulerViewModel.
 */
class SchedulerFragmentDialogTimepicker : DialogFragment() {

    private lateinit var viewModel: SchedulerViewModel

    private var fieldType = ""

    companion object {
        fun newInstance() = SchedulerFragmentDialogTimepicker()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scheduler_dialog_timepicker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // field the selected time belongs to
        fieldType = this.arguments?.getString("fieldType", "") ?: ""


        val timePicker = this.view!!.findViewById<TimePicker>(R.id.scheduler_standby_tp)!!
        // force 24 hour format
        timePicker.setIs24HourView(true)

    }

    /**
     * When the view of this dialog is destroyed, the selected time value is pushed to the Viewmodel.
     */
    override fun onDestroyView() {
        // The view is still attached when onDestroyView runs, so the picker can be read after the
        // super call.
        super.onDestroyView()
        val timePicker = view!!.findViewById<TimePicker>(R.id.scheduler_standby_tp)!!

        val timeHour = timePicker.currentHour
        val timeMin = timePicker.currentMinute
        // The picker shows 24-hour format, so the hour is 0 to 23 as LocalTime.of requires.
        val time = LocalTime.of(timeHour, timeMin)


        // The time is pushed on every dismissal, including cancel, so the view model always
        // receives the picker's last shown value.
        viewModel.select(time, fieldType)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity == null)
            throw Exception("Invalid Activity")

        // Scoped to the activity so the adapter's host observes the same SchedulerViewModel
        // instance.
        viewModel = ViewModelProviders.of(activity!!)[SchedulerViewModel::class.java]
    }
}
