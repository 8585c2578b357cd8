/*
 * Captures a throwable into fields at create time and serializes them as one JSON object, adding
 * the device model and SDK level read when toPayload runs. type is the one mutable field and goes
 * into the payload as it stands then, 0 if it was never set.
 */
package report;

import android.content.Context;
import android.os.Build;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.PrintWriter;
import java.io.StringWriter;

/** One crash: when, where, what, on which app version and device. */
public class CrashReport {
    public final long time;
    public final String threadName;
    public final String exception;
    public final String stackTrace;
    public final String appVersion;
    public int type;

    private CrashReport(long time, String threadName, String exception, String stackTrace, String appVersion) {
        this.time = time;
        this.threadName = threadName;
        this.exception = exception;
        this.stackTrace = stackTrace;
        this.appVersion = appVersion;
    }

    public static CrashReport create(long time, Context ctx, Thread t, Throwable ex) {
        String version;
        try {
            // Any failure reading the package info leaves the version empty rather than losing the
            // report.
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        StringWriter trace = new StringWriter();
        // printStackTrace includes the cause chain, so a wrapped exception adds a "Caused by:"
        // line, as BackgroundTest checks.
        ex.printStackTrace(new PrintWriter(trace));
        // String.valueOf gives the throwable's toString, its class name and message, e.g.
        // "java.lang.IllegalStateException: boom".
        return new CrashReport(time, t.getName(), String.valueOf(ex), trace.toString(), version);
    }

    /** The JSON body that CrashUploader posts. */
    public String toPayload() {
        try {
            return new JSONObject()
                    .put("type", type)
                    .put("time", time)
                    .put("thread", threadName)
                    .put("exception", exception)
                    .put("stackTrace", stackTrace)
                    .put("appVersion", appVersion)
                    .put("device", Build.MANUFACTURER + " " + Build.MODEL)
                    .put("sdk", Build.VERSION.SDK_INT)
                    .toString();
        } catch (JSONException e) {
            // If building the JSON fails, an empty object is returned instead of null.
            return "{}";
        }
    }
}
