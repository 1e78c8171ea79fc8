/*
 * Drives the text-and-image part of a post editor. Each edit to the input field is parsed into a
 * plain description, in which every link span becomes "title[url]", and into a list of #topic#
 * strings, and both are written into the feed item of an activity-scoped BroadcastViewModel.
 * Images chosen in a gallery, or passed in before attach, live in the view model's image LiveData
 * and are drawn in a three-column grid. Global-bus events insert links and topics at the cursor
 * and can open a dialog whose switch adds the app-name topic and fills a header panel.
 * setInitialDesc and the pre-selection setters are read only in onAttach, which wires all
 * listeners and observers that onDetach later removes.
 */
package com.netease.android.cloudgame.plugin.broadcast.presenter

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.SpanWatcher
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.broadcast.model.Link
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.SelectionChangeListener
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastPublishImageAdapter
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.BroadcastPublishActivity.Source
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.res.idsB.ColorRes
import app.res.idsB.DrawableRes
import app.res.idsB.LayoutIds
import app.res.idsB.ResIdBulk
import app.res.idsB.ResIdStandalone
import app.res.idsB.StringIds
import app.binding2.SearchBar2Binding
import events.InsertUrlLinkEvent
import events.SelectTopicEvent
import events.ShowCloudPcShareDialogEvent
import broadcast.viewmodel.BroadcastViewModel
import clickspan.ClickableMovementMethod
import widget.SimpleTextWatcher
import span.LinkSpan
import app.res2.ServiceLocator
import app.format.AppInfo
import app.device.CustomizeSettings
import app.contract.UserInfoService
import app.report.ReportServiceHolder
import androidx.core.text.HtmlCompat
import logging.Logger
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The source passed in only decides whether onAttach requests focus for the input field. The class
 * implements ActivityResultCallback so that gallery results sent under requestCode come back to
 * onActivityResult.
 */
