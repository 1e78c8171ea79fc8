/*
 * Lets the user write a broadcast post with text, topic, game and images, then either publishes it
 * or, when the intent carries an existing item, edits that item. Three presenters fill the panels
 * and share state through BroadcastViewModel; this activity observes its feedItem and images
 * LiveData to switch the publish button on and off. On publish, each image with a local path is
 * compressed, gets an upload token and is uploaded. The upload callbacks are posted to the app
 * handler and counted until checkFinishUpload sees the round is complete, builds the image URL
 * list in display order and sends the publish or edit request. Keyboard changes lift the footer
 * panel, and back presses ask for confirmation while text or images exist.
 */
package com.netease.android.cloudgame.plugin.broadcast.activity

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.HttpClients
import com.netease.android.cloudgame.network.ImageUploader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.broadcast.presenter.BroadcastPublishContentPresenter
import com.netease.android.cloudgame.plugin.broadcast.presenter.BroadcastPublishFooterPresenter
import com.netease.android.cloudgame.plugin.broadcast.presenter.BroadcastPublishGamePresenter
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.data.UploadToken
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener as setSafeClickListener
import com.netease.android.cloudgame.utils.toResString
import api.BroadcastApi
import app.device.CustomizeSettings
import app.binding2.MultiPanelBinding
import events.BroadcastFeedUpdateEvent as ImageInfoEvent
import keyboard.KeyboardUtils
import logging.Logger
import app.res2.ServiceLocator
import app.data.StringHolder
import app.report.ReportServiceHolder
import app.res.idsB.DrawableRes
import app.res.idsB.LayoutIds
import app.res.idsB.ResIdBulk
import app.res.idsB.StringIds
import androidx.core.text.HtmlCompat
import app.toast.ToastUtils
import broadcast.viewmodel.BroadcastViewModel

@Route(path = "/broadcast/BroadcastPublishActivity")
class BroadcastPublishActivity : BaseActivity(), KeyboardUtils.LifecycleListener {

	private lateinit var viewBinding: MultiPanelBinding
	private lateinit var selectGamePresenter: BroadcastPublishGamePresenter
	private lateinit var publishContentPresenter: BroadcastPublishContentPresenter
	private lateinit var publishFooterPresenter: BroadcastPublishFooterPresenter
	private lateinit var publishViewModel: BroadcastViewModel

	private lateinit var progressDialog: Dialog
	private lateinit var publishBtn: SwitchButton

	private val tag = "BroadcastPublishActivity"

	/**
	 * Counts images finished in the current upload round, whether uploaded, failed, or skipped
	 * because a URL already exists; checkFinishUpload compares it with the number of local images.
	 */
	private var finishedUploadCount = 0
	private var logSource: String? = null

	/**
	 * Maps an image's original local path to its uploaded URL. It is not cleared between publish
	 * attempts, so a retry after a partial failure reuses URLs already obtained instead of
	 * uploading those images again.
	 */
	private val uploadedImageUrls: HashMap<String, String> = HashMap()
	/**
	 * Maps a compressed file path to its URL for the current round only; only successful uploads
	 * with a non-empty URL add entries.
	 */
	private val compressedPathToUrl: HashMap<String, String> = HashMap()
	/**
	 * Maps an original local path to its compressed file for the current round; its size is the
	 * number of uploads expected to return a URL.
	 */
	private val originalToCompressedPath: HashMap<String, String> = HashMap()

	/**
	 * Non-null only in edit mode, and it decides whether editBroadcast or publishBroadcast is
	 * called.
	 */
	private var editBroadcastItem: BroadcastFeedItem? = null

	/**
	 * Success and failure each count as one finished image, so a round still completes when some
	 * uploads fail.
	 */
	private val uploadCallback = object : ImageUploader.UploadCallback {
		override fun onSuccess(path: String, url: String?) {
			Logger.info(tag, "upload $path success, url $url")
			// Posted to CGApp.getHandler() so the counter and maps are changed from one thread, in
			// order.
			CGApp.getHandler().post { postSuccess(url, path) }
		}

		override fun onFailure(path: String, errorCode: Int, errorMsg: String?) {
			Logger.warn(tag, "upload $path failed, errorCode $errorCode, errMsg $errorMsg")
			CGApp.getHandler().post { postFailure() }
		}

		override fun onProgress(path: String, progress: Int) {
		}

		// A null or empty URL still counts as finished but adds no entry, which later makes the
		// round fail in checkFinishUpload.
		private fun postSuccess(url: String?, path: String) {
			if (!url.isNullOrEmpty()) compressedPathToUrl[path] = url
			finishedUploadCount++
			checkFinishUpload()
		}

		private fun postFailure() {
			finishedUploadCount++
			checkFinishUpload()
		}
	}

