package util;

import java.util.Locale;

/** Formats a play position for display. */
public final class TimeFormat {
    private TimeFormat() {}

    /** "mm:ss" for positions under an hour, "h:mm:ss" above, e.g. 83000 ms gives "01:23". */
    public static String formatMillis(int millis) {
        int total = Math.max(millis, 0) / 1000;
        int h = total / 3600, m = total / 60 % 60, s = total % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
