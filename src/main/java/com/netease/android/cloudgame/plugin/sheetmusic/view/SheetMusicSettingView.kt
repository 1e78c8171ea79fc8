/*
 * Edits and saves a sheet-music entry: the view shows the entry's name, score, option choice and
 * cover image, lets the user pick a new cover, and then either temporarily saves or publishes the
 * entry. Both actions go through saveSheetMusic. For publishing, it first checks the name and
 * option and gets privacy consent. startSaving then runs an Rx chain on the IO scheduler that
 * compresses the picked image, requests an upload token, uploads the file and emits its URL, or an
 * empty string when no image was picked. That URL and the form values go to
 * ScoreHistoryService.uploadScore, whose callbacks dismiss the loading dialog, show toasts and
 * post bus events. The picked path is shared state set by an activity-result callback that is
 * registered on attach and removed on detach.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import app.contract.UserInfoService
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.sheetmusic.binding.EditorDialogBinding
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.HttpClients
import com.netease.android.cloudgame.network.ImageUploader
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.data.UploadToken
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.sheetmusic.dialog.SheetMusicPublishShareDialog
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.utils.ioSchedulers
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.PrivacyUtils
import com.netease.android.cloudgame.utils.getColorValue
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findLifecycleOwner
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.device.CustomizeSettings
import app.constants.SheetMusicConfig
import androidx.core.text.HtmlCompat
import ui.binding.FormViewBinding
import logging.Logger
import model.SheetMusic
import events.SheetMusicSavedEvent
import app.report.ReportServiceHolder
import sheetmusic.PluginColorRes
import res.PluginDrawableRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils
import io.reactivex.ObservableEmitter
import io.reactivex.Observable
import app.res2.ServiceLocator
import plugin.sheetmusic.model.IntValue
import sheetevent.SheetMusicLoginEvent
import app.toast.ToastUtils
import richtext.HtmlTagHandler
import keyboard.KeyboardUtils
import linktext.LinkTextHelper
import richtext.TextViewSpanHelper

/**
 * Keeps the SheetMusic passed in and changes it in place through updateSheetMusicInfo; the editor
 * layout is inflated straight into this ConstraintLayout.
 */
