/*
 * Holds at most one pending runnable on a main-looper Handler, so scheduled work always runs on
 * the UI thread.
 */
package eu.tordario.ote11888.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Runs one runnable on the main thread after a delay. Scheduling another one drops the one still
 * waiting, so only the last of a quick series runs (a debounce for type-ahead searches).
 */
public class DelayedExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public void schedule(Runnable runnable, long delay, TimeUnit unit) {
        // Removing the earlier runnable first is what turns quick successive calls into a single
        // run of the last one.
        cancel();
        pending = runnable;
        handler.postDelayed(runnable, unit.toMillis(delay));
    }

    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
