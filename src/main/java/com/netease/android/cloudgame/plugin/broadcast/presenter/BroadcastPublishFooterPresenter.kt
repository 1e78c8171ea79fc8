/*
 * Drives the footer of the broadcast publish screen, where four image buttons open the picture
 * gallery, a publish-options menu, a topic picker sheet and a link editor. Picked images come back
 * through onActivityResult into the activity-scoped BroadcastViewModel. A chosen topic or a
 * finished link leaves as a SelectTopicEvent or an InsertUrlLinkEvent on the global bus, for
 * whatever listens there. onAttach must run before any click, because it fetches the view model
 * and registers this presenter as the activity-result callback for imageRequestCode. The options
 * menu only dispatches to the same three handlers that the footer buttons use.
 */
package com.netease.android.cloudgame.plugin.broadcast.presenter

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import api.BroadcastApi
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.dialog.NormalBottomSheetDialog
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastTopicAdapter
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColorCompat
import com.netease.android.cloudgame.utils.getDrawableCompat
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.binding2.FourImageBinding
import events.InsertUrlLinkEvent
import events.SelectTopicEvent
import logging.Logger
import app.report.ReportServiceHolder
import app.res.idsB.ColorRes
import app.res.idsB.DrawableRes
import app.res.idsB.LayoutIds
import resource.R
import app.res.idsB.ResIdStandalone
import app.res.idsB.StringIds
import app.res2.ServiceLocator
import broadcast.viewmodel.BroadcastViewModel
import widget.SimpleTextWatcher

class BroadcastPublishFooterPresenter(owner: LifecycleOwner, private val binding: FourImageBinding) : AbstractViewPresenter(owner, binding.root), BaseActivity.ActivityResultCallback {

    private val tag = "BroadcastPublishFooterPresenter"

    /**
     * Request code shared by the gallery launch and the callback registration in onAttach, which
     * is how the gallery result gets routed back to this presenter.
     */
    private val imageRequestCode = 0x1001
    /**
     * Cap on selected pictures. It is passed to the gallery as its limit and checked again when
     * the selection returns, so a returned list of 10 is dropped instead of stored.
     */
    private val maxImageCount = 9
    private lateinit var publishViewModel: BroadcastViewModel
    /**
     * Holds the list presenter created for the most recently shown topic sheet, and each show
     * replaces it.
     */
    private var topicPresenter: BroadcastTopicListPresenter? = null
    /**
     * Wires the four footer buttons and registers with the hosting activity for imageRequestCode.
     * The activity must be a ViewModelStoreOwner and a BaseActivity, or the casts throw.
     */
    override fun onAttach() {
        super.onAttach()
        // Scoped to the activity, so this is the same instance any other component gets when it
        // asks that activity's ViewModelProvider for BroadcastViewModel.
        publishViewModel = ViewModelProvider(getContext().getActivity() as ViewModelStoreOwner).get(BroadcastViewModel::class.java)
        binding.thirdImage.setDebouncedClickListener {
            onPictureClick()
        }
        (getContext().getActivity() as BaseActivity).addActivityResultCallback(imageRequestCode, this)

        binding.fourthImage.setDebouncedClickListener {
            showTopicDialog()
        }
        binding.secondImage.setDebouncedClickListener {
            showPublishOptionDialog()
        }

        binding.firstImage.setDebouncedClickListener {
            showLinkDialog()
        }
    }

    /**
     * Reports the click, then opens the gallery with the cap and the images already held, so the
     * picker starts with them preselected. images.value must be non-null or the !! throws.
     */
    private fun onPictureClick() {
        ReportServiceHolder.getService().userV2("broadcast_edit_picture")
        ReportServiceHolder.getService().personalReport("photos")
        ServiceLocator.getService("image", IViewImageService::class.java).startImageGallery(getContext().getActivity()!!,
                Intent().apply {
                    putExtra("SELECT_LIMIT_COUNT", maxImageCount)
                    putParcelableArrayListExtra("PRE_SELECTED_IMAGE_LIST", ArrayList(publishViewModel.images.value!!))
                },
                imageRequestCode, IViewImageService.mimeTypes.commonMimeTypes)
    }

