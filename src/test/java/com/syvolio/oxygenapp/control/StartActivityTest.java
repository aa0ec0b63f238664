/*
 * Drives the launcher activity through its toolbar menu and start screen under Robolectric. Each
 * test starts a fresh process through TestHost.launch and checks the result: navigation to the
 * scheduler, the battery-optimisation exemption with and without root, the watchdog's work and
 * preference, root shell commands, and exit. Root is granted per test through a system property
 * that the @After method clears again. Shell commands are read back through
 * TestHost.shellCommands.
 */
package com.syvolio.oxygenapp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.work.WorkInfo;

import com.syvolio.oxygenapp.control.ui.scheduler.SchedulerFragment;
import com.syvolio.oxygenapp.control.ui.start.StartFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import settings.Preferences;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @After
    public void noRoot() {
        // Without this, root granted by one test would carry over into the following tests, which
        // expect no root.
        System.clearProperty("libsuperuser.root");
    }

    private static Menu menu(StartActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.app_toolbar)).getMenu();
    }

    /**
     * Idling after the action runs what the handler posted to the main looper and lets menu and
     * fragment changes settle before asserting.
     */
    private static void select(StartActivity activity, int itemId) {
        menu(activity).performIdentifierAction(itemId, 0);
        TestHost.idle();
    }

    private static Fragment shownFragment(StartActivity activity) {
        // The primary navigation fragment of the nav host is the screen currently shown.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void launcherShowsStartScreenWithToolbarMenu() throws Exception {
        StartActivity activity = TestHost.launch();
        assertEquals("Oxygen Control", String.valueOf(activity.getSupportActionBar().getTitle()));
        Fragment start = shownFragment(activity);
        assertTrue(start instanceof StartFragment);
        Button scheduler = start.requireView().findViewById(R.id.start_btn_scheduler);
        assertEquals("Reboot and standby", scheduler.getText().toString());
        // The toolbar menu holds exactly six items, whether visible or not.
        assertEquals(6, menu(activity).size());
    }

    @Test
    public void startButtonOpensScheduler() throws Exception {
        StartActivity activity = TestHost.launch();
        shownFragment(activity).requireView().findViewById(R.id.start_btn_scheduler).performClick();
        TestHost.idle();
        assertTrue(shownFragment(activity) instanceof SchedulerFragment);
        assertEquals("Reboot and standby scheduler", String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    @Test
    public void batteryExemptionWithRootWhitelistsTheApp() throws Exception {
        TestHost.root(true);
        StartActivity activity = TestHost.launch();
        select(activity, R.id.menu_item_request_ignore_battery_optimization);
        // With root, the exemption goes through the shell as a single whitelist command, a toast
        // confirms it, and no settings screen is started.
        assertEquals(List.of("dumpsys deviceidle whitelist +com.syvolio.oxygenapp.control"), TestHost.shellCommands());
        assertEquals("Battery optimisation is now ignored for this app", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void batteryExemptionWithoutRootOpensTheSystemScreen() throws Exception {
        StartActivity activity = TestHost.launch();
        select(activity, R.id.menu_item_request_ignore_battery_optimization);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Without root, the app falls back to the system's battery optimisation settings screen
        // and sends nothing to the shell.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, started.getAction());
        assertTrue(TestHost.shellCommands().isEmpty());
    }

    @Test
    public void batteryExemptionHiddenOnceGranted() throws Exception {
        StartActivity activity = TestHost.launch();
        assertTrue(menu(activity).findItem(R.id.menu_item_request_ignore_battery_optimization).isVisible());
        PowerManager pm = (PowerManager) ControlApp.instance.getSystemService(PowerManager.class);
        // Grants the exemption in the shadowed PowerManager; invalidateOptionsMenu then makes the
        // activity rebuild the menu, which now hides the item.
        shadowOf(pm).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        activity.invalidateOptionsMenu();
        TestHost.idle();
        assertFalse(menu(activity).findItem(R.id.menu_item_request_ignore_battery_optimization).isVisible());
    }

    @Test
    public void watchdogStartThenStopLeavesNoWorkPending() throws Exception {
        StartActivity activity = TestHost.launch();
        String runningKey = activity.getString(R.string.pref_player_watchdog_running_key);

        // Starting the watchdog sets the running preference, enqueues unfinished unique work
        // tagged WATCHDOG_WORKER, disables Start and enables Stop.
        select(activity, R.id.menu_item_start_watchdog);
        assertTrue(Preferences.prefs.getBoolean(runningKey, false));
        List<WorkInfo> started = TestHost.workManager().getWorkInfosForUniqueWork("WATCHDOG_WORKER").get();
        assertTrue(started.stream().anyMatch(info -> !info.getState().isFinished() && info.getTags().contains("WATCHDOG_WORKER")));
        assertFalse(menu(activity).findItem(R.id.menu_item_start_watchdog).isEnabled());
        assertTrue(menu(activity).findItem(R.id.menu_item_stop_watchdog).isEnabled());

        select(activity, R.id.menu_item_stop_watchdog);
        assertFalse(Preferences.prefs.getBoolean(runningKey, true));
        // Polls until every tagged watchdog work has reached a finished state, such as cancelled,
        // before the menu is checked again.
        TestHost.awaitTagged("WATCHDOG_WORKER", infos -> infos.stream().allMatch(info -> info.getState().isFinished()));
        assertTrue(menu(activity).findItem(R.id.menu_item_start_watchdog).isEnabled());
        assertFalse(menu(activity).findItem(R.id.menu_item_stop_watchdog).isEnabled());
    }

    @Test
    public void standbyAndRebootNowGoToTheRootShell() throws Exception {
        TestHost.root(true);
        StartActivity activity = TestHost.launch();
        select(activity, R.id.menu_item_standby_now);
        select(activity, R.id.menu_item_reboot_now);
        // Standby sends the power key event and reboot the reboot command, in the order the items
        // were selected.
        assertEquals(List.of("input keyevent 26", "svc power reboot \"\""), TestHost.shellCommands());
    }

    @Test
    public void standbyAndRebootNowNeedRoot() throws Exception {
        StartActivity activity = TestHost.launch();
        select(activity, R.id.menu_item_standby_now);
        select(activity, R.id.menu_item_reboot_now);
        // Without root, neither item reaches the shell.
        assertTrue(TestHost.shellCommands().isEmpty());
    }

    @Test
    public void exitFinishesTheActivity() throws Exception {
        StartActivity activity = TestHost.launch();
        select(activity, R.id.menu_item_exit);
        assertTrue(activity.isFinishing());
    }
}
