package app.report;

import com.netease.android.cloudgame.report.ReportLevel;

import java.util.Map;

public interface ReportService {
    void personalReport(String scope, Map<String, ? extends Object> params);

    void user(String event, Map<String, ? extends Object> params);

    void userV2(String event, Map<String, ? extends Object> params);

    void logReport(ReportLevel level, String message, Map<String, ? extends Object> params);

    void reportObject(Object data);

    void reportEvent(String event);

    void metricReport(int metricId, Map<String, ? extends Object> params);

    void metricStart(int metricId, Map<String, ? extends Object> params);

    void metricStop(int metricId, Map<String, ? extends Object> params);

    boolean isEnabled();

    void start();

    void stop();

    void tagged(String module, String... param);

    void taggedV2(String action, String... param);

    /* Default parameter dispatch methods */
    final class ReportDefaults {

        static public void personalReport(ReportService reportService,
                                          String scope, Map<String, ? extends Object> params,
                                          int mask, Object marker) {
            // A non-null marker signals a super call, which these helpers refuse by throwing.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: personalReport");
            }
            // Only params can be defaulted, and scope is always passed through unchanged.
            reportService.personalReport(scope, ((mask & 2) != 0 ? null : params));
        }

        static public void user(ReportService reportService,
                                String event, Map<String, ? extends Object> params,
                                int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: user");
            }
            // With mask 2 the event is reported with null params.
            reportService.user(event, ((mask & 2) != 0 ? null : params));
        }

        static public void userV2(ReportService reportService,
                                String event, Map<String, ? extends Object> params,
                                int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: userV2");
            }
            // Follows the same mask rule as user, bit 2 replacing params with null.
            reportService.userV2(event, ((mask & 2) != 0 ? null : params));
        }
    }
}
