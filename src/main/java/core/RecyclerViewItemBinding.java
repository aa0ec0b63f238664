/*
 * Holds the four views of one weekday row of the standby list: its root, the weekday checkbox, and
 * the start and end time fields.
 */
package core;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * View binding of recycler_view_item.xml, built by ScheduleAdapter.
 */
public final class RecyclerViewItemBinding {
    public final LinearLayout root;
    public final CheckBox schedulerStandbyCbWeekday;
    public final EditText schedulerStandbyTbEndtime;
    public final EditText schedulerStandbyTbStarttime;

    /**
     * The end field comes before the start field in this parameter list, so callers must pass them
     * in that order.
     */
    public RecyclerViewItemBinding(LinearLayout root, CheckBox schedulerStandbyCbWeekday,
                                   EditText schedulerStandbyTbEndtime, EditText schedulerStandbyTbStarttime) {
        this.root = root;
        this.schedulerStandbyCbWeekday = schedulerStandbyCbWeekday;
        this.schedulerStandbyTbEndtime = schedulerStandbyTbEndtime;
        this.schedulerStandbyTbStarttime = schedulerStandbyTbStarttime;
    }
}
