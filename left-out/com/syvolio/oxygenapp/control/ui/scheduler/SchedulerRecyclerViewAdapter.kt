/*
 * Shows one row per entry of standByInfoList, each with a weekday checkbox and a start and an end
 * time field, and edits that list in place. Binding formats the stored times as HH:mm in the
 * system locale and shows an empty field for an unset start (LocalTime.MIN) or end
 * (LocalTime.MAX). Toggling a checkbox writes the active flag back to the list and enables or
 * disables that row's time fields. Tapping a time field records the row in adapterItemPosition and
 * opens a SchedulerFragmentDialogTimepicker that receives only the field's tag, so the row has to
 * be read from adapterItemPosition when the picked time comes back.
 */
package com.syvolio.oxygenapp.control.ui.scheduler

import android.content.res.Resources
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.syvolio.oxygenapp.control.R

import kotlinx.android.synthetic.main.recycler_view_item.view.*

import org.threeten.bp.LocalTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle

/**
 * RecyclerViewAdapter for the SchedulerFragments StandBy config input fields.
 */
class SchedulerRecyclerViewAdapter : RecyclerView.Adapter<SchedulerRecyclerViewAdapter.ViewHolder>() {

    private val TAG = "OxygenControlLog-" + this.javaClass.simpleName


    /**
     * Position of the item whose time picker dialog was opened last.
     */
    var adapterItemPosition: Int = 0

    /**
     * Standby configuration per weekday.
     */
    var standByInfoList: ArrayList<StandbyInfo> = arrayListOf()

    /**
     * Inflates the individual items of the RecyclerView on first creation.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so the root's layout params are resolved.
        val view = inflater.inflate(R.layout.recycler_view_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Bind weekday checkboxes and start/end times from standByInfoList.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val isActive = standByInfoList[position].active
        val weekDay = standByInfoList[position].dayOfWeek
        val startTime = standByInfoList[position].startTime
        val endTime = standByInfoList[position].endTime

        // resources to pull locale language at runtime
        val res = Resources.getSystem()
        // Resources.getSystem() reads the device configuration, so the first system locale, not
        // any app-level override, names the weekday and formats the times.
        val lcl = ConfigurationCompat.getLocales(res.configuration).get(0)

        holder.itemView.scheduler_standby_cb_weekday.text = weekDay.getDisplayName(TextStyle.SHORT, lcl)
        // When this changes the checked state, the listener set in init also runs and enables or
        // disables this row's time fields.
        holder.itemView.scheduler_standby_cb_weekday.isChecked = isActive

        // The offset is taken from the system zone at bind time; atOffset only attaches it, so an
        // HH:mm pattern prints the stored hour and minute unchanged, e.g. 07:30 prints "07:30".
        val time = OffsetDateTime.now(ZoneId.systemDefault())
        val offSet = time.offset

        val timePattern = "HH:mm"
        val formatter = DateTimeFormatter.ofPattern(timePattern, lcl)

        // A start stored as 00:00 equals LocalTime.MIN and so shows as blank.
        if(startTime != LocalTime.MIN) {
            val offsetStartTime = startTime.atOffset(offSet)
            val formattedStartTime = offsetStartTime.format(formatter)
            holder.itemView.scheduler_standby_tb_starttime.setText(formattedStartTime)
        } else {
            // The field is cleared explicitly because holders are recycled and would otherwise
            // keep another row's text.
            holder.itemView.scheduler_standby_tb_starttime.setText("")
        }

        // Only the exact LocalTime.MAX (23:59:59.999999999) counts as unset; a stored 23:59 is not
        // equal to it and prints "23:59".
        if(endTime != LocalTime.MAX) {
            val offsetEndTime = endTime.atOffset(offSet)
            val formattedEndTime = offsetEndTime.format(formatter)
            holder.itemView.scheduler_standby_tb_endtime.setText(formattedEndTime)
        } else {
            holder.itemView.scheduler_standby_tb_endtime.setText("")
        }
    }

    /**
     * @return Size of Standby Weekday Items in List.
     */
    override fun getItemCount(): Int {
        return standByInfoList.size
    }


    /**
     * Created for each list item. Allows for individual views of changes to the fields of the list.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        init {
            // adapterPosition makes the toggle update the entry this holder currently shows, not
            // the one it was created for.
            itemView.scheduler_standby_cb_weekday.setOnCheckedChangeListener { btn, isChecked ->
                standByInfoList[adapterPosition].active = isChecked
                itemView.scheduler_standby_tb_starttime.isEnabled = isChecked
                itemView.scheduler_standby_tb_endtime.isEnabled = isChecked
            }

            itemView.scheduler_standby_tb_starttime.setOnClickListener{
                showTimePickerDialog(it)
            }

            // Without soft input and with TYPE_NULL the keyboard stays closed, so these fields
            // change only through the picker dialog.
            itemView.scheduler_standby_tb_starttime.showSoftInputOnFocus = false
            itemView.scheduler_standby_tb_starttime.inputType = InputType.TYPE_NULL
            itemView.scheduler_standby_tb_endtime.setOnClickListener{
                showTimePickerDialog(it)
            }
            itemView.scheduler_standby_tb_endtime.showSoftInputOnFocus = false
            itemView.scheduler_standby_tb_endtime.inputType = InputType.TYPE_NULL
        }

        private fun showTimePickerDialog(v: View) {
            // Saved before the dialog opens because the dialog itself learns only the field type,
            // not the row.
            adapterItemPosition = adapterPosition

            val managerFragment = (v.context as AppCompatActivity).supportFragmentManager
            val ft: FragmentTransaction = managerFragment.beginTransaction()
            // Any earlier fragment tagged "dialog" is removed in the same transaction, so at most
            // one picker with that tag is shown; the back-stack entry lets Back dismiss the new
            // one.
            val prevFragment: Fragment? = managerFragment.findFragmentByTag("dialog")
            if (prevFragment != null) {
                ft.remove(prevFragment)
            }
            ft.addToBackStack(null)

            val bundle = Bundle()
            // The view's tag tells which field was tapped; the picker passes this string back
            // unchanged, alongside the chosen time, through SchedulerViewModel.select.
            bundle.putString("fieldType", v.tag.toString())


            val dialogDateTimePicker = SchedulerFragmentDialogTimepicker()
            dialogDateTimePicker.arguments = bundle

            // Show dialog
            dialogDateTimePicker.show(ft, "dialog")
        }

    }
}
