package app.scheduler;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolio.oxygenapp.control.ControlApp;
import com.syvolio.oxygenapp.control.R;

import core.RecyclerViewItemBinding;

import java.time.LocalTime;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/**
 * ViewHolder used to process a single weekday item in the scheduler UI.
 *
 * @see ScheduleAdapter
 */
public final class TimeSlotViewHolder extends RecyclerView.ViewHolder {
    /**
     * Adapter owning the item list and the view model this holder reports to.
     */
    public final ScheduleAdapter scheduleAdapter;
    /**
     * View binding of the item layout.
     */
    public final RecyclerViewItemBinding binding;

    /**
     * The holder registers itself with its own listeners, so each row reports through its own
     * adapter position.
     */
    public TimeSlotViewHolder(final ScheduleAdapter scheduleAdapter, final RecyclerViewItemBinding binding) {
        super(binding.root);
        this.scheduleAdapter = scheduleAdapter;
        this.binding = binding;

        final EditText startTimeStandby = this.binding.schedulerStandbyTbStarttime;
        final EditText endTimeStandby = this.binding.schedulerStandbyTbEndtime;
        final CheckBox weekdayCheckBox = this.binding.schedulerStandbyCbWeekday;

        // Set on a CheckedChangeListener on the status of a week-day in the scheduler
        // view and remember the user's choice in the adapter's items
        weekdayCheckBox.setOnCheckedChangeListener(new ScheduleCheckListener(0, this));

        // Editor action listeners for the start and end time fields
        startTimeStandby.setOnEditorActionListener(new TimeEditorListener(this, 0));
        endTimeStandby.setOnEditorActionListener(new TimeEditorListener(this, 1));
    }

    /**
     * Parses the time typed into the view and posts it together with the view's tag.
     * Four digits without a colon are accepted as well. Invalid input clears the
     * view and shows an error toast. The keyboard is hidden when enter is pressed.
     *
     * @param view  the source view of the event
     * @param event KeyEvent object to detect {@link KeyEvent#ACTION_DOWN}
     * @return true if the enter key event was handled
     */
    public final boolean parseTimeInput(TextView view, KeyEvent event) {
        try {
            Intrinsics.checkNotNull(view);
            String input = view.getText().toString();
            // The tag is needed even for blank input: a view without a tag throws here and the
            // field is cleared.
            String type = view.getTag().toString();
            if (!StringsKt.isBlank(input)) {
                // Four digits are turned into HH:mm, for example "1745" becomes "17:45".
                if (input.length() == 4 && TextUtils.isDigitsOnly(input)) {
                    input = StringsKt.slice(input,
                            new IntRange(0, 1)) +
                            ":" +
                            StringsKt.slice(input,
                                    new IntRange(2, 3));
                }
                if ((input.length() == 5) && Pattern.compile("\\d{2}:\\d{2}")
                        .matcher(input)
                        .find()) {
                    // LocalTime.parse rejects values outside range such as "25:00"; the catch
                    // below clears the field and shows the error.
                    LocalTime time = LocalTime.parse(input);
                    Intrinsics.checkNotNullExpressionValue(time, "parse(...)");
                    postTime(time, type);
                } else {
                    throw new Exception(view.getContext().getString(R.string.scheduler_standby_txt_time_error));
                }
            }
        } catch (Exception e) {
            // Any failure, including a parse error, clears the field and shows a long toast with
            // the message.
            Intrinsics.checkNotNull(view);
            view.setText("");
            Toast.makeText(view.getContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Hide the virtual keyboard when the user presses enter
        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) &&
                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager inputMethodManager = ContextCompat.getSystemService(ControlApp.instance, InputMethodManager.class);
            Intrinsics.checkNotNull(inputMethodManager);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * Stores this item's position in the adapter and posts the entered time
     * together with its type to the view model.
     * @param time a LocalTime object carrying the final user time input
     * @param type the tag of the edited view
     */
    public final void postTime(LocalTime time, String type) {
        // Resolve the holder's position within the adapter it is bound to
        // The position is taken only while this holder is bound to the recycler's
        // current adapter; otherwise it stays -1.
        scheduleAdapter.selectedPosition = getBindingAdapterPosition();
        SchedulerViewModel viewModel = scheduleAdapter.viewModel;
        SchedulerDialogData data = new SchedulerDialogData();
        data.time = time;
        data.type = type;
        // A new data object is posted on every call, so two identical entries still count as
        // separate posts.
        viewModel.data.setValue(data);
    }
}
