package com.syvolio.oxygenapp.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The host's part of a process start, and what the tests read back.
 * Robolectric 4.18.1 does not install the manifest's providers, so androidx.startup's
 * InitializationProvider is created here and initializes WorkManager from the manifest's meta-data,
 * as on a device. WorkManager and AppInitializer are process singletons that Robolectric keeps
 * between tests, so they are cleared first.
 */
public final class TestHost {
    private TestHost() {
    }

    public static void runStartupProvider() throws Exception {
        // WorkManager refuses to initialize when an instance already exists, and AppInitializer
        // remembers the components it has run. Both are cleared so the provider initializes again.
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(AppInitializer.class, "sInstance");
        // The authority must match the manifest's provider: the application id followed by
        // ".androidx-startup".
        Robolectric.setupContentProvider(InitializationProvider.class, "com.syvolio.oxygenapp.control.androidx-startup");
    }

    /** Starts the process and the activity that the launcher intent resolves to, as a tap on the app's icon does. */
    public static StartActivity launch() throws Exception {
        runStartupProvider();
        Context app = RuntimeEnvironment.getApplication();
        // setPackage restricts the resolution to this app's launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // Makes the intent explicit, as the launcher delivers it.
        launcher.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        idle();
        return (StartActivity) activity;
    }

    /** Runs what is due on the main looper, and lets half a second pass for animations. */
    public static void idle() {
        // idleFor also moves the clock forward 500 ms, long enough for the 250 ms expand animation
        // to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The root shell stand-in's setting. */
    public static void root(boolean granted) {
        // The property stays set for the whole JVM until cleared, so tests clear it in @After.
        System.setProperty("libsuperuser.root", String.valueOf(granted));
    }

    /** The commands that went to the root shell, from the stand-in's log. */
    public static List<String> shellCommands() {
        return ShadowLog.getLogsForTag("Shell.SU").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    public static WorkManager workManager() {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Waits, running the main looper where WorkManager starts its workers, until done gives a value. */
    public static <T> T await(String what, Callable<T> done) throws Exception {
        // Gives up after 10 s and polls every 20 ms. Work that runs on background threads needs
        // the real sleep.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = done.call();
            // Done means non-null and not Boolean.FALSE. So true, or any list including an empty
            // one, ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the work tagged so fits. */
    public static List<WorkInfo> awaitTagged(String tag, Predicate<List<WorkInfo>> done) throws Exception {
        return await("work tagged " + tag, () -> {
            // Each query blocks for at most 10 s, which counts toward the overall deadline.
            List<WorkInfo> infos = workManager().getWorkInfosByTag(tag).get(10, TimeUnit.SECONDS);
            return done.test(infos) ? infos : null;
        });
    }

    /** The stored request, with its input and initial delay, off the main thread as Room wants. */
    public static WorkSpec workSpec(UUID id) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        // Runs on the common fork-join pool, not on the main thread.
        return CompletableFuture.supplyAsync(() -> workManager.getWorkDatabase().workSpecDao().getWorkSpec(id.toString()))
                .get(10, TimeUnit.SECONDS);
    }

    private static void clear(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        // A null owner is correct here because the fields are static.
        f.set(null, null);
    }
}
