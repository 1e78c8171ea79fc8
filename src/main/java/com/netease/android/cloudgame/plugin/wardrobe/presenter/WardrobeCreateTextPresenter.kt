/*
 * Drives a text-prompt image-creation panel: the user types a prompt, confirms, and the presenter
 * asks the wardrobe image API to create an image while it reports progress through the view
 * model's countLiveData. A successful reply is re-posted on the global event bus, so it takes the
 * same path as results that arrive by push. The bus handler, on(), accepts only word-type results
 * that match the current inputText, then shows the image with feedback buttons. On attach and on
 * each onShow it fetches the last successful word image for the page and restores that prompt and
 * result.
 */
package com.netease.android.cloudgame.plugin.wardrobe.presenter

import android.graphics.drawable.Drawable
import android.text.Editable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.internal.TextWatcherAdapter
import com.netease.android.cloudgame.api.push.data.ResponseWardrobeCreateImage
import com.netease.android.cloudgame.api.wardrobe.model.CreateImageStatus
import com.netease.android.cloudgame.api.wardrobe.model.CreateImageType
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeCreateImageResp
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.plugin.wardrobe.service.WardrobeService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import app.model.OverlayViewModel
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.ui.binding3.DetailPanelBinding
import app.wardrobe.WardrobeImageApi
import app.wardrobe2.StringRes
import java.util.HashMap

class WardrobeCreateTextPresenter(lifecycleOwner: LifecycleOwner, val binding: DetailPanelBinding, private val viewModel: OverlayViewModel) : AbstractViewPresenter(lifecycleOwner, binding.root), LifecycleListener {

    private val logTag = "WardrobeCreateTextPresenter"

    /**
     * The prompt currently being created. The confirm button or a restored result sets it; the
     * retry icon reuses it, and on() matches incoming results against it.
     */
    private var inputText: String? = null

