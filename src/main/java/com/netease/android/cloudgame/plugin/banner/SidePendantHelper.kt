/*
 * Shows one side pendant for a user on a page. attach() fetches it through PendantApi and hides
 * the root when there is none. Otherwise it reports an exposure event, loads the image and title,
 * and sets a click that forwards to clickPendant with the page_id. hide() and show() keep a
 * visible flag. show() reveals the root only if a pendant has arrived, and the fetch callback
 * honours the flag. Because of this, hide(), show() and attach() can run in any order and still
 * leave consistent visibility.
 */
package com.netease.android.cloudgame.plugin.banner

import android.content.Context
import android.view.View

import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.contract.PendantApi

import banner.views.ConstraintBannerBinding

import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class SidePendantHelper(
    val context: Context,
    private val binding: ConstraintBannerBinding,
) {
    private var visible = true
    private var hasPendant = false

    fun attach(userId: String, pageId: String) {
        val api = ServiceLocator.get("banner", PendantApi::class.java)
        api.fetchPendantForUser(userId, pageId) { pendant ->
            hasPendant = pendant != null
            if (pendant == null) {
                binding.root.visibility = View.GONE
                return@fetchPendantForUser
            }
            // A null id or type is reported as an empty string rather than being left out.
            ReportServiceHolder.getUserV2().userV2("tags_expose", hashMapOf(
                "tags_id" to (pendant.id ?: ""),
                "tags_page" to (pendant.type ?: ""),
                "page_id" to pageId
            ))
            ImageLoader.glideLoader.displayUrl(context, binding.image, pendant.image)
            if (pendant.title.isNullOrEmpty()) {
                binding.title.visibility = View.GONE
            } else {
                binding.title.text = pendant.title
            }
            binding.root.setDebouncedClickListener {
                val api = ServiceLocator.get("banner", PendantApi::class.java)
                api.clickPendant(context, pendant, mapOf("page_id" to pageId))
            }

            // Respects a hide() call made while the fetch was still pending.
            if (visible) {
                binding.root.visibility = View.VISIBLE
            } else {
                binding.root.visibility = View.GONE
            }
        }
    }

    fun hide() {
        visible = false
        binding.root.visibility = View.GONE
    }

    fun show() {
        visible = true
        if (hasPendant) {
            binding.root.visibility = View.VISIBLE
        }
    }
}
