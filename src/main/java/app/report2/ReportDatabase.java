/*
 * Entry point that hands out the ReportDao for report storage.
 */
package app.report2;

public interface ReportDatabase {

    ReportDao getReportDao();
}