	/**
	 * Runs after every finished image and once at the end of uploadImages; it does nothing until
	 * the counter reaches the number of local images.
	 */
	private fun checkFinishUpload() {
		val needToUploadCount = publishViewModel.images.value!!.filter { it.getLocalPath() != null }.size
		Logger.info(tag, "checkFinishUpload, needToUploadCount $needToUploadCount")
		// For example, with three local images and two callbacks counted so far, it returns and
		// waits for the third.
		if (finishedUploadCount < needToUploadCount) {
			return
		}
		Logger.info(tag, "uploaded ${uploadedImageUrls.size}, wait to upload ${originalToCompressedPath.size}, upload ${compressedPathToUrl.size} success")
		// Re-keys URLs from compressed path back to original path, because ImageInfo entries only
		// know their original local path.
		originalToCompressedPath.forEach {
			if (compressedPathToUrl.containsKey(it.value)) {
				uploadedImageUrls[it.key] = compressedPathToUrl[it.value] ?: ""
			}
		}
		// Any compressed file without a URL fails the whole round: it shows a toast, dismisses the
		// dialog and sends nothing. URLs merged above stay cached for the next attempt.
		if (compressedPathToUrl.size < originalToCompressedPath.size) {
			ToastUtils.showErrorToastRes(StringIds.uploadImageFailed)
			progressDialog.dismiss()
			return
		}

		val feedItem = publishViewModel.feedItem.value!!
		val imageList = ArrayList<String>()
		// Walks the images in display order so the posted list keeps that order; local images take
		// their uploaded URL, and the others keep their existing server URL.
		publishViewModel.images.value!!.forEach { imageInfo ->
			if (!imageInfo.getLocalPath().isNullOrEmpty()) {
				uploadedImageUrls[imageInfo.getLocalPath()]?.let {
					imageList.add(it)
				}
			} else {
				imageInfo.getUrl()?.let {
					imageList.add(it)
				}
			}
		}
		feedItem.imageList = imageList

		if (editBroadcastItem == null) {
			doPublishBroadcast()
		} else {
			doEditBroadcast()
		}
	}

