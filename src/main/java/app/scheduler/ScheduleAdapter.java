/*
 * Feeds a RecyclerView with one row per StandbyInfo in items, each row showing a weekday checkbox
 * and start and end time fields. onCreateViewHolder inflates the row layout, looks up its views
 * and wraps them in a TimeSlotViewHolder tied to this adapter. onBindViewHolder then copies the
 * item at the position into those views. The holders write back into items and selectedPosition
 * and post entered times to viewModel, so items is state shared between the adapter and every
 * holder.
 */
package app.scheduler;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.os.LocaleListCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.syvolio.oxygenapp.control.R;

import core.RecyclerViewItemBinding;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adapter, which feeds the scheduler recycler view with the standby
 * information of each weekday.
 *
 * @see TimeSlotViewHolder
 */
public final class ScheduleAdapter extends RecyclerView.Adapter {
    /**
     * Scheduler view model to which the adapter's view holder items
     * post the entered times.
     */
    public final SchedulerViewModel viewModel;

    /**
     * Stores the information, which day of the week and time windows
     * are associated with the item position in the adapter container.
     *
     * @see StandbyInfo
     */
    public ArrayList items;

    /**
     * Adapter position of the item for which a time was posted last.
     */
    public int selectedPosition;

    public ScheduleAdapter(final SchedulerViewModel viewModel) {
        // Throws a NullPointerException naming the parameter if no view model is given.
        Intrinsics.checkNotNullParameter(viewModel, "schedulerViewModel");
        this.viewModel = viewModel;
        // The list starts empty, so getItemCount returns 0 until items are added or the list is
        // replaced.
        items = new ArrayList<>();
    }

    /**
     * Binds the standby information at {@code position} to the holder's views.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewItemBinding binding = ((TimeSlotViewHolder) holder).binding;
        // Elements of items are cast to StandbyInfo, so any other element type fails here with a
        // ClassCastException.
        boolean active = ((StandbyInfo) items.get(position)).active;
        DayOfWeek dayOfWeek = ((StandbyInfo) items.get(position)).dayOfWeek;
        LocalTime startTime = ((StandbyInfo) items.get(position)).startTime;
        LocalTime endTime = ((StandbyInfo) items.get(position)).endTime;

        EditText startTimeStandby = binding.schedulerStandbyTbStarttime;
        EditText endTimeStandby = binding.schedulerStandbyTbEndtime;
        CheckBox weekdayCheckBox = binding.schedulerStandbyCbWeekday;

        //noinspection deprecation
        Configuration config = Resources.getSystem().getConfiguration();
        // The weekday name follows the system's first preferred locale, not the app's resources.
        // From API 24 the locale comes from the system locale list; below that it comes from the
        // single legacy locale field.
        LocaleListCompat configCompat;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = config.getLocales();
            configCompat = LocaleListCompat.wrap(localeList);
        } else {
            configCompat = LocaleListCompat.create(config.locale);
        }
        Locale locale = configCompat.get(0);
        // TextStyle.SHORT gives the abbreviated weekday name of that locale.
        weekdayCheckBox.setText(dayOfWeek.getDisplayName(TextStyle.SHORT, locale));
        weekdayCheckBox.setChecked(active);

        // Two-digit 24-hour format without seconds, e.g. 7:05 becomes "07:05".
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
        // LocalTime.MIN marks an unset start and is shown as an empty field. A real start at
        // midnight is therefore also shown empty.
        if (!startTime.equals(LocalTime.MIN)) {
            startTimeStandby.setText(startTime.format(formatter));
        } else {
            startTimeStandby.setText("");
        }
        // LocalTime.MAX marks an unset end and is shown as an empty field rather than as "23:59".
        if (!endTime.equals(LocalTime.MAX)) {
            endTimeStandby.setText(endTime.format(formatter));
        } else {
            endTimeStandby.setText("");
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.recycler_view_item, parent, false);

        // id always holds the ID of the view being looked up, so the exception names the first view
        // missing from the layout.
        int id = R.id.scheduler_standby_cb_weekday;
        // Every one of the six views must be present, including the dummy and the two labels,
        // although only the checkbox and the two time fields go into the binding.
        CheckBox weekdayCheckBox = ViewBindings.findChildViewById(view, R.id.scheduler_standby_cb_weekday);
        if (weekdayCheckBox != null) {
            id = R.id.scheduler_standby_dummy;
            TextView dummyText = ViewBindings.findChildViewById(view, R.id.scheduler_standby_dummy);
            if (dummyText != null) {
                id = R.id.scheduler_standby_tb_endtime;
                EditText endTimeStandby = ViewBindings.findChildViewById(view, R.id.scheduler_standby_tb_endtime);
                if (endTimeStandby != null) {
                    id = R.id.scheduler_standby_tb_starttime;
                    EditText startTimeStandby = ViewBindings.findChildViewById(view, R.id.scheduler_standby_tb_starttime);
                    if (startTimeStandby != null) {
                        id = R.id.scheduler_standby_txt_endtime;
                        TextView endTimeText = ViewBindings.findChildViewById(view, R.id.scheduler_standby_txt_endtime);
                        if (endTimeText != null) {
                            id = R.id.scheduler_standby_txt_starttime;
                            TextView startTimeText = ViewBindings.findChildViewById(view, R.id.scheduler_standby_txt_starttime);
                            if (startTimeText != null) {
                                // The row's root view must be a LinearLayout, or this cast fails.
                                return new TimeSlotViewHolder(this, new RecyclerViewItemBinding((LinearLayout) view, weekdayCheckBox, endTimeStandby, startTimeStandby));
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full resource name of the missing ID, which makes the message
        // easy to trace.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
