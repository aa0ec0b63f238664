package app.scheduler;

import java.time.LocalTime;

import kotlin.jvm.internal.Intrinsics;

/**
 * Simple holder for a time entered for a scheduler item together with the
 * kind of that time.
 */
public final class SchedulerDialogData {
    /**
     * Stores the user provided time information.
     */
    public LocalTime time;

    /**
     * The kind of the {@code time}, taken from the tag of the edited view.
     */
    public String type;

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SchedulerDialogData that)) return false;

        // Two holders are equal only when both the time and the type match, with null equal to
        // null.
        if (!Intrinsics.areEqual(time, that.time)) return false;
        return Intrinsics.areEqual(type, that.type);
    }

    @Override
    public final int hashCode() {
        // Throws if time or type is still null, unlike equals, which accepts nulls through
        // Intrinsics.areEqual.
        int result = time.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "SchedulerDialogData(time=" + time + ", type=" + type + ")";
    }
}