	/**
	 * Only the description and the image list count as unsaved; topic and game selection are
	 * ignored.
	 */
	private fun hasUnsavedContent(): Boolean {
		val feedItem = publishViewModel.feedItem.value!!
		val desc = feedItem.desc
		if (!desc.isNullOrEmpty()) {
			return true
		}
		val images = publishViewModel.images.value
		if (!images.isNullOrEmpty()) {
			return true
		}
		return false
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Handed to the content presenter and posted as a StringHolder event after a successful
		// publish or edit.
		logSource = intent?.getStringExtra("LOG_SOURCE")
		viewBinding = MultiPanelBinding.inflate(layoutInflater)
		setContentView(viewBinding.root)

		getNormalActionBar()?.setTitle(DrawableRes.publishBarTitle.toResString())

		val publishButtonView = LayoutInflater.from(this)
			.inflate(LayoutIds.publishActionBarButton, null)
		getNormalActionBar()?.setCenterContent(publishButtonView, null)
		getNormalActionBar()?.setIconClickListener {
			onBackPressed()
		}
		publishBtn = publishButtonView.findViewById(ResIdBulk.publishButton)
		publishBtn.setSafeClickListener {
			// While the view model reports loading, a tip dialog appears instead of publishing,
			// and confirming it finishes the activity.
			if (publishViewModel.loading.value == true) {
				ReportServiceHolder.service.userV2("broadcast_edit_send_sharepc")
				val d = DialogHelper.createTipDialog(this, StringIds.sharePcTitle.toResString(), HtmlCompat.fromHtml(CustomizeSettings.getStringOrDefault("cloudpc_share", "share_tips", ""), 63), StringIds.sharePcConfirm.toResString(), {
					ToastUtils.showToastRes(StringIds.sharePcTip)
					finish()
				})
				d.setCancelableOutside(false)
				d.show()
			} else {
				publish()
			}
		}
		this.window?.apply {
			decorView.systemUiVisibility = decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
			ScreenUtils.setLightStatusBar(this@BroadcastPublishActivity, true)
		}

		publishViewModel = ViewModelProvider(this).get(BroadcastViewModel::class.java)
		progressDialog = DialogHelper
			.createLoadingDialog(this, StringIds.publishing.toResString(), false)

		selectGamePresenter = BroadcastPublishGamePresenter(this, viewBinding.thirdPanel)
		publishContentPresenter =
			BroadcastPublishContentPresenter(this, viewBinding.firstPanel, logSource ?: "")
		publishFooterPresenter = BroadcastPublishFooterPresenter(this, viewBinding.secondPanel)

		// Pre-selections from intent extras are applied before the presenters attach.
		selectGamePresenter.setPreSelectedGame(intent?.getStringExtra("PRE_SELECTED_GAME_CODE"))
		publishContentPresenter.setPreSelectedTopic(intent?.getStringExtra("PRE_SELECTED_TOPIC_CONTENT"))
		// Passed paths become both local and original path, so these images go through the upload
		// path on publish.
		intent?.getStringArrayListExtra("PRE_SELECTED_IMAGE_LIST")?.let { paths ->
			publishContentPresenter.setPreSelectedImages(ArrayList(paths.map {
				ImageInfo().apply {
					setLocalPath(it)
					setOriginalPath(it)
				}
			}))
		}

		// In edit mode the passed item replaces feedItem, and its game is set after the intent's
		// pre-selected game, so it wins. Its images become URL-only entries with no local path, so
		// they are never uploaded.
		editBroadcastItem = intent?.getSerializableExtra("EDIT_BROADCAST_INFO") as? BroadcastFeedItem
		editBroadcastItem?.let { item ->
			publishViewModel.feedItem.value = item
			selectGamePresenter.setPreSelectedGame(item.gameTagCode)
			item.desc?.let {
				publishContentPresenter.setInitialDesc(it)
			}
			ArrayList<ImageInfo>().apply {
				item.imageList.forEach {
					add(ImageInfo().apply {
						setUrl(it)
						setThumbnailUrl(it)
					})
				}
				publishContentPresenter.setPreSelectedImages(this)
			}
		}

		// Attached only after all pre-selections are set.
		selectGamePresenter.onAttach()
		publishContentPresenter.onAttach()
		publishFooterPresenter.onAttach()

		publishViewModel.feedItem.observe(this) { feedItem ->
			updatePublishButton(feedItem)
		}
		// Sets the content type to Text when there are no images and to Image otherwise. It then
		// reassigns feedItem to itself so the feedItem observer runs and refreshes the publish
		// button.
		publishViewModel.images.observe(this) { images ->
			publishViewModel.feedItem.value!!.contentType = if (images.isEmpty()) {
				BroadcastFeedItem.ContentType.Text.type
			} else {
				BroadcastFeedItem.ContentType.Image.type
			}
			publishViewModel.feedItem.value = publishViewModel.feedItem.value
		}
	}

	/**
	 * Removes the keyboard listener registered in onResume and detaches the presenters attached in
	 * onCreate.
	 */
	override fun onDestroy() {
		super.onDestroy()
		KeyboardUtils.removeListener(this, this)

		selectGamePresenter.onDetach()
		publishContentPresenter.onDetach()
		publishFooterPresenter.onDetach()
	}

	/**
	 * For example, an empty description with one image has content type Image, so the button is
	 * enabled; an empty description with no images disables it.
	 */
	private fun updatePublishButton(feedItem: BroadcastFeedItem) {
		val content = feedItem.desc
		val isPublishEnable = !content.isNullOrEmpty()
			|| feedItem.contentType != BroadcastFeedItem.ContentType.Text.type
		publishBtn.isEnabled = isPublishEnable
		publishBtn.setIsOn(isPublishEnable)
	}

