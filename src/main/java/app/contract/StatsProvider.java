/*
 * Gives access to the ReportService that statistics are sent through.
 */
package app.contract;

import app.res2.BaseCallback;
import app.report.ReportService;

/**
 * Contract for statistics reporting.
 */
public interface StatsProvider extends BaseCallback {

    ReportService getReportService();
}
