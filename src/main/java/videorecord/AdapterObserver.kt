package videorecord

import app.videorecord.ui.DownloadStatusListener
import com.netease.android.cloudgame.network.Downloader

/** CommonRecordHandler's task of one clip: its download request, the downloader running it and its listener. */
class AdapterObserver {
    var request: Downloader.Request? = null
    var downloadTask: Downloader.Controller? = null
    var listener: DownloadStatusListener? = null
}
