/*
 * Hosts a web view and an action button inflated from WebViewBinding, exposing both so callers can
 * load content and handle the button.
 */
package com.netease.android.cloudgame.gaming.view.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import app.binding3.WebViewBinding
import com.netease.android.cloudgame.web.NWebView

class GameMenuResourceLayout @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null,
    val defStyleAttr: Int = -1, val defStyleRes: Int = -1) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val binding = WebViewBinding.inflateInto(LayoutInflater.from(context), this)

    /**
     * Both getters read through the binding, so callers get the inflated views rather than copies.
     */
    val webView: NWebView
        get() = binding.webView

    val actionBtn: Button
        get() = binding.submitButton
}
