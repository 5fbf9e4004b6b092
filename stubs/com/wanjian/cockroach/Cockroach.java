// Stand-in for Cockroach, the crash guard: while installed, an uncaught exception goes to the
// given handler instead of ending the app.
package com.wanjian.cockroach;

public class Cockroach {

    private static Thread.UncaughtExceptionHandler previous;
    private static boolean installed;

    public static synchronized void install(Thread.UncaughtExceptionHandler handler) {
        if (!installed) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            installed = true;
        }
        // Unlike Cockroach, which keeps the main thread's loop running, this only sets the default
        // handler, so the throwing thread still ends.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public static synchronized void uninstall() {
        if (installed) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            installed = false;
        }
    }
}