	/**
	 * On success it dismisses the dialog, reports, posts events on the handler and finishes. On
	 * failure it shows the server message and stays open, so a retry reuses the cached URLs.
	 */
	private fun doEditBroadcast() {
		Logger.info(tag, "do edit broadcast ${publishViewModel.feedItem.value}")
		ServiceLocator.get("broadcast", BroadcastApi::class.java).editBroadcast(
			publishViewModel.feedItem.value!!,
			{
				progressDialog.dismiss()
				ToastUtils.showIconToastRes(StringIds.publishSuccess)
				ReportServiceHolder.service.userV2("broadcast_edit_send", hashMapOf("result" to "success"))
				CGApp.getHandler().post {
					EventBuses.globalBus.post(
						StringHolder(
							logSource
						)
					)
					// Carries the id of the item given to the success callback, or an empty string
					// when that id is null.
					EventBuses.globalBus.post(ImageInfoEvent(it.id.nullToEmpty()))
				}
				finish()
			}, { code, msg ->
				progressDialog.dismiss()
				ToastUtils.showIconToast(msg)
				ReportServiceHolder.service.userV2("broadcast_edit_send", hashMapOf("result" to "fail"))
			})
	}

	/**
	 * Same flow as doEditBroadcast, but success posts only the StringHolder event.
	 */
	private fun doPublishBroadcast() {
		Logger.info(tag, "do publish broadcast ${publishViewModel.feedItem.value}")
		ServiceLocator.get("broadcast", BroadcastApi::class.java).publishBroadcast(
			publishViewModel.feedItem.value!!,
			{
				progressDialog.dismiss()
				ToastUtils.showIconToastRes(StringIds.publishSuccess)
				ReportServiceHolder.service.userV2(
					"broadcast_edit_send",
					hashMapOf("result" to "success")
				)
				CGApp.getHandler().post {
					EventBuses.globalBus.post(
						StringHolder(
							logSource
						)
					)
				}
				finish()
			}, { code, msg ->
				progressDialog.dismiss()
				ToastUtils.showIconToast(msg)
				ReportServiceHolder.service.userV2(
					"broadcast_edit_send",
					hashMapOf("result" to "fail")
				)
			})
	}

	/**
	 * Fetches an upload token with a GET request, then uploads the file. A token failure counts
	 * the image as finished with no URL.
	 */
	private fun uploadImage(file: String) {
		Logger.info(tag, "do upload image $file")
		object : SimpleHttp.GetRequest<UploadToken>(ApiUrls.buildUrl("/api/v2/community-upload-tokens")) {}
			.setSuccessCallback { uploadFileWithToken(file, this , it) }
			.setErrorCallback { code, msg -> onUploadTokenFailed(code, msg) }
			.send()
	}

	/**
	 * A null token value is sent as an empty string.
	 */
	private fun uploadFileWithToken(
		file: String,
		publishAct: BroadcastPublishActivity,
		token: UploadToken
	) {
		val uploader = HttpClients.getUploader(
			"cg-image"
		)
		uploader.upload(
			file, token.getToken().orEmpty(), publishAct.uploadCallback
		)
	}

	/**
	 * The compressed path is already recorded in originalToCompressedPath but never gets a URL, so
	 * the round ends in the failure toast.
	 */
	private fun onUploadTokenFailed(code: Int, msg: String?) {
		Logger.warn(tag, "get upload token failed, $code, $msg")
		finishedUploadCount++
		checkFinishUpload()
	}

	/**
	 * Resets the per-round counter and maps but keeps uploadedImageUrls, so earlier successes
	 * carry over.
	 */
	private fun uploadImages(list: List<ImageInfo>) {
		Logger.info(tag, "upload image list: ${list.map { it.getLocalPath() }}")
		finishedUploadCount = 0
		originalToCompressedPath.clear()
		compressedPathToUrl.clear()
		// Images whose original path already has a URL are counted as finished at once; the others
		// are compressed first.
		list.forEach { imageInfo ->
			// 过滤需要复用之前图片url的item
			if (!uploadedImageUrls.containsKey(imageInfo.getLocalPath()) && !imageInfo.getLocalPath().isNullOrEmpty()) {
				// Records original-to-compressed before uploading, which lets checkFinishUpload
				// map the URL back. A null compression result counts as finished at once.
				ImageUtils.autoCompress(imageInfo.getLocalPath(), 3240, done = { file ->
					if (file != null) {
						this.originalToCompressedPath[imageInfo.getLocalPath()!!] = file.path
						uploadImage(file.path)
					} else {
						Logger.error(tag, "compress file is null")
						finishedUploadCount++
						checkFinishUpload()
					}
				})
			} else {
				finishedUploadCount++
			}
		}
		// Covers the case where every image was already uploaded: on a retry with both of two
		// images cached, the counter is 2 of 2 and the request goes out immediately.
		checkFinishUpload()
	}

