/*
 * Builds a dialog that outside taps cannot dismiss. Its background image, two button labels and a
 * mark text come from the "game_free_time_threebuttons" settings group, with string resources as
 * fallback. onCreate wires three exits: close the activity, post an ExpireNotice, or close the
 * activity and open the live homepage link. In landscape it also re-anchors two images. When the
 * session is connected and the platform check passes, it asks the ad reporter for remaining reward
 * times, and the async answer goes to showRewardButton, which may reveal a fourth button.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import ads.AdReporter
import ads.AdService
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import app.activityresult.ApplicationHolder
import app.binding3.InflatedLayoutBinding
import app.contract.SessionState
import app.device.CustomizeSettingsConfig
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.resources.ColorRes
import app.resources.ImageResIds
import app.resources.ResourceIdsPrimary
import app.resources.ViewIds
import com.netease.android.cloudgame.api.ad.model.AdsInfo
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.core.RunningContexts
import com.netease.android.cloudgame.gaming.view.notify.ExpireNotice
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.dimenToPx
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawableRes
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setPressAlpha
import com.netease.android.cloudgame.utils.setRoundCorners
import com.netease.android.cloudgame.utils.setTextOrHide
import logging.Logger

class GameTimeExhaustedDialog(
    activity: Activity,
    private val isDdl: Boolean,
    private val tipText: String,
    private val platform: String,
    private val type: String
) : BaseDialog2(activity) {

    /**
     * Assigned first in onCreate; every later step, click lambda and the reward callback reach the
     * views through it.
     */
    private lateinit var binding: InflatedLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = InflatedLayoutBinding.inflate(layoutInflater)
        setCustomContentView(binding.root)
        setContentLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setDialogBackground(getDrawableRes(ColorRes.dialogBackground))
        setOutsideCancelable(false)

        // Window settings are applied before super.onCreate. The activity's decor view system UI
        // flags are copied at this moment, so the dialog starts with the host activity's system
        // bar state.
        setWindowMode(0)
        setSystemUiVisibility(getActivity().window.decorView.systemUiVisibility)
        super.onCreate(savedInstanceState)
        setRoundCorners(binding.cardLayout, 4.dpToPx())
        setRoundCorners(binding.nameText, 18.dpToPx())
        setPressAlpha(binding.nameText, 0.8f)
        setRoundCorners(binding.priceText, 18.dpToPx())
        setPressAlpha(binding.priceText, 0.8f)

        val cfg = CustomizeSettingsConfig.instance
        val imgUrl = cfg.getRawValue("game_free_time_threebuttons", "exhausted_in_game_background")
        Logger.info("GameTimeExhaustedDialog", "imgUrl = $imgUrl")
        // In the callback the card loses its own background and its height switches to wrap
        // content; the received drawable becomes rightImage's background instead.
        ImageLoader.getGlideLoader().loadImage(getActivity(), binding.rightImage, imgUrl) { drawable ->
            ViewCompat.setBackground(binding.cardLayout, null)
            binding.cardLayout.updateLayoutParams {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            ViewCompat.setBackground(binding.rightImage, drawable)
        }


        // Labels use the config value, falling back to the string resources. The mark text for
        // button 2 is the raw value, and setTextOrHide decides whether it shows.
        binding.nameText.text = cfg.getValueOrDefault("game_free_time_threebuttons", "exhausted_in_game_button1", getResString(ResourceIdsPrimary.exhaustedButton1Text))
        binding.priceText.text = cfg.getValueOrDefault("game_free_time_threebuttons", "exhausted_in_game_button2", getResString(ResourceIdsPrimary.exhaustedButton2Text))
        setTextOrHide(binding.actionText, cfg.getRawValue("game_free_time_threebuttons", "exhausted_in_game_button2_mark"))
        // descriptionText is made visible only for a non-empty tipText; otherwise it keeps its
        // layout visibility.
        if (tipText.isNotEmpty()) {
            binding.descriptionText.visibility = View.VISIBLE
            binding.descriptionText.text = tipText
        }

        binding.avatarImage.setDebouncedClickListener {
            dismiss()
            RunningContexts.getRunningContext(getActivity()).runOnMain {
                getActivity().finish()
            }
        }

        // The first ExpireNotice argument is "ddl" when isDdl is set and "free" otherwise.
        binding.nameText.setDebouncedClickListener {
            dismiss()
            ApplicationHolder.getReportService().userV2("exhausted_in_game_button1_click", null)
            EventBuses.globalBus.post(ExpireNotice(if (isDdl) "ddl" else "free", true))
        }

        // After the click report, one main-thread block finishes the activity, opens the live
        // homepage with the dialog's context and reports "live_homepage" with from=free_time_out.
        binding.priceText.setDebouncedClickListener {
            dismiss()
            ApplicationHolder.getReportService().userV2("exhausted_in_game_button2_click", null)
            RunningContexts.getRunningContext(getActivity()).runOnMain {
                getActivity().finish()
                LinkOpener.open(context, LinkOpener.Links.liveHomepage())
                ApplicationHolder.getReportService().userV2("live_homepage", hashMapOf("from" to "free_time_out"))
            }
        }

        // Landscape only: both images get new constraint targets on ViewIds.contentContainer and a
        // top margin from the same dimension; avatarImage also gets a right margin.
        if(!isPortrait()) {
            binding.avatarImage.updateLayoutParams<ConstraintLayout.LayoutParams> {
                h = ViewIds.contentContainer
                i = ViewIds.contentContainer
                f = -1
                topMargin = ImageResIds.imageRes.dimenToPx()
                rightMargin = ImageResIds.imageRes.dimenToPx()
            }

            binding.leftImage.updateLayoutParams<ConstraintLayout.LayoutParams> {
                h = ViewIds.contentContainer
                f = -1
                l = -1
                j = ViewIds.contentContainer
                topMargin = ImageResIds.imageRes.dimenToPx()
            }
        }

        // The query needs a connected session, type "mobile", and a platform that is non-empty and
        // not "mobile". For example, platform "pc" queries, while platform "" or "mobile" skips
        // it.
        if (ServiceLocator.getService(SessionState::class.java).isConnected()) {
            if (type == "mobile" && platform.isNotEmpty() && platform != "mobile") {
                ServiceLocator.getService("ad", AdReporter::class.java)
                    .queryRewardTimes("timesup_ads", SimpleHttp.ResponseCallback<AdsInfo> {
                        showRewardButton(binding, this, it)
                    })
            }
        }

    }

    companion object {
        /**
         * leftImage is revealed only when remaining times exist. When it is clicked, a stopped
         * session reports "ingame_timeup_ads" and shows a "timesup_ads" reward ad with the
         * dialog's type. Any other session state opens the reward page.
         */
        private fun showRewardButton(binding: InflatedLayoutBinding, dialog: GameTimeExhaustedDialog, times: AdsInfo) {
            if (times.hasRemainTimes()) {
                binding.leftImage.visibility = View.VISIBLE
                binding.leftImage.setDebouncedClickListener {
                    if (ServiceLocator.getService(SessionState::class.java).isStopped()) {
                        ReportServiceHolder.get().userV2("ingame_timeup_ads")
                        ServiceLocator.getService("ad", AdReporter::class.java).showRewardAd(dialog.getActivity(), "timesup_ads", dialog.type)
                    } else {
                        ServiceLocator.getService("ad", AdService::class.java).openRewardPage(dialog.getActivity())
                    }
                }
            }
        }
    }

}
