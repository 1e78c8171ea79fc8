/*
 * Shows at most one banner, a new-user benefit image, in a container that this presenter fills
 * with a single inflated child on attach. Whether the banner appears depends on
 * shouldShowNewUserBenefit, which reads the user service and CustomizeSettings. A global layout
 * listener counts visible children after each layout; when the count changes, it syncs the
 * container's own visibility and, once nothing is visible, schedules checkBanner again. onAttach
 * must run before any check, because it initializes the lateinit binding; onDetach removes the
 * listener and resets the count, so a later attach starts from zero.
 */
package com.netease.android.cloudgame.presenter

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner

import app.device.CustomizeSettings
import app.report.ReportServiceHolder
import app.contract.UserInfoService
import app.res2.ServiceLocator
import app.ui.binding.ImageLayoutBinding

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener

import logging.Logger

class UnLoginBannerPresenter(lifecycleOwner: LifecycleOwner, private val container: FrameLayout) :
    AbstractViewPresenter(lifecycleOwner, container) {

    private val tag = "UnLoginBannerPresenter"
    /**
     * Kept in a field so that onDetach removes the same listener instance that onAttach added.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { refreshVisibility() }
    /**
     * Last count seen by refreshVisibility; it acts only when the new count differs, so layouts
     * with no visibility change do nothing.
     */
    private var visibleChildCount: Int = 0

    private lateinit var newUserBenefitBannerBinding: ImageLayoutBinding

    private fun refreshVisibility() {
        var total = 0
        container.children.forEach { total += if (it.visibility == View.VISIBLE) 1 else 0 }
        if (total != visibleChildCount) {
            visibleChildCount = total
            // getBannerVisibility returns only 0 or 1, so the container shows only while the
            // benefit conditions hold, whatever the child count.
            container.visibility = if (getBannerVisibility() > 0) View.VISIBLE else View.GONE
            // Example: when checkShowNewUserBenefitBanner hides the root, the count drops from 1
            // to 0, and checkBanner is queued on the handler, so it runs after this layout
            // callback returns rather than inside it.
            if (visibleChildCount == 0) {
                CGApp.getHandler().post { checkBanner() }
            }
        }
    }

    // True when this view sits at or after the first visible child (or when no child is visible)
    private fun View.isViewBeforeFirstVisible(): Boolean {
        // indexOfChild gives -1 when this view is not a child of container.
        val index = container.indexOfChild(this)
        var firstVisible = -1
        container.children.forEachIndexed { i, view ->
            if (firstVisible < 0 && view.visibility == View.VISIBLE) {
                firstVisible = i
            }
        }
        // Example: with the banner as the only child at index 0, firstVisible is 0 when it is
        // visible and -1 when it is gone; both give true.
        return index >= firstVisible
    }
    private fun checkShowNewUserBenefitBanner() {
        val show = shouldShowNewUserBenefit()
        // Hiding the root here can drop the visible count to 0, which through the layout listener
        // queues another checkBanner.
        if (!show) {
            newUserBenefitBannerBinding.root.visibility = View.GONE
            return
        }
        if (!newUserBenefitBannerBinding.root.isViewBeforeFirstVisible()) {
            return
        }
        // Hides every other child, so the banner is the only visible one.
        showOnlyChild(newUserBenefitBannerBinding.root)
        ImageLoader.glideLoader.displayUrl(
            context,
            newUserBenefitBannerBinding.imageView,
            CustomizeSettings.getString("new_user", "underbar_img")
        )
        // On click, reports the login type and then asks the user service to verify login; the
        // listener is set again on every check that reaches here.
        newUserBenefitBannerBinding.root.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2("new_user_underbar_click", mapOf("new_user" to ServiceLocator.getService(UserInfoService::class.java).getLoginType() ))
            ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context, null)
        }
        // The show event is reported on every check that gets this far, not once per attach.
        ReportServiceHolder.getService().userV2("new_user_underbar_show", mapOf("new_user" to ServiceLocator.getService(UserInfoService::class.java).getLoginType() ))
    }
    // Number of banners that should be shown
    private fun getBannerVisibility():Int {
        return if (shouldShowNewUserBenefit()) 1 else 0
    }
    private fun shouldShowNewUserBenefit():Boolean {
        val isPlayingGame = ServiceLocator.getService(UserInfoService::class.java).isPlayingGame()
        val newUserBenefitSwitch = CustomizeSettings.getIntOrNull("new_user", "underbar_switch")
        val newUserBenefitBannerImg = CustomizeSettings.getString("new_user", "underbar_img")
        val showNewUserBenefitBannerImg = !newUserBenefitBannerImg.isNullOrEmpty()
        // All must hold: playing state true, switch exactly 1, and a non-empty image URL; a
        // missing switch value counts as off.
        val hit = isPlayingGame && newUserBenefitSwitch != null && newUserBenefitSwitch == 1 && showNewUserBenefitBannerImg
        Logger.info(tag, "hit new user bonus $isPlayingGame, fun switch = $newUserBenefitSwitch, new user benefit img = $newUserBenefitBannerImg")
        return hit
    }

    private fun checkBanner() {
        checkShowNewUserBenefitBanner()
    }

    private fun showOnlyChild(view: View) {
        container.children.forEach {
            it.visibility = if (it == view) View.VISIBLE else View.GONE
        }
    }

    override fun onAttach() {
        super.onAttach()
        // getActivity()!! requires the container to sit in an activity context, or this throws.
        newUserBenefitBannerBinding = ImageLayoutBinding.inflate(container.getActivity()!!.layoutInflater)
        // Clears the container so the banner is its only child, which the visible count and
        // showOnlyChild rely on.
        container.removeAllViews()
        container.addView(newUserBenefitBannerBinding.root)
        container.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        checkBanner()
    }

    override fun onDetach() {
        super.onDetach()
        // Removing the listener first means no later layout pass runs refreshVisibility on the
        // emptied container.
        container.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        container.removeAllViews()
        container.visibility = View.GONE
        // Reset so that the next attach's layouts compare against 0 again.
        visibleChildCount = 0
    }
}
