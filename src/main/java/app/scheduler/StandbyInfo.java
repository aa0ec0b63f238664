/*
 * Holds one weekday's standby setting: whether it is active, plus its start and end times. Every
 * field but the day can change after construction. Equality and hashing cover all four fields, so
 * changing a field after adding the object to a hash-based collection changes its hash.
 */
package app.scheduler;

import java.time.DayOfWeek;
import java.time.LocalTime;

import kotlin.jvm.internal.Intrinsics;

public final class StandbyInfo {
    public boolean active;
    public final DayOfWeek dayOfWeek;
    public LocalTime startTime;
    public LocalTime endTime;

    public StandbyInfo(boolean active, DayOfWeek dayOfWeek, LocalTime startTime, LocalTime endTime) {
        this.active = active;
        this.dayOfWeek = dayOfWeek;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StandbyInfo that)) return false;

        if (active != that.active) return false;
        // DayOfWeek is an enum, so comparing by identity is enough.
        if (dayOfWeek != that.dayOfWeek) return false;
        if (!Intrinsics.areEqual(startTime, that.startTime)) return false;
        return Intrinsics.areEqual(endTime, that.endTime);
    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        int result = active ? 1231 : 1237;
        result = 31 * result + dayOfWeek.hashCode();
        // Unlike equals, hashCode needs a non-null day and non-null times, or it throws a
        // NullPointerException.
        result = 31 * result + startTime.hashCode();
        result = 31 * result + endTime.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "StandbyInfo(active=" + active + ", dayOfWeek=" + dayOfWeek + ", startTime=" + startTime + ", endTime=" + endTime + ")";
    }
}
