/*
 * Declares what a video-record view offers its presenter: record counts, upload, button and
 * platform state, visibility and teardown. The interface extends the plugin BaseApi.
 * RecordViewDefaults supplies static bodies that tie onStart and onStop to the base's register and
 * unregister helpers.
 */
package app.videorecord.ui;

import android.view.View;

import com.netease.android.cloudgame.api.videorecord.data.RecordPlatform;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.res2.PluginBase;
import app.videorecord.ext.RecordStateHolder;

public interface RecordView2 extends PluginBase.BaseApi {
    /** Asks the server for the saved download counts (JSON of "<game>_video_record_count" and "_time"). */
    void fetchTodayRecordCount(SimpleHttp.ResponseCallback<String> onCallback, SimpleHttp.ErrorCallback onError);

    void saveTodayRecordCount(String keyPrefix, int count);

    void uploadRecord(long j, String str, long j2, String str2, String str3, String str4, String str5);

    void updateButtons(boolean startEnabled, boolean stopEnabled, boolean previewEnabled);

    RecordPresenter<RecordStateHolder> getPresenter();

    boolean isDoneTipDisabled();

    void setRecording(boolean recording);


    void selectPlatform(RecordPlatform platform, String errorMessage);

    boolean isPlatformReady();

    void destroy();

    void toggleView(boolean visible, View targetView);

    boolean isRecordingVisible();

    boolean isBusy();

    /**
     * Implementations call these from their lifecycle. onStart registers the view through the
     * callback helper and onStop unregisters it, so each onStart needs a matching onStop.
     */
    final class RecordViewDefaults {
        public static void onStart(RecordView2 recordView) {
            PluginBase.BaseApi.CallbackHelper.onRegister(recordView);
        }
        public static void onStop(RecordView2 recordView) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(recordView);
        }
    }
}
