/*
 * Shows a cloud PC banner for a game code only while the gaming view model holds a cloud PC record
 * for it that has not expired, and hides the view otherwise. While that record is in transfer, the
 * banner shows transfer title and description texts with no action button. Otherwise it shows
 * fast-start texts and a button. The button first runs the caller's renew callback, then opens the
 * cloud PC model page full screen through ARouter and tells the view model the page was opened.
 * All texts are HTML string resources.
 */
package com.netease.android.cloudgame.gaming.view

import android.app.Activity
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import com.netease.android.cloudgame.commonui.view.FlexibleRoundCornerConstraintLayout
import com.netease.android.cloudgame.gaming.data.CloudPcInfo
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.setOnClickAction
import com.netease.android.cloudgame.utils.toResString
import databinding.CloudPcFastStartLayoutBinding
import res.StringIds
import app.res2.ServiceLocator

/**
 * The constructor takes a non-null AttributeSet, so the view can only be built where attributes
 * are supplied, as in layout inflation.
 */
class CloudPcFastStartLayout(context: Context, attrs: AttributeSet) :
  FlexibleRoundCornerConstraintLayout(context, attrs) {
  private val binding: CloudPcFastStartLayoutBinding

  init {
    // Passing this as the parent attaches the inflated views straight into this rounded-corner
    // container.
    binding = CloudPcFastStartLayoutBinding.inflate(LayoutInflater.from(context), this)
  }

  private fun openCloudPcModel() {
    // This is null when the view's context is not an Activity itself, for example a wrapped
    // context.
    val activity: Activity? = context as? Activity
    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/libgaming/WebViewFullScreenActivity").withString("Url", ApiUrls.buildUrl("#/cloudpcmodel"))
      .navigation(activity)
    // The view model is notified only after navigation has been requested.
    ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel().onCloudPcModelOpened()
  }

  fun updateUi(pcGameCode: String, renewCallback: () -> Unit) {
    val cloudPcInfo: CloudPcInfo? = ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel().getCloudPcInfo(pcGameCode)
    // An unknown code (null info) and an expired PC both fall through to hiding the view.
    if (cloudPcInfo != null && !cloudPcInfo.isCloudPcExpired) {
      this.visibility = VISIBLE
      val isInTransfer = ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel().isInTransfer(pcGameCode)
      if (isInTransfer) {
        binding.actionButton.visibility = GONE
        binding.titleText.text = Html.fromHtml(StringIds.cloud_pc_in_transfer_title.toResString())
        binding.descText.text = Html.fromHtml(StringIds.cloud_pc_in_transfer_desc.toResString())
      } else {
        binding.actionButton.visibility = VISIBLE
        // The listener is replaced on each updateUi call, so a click uses the latest
        // renewCallback, which runs before the page opens.
        binding.actionButton.setOnClickAction {
          renewCallback.invoke()
          openCloudPcModel()
        }
        binding.titleText.text = Html.fromHtml(StringIds.cloud_pc_fast_start_title.toResString())
        binding.descText.text = Html.fromHtml(StringIds.cloud_pc_fast_start_desc.toResString())
      }
    } else {
      this.visibility = GONE
    }
  }
}
