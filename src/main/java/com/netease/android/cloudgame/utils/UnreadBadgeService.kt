package com.netease.android.cloudgame.utils

import android.app.Application
import android.content.Context
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebView
import logging.Logger

/**
 * The app's web view set-up for every process: a process other than the main one keeps its web
 * view data apart (Android 9 refuses one data folder for two processes), and a page whose
 * certificate fails is not loaded.
 */
object UnreadBadgeService {
    private const val TAG = "UnreadBadgeService"

    fun init(context: Context, isMainProcess: Boolean) {
        if (!isMainProcess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix(Application.getProcessName().substringAfterLast(':'))
        }
    }

    fun handleSslError(webView: WebView, handler: SslErrorHandler, error: SslError) {
        Logger.warn(TAG, "ssl error ${error.primaryError} on ${error.url}")
        handler.cancel()
    }
}
