/*
 * Inflates the scheduler layout and keeps typed references to its views, so the fragment and its
 * tests reach them without further lookups. The private constructor makes inflate() the only way
 * to get one.
 */
package core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolio.oxygenapp.control.R;

/**
 * View binding of fragment_scheduler.xml.
 */
public final class FragmentSchedulerBinding {
    /**
     * Cast from the inflated view, so the layout's root must be a NestedScrollView or construction
     * throws ClassCastException.
     */
    public final NestedScrollView root;
    public final CheckBox scheduleCheck;
    public final ConstraintLayout scheduleLayout;
    /**
     * The reboot time text field that SchedulerFragment.save() parses with LocalTime.parse.
     */
    public final EditText scheduleControl;
    public final CheckBox standbyCheck;
    public final TextView standbyLabel;
    public final TextView standbyHeader;
    public final ConstraintLayout standbyLayout;
    public final RecyclerView standbyList;
    public final TextView standbyFooter;
    public final Button saveButton;

    private FragmentSchedulerBinding(View root) {
        this.root = (NestedScrollView) root;
        scheduleCheck = root.findViewById(R.id.schedule_check);
        scheduleLayout = root.findViewById(R.id.schedule_layout);
        scheduleControl = root.findViewById(R.id.schedule_control);
        standbyCheck = root.findViewById(R.id.standby_check);
        standbyLabel = root.findViewById(R.id.standby_label);
        standbyHeader = root.findViewById(R.id.standby_header);
        standbyLayout = root.findViewById(R.id.standby_layout);
        standbyList = root.findViewById(R.id.standby_list);
        standbyFooter = root.findViewById(R.id.standby_footer);
        saveButton = root.findViewById(R.id.save_button);
    }

    public static FragmentSchedulerBinding inflate(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false: container only supplies layout params, and the fragment returns
        // root from onCreateView for the fragment manager to attach.
        return new FragmentSchedulerBinding(inflater.inflate(R.layout.fragment_scheduler, container, false));
    }
}
