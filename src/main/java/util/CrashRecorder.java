package util;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps a local record of crashes in prefs "crash_records": how many, and the last one's time, kind and thread. */
public final class CrashRecorder {
    private CrashRecorder() {}

    public static void record(Context ctx, int type, String threadName) {
        SharedPreferences prefs = ctx.getSharedPreferences("crash_records", Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("count", prefs.getInt("count", 0) + 1)
                .putLong("last_time", System.currentTimeMillis())
                .putInt("last_type", type)
                .putString("last_thread", threadName)
                .commit();
    }
}
