package app.schedule;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import util.Logger;

/**
 * Holds the scheduled tasks, and execute posts each one to the handler while ignoring failures, so
 * one failing task does not stop the rest.
 */
public final class ScheduleTaskManager {

    public List<ScheduledTask> tasks;

    public static ScheduleTaskManager create(Handler handler, Context context) {
        return new ScheduleTaskManager(handler, context);
    }

    public ScheduleTaskManager(Handler handler, Context context) {
        tasks = new ArrayList<>(3);
        // Starts the device id check immediately and repeats it every 15 seconds until an id is
        // found.
        tasks.add(new DeviceIdTask(handler, 0, 15 * 1000));
    }

    public void execute() {
        Logger.log("[ScheduleTaskManager] execute, task size=" + (tasks.size()));
        for (ScheduledTask task : tasks) {
            try {
                task.schedule();
            } catch (Throwable ignore) {
            }
        }
    }
}
