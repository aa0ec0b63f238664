package app.scheduler;

import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import core.RecyclerViewItemBinding;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import recycler.RecyclerAdapter;

/**
 * Mode 0 expects a TimeSlotViewHolder as the tag and mode 1 expects a Chip.
 */
public final class ScheduleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object tag;

    public ScheduleCheckListener(int mode, Object tag) {
        this.mode = mode;
        this.tag = tag;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0 -> {
                TimeSlotViewHolder holder = (TimeSlotViewHolder) tag;
                Intrinsics.checkNotNullParameter(buttonView, "buttonView");
                ArrayList positions = holder.scheduleAdapter.items;
                // Resolve the holder's position within the adapter it is bound to
                int container = -1;
                RecyclerAdapter scheduledAdapter = holder.bindingAdapter;
                if (scheduledAdapter != null) {
                    RecyclerView parent = holder.ownerRecyclerView;
                    if (parent != null) {
                        RecyclerAdapter adapter = parent.getAdapter();
                        if (adapter != null) {
                            int adapterContainer = holder.ownerRecyclerView.I(holder);
                            if (adapterContainer != -1 && (holder.bindingAdapter == adapter)) {
                                container = adapterContainer;
                            }
                        }
                    }
                }
                ((StandbyInfo) positions.get(container)).active = isChecked;
                RecyclerViewItemBinding binding = holder.binding;
                ((EditText) binding.schedulerStandbyTbStarttime).setEnabled(isChecked);
                ((EditText) binding.schedulerStandbyTbEndtime).setEnabled(isChecked);
            }
            default -> {
                Chip chip = (Chip) tag;
                // Forwards the change to the listener stored on the chip, if there is one.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.l;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        }
    }
}
