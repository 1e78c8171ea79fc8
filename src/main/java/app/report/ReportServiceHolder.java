/*
 * Holds the process-wide ReportService, taken once from the StatsProvider registered in
 * ServiceLocator when the class initializes. getService starts an enabled service on each call
 * before returning it, while peekService returns it untouched. The many other static accessors are
 * alternative names for one of these two paths.
 */
package app.report;

import app.contract.StatsProvider;
import app.res2.ServiceLocator;

public final class ReportServiceHolder {

  public static final ReportServiceHolder INSTANCE = new ReportServiceHolder();

  /**
   * Resolved during class initialization, so ServiceLocator must already have a StatsProvider by
   * then. The field is public and volatile, so a reassignment becomes visible to all threads on
   * their next read.
   */
  public static volatile ReportService service = ServiceLocator.get(StatsProvider.class)
      .getReportService();

  private ReportServiceHolder() {
  }

  public static ReportService getService() {
    // start runs on every call while isEnabled is true, so repeated getService calls start the
    // service repeatedly.
    if (service.isEnabled()) {
      service.start();
    }
    return service;
  }

  /**
   * Use this when the caller must not trigger start.
   */
  public static ReportService peekService() {
    return service;
  }

  /* The other names callers use for getService and peekService. */
  public static ReportService get() {
    return getService();
  }

  public static ReportService getReportService() {
    return getService();
  }

  public static ReportService getReporter() {
    return getService();
  }

  public static ReportService reporter() {
    return getService();
  }

  public static ReportService getInstance() {
    return getService();
  }

  public static ReportService getReport() {
    return getService();
  }

  public static ReportService reportService() {
    return getService();
  }

  public static ReportService service() {
    return getService();
  }

  public static ReportService tracker() {
    return getService();
  }

  public static ReportService getEventReporter() {
    return getService();
  }

  public static ReportService getSecondaryService() {
    return getService();
  }

  public static ReportService getUserV2() {
    return getService();
  }

  /**
   * Takes the peek path and never starts the service.
   */
  public static ReportService peekSecondService() {
    return peekService();
  }

  public static final class Companion {
    public static ReportService getInstance() {
      return getService();
    }
  }
}
