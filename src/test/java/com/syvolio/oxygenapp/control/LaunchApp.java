package com.syvolio.oxygenapp.control;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, and prints what the start screen shows. Not a test
 * (surefire does not pick it up): the README's start command runs main(), which only borrows JUnit's
 * runner to get a Robolectric sandbox. It does the host's part alone: installs the startup provider,
 * as a device does at process start, and launches the activity that the manifest's MAIN/LAUNCHER
 * intent resolves to.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    public static void main(String[] args) {
        // Runs only the "start" method, inside the Robolectric runner named in @RunWith.
        org.junit.runner.Result result = new JUnitCore().run(Request.method(LaunchApp.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 only when start passed. System.exit ends the JVM even if background threads
        // remain.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppCompatActivity activity = TestHost.launch();
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Toolbar title: " + activity.getSupportActionBar().getTitle());
        View content = activity.findViewById(android.R.id.content);
        printTexts(content);
        // The menu lives on the app toolbar, so it is read there and not through the activity's
        // options menu.
        Menu menu = ((Toolbar) activity.findViewById(R.id.app_toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("Menu item: " + item.getTitle() + " (enabled: " + item.isEnabled() + ", visible: " + item.isVisible() + ")");
        }
    }

    private static void printTexts(View view) {
        // Hidden subtrees are skipped. So is the toolbar, because its title and menu are printed
        // separately.
        if (view.getVisibility() != View.VISIBLE || view instanceof Toolbar) {
            return;
        }
        if (view instanceof TextView text) {
            // Button extends TextView, so buttons reach this branch and are only labelled
            // differently.
            System.out.println((view instanceof Button ? "Button: " : "Text: ") + text.getText());
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
