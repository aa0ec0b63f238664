package app.scheduler;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * View model holding the live data to which the scheduler items post
 * the entered times.
 */
public final class SchedulerViewModel extends ViewModel {
    /**
     * Holds the latest entered time and its type, as posted by the item holders.
     */
    public final MutableLiveData<SchedulerDialogData> data = new MutableLiveData<>();
}