class SheetMusicSettingView(
    context: Context,
    attrs: AttributeSet?,
    private var sheetMusicInfo: SheetMusic
) : ConstraintLayout(context, attrs) {

    /**
     * Inflated with this view as the parent, so the editor layout becomes this view's own content.
     */
    private val binding: EditorDialogBinding = EditorDialogBinding.inflate(LayoutInflater.from(context), this)
    val musicId: String? get() = sheetMusicInfo.musicId
    /**
     * Resolved once at construction; pickImage, startSaving and the share dialog use this field,
     * and each of them does nothing when it is null.
     */
    private val activity: Activity? = this.getActivity()
    /**
     * Local path of the cover chosen in the gallery; it stays null until a result arrives, and a
     * null or empty value means the save uploads no image.
     */
    private var imagePath: String? = null

    init {
        // Tapping the top image posts IntValue(1) on the global bus.
        binding.imageTop.setDebouncedClickListener {
            postSheetEvent()
        }
        binding.divider.setDebouncedClickListener {
            val focused = findFocus()
            // While the soft keyboard is open and something has focus, a tap on the divider only
            // dismisses the keyboard; the event is posted only when no keyboard is up.
            if (focused != null && KeyboardUtils.isSoftInputShown(rootView)) {
                focused.clearFocus()
                KeyboardUtils.hideKeyboard(focused)
            } else {
                postSheetEvent()
            }
        }

        binding.footerLayout.setDebouncedClickListener {
            hideKeyboard()
        }

        binding.contentLayout.setDebouncedClickListener {
            hideKeyboard()
        }

        // Set unique IDs for RadioButtons in RadioGroup
        binding.optionGroup.let { optionGroup ->
            with(optionGroup) {
                // Each RadioButton child gets its position among the RadioButtons as its id, so
                // three buttons get ids 0, 1 and 2; other children are skipped without moving the
                // counter, and the checked id is what submitSheetMusic sends as the option.
                var radioIndex = 0
                for (index in 0 until childCount) {
                    (getChildAt(index) as? RadioButton)?.apply {
                        id = radioIndex
                        // Set checked drawable
                        setOnCheckedChangeListener { _, isChecked ->
                            setCompoundDrawablesRelativeWithIntrinsicBounds(if (isChecked) PluginDrawableRes.CHECKED_ICON else 0, 0, 0, 0)
                        }
                        radioIndex++
                    }
                }
            }
        }

        binding.label.setDebouncedClickListener { pickImage() }
        binding.imageRight.setDebouncedClickListener { pickImage() }
        binding.counterText.setDebouncedClickListener { onPublishClick() }
        // Team entries do a temporary save from the hint text; for other entries the tap only
        // posts a login event that carries the entry.
        binding.hintText.setDebouncedClickListener {
            if (sheetMusicInfo.isTeam()) {
                onTempSaveClicked()
            } else {
                EventBuses.globalBus.post(SheetMusicLoginEvent(sheetMusicInfo))
            }
        }

        // Runs before the text watcher and group listener are attached, so filling in the stored
        // name and option does not call updateSaveButtonState; the explicit call at the end of
        // init does that once.
        bindSheetMusicData()

        binding.inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSaveButtonState()
            }
        })

        binding.optionGroup.setOnCheckedChangeListener { _, _ ->
            updateSaveButtonState()
        }

        updateSaveButtonState()
    }

    private fun bindSheetMusicData() {
        with(binding) {
            hintText.setText(
                if (sheetMusicInfo.isTeam())
                    PluginStringRes.TEAM_HINT
                else
                    PluginStringRes.PERSONAL_HINT
            )

            inputText.setText(sheetMusicInfo.name)
            // The confirm button shows the entry's score as text.
            confirmButton.text = sheetMusicInfo.score.toString()

            // 检查选项
            sheetMusicInfo.selectedOptionId?.let {
                // The stored id has to match the index-based ids assigned in init, or a different
                // button (or none) is checked.
                optionGroup.check(it)
            }

            // 加载背景图片
            val bgImageUrl = if (sheetMusicInfo.imageRemoved) null else sheetMusicInfo.coverUrl
            // A removed image counts as no cover, so the picker placeholder is shown instead of
            // the old cover.
            setBackgroundImage(bgImageUrl)
        }
    }

    /**
     * Posts an IntValue on the global bus: 1 by default from taps on the top image and divider,
     * and -1 after a successful submit.
     */
    private fun postSheetEvent(event: Int = 1) {
        EventBuses.globalBus.post(IntValue(event))
    }

    /**
     * The publish button (counterText) is enabled only when the name is non-empty and a button is
     * checked; for example, name "A" with nothing checked gives -1 and leaves it disabled.
     * Temporary save is not gated here.
     */
    private fun updateSaveButtonState() {
        val isNameNotEmpty = !binding.inputText.text?.toString().isNullOrEmpty()
        val isOptionSelected = binding.optionGroup.checkedRadioButtonId != -1
        binding.counterText.isEnabled = isNameNotEmpty && isOptionSelected
    }

    private fun hideKeyboard() {
        binding.apply {
            KeyboardUtils.hideKeyboard(inputText)
            if (inputText.hasFocus()) inputText.clearFocus()
        }
    }

    private fun onTempSaveClicked() {
        ReportServiceHolder.getService().userV2("temporary_storage_click")
        saveSheetMusic(true)
    }

    private fun onPublishClick() {
        ReportServiceHolder.getService().userV2("publish_click")
        saveSheetMusic(false)
    }

    /**
     * A temporary save skips both checks and the privacy prompt and always proceeds with consent
     * set to true; publishing needs a name and an option, then runs the privacy check and passes
     * its answer on as isAgree.
     */
    private fun saveSheetMusic(isTempSave: Boolean) {
        val name = binding.inputText.text?.toString()
        if (!isTempSave && name.isNullOrEmpty()) {
            ToastUtils.showToastRes(PluginStringRes.NAME_EMPTY)
            return
        }

        if (!isTempSave && binding.optionGroup.checkedRadioButtonId == -1) {
            ToastUtils.showToastRes(PluginStringRes.CHOOSE_OPTION)
            return
        }

        if (!isTempSave) {
            // The callback may never run, either when the privacy text cannot be fetched or when
            // no activity is found; in that case nothing is saved.
            checkPublishPrivacy { isAgree ->
                startSaving(isTempSave, isAgree, name)
            }
        } else {
            startSaving(isTempSave, true, name)
        }
    }

    /**
     * A null or empty URL shows the picker again (imageRight and titleText) and hides the preview
     * container; otherwise the container shows the image loaded into imageLeft, which may be a
     * remote cover URL or a local gallery path.
     */
    private fun setBackgroundImage(imageUrl: String?) {
        binding.run {
            if (imageUrl.isNullOrEmpty()) {
                imageRight.visibility = View.VISIBLE
                titleText.visibility = View.VISIBLE
                container.visibility = View.GONE
            } else {
                imageRight.visibility = View.GONE
                titleText.visibility = View.GONE
                container.visibility = View.VISIBLE
                ImageLoader.load(
                    context,
                    imageLeft,
                    imageUrl,
                    PluginColorRes.PLACEHOLDER
                )
            }
        }
    }

    /**
     * Copies only score, level and description into the held entry and refreshes the score text;
     * name, option and cover stay as they are, so later saves send the new score fields together
     * with the current form values.
     */
    fun updateSheetMusicInfo(info: SheetMusic) {
        sheetMusicInfo.score = info.score
        sheetMusicInfo.level = info.level
        sheetMusicInfo.description = info.description
        binding.confirmButton.text = sheetMusicInfo.score.toString()
    }

    /**
     * The property musicId already compiles to a JVM getter named getMusicId, so this function is
     * renamed on the JVM to avoid the clash; it is declared to return a non-null String.
     */
    @JvmName("getMusicIdOrFail")
    fun getMusicId(): String = sheetMusicInfo.musicId