    override fun onAttach() {
        super.onAttach()

        binding.inputPanel.inputField.addTextChangedListener(object: TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable) {
                // The counter shows the trimmed length, so "  hi " shows "2/200". Nothing here
                // stops input beyond 200.
                binding.inputPanel.titleText.text = "${editable.toString().trim().length}/200"

                // Direction -1 asks whether the field can scroll up, which is true once its
                // content has scrolled away from the top. The hint appears only then.
                val scroll = binding.inputPanel.inputField.canScrollVertically(-1)
                binding.inputPanel.hintText.visibility = if (scroll) View.VISIBLE else View.GONE

                // Uses the untrimmed text, so typing only spaces still shows the divider, which
                // also acts as the clear button below.
                binding.inputPanel.dividerView.visibility = if (editable.toString().isNotEmpty()) View.VISIBLE else View.GONE
            }

        })

        // A null pageId is sent as an empty string. An empty title keeps the layout's default
        // label.
        ServiceLocator.get("wardrobe", WardrobeService::class.java).getTitleText(viewModel.pageId ?: "").let {
            if (it.isNotEmpty()) {
                binding.detailPanel.labelText.text = it
            }
        }
        ServiceLocator.get("wardrobe", WardrobeService::class.java).getIconUrl(viewModel.pageId ?: "").let {
            if (it.isNotEmpty()) {
                ImageLoader.load(context, binding.detailPanel.iconImage, it)
            }
        }

        binding.inputPanel.dividerView.setDebouncedClickListener {
            binding.inputPanel.inputField.text.clear()
        }
        binding.confirmButton.setDebouncedClickListener {
            // Whitespace-only input is ignored and leaves the previous inputText in place.
            val text = binding.inputPanel.inputField.text.toString().trim()
            if (text.isNotEmpty()) {
                inputText = text

                postCreateWords()
            }
        }
        // Resubmits the last inputText without reading the field. It does nothing if no prompt has
        // been set yet.
        binding.iconsPanel.iconOne.setDebouncedClickListener {
            postCreateWords()
        }

        fetchLastCreateImage()

        // Both registrations are undone in onDetach. Without that, bus events would keep reaching
        // a detached presenter.
        EventBuses.globalBus.register(this)
        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        super.onDetach()

        EventBuses.globalBus.unregister(this)
        LifecycleBinder.unregister(this)
    }

    private fun fetchLastCreateImage() {
        val wardrobeImageApi = ServiceLocator.get("wardrobe", WardrobeImageApi::class.java)
        // Only SUCCESS results are requested. The error callback is null, so a failed fetch leaves
        // the panel unchanged.
        wardrobeImageApi.getLastCreateImage(viewModel.pageId ?: "", CreateImageStatus.SUCCESS.status,
            {
                onLastCreateImage(it)
            }, null)
    }

    private fun onLastCreateImage(result: WardrobeCreateImageResp) {
        // Guards against the network reply arriving after the presenter has detached.
        if (!isAttached()) return

        if (result.type != CreateImageType.WORDS.type) {
            return
        }
        if (result.status != CreateImageStatus.SUCCESS.status) {
            return
        }
        val originWords = result.originWords
        val resultUrl = result.resultImage
        if (originWords.isNullOrEmpty() || resultUrl.isNullOrEmpty()) {
            // data error
            return
        }
        // Setting inputText first lets a later bus event for the same words pass the match in
        // on(). setText also fires the text watcher, which refreshes the counter.
        inputText = originWords
        binding.inputPanel.inputField.setText(originWords)
        showResultImage(resultUrl)
    }

    private fun postCreateWords() {
        Logger.i(logTag, "do post create words $inputText")
        val words = inputText
        if (words.isNullOrEmpty()) return

        ReportServiceHolder.service.userV2("generate_photo", HashMap<String, Any>().apply {
            put("code", viewModel.pageId ?: "")
            put("page", "text")
        })

        // Observers see CREATING before the request goes out. The reply or error handler later
        // replaces that status.
        viewModel.countLiveData.setValue(CreateImageStatus.CREATING.status)

        binding.inputPanel.inputField.clearFocus()

        val wardrobeImageApi = ServiceLocator.get("wardrobe", WardrobeImageApi::class.java)
        wardrobeImageApi.createImageWithPrompt(viewModel.pageId ?: "", words,
            {
                onCreateWordsResult(it)
            }, { code, m ->
                onCreateWordsError(code, m)
            })
    }

    private fun onCreateWordsResult(result: WardrobeCreateImageResp) {
        if (!isAttached()) return

        // Any status from the server is forwarded. Only SUCCESS continues, so other statuses leave
        // the result to come by a later bus event, if one arrives.
        viewModel.countLiveData.setValue(result.status)

        if (result.status != CreateImageStatus.SUCCESS.status) {
            return
        }
        // Reposts the reply as a bus event so on() handles it just like a pushed result. The
        // server's originWords must match inputText there, or the result is dropped.
        val resp = ResponseWardrobeCreateImage()
        resp.resultImage = result.resultImage
        resp.type = CreateImageType.WORDS.type
        resp.originWords = result.originWords
        EventBuses.globalBus.post(resp)
    }

    private fun onCreateWordsError(code: Int, msg: String?) {
        if (!isAttached()) return

        // The error message is stored before FAILED is published, so observers reacting to FAILED
        // can read it.
        viewModel.pageName = msg
        viewModel.countLiveData.setValue(CreateImageStatus.FAILED.status)
    }

    @Subscribe("painting_result_info")
    fun on(result: ResponseWardrobeCreateImage) {
        Logger.i(logTag, "create result, type ${result.type}, original ${result.originWords} ?= $inputText, result ${result.resultImage}")
        if (result.type != CreateImageType.WORDS.type) {
            return
        }
        // Results whose originWords fail equalsNonEmpty against inputText are dropped. This keeps
        // a result for an earlier prompt from replacing the current one.
        if (!equalsNonEmpty(result.originWords, inputText)) {
            // 说明不是当前的输入
            return
        }

        val resultUrl = result.resultImage
        if (!resultUrl.isNullOrEmpty()) {
            viewModel.countLiveData.setValue(CreateImageStatus.SUCCESS.status)
            viewModel.messageLiveData.setValue(resultUrl)

            showResultImage(resultUrl)
        } else {
            // Clears any earlier error message so a failure without a URL shows no stale text.
            viewModel.pageName = null
            viewModel.countLiveData.setValue(CreateImageStatus.FAILED.status)
        }
    }

    private fun showResultImage(resultUrl: String) {
        // Swaps the input detail panel for the result panel and re-shows the feedback group that a
        // previous vote may have hidden.
        binding.detailPanel.root.visibility = View.GONE
        binding.iconsPanel.root.visibility = View.VISIBLE
        binding.messageText.visibility = View.VISIBLE
        binding.iconsPanel.iconGroup.visibility = View.VISIBLE

        // On tablets, iconTwo's bottom is pinned to the parent.
        if (DevicesUtils.isPad()) {
            val layoutParams = binding.iconsPanel.iconTwo.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            binding.iconsPanel.iconTwo.layoutParams = layoutParams
        }

        ImageLoader.preloader.loadImage(context, binding.iconsPanel.iconTwo, resultUrl) {
            setResultDrawable(it)
        }

        // Listeners are reassigned on every call and capture this resultUrl, so the buttons always
        // act on the most recently shown image.
        binding.iconsPanel.iconThree.setDebouncedClickListener {
            viewModel.messageLiveData.setValue(resultUrl)
        }
        binding.iconsPanel.iconFour.setDebouncedClickListener {
            ToastUtils.showToastRes(StringRes.wardrobe_good_tip)
            ReportServiceHolder.service.userV2("wardrobe_good_click", HashMap<String, Any>().apply {
                put("code", viewModel.pageId ?: "")
                put("url", resultUrl)
            })

            // One vote hides the like and dislike group until the next result is shown.
            binding.iconsPanel.iconGroup.visibility = View.GONE
        }
        binding.iconsPanel.iconFive.setDebouncedClickListener {
            ToastUtils.showToastRes(StringRes.wardrobe_bad_tip)
            ReportServiceHolder.service.userV2("wardrobe_bad_click", HashMap<String, Any>().apply {
                put("code", viewModel.pageId ?: "")
                put("url", resultUrl)
            })

            binding.iconsPanel.iconGroup.visibility = View.GONE
        }
    }

    private fun setResultDrawable(d: Drawable) {
        binding.iconsPanel.iconTwo.setImageDrawable(d)
    }

    /**
     * Re-fetches the last result each time the presenter is shown, not only on attach.
     */
    override fun onShow() {
        super.onShow()
        Logger.i(logTag, "onNetworkConnected")
        fetchLastCreateImage()
    }
}
