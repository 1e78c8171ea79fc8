/*
 * Keeps the device clipboard and a cloud game session in step in both directions. Text pushed by
 * the server arrives as a ClipTextEvent on the global bus and is written to the local clipboard.
 * Local text is read on clipboard changes, on app foreground and once at start; it is skipped when
 * equal to the last text sent, then encoded and sent as a session event. In base64Mode the feature
 * is on as soon as start runs. Otherwise it stays off until a game-info request for the session's
 * game code returns with clipboard sending allowed. The started flag lets stop cut off a late
 * response.
 */
package com.netease.android.cloudgame.gaming.core

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Base64
import app.report.ReportServiceHolder
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.lifecycle.LifecycleEvent
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import logging.Logger
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class ClipboardHandler(
    private val session: GameSession,
    private val base64Mode: Boolean,
) {

    /**
     * Last text actually sent to the server, after any truncation; a read whose text equals it is
     * skipped, so an unchanged clipboard is not resent on every callback.
     */
    private var clipText: String? = null
    /**
     * Set only by onGameInfoLoaded; together with base64Mode it decides isClipboardEnabled and
     * whether stop removes the listener and the pending check.
     */
    private var gameInfoLoaded = false
    /**
     * Guards onGameInfoLoaded: a game-info response that arrives after stop has cleared this flag
     * is ignored, so no listener is added to a stopped handler.
     */
    private var started = false

    private var clipboardManager: ClipboardManager? = null

    // Clip text sent by the server
    class ClipTextEvent(val text: String?)

    class GameInfoRequest(url: String) : SimpleHttp.GetRequest<GameInfo>(url)

    // Listen clipboard changed
    private val clipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        tryReadClipboard()
    }

    // Checks the clipboard once each time it runs
    private val clipCheckRunnable = Runnable { tryReadClipboard() }

    fun start() {
        started = true
        EventBuses.lifecycleBus.register(this)
        EventBuses.globalBus.register(this)
        // Fetched before either branch because the base64 path and the later game-info callback
        // both use it; a failed cast leaves it null and every clipboard call is skipped.
        clipboardManager = CGApp.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (base64Mode) {
            clipboardManager?.addPrimaryClipChangedListener(clipChangedListener)
            // Runs the check at once so text already on the clipboard at start is offered without
            // waiting for a change.
            clipCheckRunnable.run()
        } else {
            // Without a game code no request is sent, so the non-base64 mode stays disabled for
            // this session.
            val gameCode = session.getRequest()?.gameCode
            if (gameCode != null) {
                GameInfoRequest(ApiUrls.buildUrl("/api/v2/games/%s", gameCode))
                    .setSuccessCallback { info -> onGameInfoLoaded(info) }
                    .setErrorCallback { errorCode, errorMsg -> onGameInfoError(errorCode, errorMsg) }
                    .send()
            }
        }
    }

    fun stop() {
        started = false
        EventBuses.globalBus.unregister(this)
        EventBuses.lifecycleBus.unregister(this)
        // The listener is only added when one of these holds, so removal is tied to the same
        // condition.
        if (base64Mode || gameInfoLoaded) {
            clipboardManager?.removePrimaryClipChangedListener(clipChangedListener)
            CGApp.getHandler().removeCallbacks(clipCheckRunnable)
        }
    }

    @Subscribe("on_input_clip_text")
    fun onInputClipText(event: ClipTextEvent) {
        if (event.text == null || !isClipboardEnabled()) return
        Logger.info(TAG, "receive server input clip text, content: ${event.text}")
        try {
            val clipData = ClipData.newPlainText("", event.text)
            clipboardManager?.setPrimaryClip(clipData)
        } catch (e: Exception) {
            // Any exception from the clipboard service is logged and the server text is dropped.
            Logger.error(TAG, e)
        }
    }

    @Subscribe("clip_board_foreground")
    fun onLifecycleEvent(event: LifecycleEvent) {
        if (event.type == LifecycleEvent.EventType.APP_FOREGROUND && isClipboardEnabled()) {
            // Removing first coalesces repeated foreground events: several within 500 ms give a
            // single read, 500 ms after the last one.
            CGApp.getHandler().removeCallbacks(clipCheckRunnable)
            CGApp.getHandler().postDelayed(clipCheckRunnable, 500)
        }
    }

    private fun isClipboardEnabled(): Boolean {
        return base64Mode || gameInfoLoaded
    }

    private fun tryReadClipboard() {
        if (!isClipboardEnabled()) return
        // With no websocket nothing is read; a socket that is not connected, or a session not
        // running, defers the read through session.postTask with force set.
        val webSocket = session.getWebSocket() ?: return
        if (webSocket.isConnected && session.isRunning) {
            readClipboard(false)
        } else {
            session.postTask { readClipboard(true) }
        }
    }

    private fun readClipboard(force: Boolean) {
        ReportServiceHolder.getService().personalReport("clipboard")
        val clipData: ClipData? = try {
            clipboardManager?.primaryClip
        } catch (e: Exception) {
            null
        }
        if (clipData != null && clipData.itemCount > 0) {
            var text = clipData.getItemAt(0).text?.toString()
            if (text == null) {
                text = ""
            }
            // Example: a 250-character clip in URL mode is cut to its first 100 characters before
            // encoding, while base64 mode sends the full text.
            if (!base64Mode && text.length > 100) {
                text = text.substring(0, 100)
            }
            if (text.isNotBlank() && text != clipText) {
                if (CGApp.appInfo.isDebug) {
                    Logger.info(TAG, "send clip text, clipText: $text")
                }
                sendText(text, force)
            }
        }
    }

    private fun sendText(text: String, force: Boolean) {
        if (text.isBlank()) return
        var encodeText = ""
        if (base64Mode) {
            val bytes = text.toByteArray(StandardCharsets.UTF_8)
            // NO_WRAP keeps the encoded payload on a single line.
            encodeText = String(Base64.encode(bytes, Base64.NO_WRAP), StandardCharsets.UTF_8)
        } else {
            try {
                encodeText = URLEncoder.encode(text, "UTF-8")
            } catch (e: Exception) {
                Logger.error(TAG, e, "url encode exception")
            }
        }
        // If URL encoding threw, nothing is sent and clipText keeps its old value, so the same
        // text is tried again on the next read.
        if (encodeText.isBlank()) return
        // The event id depends on the mode: 138 for base64 payloads, 29 for URL-encoded ones.
        session.sendEvent(if (base64Mode) 138 else 29, encodeText)
        if (force) {
            session.postTask(null)
        }
        // Updated only after a send, so the duplicate check compares against what the server last
        // received.
        clipText = text
    }

    private fun onGameInfoLoaded(info: GameInfo) {
        // Both must hold: the handler is still started and the game info allows sending the
        // clipboard; otherwise the non-base64 mode stays disabled.
        if (started && info.isEnableSendClipboard()) {
            gameInfoLoaded = true
            clipboardManager?.addPrimaryClipChangedListener(clipChangedListener)
            clipCheckRunnable.run()
        }
    }

    companion object {
        private const val TAG = "ClipboardHandler"

        private fun onGameInfoError(errorCode: Int, errorMsg: String) {
            Logger.warn(TAG, "get game info fail, errorCode = $errorCode, errorMsg = $errorMsg")
        }
    }
}
