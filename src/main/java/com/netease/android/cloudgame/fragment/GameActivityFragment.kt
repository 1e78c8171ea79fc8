package com.netease.android.cloudgame.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.netease.android.cloudgame.commonui.fragment.LazyFragment

/** The game home's web activity tab: the tab's activity page, loaded when the tab is first shown. */
class GameActivityFragment : LazyFragment() {
    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return WebView(inflater.context).also {
            it.settings.javaScriptEnabled = true
            it.webViewClient = WebViewClient()
            webView = it
        }
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        val url = arguments?.getString(KEY_URL)
        if (!url.isNullOrEmpty()) {
            webView?.loadUrl(url)
        }
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_URL = "url"

        fun newInstance(url: String): GameActivityFragment = GameActivityFragment().apply {
            arguments = Bundle().apply { putString(KEY_URL, url) }
        }
    }
}
