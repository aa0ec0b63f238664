package app.scheduler;

import android.widget.CompoundButton;

import core.RecyclerViewItemBinding;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 expects a TimeSlotViewHolder as the tag and mode 1 expects the listener to forward to.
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
                ArrayList items = holder.scheduleAdapter.items;
                // Resolve the holder's position within the adapter it is bound to
                int position = holder.getBindingAdapterPosition();
                ((StandbyInfo) items.get(position)).active = isChecked;
                RecyclerViewItemBinding binding = holder.binding;
                binding.schedulerStandbyTbStarttime.setEnabled(isChecked);
                binding.schedulerStandbyTbEndtime.setEnabled(isChecked);
            }
            default -> {
                // Forwards the change to the listener stored as the tag, if there is one.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (CompoundButton.OnCheckedChangeListener) tag;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        }
    }
}
