/*
 * Lets the user create a group chat from a name, an intro, a major tag with optional minor tags,
 * an optional circle-cropped cover image and a join-verification switch. Picking a cover runs
 * gallery, then crop, then a local circle crop, and stores the resulting file in iconPath, which
 * the tag callback and the create handler both read. On create, the input is validated, then an
 * Observable resolves one icon URL by uploading a local file or reusing the tag's icon, and that
 * URL feeds a POST to the group API. A non-cancelable loading dialog covers the whole chain and is
 * dismissed on success, on request error and on upload failure.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.HttpClients
import com.netease.android.cloudgame.network.ImageUploader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.data.UploadToken
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.JsonUtil
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.utils.StorageUtil
import com.netease.android.cloudgame.utils.getDrawableById
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.nullToEmpty
import app.report.ReportServiceHolder as Analytics
import app.livechat.binding.ChatSettingsBinding
import chatevent.SongListChangedEvent
import keyboard.KeyboardUtils
import logging.Logger
import app.report.ReportServiceHolder
import io.reactivex.ObservableEmitter
import io.reactivex.Observable
import app.res2.ServiceLocator
import app.toast.ToastUtils
import java.io.File

@Route(path = "/livechat/CreateGroupActivity")
class CreateGroupActivity : BaseActivity() {

    private val TAG = "CreateGroupActivity"

    /**
     * Request codes tell the two image steps apart in onActivityResult; the crop request is
     * launched from the pick result.
     */
    private val PICK_IMAGE_REQUEST = 256
    private val CROP_IMAGE_REQUEST = 257

    private lateinit var viewBinding: ChatSettingsBinding

    /**
     * Chosen once per activity instance; it is the preview for tagType 0 and the file uploaded
     * when no image was picked and the tag is not type 1.
     */
    private val defaultIcon = LiveChatHelper.randomChoice().getDrawableById()

    private val needVerify = false
    /**
     * Absolute path of the circle-cropped local file, null until a crop finishes; once set it
     * overrides tag icons in both the preview and the upload.
     */
    private var iconPath: String? = null

    /**
     * On ACTION_DOWN outside the focused EditText's global visible rect, focus is cleared so the
     * focus listeners below hide the keyboard; raw screen coordinates match getGlobalVisibleRect,
     * and the event still goes to super so the tap reaches its target.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks and crops are ignored, leaving iconPath and the preview
        // unchanged.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == PICK_IMAGE_REQUEST) {
            // The gallery returns the chosen ImageInfo under this key; without it no crop is
            // started.
            val imageData = data?.getParcelableExtra<ImageInfo>("SELECTED_IMAGE_ITEM")
            Logger.info(TAG, "pick image $imageData")
            if (imageData != null) {
                ServiceLocator.getService("image", IViewImageService::class.java)
                    .startImageCircleCrop(this, Uri.fromFile(File(imageData.path)), CROP_IMAGE_REQUEST, 0)
            }
        } else if (requestCode == CROP_IMAGE_REQUEST) {
            val imageUri = ServiceLocator.getService("image", IViewImageService::class.java).getImageUriFromIntent(data)
            imageUri?.let { path ->
                ImageUtils.circleCropImage(path.path) {
                    // The cropped file becomes the chosen icon and is shown immediately as the
                    // cover preview.
                    iconPath = it.absolutePath
                    ImageLoader.glideLoader.displayUrl(this, viewBinding.coverImage, it.absolutePath)
                }
            }
            Logger.info(TAG, "after crop image: $imageUri")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ChatSettingsBinding.inflate(layoutInflater)
        getNormalActionBar()?.setMessage(getResString(LiveChatStrings.create_group_title))
        setContentView(viewBinding.root)
        // The switch starts from needVerify; its checked state at submit time is sent as
        // group_join_need_verify.
        viewBinding.switchView.isChecked = needVerify
        viewBinding.descEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the group name length against 14; the watcher only displays the count and
                // does not truncate input.
                viewBinding.countText.setText("${viewBinding.descEdit.length()}/14")
            }

        })
        viewBinding.descEdit.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                KeyboardUtils.hideKeyboard(viewBinding.descEdit)
            }
        }
        viewBinding.titleEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the intro length against 120, again display only.
                viewBinding.descText.setText("${viewBinding.titleEdit.length()}/120")
            }

        })
        viewBinding.titleEdit.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                KeyboardUtils.hideKeyboard(viewBinding.titleEdit)
            }
        }
        viewBinding.coverImage.setOnClickListener {
            ReportServiceHolder.getService().personalReport("photos")
            // The gallery opens with GO_TO_PREVIEW false and common mime types, and its result
            // comes back as PICK_IMAGE_REQUEST.
            ServiceLocator.getService("image", IViewImageService::class.java).startImageGallery(
                this,
                Intent().apply {
                    putExtra("GO_TO_PREVIEW", false)
                },
                PICK_IMAGE_REQUEST,
                IViewImageService.mimeTypes.getCommonMimeTypes()
            )
        }
        viewBinding.titleText.setOnClickListener {
            // The group name is read from descEdit and trimmed, so a name of only spaces is
            // rejected as empty.
            val name = viewBinding.descEdit.text.trim()
            if (name.isEmpty()) {
                ToastUtils.showIconToast(getResString(LiveChatStrings.create_group_name_empty))
                return@setOnClickListener
            }
            val majorTag = viewBinding.tagFlowView.choseMajorTag
            if (majorTag == null) {
                ToastUtils.showIconToast(getResString(LiveChatStrings.create_group_tag_empty))
                return@setOnClickListener
            }
            // 如果tag无图标，iconPath也为空（用户没选择图标），那么不能创建群聊
            if (iconPath.isNullOrEmpty() &&
                majorTag.tagType == 1 &&
                majorTag.tagIcon.isNullOrEmpty()
            ) {
                ToastUtils.showIconToast(getResString(LiveChatStrings.create_group_icon_empty))
                return@setOnClickListener
            }
            // Minor tags may be null or empty, which reports "" to analytics; otherwise they are
            // joined with "-", so ["a","b"] becomes "a-b", while the request sends the list
            // itself.
            val minorTag = viewBinding.tagFlowView.choseMinorTags
            Analytics.getReporter().userV2(
                "group_created_click", hashMapOf(
                    "primary_tag" to majorTag.tagName,
                    "secondary_tags" to (if (minorTag.isNullOrEmpty()) "" else minorTag.joinToString("-"))
                )
            )
            // Not cancelable, so the user cannot start a second create while the icon is
            // uploading.
            val loadingDialog = DialogHelper.createDialog(this, cancelable = false)
            loadingDialog.show()
            // The Observable emits exactly one icon URL and completes, or errors; it is tied to
            // this activity through autoDisposeWith and composed with the IO schedulers helper.
            LifecycleBinder.autoDisposeWith(Observable.create { emitter: ObservableEmitter<String> ->
                if (iconPath != null) {
                    // A picked image wins even when the major tag has its own icon.
                    uploadIcon(iconPath!!, emitter)
                } else {
                    if (majorTag.tagType == 1) {
                        // A type 1 tag's icon URL is reused without uploading; a null icon becomes
                        // an empty string.
                        emitter.onNext(majorTag.tagIcon.nullToEmpty())
                        emitter.onComplete()
                    } else {
                        // 非游戏分组：先把默认图标保存到本地，再上传
                        val iconFile = File(StorageUtil.getPicDir(true), "${System.currentTimeMillis()}.png")
                        if (defaultIcon is BitmapDrawable) {
                            ImageUtils.saveBitmap(
                                (defaultIcon as BitmapDrawable).bitmap,
                                iconFile.absolutePath,
                                Bitmap.CompressFormat.PNG
                            )
                        }
                        uploadIcon(iconFile.absolutePath, emitter)
                    }
                }
            }.compose(LifecycleBinder.ioSchedulers()), this).subscribe({ iconUrl ->
                val request = object : SimpleHttp.PostRequest<Map<String, String>>(
                    ApiUrls.buildUrl("/api/v2/group")
                ) {}.putParam("tname", name.toString())
                    .putParam("icon", iconUrl)
                    .putParam("intro", viewBinding.titleEdit.text.toString())
                    .putParam("tag_type", majorTag.tagType)
                    .putParam("primary_tag_id", majorTag.tagId)
                    .putParam("primary_tag", majorTag.tagName)
                    .putParam("primary_tag_icon", majorTag.tagIcon)
                    .putParam("secondary_tags", minorTag)
                    .putParam("group_join_need_verify", viewBinding.switchView.isChecked)
                    .setSuccessCallback {
                        loadingDialog.dismiss()
                        ToastUtils.showIconToast(getResString(LiveChatStrings.create_group_success))
                        EventBuses.globalBus.post(SongListChangedEvent())
                        // If the response carries no tid, no chat is opened, but the activity
                        // still reports RESULT_OK and finishes.
                        it["tid"]?.let { id ->
                            ServiceLocator.getService(IPluginLiveChat::class.java)
                                .startGroupChat(this, id, null)
                        }
                        setResult(RESULT_OK)
                        finish()
                    }
                    .setErrorCallback { errorCode, msg ->
                        loadingDialog.dismiss()
                        // Request failures keep the activity open so the user can retry with the
                        // same input.
                        ToastUtils.showIconToast(msg)
                        Logger.warn(TAG, "errCode $errorCode, errMsg $msg")
                    }
                request.send()
            }, {
                // Errors from the icon step, such as a failed token request or upload, arrive here
                // with their message.
                loadingDialog.dismiss()
                ToastUtils.showIconToast(it.message)
            })
        }
        viewBinding.tagFlowView.setChoseMajorTagCallback {
            // The preview follows the major tag only while no image has been picked: type 0 shows
            // the default icon, type 1 shows the tag icon or clears the image, other types and a
            // null tag leave it as is.
            if (iconPath.isNullOrEmpty() && it != null) {
                when (it.tagType) {
                    0 -> {
                        viewBinding.coverImage.setImageDrawable(defaultIcon)
                    }

                    1 -> {
                        if (it.tagIcon.isNullOrEmpty()) {
                            viewBinding.coverImage.setImageDrawable(null)
                        } else {
                            ImageLoader.glideLoader.displayUrl(this, viewBinding.coverImage, it.tagIcon)
                        }
                    }
                }
            }
        }
        // Tags load first; a game passed in the intent is then preselected in the tag view.
        viewBinding.tagFlowView.loadMajorTags()
        val preSelectedGame = intent?.getStringExtra("Game_Info")
        Logger.info(TAG, "preSelectedGame $preSelectedGame")
        // Without the Game_Info extra the user picks tags by hand.
        if (preSelectedGame.isNullOrEmpty()) return
        // The extra is JSON parsed with Gson into GameInfo.
        viewBinding.tagFlowView.setSelectedGameInfo(JsonUtil.INSTANCE.gson.fromJson(preSelectedGame, GameInfo::class.java))
    }

    /**
     * Fetches an upload token, then uploads the file at path with the "cg-image" uploader; each
     * outcome ends the emitter with one URL plus completion or with an error, and a missing token
     * is passed as "".
     */
    private fun uploadIcon(path: String, emitter: ObservableEmitter<String>) {
        object : SimpleHttp.PostRequest<UploadToken>(ApiUrls.buildUrl("/api/v2/upload-tokens")) {}.setSuccessCallback {
            val imageUploader = HttpClients.getUploader("cg-image", false)
            imageUploader.upload(path, it.token ?: "", object : ImageUploader.UploadCallback {
                override fun onSuccess(sourcePath: String?, downloadUrl: String?) {
                    // A null download URL is emitted as "" and still completes, so the create
                    // request is sent anyway.
                    emitter.onNext(downloadUrl.nullToEmpty())
                    emitter.onComplete()
                }

                override fun onFailure(sourcePath: String?, errorCode: Int, errorMsg: String?) {
                    emitter.onError(Throwable(errorMsg))
                }

                // Progress is ignored; the loading dialog shows no percentage.
                override fun onProgress(sourcePath: String?, progress: Int) {

                }

            })
        }.setErrorCallback { errorCode, msg ->
            emitter.onError(Throwable(msg))
            // A token failure already ends the chain through onError, so no upload is attempted.
            Logger.warn("UploadTask", "get upload token fail, code $errorCode, errMsg $msg")
        }.send()
    }
}
