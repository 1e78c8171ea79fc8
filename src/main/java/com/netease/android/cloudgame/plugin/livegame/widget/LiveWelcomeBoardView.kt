/*
 * Shows a room's greeting text with an icon that lets the host pin or unpin it.
 * onShowWelcomeGreeting sets the text and calls updateGreeting, which picks the icon and then
 * calls updateLayout. A host click sends updateRoom and repeats the same refresh from the lambda
 * it passes. lastGreetingTop and scrollAttached record the layout last applied, so updateLayout
 * re-parents the label only when the pinned flag or the GreetingState change check differs from
 * them, and it reports each such change through onWelcomeBoardTopChange.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import com.netease.android.cloudgame.commonui.view.MaxHeightScrollView
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.livegame.GreetingState
import com.netease.android.cloudgame.plugin.livegame.LiveDrawableIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.PresenterProvider
import app.contract.UserInfoService
import app.network.log.LiveGameRoomApi
import com.netease.android.cloudgame.plugin.livegame.LiveRoom
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.livegame.binding.LiveGameBadgeBinding

class LiveWelcomeBoardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding =
            LiveGameBadgeBinding.inflate(LayoutInflater.from(context), this, true)
    private var lastGreetingTop = false
    /**
     * Built only when updateLayout first touches it; its height is capped at 96dp so a long pinned
     * greeting scrolls inside it.
     */
    private val scrollViewLazy = lazy {
        val view = MaxHeightScrollView(context)
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val maxHeight = dpToPx(96)
        view.setMaxHeight(maxHeight)
        view
    }
    private val scrollView: ScrollView
        get() = scrollViewLazy.value
    /**
     * Starts true so a first refresh with pinned false and no greeting change still differs from
     * the recorded state, runs the unpinned branch and notifies the listener.
     */
    private var scrollAttached = true

    var onWelcomeBoardTopChange: ((Boolean, Boolean) -> Unit)? = null

    init {
        val topPadding = dpToPx(8)
        setPadding(paddingLeft, topPadding, paddingRight, paddingBottom)
        binding.root.visibility = GONE
        // If room info is missing, the click does nothing. A host toggles the pinned flag, while
        // any other user acts only if the greeting is currently shown pinned.
        binding.iconImage.setDebouncedClickListener {
            ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()?.let { resp ->
                val userInfoService = ServiceLocator.get(UserInfoService::class.java)
                if (userInfoService.isTokenValid(resp.hostUserId ?: "")) {
                    // The new value flips the state last applied to the layout, not
                    // resp.greetingTopSetting; the lambda below writes it back into resp before
                    // refreshing.
                    val greetingTop = !lastGreetingTop
                    ServiceLocator.get("livegame", LiveGameRoomApi::class.java).updateRoom(resp.roomId!!, null, null, greetingTop, null, null, null, {
                        resp.greetingTopSetting = greetingTop
                        ToastUtils.showErrorToastRes(if (greetingTop)
                            LiveGameStrings.greetingTopSet
                        else
                            LiveGameStrings.greetingTopCancelled)
                        ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().startTimer()
                        updateGreeting(resp)
                    }, ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig() as LiveRoom)
                } else if (lastGreetingTop) {
                    this@LiveWelcomeBoardView.removeFromParent()
                    ServiceLocator.get("livegame", GreetingState::class.java).update(resp)
                }
            }
        }
    }

    /**
     * A null resp changes nothing; an empty or null greetText hides the whole board.
     */
    fun onShowWelcomeGreeting(resp: GetRoomResp?) {
        if (resp != null) {
            if (!TextUtils.isEmpty(resp.greetText)) {
                binding.labelText.text = resp.greetText
                binding.root.visibility = VISIBLE
                updateGreeting(resp)
            } else {
                binding.root.visibility = GONE
            }
        }
    }

    /**
     * Guests see the guest icon only when pinned and otherwise none, since resource 0 clears the
     * image; the host always sees the on or off icon.
     */
    private fun updateGreeting(resp: GetRoomResp) {
        val userInfoService = ServiceLocator.get(UserInfoService::class.java)
        val tokenForHost = userInfoService.isTokenValid(resp.hostUserId ?: "")
        val iconRes = if (!tokenForHost) {
            if (resp.greetingTopSetting) LiveDrawableIds.greetingTopGuest else null
        } else if (resp.greetingTopSetting) {
            LiveDrawableIds.greetingTopHostOn
        } else {
            LiveDrawableIds.greetingTopHostOff
        }
        binding.iconImage.setImageResource(iconRes ?: 0)
        updateLayout(resp)
    }

    private fun updateLayout(resp: GetRoomResp) {
        val greetingTop = resp.greetingTopSetting
        val greetingChanged = ServiceLocator.get("livegame", GreetingState::class.java).isGreetingChanged(resp)
        // Example: pinned with a changed greeting, against a recorded state of unpinned and no
        // scroll, moves the label into the scroll view and records pinned and scroll attached.
        if (greetingTop != lastGreetingTop || greetingChanged != scrollAttached) {
            if (greetingTop) {
                scrollView.removeFromParent()
                binding.labelText.removeFromParent()
                // If pinned but GreetingState reports no change, the label stays out of the
                // layout.
                if (greetingChanged) {
                    binding.root.addView(scrollView, 0)
                    scrollView.addView(binding.labelText)
                    scrollView.scrollY = 0
                }
            } else {
                scrollView.removeFromParent()
                binding.labelText.removeFromParent()
                binding.root.addView(binding.labelText, 0)
            }
            lastGreetingTop = greetingTop
            scrollAttached = greetingChanged
            onWelcomeBoardTopChange?.invoke(greetingTop, scrollAttached)
        }
    }
}
