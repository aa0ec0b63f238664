package app.scheduler;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.z_2;

/**
 * View model holding the live data to which the scheduler items post
 * the entered times.
 */
public final class SchedulerViewModel extends ViewModel {
    /**
     * Holds the latest entered time and its type, as posted by the item holders.
     */
    public final z_2 data = new z_2();
}