    /**
     * Builds two dialogs on every call: a card showing the URL, its title and an insert switch,
     * and one bottom input sheet shared by the URL and title fields. Tapping either field prefills
     * the sheet and rebinds its confirm button to write back into that field.
     */
    private fun showLinkDialog() {
        ReportServiceHolder.getService().userV2("broadcast_link_game")
        val commonDialog = getContext().getActivity()!!.let {
            val commonParams = CommonDialog.Builder().apply {
                setTitle(StringIds.linkDialogTitle.getString())
                setLayoutRes(LayoutIds.layoutLinkDialog)
                setBackground(DrawableRes.dialogBackground.getDrawableCompat())
                setTitleColor(ColorRes.dialogTitleColor.getColorCompat())
            }
            DialogHelper.createCommonDialog(it, commonParams)
        }

        val inputDialog = getContext().getActivity()!!.let {
            val dialogParams = BottomDialog.BottomDialogParams().apply {
                layoutRes = LayoutIds.layoutInputDialog
                windowAnimations = ResIdStandalone.resIdStandalone
                setCorners(0F, 0F, 0F, 0F)
            }
            DialogHelper.createBottomDialog(it, dialogParams)
        }
        // Asks for the keyboard to open with the sheet, and the show listeners below put focus in
        // the field so typing lands there.
        inputDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        val inputEdt = inputDialog.findViewById<EditText>(R.id.input_edt)
        val confirmBt = inputDialog.findViewById<Button>(R.id.confirm_btn)
        // Keeps the confirm button hidden while the trimmed input is empty. It is added on each
        // URL edit and removed on dismiss, so watchers do not pile up across openings.
        val contentWatcher = InputEmptyWatcher(confirmBt)
        val urlCode = commonDialog.findViewById<TextView>(R.id.url)
        inputDialog.setOnDismissListener {
            inputEdt.removeTextChangedListener(contentWatcher)
        }

        val linkDescription = commonDialog.findViewById<TextView>(R.id.link_description)
        val linkTitle = commonDialog.findViewById<TextView>(R.id.title)
        val confirmBtn = commonDialog.findViewById<SwitchButton>(R.id.confirm_switch)

        // Every change of the URL text, including the one written back from the sheet,
        // re-validates it and toggles the switch and the error tip.
        urlCode.addTextChangedListener(UrlInputWatcher(confirmBtn, linkDescription))
        urlCode.setDebouncedClickListener {
            inputEdt.hint = StringIds.urlHint.getString()
            Logger.debug(tag, "url inputEdt $inputEdt")
            // Attached before setText so the prefilled value already sets the button. For example,
            // a URL of three spaces trims to empty and hides confirm.
            inputEdt.addTextChangedListener(contentWatcher)
            inputEdt.setText(urlCode.text.trim())
            inputEdt.setSelection(urlCode.text.trim().length)
            inputDialog.setOnShowListener {
                inputEdt.requestFocus()
            }
            // The URL is stored trimmed, so spaces typed around it in the sheet never reach the
            // validator or the event.
            confirmBt.setDebouncedClickListener { _ ->
                urlCode.text = inputEdt.text.trim().toString()
                inputDialog.dismiss()
            }
            inputDialog.show()
        }

        // The title path adds no watcher and forces confirm visible, so an empty title can be
        // saved. Unlike the URL, the saved title keeps its surrounding spaces.
        linkTitle.setDebouncedClickListener {
            inputEdt.hint = StringIds.titleHint.getString()
            Logger.debug(tag, "title inputEdt $inputEdt")
            inputEdt.setText(linkTitle.text)
            inputEdt.setSelection(linkTitle.text.trim().length)
            confirmBt.isVisible = true
            inputDialog.setOnShowListener {
                inputEdt.requestFocus()
            }
            confirmBt.setDebouncedClickListener{
                linkTitle.text = inputEdt.text.toString()
                inputDialog.dismiss()
            }
            inputDialog.show()
        }
        // Sends whatever the card shows at that moment, then closes it. UrlInputWatcher disables
        // this switch whenever the URL fails validation.
        confirmBtn.setDebouncedClickListener{
            EventBuses.globalBus.post(InsertUrlLinkEvent(linkTitle.text.toString(), urlCode.text.toString()))
            commonDialog.dismiss()
        }
        commonDialog.show()
    }

