/*
 * Shows a promotional pop-up at quit time, built from a GameQuitResourceResponse: an image loaded
 * from the resource URL, controls that open its jump link, close controls and a quit control.
 * Every control dismisses the dialog. The link and quit controls then call onConfirm, while the
 * close controls never do. Each action, and the display itself, is reported with the resource id,
 * but only when that id is present and non-empty. Which of the two close controls is visible
 * depends on the activity's orientation.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.binding3.PagerControlsBinding
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.resources.DrawableIds
import app.resources.LayoutRes
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.gaming.data.GameQuitResourceResponse
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.isPortrait
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class GameQuitTipsDialog(val activity: Activity, val resourceResponse: GameQuitResourceResponse) : BaseDialog2(activity) {
    private lateinit var mViewBinding: PagerControlsBinding
    /**
     * Invoked after dismiss by backButton, thirdIcon and nextButton; the two close controls skip
     * it.
     */
    var onConfirm: (() -> Unit)? = null

    init {
        setContentLayout(LayoutRes.layoutGameQuitTips)
        setWindowBackground(getDrawable(DrawableIds.dialogBackground))
        setWindowPadding(0)
        setCancelOnTouchOutside(false)
    }

    /**
     * Serves as the image loader's callback, so the loaded drawable lands in thirdIcon, the same
     * view whose tap opens the link.
     */
    private fun setResourceImage(viewBinding: PagerControlsBinding, drawable: Drawable) {
        viewBinding.thirdIcon.setImageDrawable(drawable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val parent = getContentView()!!
        mViewBinding = PagerControlsBinding.bind(parent)

        // The image is requested only when resourceDetail and imageUrl are present and the URL is
        // non-empty; otherwise thirdIcon keeps whatever the layout gives it.
        val url = resourceResponse.resourceDetail?.imageUrl
        if (url?.isNotEmpty() == true) {
            ImageLoader.preloader
                .loadImage(
                    activity,
                    mViewBinding.thirdIcon,
                    url
                ) { drawable ->
                    setResourceImage(mViewBinding, drawable)
                }
        }

        mViewBinding.backButton.setDebouncedClickListener {
            // With no jump link the tap still dismisses, confirms and reports; it just opens
            // nothing.
            resourceResponse.resourceDetail?.jumpLink?.let {
                ServiceLocator.get(IPluginLink::class.java)
                    .openLink(activity, it)
            }
            dismiss()
            onConfirm?.invoke()

            (resourceResponse.resourceDetail?.resourceId)?.let {
                if (it.isNotEmpty()) {
                    // A missing jumpLink is reported as an empty value, so the event is still sent
                    // whenever the resource id is non-empty.
                    ReportServiceHolder.getService().userV2("click_tuitan_activity_pop_toactivity", mapOf("resource_id" to it, "jump_link" to (resourceResponse.resourceDetail?.jumpLink ?: "")))
                }
            }
        }

        // Tapping the image behaves like backButton: it opens the link, dismisses, confirms and
        // reports the same click event.
        mViewBinding.thirdIcon.setDebouncedClickListener {
            resourceResponse.resourceDetail?.jumpLink?.let {
                ServiceLocator.get(IPluginLink::class.java)
                    .openLink(activity, it)
            }
            dismiss()
            onConfirm?.invoke()

            (resourceResponse.resourceDetail?.resourceId)?.let {
                if (it.isNotEmpty()) {
                    ReportServiceHolder.getService().userV2("click_tuitan_activity_pop_toactivity", mapOf("resource_id" to it, "jump_link" to (resourceResponse.resourceDetail?.jumpLink ?: "")))
                }
            }
        }

        // secondIcon and firstIcon are alternative close controls: portrait shows secondIcon,
        // landscape shows firstIcon, and GONE means the hidden one takes no space.
        mViewBinding.secondIcon.visibility = if (activity.isPortrait) View.VISIBLE else View.GONE
        // Closing dismisses and reports a close event, but it does not call onConfirm.
        mViewBinding.secondIcon.setDebouncedClickListener {
            dismiss()

            (resourceResponse.resourceDetail?.resourceId)?.let {
                if (it.isNotEmpty()) {
                    ReportServiceHolder.getService().userV2("click_tuitan_activity_pop_close", mapOf("resource_id" to it))
                }
            }
        }

        mViewBinding.firstIcon.visibility = if (!activity.isPortrait) View.VISIBLE else View.GONE
        mViewBinding.firstIcon.setDebouncedClickListener {
            dismiss()

            (resourceResponse.resourceDetail?.resourceId)?.let {
                if (it.isNotEmpty()) {
                    ReportServiceHolder.getService().userV2("click_tuitan_activity_pop_close", mapOf("resource_id" to it))
                }
            }
        }

        // Quits without opening the link: it dismisses, then confirms, and reports a quit event
        // instead of a link click.
        mViewBinding.nextButton.setDebouncedClickListener {
            dismiss()
            onConfirm?.invoke()

            (resourceResponse.resourceDetail?.resourceId)?.let {
                if (it.isNotEmpty()) {
                    ReportServiceHolder.getService().userV2("click_tuitan_activity_pop_quitgame", mapOf("resource_id" to it))
                }
            }
        }

        (resourceResponse.resourceDetail?.resourceId)?.let {
            // The view event fires once per onCreate, after all listeners are attached, and only
            // for a non-empty resource id.
            if (it.isNotEmpty()) {
                ReportServiceHolder.getService().userV2("view_tuitan_activity_pop", mapOf("resource_id" to it))
            }
        }
    }
}
