/*
 * Declares one reporting contract, covering user events, personal scopes, leveled logs, object and
 * event reports, metric start, stop and report calls, and tagged strings, plus start, stop and an
 * enabled check. Most default methods are extra spellings that forward to userV2, user,
 * personalReport, logReport or metricReport, and the no-map overloads pass null params. The static
 * api and getReporter methods hand out the instance held by ReportServiceHolder, which may start
 * it first. The nested ReportDefaults class repeats the forwarding as static methods that take the
 * service as their first argument.
 */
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

    /**
     * ReportServiceHolder reads this on every getService call and calls start only when it returns
     * true.
     */
    boolean isEnabled();

    void start();

    void stop();

    /**
     * The varargs may be empty, and then only the module string is passed on.
     */
    void tagged(String module, String... param);

    void taggedV2(String action, String... param);

    /* The other spellings callers use for the same reports. */
    default void userV2(String event) {
        userV2(event, null);
    }

    default void user(String event) {
        user(event, null);
    }

    default void personalReport(String scope) {
        personalReport(scope, null);
    }

    /**
     * The report overloads are chosen by argument types: a String event goes to userV2, a
     * ReportLevel goes to logReport and an int metric id goes to metricReport.
     */
    default void report(String event, Map<String, ? extends Object> params) {
        userV2(event, params);
    }

    default void report(String event) {
        userV2(event, null);
    }

    default void report(ReportLevel level, String message, Map<String, ? extends Object> params) {
        logReport(level, message, params);
    }

    default void report(int metricId, Map<String, ? extends Object> params) {
        metricReport(metricId, params);
    }

    /**
     * Unlike the one-argument reportEvent, which is abstract, this overload with params routes to
     * userV2.
     */
    default void reportEvent(String event, Map<String, ? extends Object> params) {
        userV2(event, params);
    }

    default void trackEvent(String event, Map<String, ? extends Object> params) {
        userV2(event, params);
    }

    default void trackEvent(String event) {
        userV2(event, null);
    }

    default void track(String event, Map<String, ? extends Object> params) {
        userV2(event, params);
    }

    default void track(String event) {
        userV2(event, null);
    }

    default void logEvent(String event, Map<String, ? extends Object> params) {
        userV2(event, params);
    }

    default void logEvent(String event) {
        userV2(event, null);
    }

    /** The params as key-value pairs after the event: ("pay", "text", tag, "raw", message). */
    default void logEvent(String event, String key, String value, String... more) {
        userV2(event, pairs(key, value, more));
    }

    /**
     * Builds its map through pairs exactly as logEvent does, so both produce the same params.
     */
    default void trackEvent(String event, String key, String value, String... more) {
        userV2(event, pairs(key, value, more));
    }

    /**
     * Returns a new mutable HashMap holding key to value plus each consecutive pair from more. A
     * trailing unpaired element is ignored, and a repeated key keeps its last value. For example,
     * pairs("a", "1", "b", "2", "c") yields {a=1, b=2}.
     */
    static Map<String, Object> pairs(String key, String value, String... more) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put(key, value);
        // The condition i + 1 < more.length stops before an odd last element: with three extras,
        // i=0 puts more[0] to more[1], then i=2 fails 3 < 3.
        for (int i = 0; i + 1 < more.length; i += 2) {
            params.put(more[i], more[i + 1]);
        }
        return params;
    }

    default void trackWithParams(String event, Map<String, ? extends Object> params) {
        userV2(event, params);
    }

    default void trackWithGameCode(String event, String gameCode) {
        // singletonMap yields an immutable one-entry map whose value may be null when gameCode is
        // null.
        userV2(event, java.util.Collections.singletonMap("game_code", gameCode));
    }

    /**
     * Both accessors go through ReportServiceHolder.getService, so each call may trigger start on
     * an enabled service.
     */
    static ReportService api() {
        return ReportServiceHolder.getService();
    }

    static ReportService getReporter() {
        return ReportServiceHolder.getService();
    }

    /* Default parameter dispatch methods */
    final class ReportDefaults {

        /**
         * Static forwarders take the target service explicitly. A non-null marker always throws
         * UnsupportedOperationException before any reporting, and bit 2 of mask replaces the
         * params with null.
         */
        static public void personalReport(ReportService reportService,
                                          String scope, Map<String, ? extends Object> params,
                                          int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: personalReport");
            }
            // With mask=2 or mask=3, params is discarded and null is sent. With mask=0 or mask=1,
            // params passes through unchanged.
            reportService.personalReport(scope, ((mask & 2) != 0 ? null : params));
        }

        static public void user(ReportService reportService,
                                String event, Map<String, ? extends Object> params,
                                int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: user");
            }
            reportService.user(event, ((mask & 2) != 0 ? null : params));
        }

        static public void userV2(ReportService reportService,
                                String event, Map<String, ? extends Object> params,
                                int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: userV2");
            }
            reportService.userV2(event, ((mask & 2) != 0 ? null : params));
        }

        /**
         * Adds no logic of its own and delegates directly to the five-argument userV2 forwarder.
         */
        static public void userV2$default(ReportService reportService,
                                String event, Map<String, ? extends Object> params,
                                int mask, Object marker) {
            userV2(reportService, event, params, mask, marker);
        }

        static public void userV2(ReportService reportService, String event) {
            reportService.userV2(event, null);
        }

        static public void user(ReportService reportService, String event) {
            reportService.user(event, null);
        }
    }
}
