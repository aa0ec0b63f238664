/*
 * Picks, once when the class loads, the DelayProvider held in DELAY. It uses the main-thread
 * HandlerDispatcher only when the kotlinx.coroutines.main.delay property parses as true and a main
 * dispatcher exists; otherwise it uses FallbackDelayExecutor.INSTANCE.
 */
package app.coroutines;

public abstract class MainDispatchers {
    public static final DelayProvider DELAY;

    static {
        DelayProvider dispatcher;
        String s;
        int ignored = dispatch.SystemProps.value;
        try {
            s = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
            // If a security manager blocks the property read, that counts the same as the property
            // being absent, so the fallback is chosen.
            s = null;
        }
        // The main dispatcher is only used for delays when the system property opts in.
        if (s == null ? true : !Boolean.parseBoolean(s)) {
            dispatcher = FallbackDelayExecutor.INSTANCE;
        } else {
            scheduling.SchedulerDispatcher defaultDispatcher = CoroutineDispatchers.defaultDispatcher;
            handlers.HandlerDispatcher main = dispatch.MainDispatcherHolder.dispatcher;
            dispatcher = main;
            handlers.HandlerDispatcher immediate = main == null ? null : main.immediate;
            // No main dispatcher is registered, so the choice falls back even though the property
            // opted in.
            if (dispatcher == null) {
                dispatcher = FallbackDelayExecutor.INSTANCE;
            }
        }
        DELAY = dispatcher;
    }
}
