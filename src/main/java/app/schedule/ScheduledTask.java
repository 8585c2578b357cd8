package app.schedule;

import android.os.Handler;

/**
 * Base for Runnables posted to an Android Handler. schedule posts the first run after
 * initialDelay. Later runs happen only when a subclass calls scheduleAfter from run, as
 * DeviceIdTask does with getPeriod.
 */
public abstract class ScheduledTask implements Runnable {

    public Handler handler;

    public final long initialDelay;

    public final long period;

    public ScheduledTask(Handler handler,
                         long initialDelay, long period
    ) {
        this.handler = handler;
        this.initialDelay = initialDelay;
        this.period = period;
    }

    public long getPeriod() {
        return this.period;
    }

    public void schedule() {
        if (getInitialDelay() > 0) {
            handler.postDelayed(this, getInitialDelay());
        } else {
            handler.post(this);
        }
    }

    public void scheduleAfter(long delayInMs) {
        // A delay of zero or less posts the task to run as soon as the handler gets to it.
        if (delayInMs > 0) {
            handler.postDelayed(this, delayInMs);
        } else {
            handler.post(this);
        }
    }

    public long getInitialDelay() {
        return this.initialDelay;
    }
}
