/*
 * Drives a panel where the user picks a photo, uploads it and asks the wardrobe service to
 * generate an image from it, then shows the result with feedback buttons. A pick goes through the
 * gallery activity result, compression, an upload token request and the uploader. The uploaded
 * URL, passed through uploadOptions, becomes originImage and starts generation. Results reach the
 * view through the global bus: onGenerateResponse posts a success event, and on() accepts only
 * events whose original image equals originImage. onAttach wires the listeners and registrations
 * that onDetach removes, and loadCreateImageStatus restores the last success on attach and on each
 * show.
 */
package com.netease.android.cloudgame.plugin.wardrobe.presenter

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import app.ui.binding3.ContentPanelBinding
import app.res2.ServiceLocator
import logging.Logger
import app.model.OverlayViewModel
import app.report.ReportServiceHolder
import app.wardrobe2.ColorRes
import app.wardrobe2.DrawableRes
import app.wardrobe2.StringRes
import app.toast.ToastUtils
import app.wardrobe.WardrobeImageApi
import com.netease.android.cloudgame.api.push.data.ResponseWardrobeCreateImage
import com.netease.android.cloudgame.api.wardrobe.model.CreateImageStatus
import com.netease.android.cloudgame.api.wardrobe.model.CreateImageType
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeCreateImageResp
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.HttpClients
import com.netease.android.cloudgame.network.ImageUploadOptions
import com.netease.android.cloudgame.network.ImageUploader
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.data.UploadToken
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.wardrobe.service.WardrobeService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * Presenter over a ContentPanelBinding; model supplies pageId and the LiveData through which
 * generation status and result URLs are published to other observers.
 */
class WardrobeCreateImagePresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: ContentPanelBinding,
    private val model: OverlayViewModel
) : AbstractViewPresenter(lifecycleOwner, binding.root), BaseActivity.ActivityResultCallback,
    LifecycleListener {
    private val TAG = "WardrobeCreateImagePresenter"

    /**
     * Request code for the gallery pick; onUploadClicked registers this presenter under it with
     * the activity, so it must not clash with other codes the same activity uses.
     */
    private val REQUEST_CODE = 4096

    /**
     * Source image URL sent to createImage and the key that on() matches results against. It is
     * cleared on each new pick and set after an upload or from the restored last result.
     */
    private var originImage: String? = null

    /**
     * Local path of the compressed pick, kept so the retry link can upload it again without
     * recompressing; null until compression succeeds.
     */
    private var selectedImagePath: String? = null

    /**
     * originImage stores the output of applyTo on the upload URL with these 512 by 512 options,
     * not the raw upload URL.
     */
    private val uploadOptions = ImageUploadOptions().resize(512, 512, true)

    /**
     * Outcome of the upload: a non-empty URL starts generation, while an empty URL or a failure
     * shows the retry state.
     */
    private val uploadCallback = object : ImageUploader.UploadCallback {
        override fun onSuccess(uploadId: String?, url: String?) {
            Logger.info(TAG, "upload $uploadId success, url $url")
            if (!isAttached()) {
                return
            }
            // Views are only touched inside the posted block on CGApp.getHandler(). The attachment
            // check runs before posting.
            CGApp.getHandler().post {
                // An upload reported as successful but without a URL is treated as a failure.
                if (!url.isNullOrEmpty()) {
                    originImage = uploadOptions.applyTo(url)
                    // startGenerate reads originImage, so it must be assigned first.
                    startGenerate()
                    setPanelExpanded(true)
                    // frameContainer is the uploading overlay shown in onActivityResult; it is
                    // hidden once generation has been requested.
                    binding.chipSection.frameContainer.visibility = View.GONE
                } else {
                    showUploadFailure()
                }
            }
        }

        override fun onFailure(uploadId: String?, errorCode: Int, errMsg: String?) {
            Logger.warn(TAG, "upload $uploadId failed, errorCode $errorCode, errMsg $errMsg")
            if (!isAttached()) {
                return
            }
            CGApp.getHandler().post {
                showUploadFailure()
            }
        }

        override fun onProgress(uploadId: String?, progress: Int) {
        }

    }

    /**
     * Asks for the last successful generation for this page and restores it only when it is an
     * image with both an original and a result URL; any other response leaves the view unchanged.
     */
    private fun loadCreateImageStatus() {
        ServiceLocator.get("wardrobe", WardrobeImageApi::class.java).getLastCreateImage(
            model.pageId ?: "",
            CreateImageStatus.SUCCESS.status,
            { resp ->
                if (!isAttached()) {
                    return@getLastCreateImage
                }
                if (resp.type == CreateImageType.IMAGE.type) {
                    if (resp.status == CreateImageStatus.SUCCESS.status) {
                        if (!resp.originImg.isNullOrEmpty()) {
                            val result = resp.resultImage
                            if (!result.isNullOrEmpty()) {
                                // Restoring originImage lets later on() events for this image
                                // match and lets iconOne regenerate from it.
                                originImage = resp.originImg
                                setPanelExpanded(true)
                                ImageLoader.load(context, binding.chipSection.thumbImage, resp.originImg)
                                showResultImage(resp.resultImage!!)
                            }
                        }
                    }
                }
            }, null)
    }

    /**
     * Publishes the returned status to countLiveData. Only a SUCCESS response is rebroadcast as a
     * ResponseWardrobeCreateImage on the global bus, the event type on() takes; other statuses
     * only update the count.
     */
    private fun onGenerateResponse(resp: WardrobeCreateImageResp) {
        if (!isAttached()) {
            return
        }
        model.countLiveData.setValue(resp.status)
        if (resp.status == CreateImageStatus.SUCCESS.status) {
            EventBuses.globalBus.post(ResponseWardrobeCreateImage().also {
                it.resultImage = resp.resultImage
                it.type = CreateImageType.IMAGE.type
                it.originImg = resp.originImg
            })
        }
    }

    /**
     * Stores the error message through setPageName and marks the generation FAILED.
     */
    private fun onGenerateError(code: Int, msg: String?) {
        if (!isAttached()) {
            return
        }
        model.setPageName(msg)
        model.countLiveData.setValue(CreateImageStatus.FAILED.status)
    }

    /**
     * Returns without reporting or changing status when nothing has been uploaded yet, so tapping
     * iconOne before an upload does nothing.
     */
    private fun startGenerate() {
        Logger.info(TAG, "post create img $originImage")
        val img = originImage
        if (img.isNullOrEmpty()) {
            return
        }
        ReportServiceHolder.service.userV2(
            "generate_photo",
            hashMapOf("code" to (model.pageId ?: ""), "page" to "photo")
        )
        // CREATING is set before the request so observers see progress until onGenerateResponse or
        // onGenerateError replaces it.
        model.countLiveData.setValue(CreateImageStatus.CREATING.status)
        // model.pageId must be set by now; the non-null assertion throws otherwise.
        ServiceLocator.get("wardrobe", WardrobeImageApi::class.java)
            .createImage(model.pageId!!, originImage!!, ::onGenerateResponse, ::onGenerateError)
    }

    /**
     * Fetches an upload token, then hands the file to the "cg-image" uploader with uploadCallback;
     * a token failure shows the retry state and a toast with the server message.
     */
    private fun requestUploadToken(path: String) {
        val url = ApiUrls.buildUrl("/api/v2/upload-tokens")
        UploadTokenRequest(url).setSuccessCallback { result ->
            if (!isAttached()) {
                return@setSuccessCallback
            }
            HttpClients.getUploader("cg-image")
                .upload(path, result.token ?: "", uploadCallback)
        }.setErrorCallback { code, msg ->
            Logger.warn(TAG, "get upload token failed, $code, $msg")
            if (!isAttached()) {
                return@setErrorCallback
            }
            showUploadFailure()
            ToastUtils.showIconToast(msg)
        }.request()
    }

    /**
     * Swaps the info section for the result view and binds the buttons to this URL: iconThree
     * publishes it on messageLiveData, iconFour and iconFive toast and report good or bad
     * feedback.
     */
    private fun showResultImage(resultUrl: String) {
        binding.infoSection.root.visibility = View.GONE
        binding.iconsSection.root.visibility = View.VISIBLE
        binding.statusText.visibility = View.GONE
        binding.nameText.visibility = View.VISIBLE
        binding.iconsSection.iconGroup.visibility = View.VISIBLE
        binding.iconsSection.iconThree.setDebouncedClickListener {
            model.messageLiveData.setValue(resultUrl)
        }
        binding.iconsSection.iconFour.setDebouncedClickListener {
            ToastUtils.showToastRes(StringRes.feedbackGoodToast)
            ReportServiceHolder.service.userV2(
                "wardrobe_good_click",
                hashMapOf("code" to (model.pageId ?: ""), "url" to resultUrl)
            )
            // Hiding the group allows one feedback per shown result; showResultImage makes it
            // visible again.
            binding.iconsSection.iconGroup.visibility = View.GONE
        }
        binding.iconsSection.iconFive.setDebouncedClickListener {
            ToastUtils.showToastRes(StringRes.feedbackBadToast)
            ReportServiceHolder.service.userV2(
                "wardrobe_bad_click",
                hashMapOf("code" to (model.pageId ?: ""), "url" to resultUrl)
            )
            binding.iconsSection.iconGroup.visibility = View.GONE
        }
        // On tablets iconTwo's bottom is constrained to the parent, since 0 is ConstraintLayout's
        // PARENT_ID.
        if (DevicesUtils.isPad()) {
            val layoutParams = binding.iconsSection.iconTwo.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomToBottom = 0
            binding.iconsSection.iconTwo.layoutParams = layoutParams
        }
        ImageLoader.preloader.loadImage(context, binding.iconsSection.iconTwo, resultUrl) { drawable ->
            binding.iconsSection.iconTwo.setImageDrawable(drawable)
        }
    }

    /**
     * Either state makes the badge visible. Expanded shrinks it to wrap content at the bottom with
     * the expanded label and icon; collapsed makes it fill the parent height with the collapsed
     * ones.
     */
    private fun setPanelExpanded(expanded: Boolean) {
        binding.chipSection.badgeLayout.visibility = View.VISIBLE
        if (expanded) {
            binding.chipSection.badgeLayout.layoutParams =
                (binding.chipSection.badgeLayout.layoutParams as FrameLayout.LayoutParams).apply {
                    height = FrameLayout.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.BOTTOM
                }
            binding.chipSection.badgeLayout.setBackgroundColor(getColor(ColorRes.panelExpandedBackground))
            binding.chipSection.badgeText.text = getString(StringRes.panelExpandedLabel)
            binding.chipSection.badgeText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.panelExpandedIcon, 0, 0, 0)
        } else {
            val layoutParams =
                binding.chipSection.badgeLayout.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
            binding.chipSection.badgeLayout.layoutParams = layoutParams
            binding.chipSection.badgeLayout.setBackgroundColor(getColor(ColorRes.panelCollapsedBackground))
            binding.chipSection.badgeText.text = getString(StringRes.panelCollapsedLabel)
            binding.chipSection.badgeText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.panelCollapsedIcon, 0, 0, 0)
        }
    }

    /**
     * Shows the failure caption and reveals subtitleText, which onAttach wires as the retry link
     * for selectedImagePath.
     */
    private fun showUploadFailure() {
        binding.chipSection.captionText.setTextColor(getColor(ColorRes.uploadFailedText))
        binding.chipSection.captionText.text = getString(StringRes.uploadFailedStatus)
        binding.chipSection.subtitleText.visibility = View.VISIBLE
    }

    /**
     * Returns if the context has no activity; the cast requires the host to be a BaseActivity so
     * the result comes back to onActivityResult.
     */
    private fun onUploadClicked() {
        val activity = context.getActivity() ?: return
        ReportServiceHolder.service.personalReport("photos")
        ServiceLocator.get("image", IViewImageService::class.java).startImageGallery(
            activity, Intent().also {
                it.putExtra("GO_TO_PREVIEW", false)
            }, REQUEST_CODE, IViewImageService.mimeTypes.getCommonMimeTypes()
        )
        (activity as BaseActivity).addActivityResultCallback(REQUEST_CODE, this)
    }

    /**
     * Ignores a missing intent or image. Otherwise it drops the previous originImage and path
     * first, so a late event for the old upload no longer matches in on() and the retry link does
     * nothing until compression succeeds.
     */
    override fun onActivityResult(requestCode: Int, intent: Intent?) {
        intent ?: return
        val result = intent.getParcelableExtra<ImageInfo>("SELECTED_IMAGE_ITEM")
        Logger.info(TAG, "selected image $result")
        result ?: return
        originImage = null
        selectedImagePath = null
        // With an empty path nothing happens after the reset.
        if (!result.path.isNullOrEmpty()) {
            // autoCompress calls done on the main thread, so it updates views directly without
            // posting.
            ImageUtils.autoCompress(
                result.path,
                1024,
                done = { resultFile ->
                    resultFile?.let {
                        // Puts the panel into the uploading state: thumbnail and overlay visible,
                        // badge and retry link hidden, white uploading caption.
                        selectedImagePath = it.path
                        ImageLoader.load(context, binding.chipSection.thumbImage, selectedImagePath)
                        binding.infoSection.root.visibility = View.VISIBLE
                        binding.iconsSection.root.visibility = View.GONE
                        binding.statusText.visibility = View.VISIBLE
                        binding.nameText.visibility = View.GONE
                        binding.chipSection.badgeLayout.visibility = View.GONE
                        binding.chipSection.frameContainer.visibility = View.VISIBLE
                        binding.chipSection.subtitleText.visibility = View.GONE
                        binding.chipSection.captionText.text = getString(StringRes.uploadingStatus)
                        binding.chipSection.captionText.setTextColor(Color.WHITE)
                        requestUploadToken(it.path)
                    } ?: let {
                        Logger.error(TAG, "compress file is null")
                        binding.chipSection.frameContainer.visibility = View.GONE
                        binding.chipSection.thumbImage.setImageDrawable(null)
                        setPanelExpanded(false)
                        ToastUtils.showIconToastRes(StringRes.compressFailedToast)
                    }
                }
            )
        }
    }

    /**
     * Wires the click listeners and loads the preview icons only when WardrobeService returns
     * non-empty URLs. It then restores the last result and registers with the bus and
     * LifecycleBinder, which onDetach undoes.
     */
    override fun onAttach() {
        super.onAttach()
        binding.chipSection.badgeLayout.setDebouncedClickListener {
            onUploadClicked()
        }
        // Retry uploading the last compressed image
        binding.chipSection.subtitleText.setDebouncedClickListener {
            if (!selectedImagePath.isNullOrEmpty()) {
                requestUploadToken(selectedImagePath!!)
            }
        }
        val originUrl = ServiceLocator.get("wardrobe", WardrobeService::class.java)
            .getOriginImageUrl(model.pageId ?: "")
        if (originUrl.isNotEmpty()) {
            ImageLoader.load(context, binding.infoSection.leftIcon, originUrl)
        }
        val resultUrl = ServiceLocator.get("wardrobe", WardrobeService::class.java)
            .getResultImageUrl(model.pageId ?: "")
        if (resultUrl.isNotEmpty()) {
            ImageLoader.load(context, binding.infoSection.rightIcon, resultUrl)
        }
        binding.iconsSection.iconOne.setDebouncedClickListener {
            // Regenerates from the current originImage.
            startGenerate()
        }
        loadCreateImageStatus()
        EventBuses.globalBus.register(this)
        LifecycleBinder.register(this)
    }

    /**
     * Reloads the last successful result on each show, so a generation that finished while the
     * panel was hidden is picked up.
     */
    override fun onShow() {
        super.onShow()
        Logger.info(TAG, "onNetworkConnected")
        loadCreateImageStatus()
    }

    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        LifecycleBinder.unregister(this)
    }

    /**
     * Accepts only image-type results whose originImg matches originImage under equalsNonEmpty, so
     * events for another upload are dropped. A non-empty result sets SUCCESS, publishes the URL
     * and shows it; an empty one clears the page name and sets FAILED.
     */
    @Subscribe("painting_result_info")
    public fun on(image: ResponseWardrobeCreateImage) {
        Logger.info(TAG, "create result, type ${image.type}, original ${image.originImg} ?= $originImage, result ${image.resultImage}")
        if (image.type != CreateImageType.IMAGE.type) {
            return
        }
        if (!equalsNonEmpty(image.originImg, originImage)) {
            return
        }
        if (!image.resultImage.isNullOrEmpty()) {
            model.countLiveData.setValue(CreateImageStatus.SUCCESS.status)
            model.messageLiveData.setValue(image.resultImage)
            showResultImage(image.resultImage!!)
        } else {
            model.setPageName(null)
            model.countLiveData.setValue(CreateImageStatus.FAILED.status)
        }
    }

    /**
     * GET request whose success callback receives an UploadToken; only its token is read.
     */
    private class UploadTokenRequest(url: String) : SimpleHttp.GetRequest<UploadToken>(url)
}
