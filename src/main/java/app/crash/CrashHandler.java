/*
 * Handles every uncaught Java throwable by building a crash report, recording the crash type with
 * a thread name, then uploading the built report's payload.
 */
package app.crash;

import android.content.Context;

import core.ExceptionType;

import upload.CrashUploader;

import report.CrashReport;

import builder.CrashReportBuilder;

import util.CrashRecorder;

public class CrashHandler implements UncaughtHandler {
    public Context context;

    public CrashHandler(Context ctx) {
        context = ctx;
    }

    @Override
    public boolean canHandle(Throwable ex) {
        return true;
    }

    @Override
    public void uncaughtException(long time, Thread t, Throwable ex) {
        CrashReport report = CrashReport.create(time, context, t, ex);

        // Records the name of the thread running this handler, which may differ from t.
        CrashRecorder.record(context, ExceptionType.JAVA.getValue(), Thread.currentThread().getName());

        CrashReport reportBuilt = CrashReportBuilder.getInstance().build(ExceptionType.JAVA, report);
        CrashUploader.getInstance().upload(reportBuilt.toPayload());
    }


}
