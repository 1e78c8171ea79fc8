/*
 * Registers a fresh RecordService under the RecordView2 type, so lookups must ask for RecordView2.
 * Uninstalling removes it.
 */
package videorecord

import app.videorecord.service.RecordService
import app.videorecord.ui.RecordView2
import app.res2.PluginBase

/** The "videorecord" plugin: game video recording (RecordView2). */
class VideoRecordPlugin : PluginBase() {
    override fun install() {
        registerService(RecordView2::class.java, RecordService())
    }

    override fun uninstall() {
        unregisterService(RecordView2::class.java)
    }
}
