/*
 * Forwards editor actions from a time field to the owning holder's parseTimeInput, which parses
 * the typed time. Both mode values take the same path, so the result does not depend on mode.
 */
package app.scheduler;

import android.view.KeyEvent;
import android.widget.TextView;

public final class TimeEditorListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final TimeSlotViewHolder owner;

    public TimeEditorListener(TimeSlotViewHolder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return switch (mode) {
            case 0 -> owner.parseTimeInput(view, event);
            default -> owner.parseTimeInput(view, event);
        };
    }
}
