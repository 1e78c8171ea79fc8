/*
 * reportOpenApp sends the user event "openapp_from" with the single entry from=ngpush through the
 * shared report service, reached through the static instance.
 */
package app.push;

import app.report.ReportServiceHolder;

import java.util.HashMap;

public final class OpenAppReporter {

    private OpenAppReporter() {}

    public static final OpenAppReporter instance = new OpenAppReporter();

    public final void reportOpenApp() {
        HashMap map = new HashMap<>();
        map.put("from", "ngpush");
        ReportServiceHolder.INSTANCE.getService()
                .user("openapp_from", map);
    }

}
