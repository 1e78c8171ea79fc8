package app.report;

import app.contract.StatsProvider;
import app.res2.ServiceLocator;

public final class ReportServiceHolder {

  public static final ReportServiceHolder INSTANCE = new ReportServiceHolder();

  /**
   * Resolved once, during class initialisation, from the stats provider.
   */
  private static volatile ReportService service = ServiceLocator.get(StatsProvider.class)
      .getReportService();

  private ReportServiceHolder() {
  }

  /**
   * Calls start on every call while the service reports itself enabled, so start may run many
   * times.
   */
  public static ReportService getService() {
    if (service.isEnabled()) {
      service.start();
    }
    return service;
  }

  /**
   * Returns the service without starting it.
   */
  public static ReportService peekService() {
    return service;
  }
}
