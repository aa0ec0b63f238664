package com.syvolio.oxygenapp.control.ui.scheduler

import org.threeten.bp.LocalTime

/**
 * Data class for persisting selected time value from the TimePicker dialog.
 */
data class SchedulerDialogData(
    var time: LocalTime,
    var type: String
)
