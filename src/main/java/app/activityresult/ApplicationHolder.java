package app.activityresult;

import android.app.Application;
import android.content.Context;

import app.report.ReportService;
import app.report.ReportServiceHolder;
import app.share.ShareDialog;

/**
 * Holds the Application, set first thing in attachBaseContext, for code that has no Context of its
 * own.
 */
public final class ApplicationHolder {

    private static volatile Application application;
    private static final ShareDialog shareService = new ShareDialog();

    private ApplicationHolder() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    /** The app's one share handler, which later activity results and WeChat responses reach. */
    public static ShareDialog getShareService() {
        return shareService;
    }

    public static ReportService getReportService() {
        return ReportServiceHolder.getService();
    }
}