    /**
     * Shows a menu card whose three rows reuse one row layout, filled here with an icon and a
     * label through their inner ids. Each row closes the card before calling the same handler as
     * its footer button, so the card is gone before the next dialog opens.
     */
    private fun showPublishOptionDialog() {
        val optionDialog = getContext().getActivity()!!.let {
            val commonParams = CommonDialog.Builder().apply {
                setLayoutRes(LayoutIds.layoutPublishOption)
                setBackground(DrawableRes.dialogBackground.getDrawableCompat())
                setTitle(StringIds.publishOptionTitle.getString())
                setTitleColor(ColorRes.dialogTitleColor.getColorCompat())
            }
            DialogHelper.createCommonDialog(it, commonParams)
        }
        val pictureBtn = optionDialog.findViewById<View>(R.id.image_publish_option)
        pictureBtn.findViewById<ImageView>(R.id.icon).setImageResource(DrawableRes.pictureIcon)
        pictureBtn.findViewById<TextView>(R.id.button_text).setText(StringIds.pictureOptionText.getString())
        val topicBtn = optionDialog.findViewById<View>(R.id.topic_publish_option)
        topicBtn.findViewById<ImageView>(R.id.icon).setImageResource(DrawableRes.topicIcon)
        topicBtn.findViewById<TextView>(R.id.button_text).setText(StringIds.topicOptionText.getString())
        val linkBtn = optionDialog.findViewById<View>(R.id.link_publish_option)
        linkBtn.findViewById<ImageView>(R.id.icon).setImageResource(DrawableRes.linkIcon)
        linkBtn.findViewById<TextView>(R.id.button_text).setText(StringIds.linkOptionText.getString())

        // The link row's extra marker view is hidden in this menu.
        linkBtn.findViewById<View>(R.id.link_option_new).isGone = true

        pictureBtn.setDebouncedClickListener {
            optionDialog.dismiss()
            onPictureClick()
        }
        topicBtn.setDebouncedClickListener {
            optionDialog.dismiss()
            showTopicDialog()
        }
        linkBtn.setDebouncedClickListener {
            optionDialog.dismiss()
            showLinkDialog()
        }
        optionDialog.show()
    }

    /**
     * Opens a full-screen bottom sheet with 16 dp top corners. Its list presenter is created only
     * once the sheet is shown, when the content view exists to host it.
     */
    private fun showTopicDialog() {
        ReportServiceHolder.getService().userV2("broadcast_edit_topic")
        getContext().getActivity()!!.let {
            NormalBottomSheetDialog(it).applyParams(NormalBottomSheetDialog.NormalBottomSheetParams().apply {
                        layoutRes = LayoutIds.layoutTopicSheet
                        corners = arrayOf(16.dpToPx().toFloat(), 16.dpToPx().toFloat(), 0f, 0f)
                        background = DrawableRes.dialogBackground.getDrawableCompat()
                        windowMode = BaseDialog.WindowMode.FULL_SCREEN
                    }).apply {
                setOnShowListener {
                    findViewById<View>(R.id.content)?.let {
                        // The sheet itself is passed as the presenter's first argument. onAttach
                        // runs right after the delegate is set, so clicks are routed from the
                        // start.
                        topicPresenter = BroadcastTopicListPresenter(this@apply, it).apply {
                            setTopicDelegate(object : BroadcastTopicAdapter.TopicDelegate {
                                override fun onTopicClick(item: BroadcastTopic) {
                                    Logger.info(tag, "select topic ${item.content}")
                                    // A topic with null or empty content is not posted, but the
                                    // sheet still closes on any click.
                                    if (!item.content.isNullOrEmpty())
                                        EventBuses.globalBus.post(SelectTopicEvent(item.content!!))
                                    dismiss()
                                }
                            })
                            onAttach()
                        }
                    }
                }
                // Close the sheet once it is collapsed or hidden
                bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Both states count, so dragging the sheet down to its peek height closes
                        // it just as swiping it away does.
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED ||
                                newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }
                }
                show()
            }
        }

    }

    /**
     * Replaces the stored selection with the gallery's list when the checks pass. A list longer
     * than maxImageCount, or a missing extra, leaves the old images untouched.
     */
    override fun onActivityResult(requestCode: Int, data: Intent?) {
        Logger.info(tag, "onActivityResult $requestCode $requestCode")
        if (requestCode == Activity.RESULT_OK) {
            data?.getParcelableArrayListExtra<ImageInfo>("SELECTED_IMAGE_LIST")?.let {
                if (it.size <= maxImageCount) {
                    // Changes the list in place, then assigns the same list back to value, so the
                    // change goes out through the holder and is not just a silent mutation.
                    publishViewModel.images.value!!.clear()
                    publishViewModel.images.value!!.addAll(it)
                    publishViewModel.images.value = publishViewModel.images.value!!
                }
            }
        }
    }

    /**
     * Shows the button only when the text has non-whitespace content. For example, " a " trims to
     * "a" and shows it, while "   " hides it.
     */
    private class InputEmptyWatcher(private val button: Button) : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            button.isVisible = s.trim().isNotEmpty()
        }
    }

    /**
     * Checks each edit against the broadcast service's URL rule after trimming. A valid URL turns
     * the switch on, enables it and clears the tip. Anything else turns it off, disables it and
     * shows the error string.
     */
    private class UrlInputWatcher(private val switchButton: SwitchButton, private val tipView: TextView) : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            val isValidUrl = ServiceLocator.getService("broadcast", BroadcastApi::class.java).isValidUrl(s.trim().toString())
            switchButton.setIsOn(isValidUrl)
            switchButton.isEnabled = isValidUrl
            tipView.text = if (isValidUrl) "" else StringIds.urlErrorText.getString()
        }

    }
}
