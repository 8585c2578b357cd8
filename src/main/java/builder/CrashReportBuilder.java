package builder;

import core.ExceptionType;
import report.CrashReport;

/** Completes a crash report with its kind. */
public final class CrashReportBuilder {
    private static final CrashReportBuilder INSTANCE = new CrashReportBuilder();

    public static CrashReportBuilder getInstance() {
        return INSTANCE;
    }

    public CrashReport build(ExceptionType type, CrashReport report) {
        report.type = type.getValue();
        return report;
    }
}
