package app.activityresult;

import android.app.Application;
import android.content.Context;

import app.report.ReportService;
import app.report.ReportServiceHolder;
import app.share.ShareDialog;

import com.netease.android.cloudgame.enhance.payment.PaymentRouter;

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

    /** A payment router for one pay request from a web page (NWebView's pay bridge). */
    public static PaymentRouter createPayment() {
        return new PaymentRouter();
    }

    public static ReportService getReportService() {
        return ReportServiceHolder.getService();
    }
}
