/*
 * Shows a dialog with a close button, a button that opens the pay web page, and rows of icon and
 * text built from remote config. init sets the content layout and corner radius, and onCreate
 * binds that layout and adds the rows.
 */
package com.netease.android.cloudgame.plugin.sign.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener

import binding2.ButtonPairBinding
import binding2.IconTextBinding
import res.LayoutIds
import app.device.CustomizeSettings

class SignLockedVipDetailDialog(val activity: Activity) : BaseDialog2(activity) {

    private lateinit var mViewBinding: ButtonPairBinding

    init {
        setContentLayout(LayoutIds.dialog_sign_locked_vip_detail)
        setCornerRadius(8.dpToPx())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if contentView() returns null.
        val layoutView = contentView()!!
        mViewBinding = ButtonPairBinding.bind(layoutView)

        mViewBinding.leftButton.setDebouncedClickListener {
            dismiss()
        }

        mViewBinding.rightButton.setDebouncedClickListener {
            // Opens the pay page with paytype set to mobile, and the dialog stays open.
            WebViewLauncher.openFormattedUrl(context, "#/pay?paytype=%s", "mobile")
        }

        val str = CustomizeSettings.getString("daily_bonus", "novip_popup_text")
        // The config holds entries separated by semicolons, each an image URL and a title joined
        // by ##. Entries that do not split into exactly two parts are skipped, so "a##b;c" yields
        // one row.
        str?.split(";")?.forEachIndexed { idx, s ->
            val item = s.trim().split("##")
            if (item.size == 2) {
                val buttonItem = IconTextBinding.inflate(LayoutInflater.from(activity), mViewBinding.buttonRow, false)
                ImageLoader.glideLoader.displayUrl(activity, buttonItem.iconImage, item[0])
                buttonItem.titleText.text = item[1]
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // idx counts every entry, skipped ones included, so the first row added gets a top
                // margin when an earlier entry was skipped.
                if (idx != 0) {
                    params.topMargin = 8.dpToPx()
                }
                mViewBinding.buttonRow.addView(buttonItem.rootView, params)
            }

        }

    }

}
