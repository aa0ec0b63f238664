package com.syvolio.oxygenapp.control.ui.scheduler

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import org.threeten.bp.LocalTime

/**
 * Holds the time value selected in the TimePicker dialog.
 */
class SchedulerViewModel : ViewModel() {
    val selectedDialogData = MutableLiveData<SchedulerDialogData>()



    fun select(time: LocalTime, type: String) {
        // Each selection replaces the previous value; observers receive the time and the field
        // type together.
        selectedDialogData.value = SchedulerDialogData(time, type)
    }

}
