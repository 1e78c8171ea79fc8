package app.activityresult;

import android.app.Application;
import android.content.Context;

import app.report.ReportService;
import app.report.ReportServiceHolder;

/**
 * Holds the Application, set first thing in attachBaseContext, for code that has no Context of its
 * own.
 */
public final class ApplicationHolder {

    private static volatile Application application;

    private ApplicationHolder() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static ReportService getReportService() {
        return ReportServiceHolder.getService();
    }
}
