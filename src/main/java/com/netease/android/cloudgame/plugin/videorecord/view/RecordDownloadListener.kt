/*
 * Relays download callbacks for one RecordStateHolder: each callback sets the item's download
 * status, then has RecordView redraw it through onDownloadUpdated. onStart begins the echo loop.
 * onPause, onError and onComplete stop it. onProgress, onResume, onReset and onPending leave the
 * echo as it is.
 */
package com.netease.android.cloudgame.plugin.videorecord.view

import com.netease.android.cloudgame.api.videorecord.data.RecordDownloadStatus
import app.videorecord.ext.RecordStateHolder
import app.videorecord.ui.DownloadStatusListener

class RecordDownloadListener(private val item: RecordStateHolder, private val view: RecordView) : DownloadStatusListener {

    override fun onStart() {
        item.setDownloadStatus(RecordDownloadStatus.DOWNLOADING)
        view.onDownloadUpdated(item)
        view.startEcho()
    }

    override fun onProgress(progress: Int) {
        item.setProgress(progress)
        item.setDownloadStatus(RecordDownloadStatus.DOWNLOADING)
        view.onDownloadUpdated(item)
    }

    override fun onReset() {
        // Restores whatever status onPending last saved in the upload status field, or DONE once
        // onDownloadUpdated has marked a finished item.
        item.setDownloadStatus(item.getUploadStatus())
        view.onDownloadUpdated(item)
    }

    override fun onPause() {
        item.setDownloadStatus(RecordDownloadStatus.PAUSE)
        view.onDownloadUpdated(item)
        view.stopEcho()
    }

    override fun onPending(status: RecordDownloadStatus) {
        // The upload status field is reused to keep the incoming status, so a later onReset can
        // put it back.
        item.setUploadStatus(status)
        item.setDownloadStatus(RecordDownloadStatus.PENDING)
        view.onDownloadUpdated(item)
    }

    override fun onError(result: Int, reason: String) {
        item.setDownloadStatus(RecordDownloadStatus.ERROR)
        view.onDownloadUpdated(item)
        view.stopEcho()
    }

    override fun onComplete() {
        item.setDownloadStatus(RecordDownloadStatus.DONE)
        view.onDownloadUpdated(item)
        view.stopEcho()
    }

    override fun onResume() {
        item.setDownloadStatus(RecordDownloadStatus.DOWNLOADING)
        view.onDownloadUpdated(item)
    }

}
