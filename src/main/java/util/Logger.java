package util;

import android.util.Log;

/** The app's debug log. */
public final class Logger {
    private Logger() {}

    public static void log(String msg) {
        Log.d("Belmenia", msg);
    }
}
