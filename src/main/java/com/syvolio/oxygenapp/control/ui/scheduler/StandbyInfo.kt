/*
 * Holds one weekday's standby window; the on/off flag and start and end times can change, but the
 * day cannot.
 */
package com.syvolio.oxygenapp.control.ui.scheduler

import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalTime

data class StandbyInfo(

	var active: Boolean,

	val dayOfWeek: DayOfWeek,

	var startTime: LocalTime,

	var endTime: LocalTime

)