/********************************* 隐私协议 *********************************/

    private fun checkPublishPrivacy(callback: (Boolean) -> Unit) {
        // PrivacyUtils remembers consent once given, so later publishes skip the dialog.
        if (PrivacyUtils.isPublishPrivacyAgreed()) {
            callback(true)
            return
        }

        // Otherwise the agreement text is fetched under the privacy_agreement key; if the fetch
        // fails, only a toast is shown and the callback is not invoked.
        CustomizeSettings.fetchValue(
            SheetMusicConfig.getPrivacyText(),
            "privacy_agreement",
            { text -> showPublishPrivacyDialog(callback, text) },
            { code, msg -> showPrivacyError(code, msg) },
        )
    }

    private fun showPublishPrivacyDialog(callback: (Boolean) -> Unit, text: String?) {
        // Looked up again here instead of using the cached field; with no activity the dialog is
        // not shown and the callback never fires.
        val activity = getActivity() ?: return
        val dialog = FormViewBinding.inflate(LayoutInflater.from(context))

        val builder = BaseDialog2.DialogListener().apply {
            setContentView(dialog.root)
            // Fixed 320dp width and wrap-content height, centred, with 16dp margins above and
            // below.
            val dialogWidth = 320.dpToPx(context)
            val margin = 16.dpToPx(context)
            val params = FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                setMargins(0, margin, 0, margin)
            }
            setLayoutParams(params)
            setWindowAnimations(0)
            setBackground(getDrawable2(PluginColorRes.DIALOG_BACKGROUND, context))
            // Copies the host window's system UI visibility, or 0 when the window or decor view is
            // missing, alongside full-screen window mode.
            setSystemUiVisibility(activity.window?.decorView?.systemUiVisibility.intOrZero())
            setWindowMode(BaseDialog.WindowMode.FULL_SCREEN)
            // Not cancelable, so the dialog closes only through one of its two buttons.
            setCancelable(false)
        }

        DialogHelper.createDialog(activity, builder).apply {
            window?.let { window ->
                val flags = activity.window.attributes.flags
                window.addFlags(flags)
            }

            // Agreeing dismisses the dialog, saves consent and continues with true; declining
            // continues with false without saving consent, so the next publish asks again.
            dialog.primaryButton.setDebouncedClickListener {
                dismiss()
                PrivacyUtils.setPublishPrivacyAgreed()
                callback(true)
            }

            dialog.secondaryButton.setDebouncedClickListener {
                dismiss()
                callback(false)
            }

            with(dialog.messageView) {
                // The fetched text is parsed as HTML with the given span helper and tag handler;
                // null text shows as empty.
                val messageText = HtmlCompat.fromHtml(text.orEmpty(), 63, TextViewSpanHelper(this), HtmlTagHandler())
                this.text = messageText
            }

            LinkTextHelper.linkify(dialog.messageView, true, PluginColorRes.LINK_COLOR.getColorValue(), object : LinkTextHelper.LinkClickListener {
                override fun onLinkClick(view: View?, url: String?) {
                    // Empty links are ignored; any other link opens through IPluginLink with this
                    // view's context.
                    if (url.isNullOrEmpty()) return
                    ServiceLocator.getService(IPluginLink::class.java).openLink(this@SheetMusicSettingView.context, url)
                }
            })

            show()
        }
    }

    private fun showPrivacyError(errCode: Int, errMsg: String?) {
        // Only a non-empty message is shown, as an icon toast.
        if (errMsg.isNullOrEmpty()) return
        ToastUtils.showIconToast(errMsg)
    }

    /********************************* 背景图片 *********************************/

    private fun pickImage() {
        // The gallery cannot be started without an activity.
        activity ?: return

        ReportServiceHolder.getService().personalReport("photos")

        val service = ServiceLocator.getService("image", IViewImageService::class.java)
        val intent = Intent().apply {
            // The gallery gets GO_TO_PREVIEW set to false; its result is handled by the callback
            // registered in onAttachedToWindow under the same request code.
            putExtra("GO_TO_PREVIEW", false)
        }
        service.startImageGallery(
            activity,
            intent,
            REQUEST_CODE_PICK_IMAGE,
            IViewImageService.mimeTypes.commonMimeTypes
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (activity as? BaseActivity)?.addActivityResultCallback(REQUEST_CODE_PICK_IMAGE, object : BaseActivity.ActivityResultCallback {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    val path = data?.getParcelableExtra<ImageInfo>("SELECTED_IMAGE_ITEM")?.path
                    Logger.info(TAG, "image path:$path")
                    // Cancelled results and empty paths leave the current cover and imagePath as
                    // they are.
                    if (path.isNullOrEmpty()) return

                    // The path is only stored and previewed here; compression and upload happen
                    // later, in startSaving.
                    imagePath = path
                    setBackgroundImage(path)
                }
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (activity as? BaseActivity)?.removeActivityResultCallback(REQUEST_CODE_PICK_IMAGE)
    }

/********************************* 上传曲谱到服务器 *********************************/

    private fun startSaving(isTempSave: Boolean, isAgree: Boolean, name: String?) {
        // With no activity there is no dialog and no save; the non-cancelable loading dialog is
        // dismissed by the error handler, by onSubmitSuccess or by onSubmitError.
        val dialog = DialogHelper.createLoadingDialog(activity ?: return, cancelable = false)
        dialog.show()

        LifecycleBinder.autoDisposeWith(
            Observable.create<String> {
                compressImage(it)
            }.subscribeOn(ioSchedulers()), findLifecycleOwner()).subscribe({
            callSaveToServer(isTempSave, isAgree, name, dialog, it)
        }, {
            dismissAndShowUploadError(dialog, it)
        })
    }

    private fun compressImage(emitter: ObservableEmitter<String>) {
        val originalPath = imagePath
        if (originalPath.isNullOrEmpty()) {
            // An empty string means no new cover; submitSheetMusic turns it into null.
            emitter.onNext("")
            emitter.onComplete()
            return
        }

        // When compression gives no file, the original path is uploaded instead.
        val compressedFile = ImageUtils.compressImage(originalPath, 3200, 90).also {
            Logger.info(TAG, "compress ${it?.absolutePath}")
        }

        val path = compressedFile?.absolutePath ?: originalPath
        requestUploadToken(path, emitter)
    }

    private fun callSaveToServer(
        isTempSave: Boolean,
        isAgree: Boolean,
        name: String?,
        loadingDialog: BaseDialog2,
        imageUrl: String?
    ) {
        // Only forwards to submitSheetMusic, reordering the arguments.
        submitSheetMusic(isTempSave, isAgree, name, imageUrl, loadingDialog)
    }

    private fun requestUploadToken(imagePath: String, emitter: ObservableEmitter<String>) {
        // A POST request for an upload token, whose token string is then used to upload the file.
        val url = ApiUrls.buildUrl("/api/v2/upload-tokens")
        object : SimpleHttp.PostRequest<UploadToken>(url) {}.setSuccessCallback { token ->
            uploadImageToServer(imagePath, emitter, token)
        }.setErrorCallback { code, errMsg ->
            onUploadTokenError(emitter, code, errMsg)
        }.send()
    }

    private fun uploadImageToServer(imagePath: String, emitter: ObservableEmitter<String>, token: UploadToken) {
        // A null token string is sent as empty, and a null URL on success is emitted as empty,
        // which submitSheetMusic then treats as no image.
        HttpClients.getUploader("cg-image", false).upload(imagePath, token.token.orEmpty(), object : ImageUploader.UploadCallback {
            override fun onSuccess(path: String?, url: String?) {
                emitter.onNext(url.nullToEmpty())
                emitter.onComplete()
            }

            override fun onFailure(path: String?, code: Int, errMsg: String?) {
                // Failure becomes an error on the stream, which dismisses the loading dialog and
                // shows errMsg as a toast.
                emitter.onError(Throwable(errMsg))
            }

            override fun onProgress(path: String?, progress: Int) {}
        })
    }

    private fun onUploadTokenError(
        emitter: ObservableEmitter<String>,
        errCode: Int,
        errMsg: String?
    ) {
        // Ends the stream with the server message, so the subscriber's error handler dismisses the
        // loading dialog.
        emitter.onError(Throwable(errMsg))
        Logger.warn(TAG, "get upload token fail, code $errCode, errMsg $errMsg")
    }

    private fun dismissAndShowUploadError(loadingDialog: BaseDialog2, throwable: Throwable) {
        loadingDialog.dismiss()
        // The toast shows the throwable's message, which for token and upload failures is the
        // server's errMsg.
        ToastUtils.showIconToast(throwable.message)
    }

    private fun submitSheetMusic(isTempSave: Boolean, isAgree: Boolean, name: String?, imageUrl: String?, loadingDialog: BaseDialog2) {
        // The share dialog is offered only for a consented publish of a team entry.
        val isShare = !isTempSave && isAgree && sheetMusicInfo.isTeam()
        // The first argument is 1 only for a consented publish: a temporary save gives 0, a
        // declined publish gives 0 and an agreed publish gives 1. The option id is null when no
        // button is checked, and an empty image URL is sent as null.
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java).uploadScore(
            if (!isTempSave && isAgree) 1 else 0,
            sheetMusicInfo.score,
            sheetMusicInfo.level,
            sheetMusicInfo.description,
            sheetMusicInfo.musicId,
            SheetMusicConfig.getSource(),
            SheetMusicShareUtils.getSessionKey(context),
            name,
            binding.optionGroup.checkedRadioButtonId.takeIf { it > -1 },
            if (imageUrl.isNullOrEmpty()) null else imageUrl,
            { text -> onSubmitSuccess(loadingDialog, isAgree, isTempSave, isShare, text) },
            { code, text -> onSubmitError(loadingDialog, code, text) }
        )
    }

    private fun onSubmitSuccess(loadingDialog: BaseDialog2, isAgree: Boolean, isTempSave: Boolean, isShare: Boolean, text: String?) {
        loadingDialog.dismiss()
        // Consent is checked first: a declined publish shows the save-failed text even though the
        // request returned through the success callback.
        if (!isAgree) {
            ToastUtils.showErrorToastRes(PluginStringRes.SAVE_FAILED)
        } else if (isTempSave) {
            val userService = ServiceLocator.getService(UserInfoService::class.java)
            // For a temporary save, the value returned for the team-save tip key picks the toast:
            // when it is false, true is stored and the first-save tip is shown; otherwise the
            // plain success text is shown.
            val showed = userService.saveAccountFlag(AccountKey.SHEET_MUSIC_TEAM_SAVE_TIPS_SHOWED, false)
            if (!showed) {
                ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(AccountKey.SHEET_MUSIC_TEAM_SAVE_TIPS_SHOWED, true)
                ToastUtils.showErrorToastRes(PluginStringRes.FIRST_SAVE_TIP)
            } else {
                ToastUtils.showErrorToastRes(PluginStringRes.SAVE_SUCCESS)
            }
        } else {
            ToastUtils.showErrorToastRes(PluginStringRes.PUBLISH_SUCCESS)
            // The share dialog gets the text returned by the server, or empty if it is null.
            if (isShare && activity != null) {
                SheetMusicPublishShareDialog(activity, text.orEmpty()).show()
            }
        }
        // Both events are posted after every successful response, including the declined case.
        EventBuses.globalBus.post(SheetMusicSavedEvent())
        postSheetEvent(-1)
    }

    private fun onSubmitError(loadingDialog: BaseDialog2, errCode: Int, errMsg: String?) {
        // The error message is shown as a toast and logged together with the code.
        loadingDialog.dismiss()
        ToastUtils.showIconToast(errMsg)
        Logger.warn(TAG, "errCode $errCode, errMsg $errMsg")
    }

    companion object {
        private const val TAG = "SheetMusicSettingView"
        /**
         * Request code shared by startImageGallery and by the registration and removal of the
         * activity-result callback.
         */
        private const val REQUEST_CODE_PICK_IMAGE = 256
    }
}
