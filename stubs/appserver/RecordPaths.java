// Stand-in for the app's own server: the user memo of recorded clip downloads. The record list saves
// the day's download count and its time per game ("<game>_video_record_count", "<game>_video_record_time")
// and reads them back as one object.
package appserver;

import java.util.LinkedHashMap;

final class RecordPaths {
    private RecordPaths() {
    }

    static void register() {
        AppServer.route("GET", "/api/v2/user-memo/recordingDownload", call -> {
            State.Account user = call.user();
            synchronized (call.state) {
                return new LinkedHashMap<>(user.recordMemo);
            }
        });

        AppServer.route("POST", "/api/v2/user-memo/recordingDownload", call -> {
            State.Account user = call.user();
            synchronized (call.state) {
                for (String key : call.params.keySet()) {
                    user.recordMemo.put(key, call.param(key));
                }
            }
            return AppServer.obj();
        });
    }
}
