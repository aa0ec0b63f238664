/*
 * Hosts the app's navigation screens under a toolbar whose menu runs device controls. onCreate
 * ties the toolbar to the navigation graph. onOptionsItemSelected runs the chosen action; several
 * actions go through a root shell only when Shell.SU reports root. After the watchdog and battery
 * actions it calls invalidateOptionsMenu, so onPrepareOptionsMenu reads the stored watchdog flag
 * and the battery exemption again and enables, disables or hides items to match.
 */
package com.syvolio.oxygenapp.control

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.work.WorkManager
import com.syvolio.oxygenapp.control.worker.WatchdogScheduler
import eu.chainfire.libsuperuser.Shell
import settings.Preferences
import state.DeviceState

class StartActivity : AppCompatActivity() {

    private lateinit var navController: NavController
    
    /**
     * Built from the whole graph, so the graph's start destination counts as top level and shows
     * no Up arrow.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        appBarConfiguration = AppBarConfiguration.Builder(navController.graph).build()
        // The toolbar must become the support action bar before setupActionBarWithNavController,
        // which then drives its title and Up button.
        setSupportActionBar(findViewById<Toolbar>(R.id.app_toolbar))
        setupActionBarWithNavController(navController, appBarConfiguration)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = MenuInflater(this)
        inflater.inflate(R.menu.app_toolbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.home -> {
                Toast.makeText(applicationContext,"Home", Toast.LENGTH_LONG).show()
            }
            R.id.menu_item_request_ignore_battery_optimization -> {
                // With root, the package is added to the device-idle whitelist directly; without
                // root, the user is sent to the system battery-optimization list to exempt it by
                // hand.
                if(Shell.SU.available()) {
                    Shell.SU.run("dumpsys deviceidle whitelist +com.syvolio.oxygenapp.control")
                    Toast.makeText(applicationContext, R.string.menu_item_request_ignore_battery_optimization_toast, Toast.LENGTH_LONG).show()
                    // Rebuilding the menu lets onPrepareOptionsMenu hide this item once
                    // PowerManager reports the package as exempt.
                    invalidateOptionsMenu()
                }else{
                    val intent = Intent()
                    intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                    startActivity(intent)
                }
            }
            R.id.menu_item_start_watchdog -> {
                WatchdogScheduler.schedule(applicationContext, true)
                invalidateOptionsMenu()
            }
            R.id.menu_item_stop_watchdog -> {
                // Cancels only work enqueued under this unique name; the watchdog flag in
                // DeviceState is then cleared and the menu rebuilt.
                WorkManager.getInstance(applicationContext).cancelUniqueWork("WATCHDOG_WORKER")
                Log.i("QueueControlLog-WatchdogWorker", "Player watchdog worker stopped")
                DeviceState.setWatchdogActive(false)
                invalidateOptionsMenu()
            }
            R.id.menu_item_standby_now -> {
                // Without root, both power actions only write a debug log, so the user sees no
                // feedback.
                if(Shell.SU.available()) {
                    Log.d("OxygenControlLog-StartActivity", "Standby starts now")
                    Shell.SU.run("input keyevent 26")
                }else{
                    Log.d("OxygenControlLog-StartActivity", "Root rights necessary for activate standby")
                }
            }
            R.id.menu_item_reboot_now -> {
                if(Shell.SU.available()) {
                    Log.d("OxygenControlLog-StartActivity", "Reboot now")
                    Shell.SU.run("svc power reboot \"\"")
                }else{
                    Log.d("OxygenControlLog-StartActivity", "Root rights necessary for reboot")
                }
            }
            R.id.menu_item_exit -> {
                finish()
            }
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Defaults to false, so with no stored value Start is enabled and Stop disabled.
        val watchdogRunning = Preferences.prefs.getBoolean(ControlApp.resources.getString(R.string.pref_player_watchdog_running_key), false)

        menu?.findItem(R.id.menu_item_start_watchdog)?.isEnabled = !watchdogRunning
        menu?.findItem(R.id.menu_item_stop_watchdog)?.isEnabled = watchdogRunning

        val pm = ControlApp.instance.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        // This only ever hides the item; otherwise its visibility comes from the menu resource.
        if (pm.isIgnoringBatteryOptimizations(ControlApp.instance.packageName)) menu?.findItem(R.id.menu_item_request_ignore_battery_optimization)?.isVisible = false

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Finds the NavController by walking up from the given view, so the view must sit inside the
     * nav host.
     */
    fun onRebootAndStandbyClick(view : View) {
        // Opens the scheduler screen
        Navigation.findNavController(view).navigate(R.id.fragment_scheduler)
    }
}