	private fun publish() {
		// Dismissing first and then showing leaves a single loading dialog on screen even after an
		// earlier failed attempt.
		progressDialog.dismiss()
		progressDialog.show()
		val feedItem = publishViewModel.feedItem.value!!
		val desc = feedItem.desc
		val topicList = feedItem.topicList
		val list = publishViewModel.images.value!!.filter { !it.getLocalPath().isNullOrEmpty() }
		Logger.info(tag, "publish, desc $desc")
		Logger.info(tag, "topic list: $topicList")
		Logger.info(tag, "append image list: ${list.map { it.getLocalPath() }}")
		Logger.info(tag, "origin image list: ${publishViewModel.images.value!!.filter { it.getLocalPath().isNullOrEmpty() }.map { it.getUrl() }}")
		// With no local images the upload step is skipped and the request is sent directly.
		if (list.isNotEmpty()) {
			uploadImages(list)
		} else {
			// 所有图片均来自 server
			if (editBroadcastItem == null) {
				doPublishBroadcast()
			} else {
				// In edit mode the image list is rebuilt from the remaining server URLs, so images
				// the user removed are dropped from the edited item.
				val feedItem = publishViewModel.feedItem.value!!
				val sourceImages = publishViewModel.images.value!!.filter { it.getLocalPath().isNullOrEmpty() && it.getUrl() != null }
				feedItem.imageList = sourceImages.map { it.getUrl() ?: "" }
				doEditBroadcast()
			}
		}
	}

	/**
	 * When the keyboard would cover the footer panel, it adds the overlap as a bottom margin. For
	 * example, screen height 2400, panel top 2000 and panel height 200 give bottom 200; a keyboard
	 * of 800 gives a margin of 600. Hiding the keyboard resets the margin to 0.
	 */
	override fun onKeyboardChanged(show: Boolean, height: Int) {
		Logger.info(tag, "keyboard show $show, height $height")
		if (show) {
			val loc = IntArray(2)
			viewBinding.secondPanel.root.getLocationInWindow(loc)
			val bottom = ScreenUtils.getScreenSize(this).y - loc[1] - viewBinding.secondPanel.root.height
			Logger.info(tag, "loc.y:${loc[1]}, bottom:$bottom, inputHeight:${viewBinding.secondPanel.root.height}")
			if (bottom < height) {
				val lp = viewBinding.secondPanel.root.layoutParams as ConstraintLayout.LayoutParams
				lp.bottomMargin = height - bottom
				viewBinding.secondPanel.root.layoutParams = lp
			}
		} else {
			val lp = viewBinding.secondPanel.root.layoutParams as ConstraintLayout.LayoutParams
			lp.bottomMargin = 0
			viewBinding.secondPanel.root.layoutParams = lp
		}
	}

	override fun onResume() {
		super.onResume()
		// Registered again on every resume; onDestroy removes it.
		KeyboardUtils.addListener(this, this)
	}

	/**
	 * Runs the base back handling directly and skips the unsaved-content check; both the dialog
	 * confirm and the no-content path use it.
	 */
	private fun superOnBackPressed() {
		super.onBackPressed()
	}

	/**
	 * With a description or images present, it asks for confirmation before leaving; cancelling
	 * keeps the activity open.
	 */
	override fun onBackPressed() {
		Logger.info(tag, "onBackPressed")
		if (hasUnsavedContent()) {
			DialogHelper.createConfirmDialog(this,
				StringIds.exitPublishTitle,
				StringIds.exitPublishContent,
				StringIds.exitPublishConfirm,
				{
					superOnBackPressed()
				},
				null).show()
		} else {
			superOnBackPressed()
		}
	}
}
