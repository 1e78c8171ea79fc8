/*
 * Registers a QqLoginService as the RoomActivityListener service on install and unregisters that
 * service type on uninstall.
 */
package qqsdk

import app.activity2.RoomActivityListener
import app.res2.PluginBase

/** The "qqsdk" plugin (QQ sign-in). */
class QqSdkPlugin : PluginBase() {
    override fun install() {
        registerService(RoomActivityListener::class.java, QqLoginService())
    }

    override fun uninstall() {
        unregisterService(RoomActivityListener::class.java)
    }
}