class BroadcastPublishContentPresenter(lifecycleOwner: LifecycleOwner, private val binding: SearchBar2Binding, private var source: String) :
    AbstractViewPresenter(lifecycleOwner, binding.root),
    BaseActivity.ActivityResultCallback {

    private val tag = "BroadcastPublishContentPresenter"
    /**
     * Registered with BaseActivity in onAttach and passed to startImageGallery, so the gallery's
     * result is routed back to this presenter.
     */
    private val requestCode = 0x1000
    /**
     * One cap used in four places: the adapter, the gallery's select limit, the guard in addImages
     * and the pre-selected list check.
     */
    private val maxImageCount = 9

    /**
     * Rebuilt from scratch by every parseDesc call. Each entry keeps its opening and closing '#',
     * which afterTextChanged strips before storing.
     */
    private val topicList = ArrayList<String>()
    /**
     * Also rebuilt by every parseDesc call, in the order the link spans appear in the text.
     */
    private val linkList = ArrayList<Link>()
    /**
     * Set in onAttach, so any method that touches it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var publishViewModel: BroadcastViewModel

    private var preSelectedTopic: String? = null
    private var preSelectedImages: ArrayList<ImageInfo>? = null
    /**
     * Read only by restoreLinks during onAttach, which is why setInitialDesc refuses changes once
     * attached.
     */
    private var initialDesc: String = ""
    /**
     * Matches one or more back-to-back groups, each opened and closed by '#' or full-width '＃' and
     * holding at least one character that is neither whitespace nor '#'. "hi #game# x" yields
     * "#game#", and "#a##b#" yields the single match "#a##b#". "# #" yields nothing.
     */
    private val topicPattern = Pattern.compile("([#＃][^#＃]*[^\\s#＃]+[^#＃]*[#＃])+")

    /**
     * Ignores a null or empty url; otherwise hands the url to the IPluginLink service with the
     * presenter's context.
     */
    private val linkClickListener = object : LinkSpan.LinkClickListener {
        override fun onLinkClick(view: View?, url: String?) {
            if (url.isNullOrEmpty()) {
                return
            }
            ServiceLocator.get(IPluginLink::class.java).openLink(context, url)
        }
    }

    /**
     * Wraps the whole display text in one LinkSpan marked SPAN_EXCLUSIVE_EXCLUSIVE, so typing at
     * either edge does not widen it, inserts it at offset and puts the cursor just after it. If
     * the field has no text, nothing is inserted, but the movement method is still installed, and
     * only when it is not one already.
     */
    private fun insertLink(offset: Int, text: String, title: String?, url: String) {
        binding.inputView.text?.let {
            val linkSpanable = SpannableString(text)
            val span = LinkSpan(title, url, true, getColor(ColorRes.linkText), linkClickListener)
            linkSpanable.setSpan(span, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.insert(offset, linkSpanable)
            binding.inputView.setSelection(offset + text.length)
        }
        if (binding.inputView.movementMethod !is ClickableMovementMethod) {
            binding.inputView.movementMethod = ClickableMovementMethod()
        }
    }

    /**
     * Rebuilds link spans from the "title[url]" markers that parseDesc writes. The text is reset
     * to initialDesc; then, for each link in the feed item, the first matching marker is replaced
     * by a span showing the title, or the url when there is no title. For example, "see Docs[u1]
     * now" becomes "see Docs now" with a span over "Docs".
     */
    private fun restoreLinks() {
        if (!isAttached) {
            return
        }

        binding.inputView.setText(initialDesc)
        publishViewModel.feedItem.value?.linkList?.forEach {
            // A link without a url is skipped, and its marker stays as plain text.
            val url = it.url ?: return@forEach
            val linkShow = if (it.title.isNullOrEmpty()) url else it.title
            val title = it.title
            // Built from title, not linkShow, so a null title yields the literal marker
            // "null[url]". A marker is found only if it matches this form exactly.
            val linkBack = "$title[$url]"
            binding.inputView.text?.apply {
                val startIndex = this.indexOf(linkBack)
                // Only the first occurrence is turned into a span. A repeated marker for the same
                // link stays as plain text.
                if (startIndex >= 0) {
                    binding.inputView.text?.delete(startIndex, startIndex + linkBack.length)
                    insertLink(startIndex, linkShow as String, it.title, url)
                }
            }
        }
        // After all replacements the cursor goes to the end of the rebuilt text.
        binding.inputView.apply {
            setSelection(text?.length.intOrZero())
        }
    }

    /**
     * Once attached, restoreLinks has already consumed initialDesc, so a later value is logged and
     * dropped.
     */
    fun setInitialDesc(desc: String) {
        if (isAttached) {
            Logger.i(tag, "presenter attached, you can't set desc text")
            return
        }
        initialDesc = desc
    }

    fun setPreSelectedImages(imageList: ArrayList<ImageInfo>?) {
        preSelectedImages = imageList
    }

    fun setPreSelectedTopic(topic: String?) {
        preSelectedTopic = topic
    }

    /**
     * Walks the link spans in text order with a cursor. Text between spans is copied verbatim, and
     * each span becomes "title[url]" plus one entry in linkList. For example, "a #t# Docs" with a
     * span on "Docs" pointing to u returns "a #t# Docs[u]", with topics ["#t#"] and one link.
     * Empty input returns "" and leaves both lists empty.
     */
    private fun parseDesc(editable: Editable): String {
        Logger.d(tag, "parse desc $editable")
        topicList.clear()
        linkList.clear()
        if (editable.isEmpty()) {
            return ""
        }

        val result = SpannableStringBuilder()
        val parsedDesc = ArrayList<CharSequence>()
        val linkSpanList = editable.getSpans(0, editable.length, LinkSpan::class.java)
        if (linkSpanList.isNotEmpty()) {
            // getSpans does not return spans ordered by position, so they are sorted by start
            // before the cursor walk, which relies on ascending starts.
            if (linkSpanList.size > 1) {
                linkSpanList.sortBy { editable.getSpanStart(it) }
            }
            var cursor = 0
            linkSpanList.forEach {
                val start = editable.getSpanStart(it)
                val end = editable.getSpanEnd(it)
                val beforeLink = editable.subSequence(cursor, start)
                parsedDesc.add(beforeLink)
                val link = Link()
                link.title = it.title.toString()
                link.url = it.url
                linkList.add(link)

                result.append(beforeLink)
                result.append("${it.title}[${it.url}]")
                cursor = end
            }

            // Text after the last link. Without this step, anything typed after the final link
            // would be lost from the description.
            val lastTokenized = editable.subSequence(cursor, editable.length)
            parsedDesc.add(lastTokenized)
            result.append(lastTokenized)
        } else {
            parsedDesc.add(editable)
            result.append(editable)
        }

        // Topics are searched only in the pieces outside links, so a '#' inside link text never
        // becomes a topic, and a #…# pair split by a link is not matched.
        parsedDesc.forEach {
            // collect topics
            Logger.d(tag, "find topic in $it")
            val matcher = topicPattern.matcher(it)
            while (matcher.find()) {
                val string = matcher.group()
                Logger.d(tag, "topic $string")
                if (string.isNotEmpty()) {
                    topicList.add(string)
                }
            }
        }

        Logger.i(tag, "parsedDesc $result")
        return result.toString()
    }

    /**
     * Runs for each errorMessage value. Any value other than "sharepc", while the feed's topics
     * lack AppInfo.appName, sets loading to false, which hides frameLayout through
     * shareEnabledObserver. It throws if the feed item is null.
     */
    private fun onTagSelected(it: String) {
        Logger.i(tag, "select tagCode $it")
        if (it != "sharepc") {
            val feed = publishViewModel.feedItem.value as BroadcastFeedItem
            if (!feed.topicList.contains(AppInfo.appName)) {
                publishViewModel.loading.value = false
            }
        }
    }

    /**
     * Only RESULT_OK with a non-null image list has any effect. The returned list then replaces
     * the current images through addImages.
     */
    override fun onActivityResult(resultCode: Int, intent: Intent?) {
        Logger.i(tag, "onActivityResult $resultCode $resultCode")
        if (resultCode == Activity.RESULT_OK) {
            val imageList = intent?.getParcelableArrayListExtra<ImageInfo>("SELECTED_IMAGE_LIST")
            if (imageList != null) {
                addImages(imageList)
            }
        }
    }

    /**
     * Does nothing once the current list already holds maxImageCount images. Otherwise it replaces
     * the contents of the existing list with the given ones, rather than appending them.
     */
    private fun addImages(list: List<ImageInfo>) {
        if ((publishViewModel.images.value as ArrayList<ImageInfo>).size >= maxImageCount) {
            return
        }
        val value = publishViewModel.images
        val imageList = publishViewModel.images.value as ArrayList<ImageInfo>
        imageList.clear()
        imageList.addAll(list)
        // Assigns the same mutated list back to the LiveData so its observers, including the grid,
        // are notified.
        value.value = imageList
    }

    override fun onAttach() {
        super.onAttach()
        // Scoped to the activity, so this presenter shares the instance with anything else that
        // gets BroadcastViewModel from the same activity.
        publishViewModel = ViewModelProvider(context.getActivity() as ViewModelStoreOwner).get(BroadcastViewModel::class.java)

        // Runs before the text watcher is added, so the setText calls here do not trigger parsing
        // or a feed update.
        restoreLinks()
        // Each edit re-parses the whole text and writes the description, the topics without
        // delimiters and the links into the feed item, then posts it again to trigger
        // feedItemObserver.
        binding.inputView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                val oldSize = topicList.size
                val parsedDesc = parseDesc(editable)
                val result = publishViewModel.feedItem
                val feedItem = publishViewModel.feedItem.value as BroadcastFeedItem
                feedItem.desc = parsedDesc
                // For example, "#game#" becomes "game", and "#a##b#" becomes "a##b".
                feedItem.topicList = topicList.map {
                    // remove first and last #
                    it.substring(1, it.length - 1)
                }
                feedItem.linkList = linkList
                result.value = feedItem
                // When a topic was added, a space is appended and the cursor moves to the end of
                // the text. append changes the editable and re-enters this watcher, but there the
                // count equals oldSize, so the space is added only once.
                if (topicList.size > oldSize) {
                    if (editable.contains(topicList.last())) {
                        binding.inputView.setText(editable.append(" "))
                        binding.inputView.setSelection(editable.length)
                    }
                }
            }
        })

        // Makes a link act as one unit. If a LinkSpan's covered text no longer equals its title
        // (or its url when there is no title), the span is dropped. Shorter text is deleted, so
        // one backspace on "Docs" removes the remaining "Doc". Longer text, such as a character
        // typed inside the link, stays as plain text.
        binding.inputView.addSpanWatcher(object : SpanWatcher {
            override fun onSpanAdded(text: Spannable, what: Any, start: Int, end: Int) {
            }

            override fun onSpanRemoved(text: Spannable, what: Any, start: Int, end: Int) {
            }

            override fun onSpanChanged(text: Spannable, what: Any, ostart: Int, oend: Int, nstart: Int, nend: Int) {
                if (text !is Editable) {
                    return
                }
                if (what is LinkSpan) {
                    val spanShow = what.title.let { t ->
                        if (t.isNullOrEmpty()) what.url else t
                    }
                    val spanNow = text.subSequence(nstart, nend).toString()
                    Logger.d(tag, "spanShow $spanShow, spanNow $spanNow")
                    // an edited link loses its span; a shortened one is removed entirely
                    if (spanShow != spanNow) {
                        Logger.w(tag, "span should be $spanShow, but changed to $spanNow")
                        text.removeSpan(what)
                        if (spanNow.length < spanShow.length) {
                            text.delete(nstart, nend)
                        } else {
                            binding.inputView.setText(text)
                        }
                    }
                }
            }
        })

        // Works on the first link span touching the selection. With a span at [4,8]: selection
        // (2,6) becomes (2,4); (6,10) becomes (8,10); a cursor at 5 snaps to 4, the nearer start;
        // a cursor at 7 snaps to 8, the nearer end.
        binding.inputView.addSelectionListener(object : SelectionChangeListener {
            override fun onSelectionChanged(selStart: Int, selEnd: Int) {
                Logger.d(tag, "select changed [$selStart, $selEnd]")
                if (selStart >= 0 && selEnd >= 0 && selEnd >= selStart) {
                    binding.inputView.text?.apply {
                        val span = this.getSpans(selStart, selEnd, LinkSpan::class.java).firstOrNull()
                        if (span != null) {
                            val spanStart = getSpanStart(span)
                            val spanEnd = getSpanEnd(span)
                            Logger.d(tag, "select [$selStart, $selEnd], contains span [$spanStart, $spanEnd]")
                            // keep the selection from ending inside a link span
                            when {
                                selEnd > selStart && spanStart <= selEnd && selEnd <= spanEnd -> {
                                    binding.inputView.setSelection(selStart, spanStart)
                                }
                                selEnd > selStart && spanStart <= selStart && selStart <= spanEnd -> {
                                    binding.inputView.setSelection(spanEnd, selEnd)
                                }
                                else -> {
                                    // On a tie, for example a cursor at 6 in [4,8], the else
                                    // branch wins, and the cursor moves to the span start.
                                    if (abs(spanEnd - selEnd) < abs(selStart - spanStart)) {
                                        binding.inputView.setSelection(spanEnd, max(spanEnd, selEnd))
                                    } else {
                                        binding.inputView.setSelection(min(spanStart, selStart), spanStart)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })

        Logger.i(tag, "pre selected topic $preSelectedTopic")
        // Replaces any text and link spans restored from initialDesc. The watcher then records the
        // topic and appends a space, because the topic count rises from zero.
        if (!preSelectedTopic.isNullOrEmpty()) {
            binding.inputView.setText("#$preSelectedTopic#")
        }
        Logger.i(tag, "pre selected image list $preSelectedImages")
        // A list over the cap is logged and ignored as a whole, not trimmed.
        if (!preSelectedImages.isNullOrEmpty()) {
            if (preSelectedImages!!.size > maxImageCount) {
                Logger.e(tag, Exception("pre selected image list cannot greater than $maxImageCount"))
            } else {
                addImages(preSelectedImages!!)
            }
        }
        // Posted to the main handler so focus is requested after this attach pass finishes. It is
        // skipped for the WardrobeShare source.
        if (source != Source.WardrobeShare.name) {
            CGApp.getHandler().post {
                requestEditFocus()
            }
        }
        binding.listView.layoutManager = GridLayoutManager(context, 3)
        val adapter = BroadcastPublishImageAdapter(maxImageCount)
        adapter.addListener = object : BroadcastPublishImageAdapter.OnAddListener {
            // An index below the image count opens the viewer at that image. Any other index opens
            // the gallery with the current images pre-selected, and its result returns through
            // requestCode to onActivityResult.
            override fun onAddClick(index: Int) {
                Logger.i(tag, "click image $index")
                if (index < (publishViewModel.images.value as ArrayList<ImageInfo>).size) {
                    ServiceLocator.getService("image", IViewImageService::class.java)
                        .startImageViewer(
                            context.getActivity()!!,
                            publishViewModel.images.value as ArrayList<ImageInfo>,
                            index, false
                        )
                } else {
                    ReportServiceHolder.service.personalReport("photos")
                    ServiceLocator.getService("image", IViewImageService::class.java)
                        .startImageGallery(
                            context.getActivity()!!,
                            Intent().apply {
                                putExtra("SELECT_LIMIT_COUNT", maxImageCount)
                                putParcelableArrayListExtra(
                                    "PRE_SELECTED_IMAGE_LIST", ArrayList(publishViewModel.images.value!!)
                                )
                            },
                            requestCode,
                            IViewImageService.mimeTypes.commonMimeTypes
                        )
                }
            }
        }
        adapter.removeListener = object : BroadcastPublishImageAdapter.OnRemoveListener {
            // Removes the image from the shared list in place, then assigns the list back so the
            // grid redraws.
            override fun onRemoveClick(index: Int) {
                Logger.i(tag, "delete index $index")
                val value = publishViewModel.images
                val imageList = publishViewModel.images.value as ArrayList<ImageInfo>
                imageList.removeAt(index)
                value.value = imageList
            }
        }
        binding.listView.adapter = adapter

        val decoration = GridSpacingItemDecoration()
        binding.listView.addItemDecoration(decoration.setSpacing(2.dpToPx(), 0))

        (context.getActivity() as BaseActivity).addActivityResultCallback(requestCode, this)

        // observeForever is not tied to a lifecycle, so onDetach must remove each observer. They
        // are fields, and their initializers run at construction, so they exist here and the same
        // instances can be removed.
        publishViewModel.images.observeForever(imageListObserver)
        publishViewModel.errorMessage.observeForever(tagObserver)
        publishViewModel.feedItem.observeForever(feedItemObserver)
        // loading controls whether frameLayout is shown.
        publishViewModel.loading.observeForever(shareEnabledObserver)
        EventBuses.globalBus.register(this)
    }

    private val imageListObserver = Observer<ArrayList<ImageInfo>> {
        updateImageList(it)
    }
    private val tagObserver = Observer<String> {
        onTagSelected(it)
    }
    private val feedItemObserver = Observer<BroadcastFeedItem> {
        checkTopicOnFeedChange(it)
    }
    private val shareEnabledObserver = Observer<Boolean> {
        updateAddButtonVisibility(it)
    }

    /**
     * Every feed post resets loading to false unless errorMessage is "sharepc" or the topics
     * contain AppInfo.appName. Deleting that topic from the text therefore hides frameLayout
     * again.
     */
    private fun checkTopicOnFeedChange(it: BroadcastFeedItem) {
        if (publishViewModel.errorMessage.value != "sharepc" && !it.topicList.contains(AppInfo.appName)) {
            publishViewModel.loading.value = false
        }
    }

    private fun updateAddButtonVisibility(enable: Boolean) {
        binding.frameLayout.isVisible = enable
    }

    /**
     * Undoes onAttach: it leaves the global bus, removes all four forever-observers and calls
     * release on every LinkSpan still in the text.
     */
    override fun onDetach() {
        super.onDetach()

        EventBuses.globalBus.unregister(this)
        publishViewModel.images.removeObserver(imageListObserver)
        publishViewModel.errorMessage.removeObserver(tagObserver)
        publishViewModel.feedItem.removeObserver(feedItemObserver)
        publishViewModel.loading.removeObserver(shareEnabledObserver)

        binding.inputView.text?.apply {
            val spans = this.getSpans(0, this.length, LinkSpan::class.java)
            spans.forEach { it.release() }
        }
    }

    /**
     * The grid is hidden when the list is empty. The cast relies on the adapter set in onAttach.
     */
    private fun updateImageList(imageList: ArrayList<ImageInfo>) {
        binding.listView.isGone = imageList.isEmpty()
        (binding.listView.adapter as BroadcastPublishImageAdapter).setImages(imageList)
    }

    private fun requestEditFocus() {
        binding.inputView.requestFocus()
    }

    /**
     * Builds the share dialog, with tips HTML taken from CustomizeSettings, plus one bottom input
     * dialog. The name field and the path field both reuse that input dialog, and each click sets
     * its prefill, hint and send action.
     */
    private fun showShareCloudPcDialog() {
        ReportServiceHolder.service.userV2("broadcast_edit_sharepc")
        val activity = context.getActivity()!!
        val builder = CommonDialog.Builder()
        builder.setTitle(getString(StringIds.shareCloudPcTitle))
        builder.setLayoutRes(LayoutIds.shareCloudPcDialogContent)
        builder.setBackground(getDrawable(DrawableRes.dialogBackground))
        builder.setButtonTextColor(getColor(ColorRes.dialogButtonText))
        val dialog = DialogHelper.createCommonDialog(activity, builder)
        val tvTips = dialog.findViewById<TextView>(ResIdBulk.tipsText)
        val tipsText = CustomizeSettings.getStringOrDefault(
            "cloudpc_share",
            "choose_tips",
            ""
        )
        tvTips.text = HtmlCompat.fromHtml(tipsText, 63)
        val textDialog = DialogHelper.createBottomDialog(activity, BottomDialog.BottomDialogParams().apply {
            layoutRes = LayoutIds.inputBottomDialogContent
            windowAnimations = ResIdStandalone.bottomDialogAnimation
            setCorners(0f, 0f, 0f, 0f)
        })
        textDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        val etInputText = textDialog.findViewById<EditText>(ResIdBulk.inputEdit)
        val btnSend = textDialog.findViewById<Button>(ResIdBulk.actionButton)
        // The send button is shown only while the trimmed input is non-empty. The watcher is added
        // on each open and removed on dismiss, so it is never attached twice.
        val textWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                btnSend.visibility = if (s.trim().isNotEmpty()) View.VISIBLE else View.GONE
            }
        }

        val tvEdit = dialog.findViewById<TextView>(ResIdBulk.nameText)
        val tvChoose = dialog.findViewById<TextView>(ResIdBulk.pathText)
        val switchNoShow = dialog.findViewById<SwitchButton>(ResIdBulk.switchButton)

        switchNoShow.setIsOn(true)
        // The name is prefilled trimmed, with the cursor at its end, and is saved trimmed.
        tvEdit.setDebouncedClickListener {
            etInputText.hint = getString(StringIds.nameInputHint)
            etInputText.addTextChangedListener(textWatcher)
            etInputText.setText(tvEdit.text.trim())
            etInputText.setSelection(tvEdit.text.trim().length)

            textDialog.setOnShowListener {
                etInputText.requestFocus()
            }

            btnSend.setDebouncedClickListener {
                tvEdit.text = etInputText.text.trim().toString()
                textDialog.dismiss()
            }
            textDialog.show()
        }

        // Detaches the shared watcher whichever field opened the input dialog.
        textDialog.setOnDismissListener {
            etInputText.removeTextChangedListener(textWatcher)
        }

        // Unlike the name, the path is prefilled and saved untrimmed, though the cursor is placed
        // at its trimmed length.
        tvChoose.setDebouncedClickListener {
            etInputText.hint = getString(StringIds.pathInputHint)
            etInputText.addTextChangedListener(textWatcher)
            etInputText.setText(tvChoose.text)
            etInputText.setSelection(tvChoose.text.trim().length)

            textDialog.setOnShowListener {
                etInputText.requestFocus()
            }

            btnSend.setDebouncedClickListener {
                tvChoose.text = etInputText.text.toString()
                textDialog.dismiss()
            }
            textDialog.show()
        }


        // The topic is appended before loading is set to true. The append re-runs the text
        // watcher, which puts AppInfo.appName into the feed's topics, so checkTopicOnFeedChange
        // does not reset loading afterwards.
        switchNoShow.setDebouncedClickListener {
            dialog.dismiss()
            binding.headerPanel.container.isVisible = false
            val feedItem = publishViewModel.feedItem.value as BroadcastFeedItem
            val topics = feedItem.topicList
            if (!topics.contains(AppInfo.appName)) {
                binding.inputView.append("#${AppInfo.appName}#")
            }
            binding.headerPanel.cloudPcText.text = ServiceLocator.get(UserInfoService::class.java).getSessionToken()
            // The name and its label are shown only when the trimmed name is non-empty.
            val name = tvEdit.text.trim()
            if (name.isNotEmpty()) {
                binding.headerPanel.nameText.isVisible = true
                binding.headerPanel.label.isVisible = true
                binding.headerPanel.nameText.text = name
            } else {
                binding.headerPanel.nameText.isVisible = false
                binding.headerPanel.label.isVisible = false
            }
            publishViewModel.loading.value = true
        }
        dialog.show()
    }

    /**
     * Inserts at the end of the selection, showing the title, or the url when there is no title.
     */
    @Subscribe("insert_url_link")
    fun on(event: InsertUrlLinkEvent) {
        val selectionEnd = binding.inputView.selectionEnd
        insertLink(selectionEnd, if (event.title.isNullOrEmpty()) event.url else event.title, event.title, event.url)
    }

    /**
     * For the app-name topic, the share dialog also opens when the feed lacks that topic. The
     * insertion below still runs at once, so by the time the dialog's switch is tapped, the topic
     * is already present and is not appended a second time.
     */
    @Subscribe("select_broadcast_topic")
    fun on(event: SelectTopicEvent) {
        Logger.i(tag, "select topic ${event.topic}")
        if (AppInfo.appName == event.topic) {
            val feed = publishViewModel.feedItem.value as BroadcastFeedItem
            val topics = feed.topicList
            if (!topics.contains(AppInfo.appName)) {
                showShareCloudPcDialog()
            }
        }
        // The trailing space keeps the cursor, which is placed after it, outside the new topic.
        val tag = "#${event.topic}# "
        val selectionStart = binding.inputView.selectionStart
        binding.inputView.text?.apply {
            insert(selectionStart, tag)
            binding.inputView.setSelection(selectionStart + tag.length)
        }
    }

    /**
     * Opens the same dialog unconditionally, without the topic check used for topic selection.
     */
    @Subscribe("show_cloud_pc_share_dialog")
    fun on(event: ShowCloudPcShareDialogEvent) {
        showShareCloudPcDialog()
    }
}
