/*
 * Exercises the scheduler screen the way a user reaches it: launch, tap the start screen's button,
 * then work its checkboxes, weekday rows and time fields. Fields are filled through type(), which
 * fires the editor's done action that parses and posts the time. The save test reads the stored
 * WorkSpecs back through TestHost to check worker class, input and initial delay. It turns each
 * delay back into a weekday and time. The last two tests check WorkManagerService's delay
 * arithmetic and the time picker dialog on their own.
 */
package com.syvolio.oxygenapp.control.ui.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;

import app.scheduler.StandbyInfo;
import app.scheduler.TimeSlotViewHolder;

import com.syvolio.oxygenapp.control.R;
import com.syvolio.oxygenapp.control.StartActivity;
import com.syvolio.oxygenapp.control.TestHost;
import com.syvolio.oxygenapp.control.service.WorkManagerService;
import com.syvolio.oxygenapp.control.worker.RebootWorker;
import com.syvolio.oxygenapp.control.worker.StandbyWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import core.FragmentSchedulerBinding;

@RunWith(RobolectricTestRunner.class)
public class SchedulerFragmentTest {

    /** Opens the scheduler as a user does: the launcher activity, then the start screen's button. */
    private static SchedulerFragment open() throws Exception {
        StartActivity activity = TestHost.launch();
        activity.findViewById(R.id.start_btn_scheduler).performClick();
        TestHost.idle();
        // The scheduler is the nav host's primary navigation fragment once the click has been
        // idled through.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (SchedulerFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static SchedulerFragment openWithStandby() throws Exception {
        SchedulerFragment fragment = open();
        // Idling after the click lets the expand animation finish and the rows be laid out;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        fragment.getBinding().standbyCheck.performClick();
        TestHost.idle();
        return fragment;
    }

    private static TimeSlotViewHolder row(SchedulerFragment fragment, int position) {
        return (TimeSlotViewHolder) fragment.getBinding().standbyList.findViewHolderForAdapterPosition(position);
    }

    /**
     * setText alone posts nothing; the done action is what triggers parsing, formatting and
     * posting of the time.
     */
    private static void type(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestHost.idle();
    }

    @Test
    public void rowsAreWeekdaysWhoseFieldsFollowTheirCheckBox() throws Exception {
        SchedulerFragment fragment = openWithStandby();
        // All seven weekday rows are laid out at once, Monday first and Sunday last.
        assertEquals(7, fragment.getBinding().standbyList.getChildCount());
        TimeSlotViewHolder monday = row(fragment, 0);
        assertEquals("Mon", monday.binding.schedulerStandbyCbWeekday.getText().toString());
        assertEquals("Sun", row(fragment, 6).binding.schedulerStandbyCbWeekday.getText().toString());
        // A fresh row is unchecked, shows its unset LocalTime.MIN and LocalTime.MAX times as empty
        // fields, and keeps them disabled.
        assertFalse(monday.binding.schedulerStandbyCbWeekday.isChecked());
        assertEquals("", monday.binding.schedulerStandbyTbStarttime.getText().toString());
        assertEquals("", monday.binding.schedulerStandbyTbEndtime.getText().toString());
        assertFalse(monday.binding.schedulerStandbyTbStarttime.isEnabled());

        // The weekday box sets the row's active flag and enables both fields; a second click
        // reverses both.
        monday.binding.schedulerStandbyCbWeekday.performClick();
        assertTrue(((StandbyInfo) fragment.schedulerRvAdapter.items.get(0)).active);
        assertTrue(monday.binding.schedulerStandbyTbStarttime.isEnabled());
        assertTrue(monday.binding.schedulerStandbyTbEndtime.isEnabled());
        monday.binding.schedulerStandbyCbWeekday.performClick();
        assertFalse(((StandbyInfo) fragment.schedulerRvAdapter.items.get(0)).active);
        assertFalse(monday.binding.schedulerStandbyTbEndtime.isEnabled());
    }

    @Test
    public void typedTimesGoIntoTheirRow() throws Exception {
        SchedulerFragment fragment = openWithStandby();
        row(fragment, 1).binding.schedulerStandbyCbWeekday.performClick();
        // Both 0930 and 17:45 are accepted and shown as 09:30 and 17:45. Monday's unchanged start
        // proves the time went only into Tuesday's row.
        type(row(fragment, 1).binding.schedulerStandbyTbStarttime, "0930");
        type(row(fragment, 1).binding.schedulerStandbyTbEndtime, "17:45");

        StandbyInfo tuesday = (StandbyInfo) fragment.schedulerRvAdapter.items.get(1);
        assertEquals(LocalTime.of(9, 30), tuesday.startTime);
        assertEquals(LocalTime.of(17, 45), tuesday.endTime);
        assertEquals("09:30", row(fragment, 1).binding.schedulerStandbyTbStarttime.getText().toString());
        assertEquals("17:45", row(fragment, 1).binding.schedulerStandbyTbEndtime.getText().toString());
        assertEquals(LocalTime.MIN, ((StandbyInfo) fragment.schedulerRvAdapter.items.get(0)).startTime);
    }

    @Test
    public void badTimesClearTheFieldAndEmptyPostsNothing() throws Exception {
        SchedulerFragment fragment = openWithStandby();
        row(fragment, 2).binding.schedulerStandbyCbWeekday.performClick();
        EditText start = row(fragment, 2).binding.schedulerStandbyTbStarttime;
        app.scheduler.SchedulerViewModel viewModel = fragment.schedulerRvAdapter.viewModel;

        // Each rejected input clears the field. A wrong shape gives the HH:mm hint, and an
        // out-of-range hour gives the parser's own message.
        type(start, "9:3");
        assertEquals("", start.getText().toString());
        assertEquals("ERROR: Enter the time as HH:mm", ShadowToast.getTextOfLatestToast());
        type(start, "abc");
        assertEquals("", start.getText().toString());
        type(start, "25:00");
        assertEquals("", start.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: Text '25:00' could not be parsed"));
        // An empty field posts nothing, so the view model's value stays null as the scheduler left
        // it, and the row keeps LocalTime.MIN.
        type(start, "");
        assertNull(viewModel.data.getValue());
        assertEquals(LocalTime.MIN, ((StandbyInfo) fragment.schedulerRvAdapter.items.get(2)).startTime);
    }

    @Test
    public void enterHidesTheKeyboard() throws Exception {
        SchedulerFragment fragment = openWithStandby();
        row(fragment, 0).binding.schedulerStandbyCbWeekday.performClick();
        EditText start = row(fragment, 0).binding.schedulerStandbyTbStarttime;
        InputMethodManager imm = start.getContext().getSystemService(InputMethodManager.class);
        imm.showSoftInput(start, 0);
        start.setText("0800");
        // Enter on the time field is consumed and closes the soft keyboard shown just before.
        assertTrue(start.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void dailyRebootCheckBoxExpandsAndCollapsesItsTimeField() throws Exception {
        FragmentSchedulerBinding binding = open().getBinding();
        // The reboot time layout starts GONE and reaches a real height only after the expand
        // animation, hence the idle.
        assertEquals(View.GONE, binding.scheduleLayout.getVisibility());
        binding.scheduleCheck.performClick();
        TestHost.idle();
        assertEquals(View.VISIBLE, binding.scheduleLayout.getVisibility());
        assertTrue(binding.scheduleLayout.getHeight() > 0);
        assertTrue(binding.scheduleControl.isEnabled());

        type(binding.scheduleControl, "0300");
        assertEquals("03:00", binding.scheduleControl.getText().toString());
        // Unlike 0300, a single-digit hour such as 3:00 is rejected and clears the field.
        type(binding.scheduleControl, "3:00");
        assertEquals("", binding.scheduleControl.getText().toString());
        assertEquals("ERROR: Enter the time as HH:mm", ShadowToast.getTextOfLatestToast());

        // Unchecking collapses the layout to GONE and disables the field again.
        binding.scheduleCheck.performClick();
        TestHost.idle();
        assertEquals(View.GONE, binding.scheduleLayout.getVisibility());
        assertFalse(binding.scheduleControl.isEnabled());
    }

    @Test
    public void standbyCheckBoxShowsAndHidesTheWeekdays() throws Exception {
        SchedulerFragment fragment = openWithStandby();
        FragmentSchedulerBinding binding = fragment.getBinding();
        assertEquals(View.VISIBLE, binding.standbyLayout.getVisibility());
        assertTrue(binding.standbyLayout.getHeight() > 0);
        // Header, label and footer appear together with the list and disappear together with it.
        for (View view : List.of(binding.standbyHeader, binding.standbyLabel, binding.standbyFooter)) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        binding.standbyCheck.performClick();
        TestHost.idle();
        for (View view : List.of(binding.standbyLayout, binding.standbyHeader, binding.standbyLabel, binding.standbyFooter)) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }

    /**
     * The same arithmetic as the scheduler's delay: the start in the device's time zone as epoch
     * seconds, minus now.
     */
    private static long secondsUntil(LocalDateTime start) {
        return start.atZone(ZoneId.systemDefault()).toEpochSecond() - System.currentTimeMillis() / 1000;
    }

    private static List<WorkInfo> pending(String tag) throws Exception {
        // Only ENQUEUED work counts, so cancelled requests from an earlier save are left out.
        return TestHost.workManager().getWorkInfosByTag(tag).get(10, TimeUnit.SECONDS).stream()
                .filter(info -> info.getState() == WorkInfo.State.ENQUEUED).collect(Collectors.toList());
    }

    @Test
    public void saveSchedulesRebootAndCheckedFilledWeekdays() throws Exception {
        SchedulerFragment fragment = openWithStandby();
        FragmentSchedulerBinding binding = fragment.getBinding();
        binding.scheduleCheck.performClick();
        TestHost.idle();
        type(binding.scheduleControl, "03:00");
        // Rows 0 and 3, Monday and Thursday, get both times; Saturday, row 5, is checked with a
        // start only; Sunday, row 6, is typed but never checked. Only Monday and Thursday may be
        // scheduled.
        for (int day : new int[]{0, 3, 5}) {
            row(fragment, day).binding.schedulerStandbyCbWeekday.performClick();
            type(row(fragment, day).binding.schedulerStandbyTbStarttime, "22:00");
            if (day != 5) {
                type(row(fragment, day).binding.schedulerStandbyTbEndtime, "06:15");
            }
        }
        type(row(fragment, 6).binding.schedulerStandbyTbStarttime, "22:00");
        binding.saveButton.performClick();

        List<WorkInfo> reboot = TestHost.workManager().getWorkInfosForUniqueWork("RebootWorker").get(10, TimeUnit.SECONDS);
        // Unique work under RebootWorker holds exactly one request, which also carries the
        // REBOOT_WORKER tag that save() cancels by.
        assertEquals(1, reboot.size());
        assertTrue(reboot.get(0).getTags().contains("REBOOT_WORKER"));
        WorkSpec rebootSpec = TestHost.workSpec(reboot.get(0).getId());
        assertEquals(RebootWorker.class.getName(), rebootSpec.workerClassName);
        assertEquals(3, rebootSpec.input.getInt("HOUR_OF_DAY", -1));
        assertEquals(0, rebootSpec.input.getInt("MINUTE", -1));
        LocalDateTime rebootAt = LocalDate.now().atTime(3, 0);
        // Expected firing time by the same rule as the scheduler: 03:00 today, or tomorrow once
        // 03:00 has passed. A two-second tolerance covers the time between save and check.
        if (!rebootAt.isAfter(LocalDateTime.now())) rebootAt = rebootAt.plusDays(1);
        assertEquals(secondsUntil(rebootAt), rebootSpec.initialDelay / 1000, 2);

        Set<String> standby = new HashSet<>();
        for (WorkInfo info : pending("STANDBY_WORKER")) {
            WorkSpec spec = TestHost.workSpec(info.getId());
            assertEquals(StandbyWorker.class.getName(), spec.workerClassName);
            // initialDelay is in milliseconds. Adding 30 seconds before truncating to the minute
            // absorbs the moments since the delay was computed: due at 22:00:00, it lands near
            // 21:59:59 and becomes 22:00:29, which truncates to 22:00.
            LocalDateTime at = LocalDateTime.now().plusSeconds(spec.initialDelay / 1000 + 30).truncatedTo(ChronoUnit.MINUTES);
            // Every standby request falls within the coming week.
            assertTrue(at.isBefore(LocalDateTime.now().plusDays(7)));
            // The worker's hour and minute input must equal the time the request fires at.
            assertEquals(LocalTime.of(spec.input.getInt("HOUR_OF_DAY", -1), spec.input.getInt("MINUTE", -1)), at.toLocalTime());
            standby.add(at.getDayOfWeek() + " " + spec.input.getString("TYPE") + " " + at.toLocalTime());
        }
        // Exactly four requests: a START and an END for each of Monday and Thursday, with
        // Saturday's missing end and unchecked Sunday contributing none.
        assertEquals(Set.of("MONDAY START 22:00", "MONDAY END 06:15", "THURSDAY START 22:00", "THURSDAY END 06:15"), standby);

        // Saving again with standby unchecked replaces the reboot and drops the standby work
        binding.standbyCheck.performClick();
        binding.saveButton.performClick();
        TestHost.idle();
        assertTrue(pending("STANDBY_WORKER").isEmpty());
        List<WorkInfo> rebootAgain = pending("REBOOT_WORKER");
        assertEquals(1, rebootAgain.size());
        // The reboot is pending again under a new id, because save() cancelled the old request
        // before enqueueing.
        assertFalse(rebootAgain.get(0).getId().equals(reboot.get(0).getId()));

        // A reboot time that is no time schedules nothing
        binding.scheduleControl.setText("");
        binding.saveButton.performClick();
        TestHost.idle();
        // An empty reboot field fails to parse, so nothing is enqueued after the cancel and the
        // HH:mm error toast appears.
        assertTrue(pending("REBOOT_WORKER").isEmpty());
        assertEquals("ERROR: Enter the time as HH:mm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void delayForStartTimeCountsSecondsFromNow() {
        long now = System.currentTimeMillis() / 1000;
        // The delay is counted in seconds from now: 90 seconds ahead gives 90 within one second,
        // and a past time gives a negative delay.
        assertEquals(90, WorkManagerService.Companion.getDelayForStartTime(now + 90), 1);
        assertTrue(WorkManagerService.Companion.getDelayForStartTime(now - 60) < 0);
    }

    @Test
    public void timePickerDialogPushesThePickedTimeToTheActivity() throws Exception {
        StartActivity activity = TestHost.launch();
        SchedulerFragmentDialogTimepicker dialog = SchedulerFragmentDialogTimepicker.Companion.newInstance();
        Bundle args = new Bundle();
        // The fieldType argument becomes the type of the posted data, here END.
        args.putString("fieldType", "END");
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        TestHost.idle();
        TimePicker picker = dialog.requireView().findViewById(R.id.scheduler_standby_tp);
        assertTrue(picker.is24HourView());
        picker.setHour(21);
        picker.setMinute(5);

        // Dismissing the dialog posts the picked time as org.threeten.bp.LocalTime, with its type,
        // to the activity-scoped view model's selected dialog data.
        dialog.dismiss();
        TestHost.idle();
        SchedulerDialogData picked = new ViewModelProvider(activity).get(SchedulerViewModel.class).getSelectedDialogData().getValue();
        assertEquals(new SchedulerDialogData(org.threeten.bp.LocalTime.of(21, 5), "END"), picked);
    }
}
