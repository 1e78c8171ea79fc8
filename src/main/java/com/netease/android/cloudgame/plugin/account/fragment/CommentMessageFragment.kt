/*
 * Shows a paged list of comment notifications with loading, empty and error states. onCreateView
 * must run first: it builds the binding, the loader views and the adapter. onViewCreated then
 * builds the presenter from that adapter and adds a scroll listener. The first visibility triggers
 * refresh, which loads the first page. Reaching the bottom while the list is idle triggers
 * loadMore, which appends the next page using the last received id as cursor. The presenter's
 * loading, hasMore and lastId fields are its shared state. They let only one request run at a time
 * and stop paging once a page comes back short.
 */
package com.netease.android.cloudgame.plugin.account.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contract.ContactApi
import app.res2.ServiceLocator
import app.text.CenteredImageSpan
import app.toast.ToastUtils
import account.binding.ListLoaderBinding
import account.binding.UserProfileBinding
import com.netease.android.cloudgame.commonui.fragment.VisibleFragment
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.ImageUploadOptions
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountColorRes
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.account.data.CommentMsgResponse
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.ColorUtils
import com.netease.android.cloudgame.utils.StorageUtil
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.loadDrawable
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.isValidColor
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.lengthOrZero
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.HashUtils
import router.Router

class CommentMessageFragment : VisibleFragment() {
    private lateinit var binding: ListLoaderBinding
    private lateinit var adapter: CommentMessageAdapter
    /**
     * Turns a comment image URL into its thumbnail URL when the image viewer is opened.
     */
    private val urlSigner = ImageUploadOptions().thumbnail().quality()

    /**
     * Null until onViewCreated. Every use goes through a safe call, so refresh before then does
     * nothing.
     */
    private var presenter: CommentMessagePresenter? = null

    override fun onDestroyView() {
        // Detaches the presenter while the binding and adapter it drives still exist.
        presenter?.detach()
        super.onDestroyView()
    }

    override fun onFirstVisible() {
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Relies on onCreateView having already set the lateinit adapter. Building this before
        // onCreateView would throw.
        presenter = CommentMessagePresenter(adapter)
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only at the bottom edge. Repeated idle
                    // events there are dropped by the presenter's loading and hasMore checks.
                    if (!recyclerView.canScrollVertically(1)) {
                        presenter?.loadMore()
                    }
                }
            }
        })
        presenter?.attach(this)
    }

    fun refresh() {
        presenter?.refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ListLoaderBinding.inflate(inflater)
        binding.apply {
            // With no item animator, a full list replaced by setData is redrawn without change
            // animations.
            recyclerView.itemAnimator = null
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            adapter = CommentMessageAdapter(requireContext())
            recyclerView.adapter = adapter
            loaderView.setRefreshListener { refresh() }
            loaderView.setLoadingView(LoaderLayout.LoadingView(requireContext()))
            val emptyView = LoaderLayout.EmptyView(requireContext())
            // The empty state shows text but hides its retry button. Retry and pull-to-refresh go
            // through the refresh listener above.
            emptyView.setDescText("暂无评论")
            emptyView.setRetryVisibility(View.GONE)
            loaderView.setEmptyView(emptyView)
            loaderView.setErrorView(LoaderLayout.ErrorView(requireContext()))
        }
        this.binding = binding
        return binding.root
    }

    inner class CommentMessagePresenter(adapter: CommentMessageAdapter) : RefreshLoadListDataPresenter<CommentMsgResponse.CommentMessageItem>(adapter) {
        /**
         * Reset to 0 by refresh and incremented by each successful loadMore.
         */
        private var pageIndex = 0
        /**
         * Set before a request is sent and cleared in both callbacks. While it is set, refresh and
         * loadMore both return at once.
         */
        private var loading = false
        /**
         * Starts false, so loadMore does nothing until a refresh succeeds. It is true only if the
         * last page held at least pageSize items: 20 items gives true, 13 gives false.
         */
        private var hasMore = false
        private val pageSize = 20
        /**
         * Paging cursor. If it is null, loadMore sends an empty before_id.
         */
        private var lastId: String? = null

        override fun refresh() {
            if (loading) {
                return
            }
            loading = true
            // The first page always asks for pageSize items with both cursors empty.
            val request = ApiUrls.buildUrl("/api/v2/comment_push_msgs?count=%d&before_id=%s&after_id=%s", pageSize, "", "")
            object : SimpleHttp.Request<CommentMsgResponse>(request) {}.setSuccessCallback { data: CommentMsgResponse ->
                data.messages?.also {
                    setData(listOf(*it))
                }
                // lastId holds the id of the last message in the page just received and becomes
                // before_id for the next page.
                lastId = data.messages?.lastOrNull()?.id
                pageIndex = 0
                loading = false
                hasMore = (data.messages.lengthOrZero() >= pageSize)
                this@CommentMessageFragment.apply {
                    // Empty or content is chosen from the adapter's count after setData. A null
                    // response over existing items therefore still shows content.
                    if (adapter.getItemsCount() == 0) {
                        binding.loaderView.showEmpty()
                    } else {
                        binding.loaderView.showContent()
                        binding.recyclerView.scrollToPosition(0)
                    }
                }
            }.setErrorCallback { _, msg ->
                loading = false
                // Switches to the error view even if items were already shown, and keeps the
                // current lastId and hasMore.
                this@CommentMessageFragment.binding.loaderView.showError()
                ToastUtils.showIconToast(msg)
            }.send()
        }

        /**
         * hasMore is checked first, so once a short page has arrived only refresh can restart
         * paging.
         */
        override fun loadMore() {
            if (!hasMore) {
                return
            }
            if (loading) {
                return
            }
            loading = true
            // Requests the page just before the last received message, using lastId as before_id.
            val request = ApiUrls.buildUrl("/api/v2/comment_push_msgs?count=%d&before_id=%s&after_id=%s", pageSize, lastId ?: "", "")
            object : SimpleHttp.Request<CommentMsgResponse>(request) {}.setSuccessCallback { data: CommentMsgResponse ->
                data.messages?.also {
                    // Copies the current items and appends the new page, because setData takes the
                    // whole list.
                    val newList = ArrayList(items)
                    newList.addAll(it)
                    setData(newList)
                }
                lastId = data.messages?.lastOrNull()?.id
                pageIndex++
                loading = false
                hasMore = (data.messages.lengthOrZero() >= pageSize)
            }.setErrorCallback { _, msg ->
                loading = false
                ToastUtils.showIconToast(msg)
            }.send()
        }

        /**
         * Item identity and content equality are the same test: both compare only the two ids
         * through equalsNonEmpty.
         */
        override fun isItemSame(
            item1: CommentMsgResponse.CommentMessageItem?,
            item2: CommentMsgResponse.CommentMessageItem?
        ): Boolean {
            return isContentSame(item1, item2)
        }

        override fun isContentSame(
            item1: CommentMsgResponse.CommentMessageItem?,
            item2: CommentMsgResponse.CommentMessageItem?
        ): Boolean {
            return item1?.id.equalsNonEmpty(item2?.id)
        }
    }

    inner class CommentMessageAdapter(context: Context) : HeaderFooterRecyclerAdapter<CommentViewHolder, CommentMsgResponse.CommentMessageItem>(context) {

        override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
            return CommentViewHolder(UserProfileBinding.inflate(this@CommentMessageFragment.layoutInflater, parent, false))
        }

        override fun getItemType(position: Int): Int {
            // Every data row uses the same view type.
            return LayoutRes.comment_message_item
        }

        override fun onBindItem(holder: CommentViewHolder, position: Int, payloads: List<Any>) {
            val commentMsg: CommentMsgResponse.CommentMessageItem =
                    getItems()[toDataPosition(position)]
            // A row tap opens the feed detail for the comment's sourceId, tagged with the "notice"
            // log source.
            holder.itemView.setOnClickListener {
                Router.getInstance().build("/broadcast/BroadcastFeedDetailActivity")
                    .withString("FEED_ID", commentMsg.sourceId)
                    .withString("LOG_SOURCE", "notice")
                    .navigation(context)
            }

            holder.binding.avatarView.loadImages(commentMsg.commentUser?.avatar, commentMsg.commentUser?.avatarFrameUrl)
            commentMsg.commentUser?.also {
                // The level badge is added only when the value returned for the user's level
                // passes isValidColor.
                val priorityColorRes = ServiceLocator.getService("account", ContactApi::class.java).getPriorityForType(it.level)
                // Each badge appends a space and puts a 12dp image span over just that space. For
                // the nickname "abc", the VIP space makes the length 4, so the span covers index 3
                // to 4.
                holder.binding.levelText.text = SpannableStringBuilder(it.nickname ?: "").apply {
                    if (it.isVip) {
                        append(" ")
                        val image = loadDrawable(AccountDrawableRes.icon_vip)
                        image.setBounds(0, 0, dpToPx(12), dpToPx(12))
                        setSpan(CenteredImageSpan(image), length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    if (priorityColorRes.isValidColor()) {
                        append(" ")
                        val image = loadDrawable(priorityColorRes)
                        image.setBounds(0, 0, dpToPx(12), dpToPx(12))
                        setSpan(CenteredImageSpan(image), length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            // Runs even when commentUser is null, falling back to the default nickname color.
            holder.binding.levelText.setTextColor(ColorUtils.parseColor(commentMsg.commentUser?.nicknameColor, getColor2(AccountColorRes.nickname_default)))

            // Tapping the avatar or the name opens the commenter's profile, passing an empty id
            // when there is no user.
            val infoClick: (view: View) -> Unit = { _ ->
                (ServiceLocator.getService("account", ContactApi::class.java)).apply {
                    showUserProfile(getActivity(context)!!, commentMsg.commentUser?.userId
                            ?: "", null)
                }
            }
            holder.binding.avatarView.setDebouncedClickListener(infoClick)
            holder.binding.levelText.setDebouncedClickListener(infoClick)

            // Multiplies commentTime by 1000 before formatting, so a value of 90 is passed as
            // 90000.
            holder.binding.descriptionText.text = TimeUtils.formatDate(commentMsg.commentTime * 1000)
            // The comment text gets a fixed prefix. If an image URL is present, one trailing space
            // carries both an icon span and a click span.
            holder.binding.nameText.text = SpannableStringBuilder().append("评论了：").append(commentMsg.commentContent ?: "").apply {
                val imgUrl = commentMsg.commentImgUrl
                if (!imgUrl.isNullOrEmpty()) {
                    append(" ")
                    val image = loadDrawable(AccountDrawableRes.icon_comment_image)
                    // This icon keeps its intrinsic size, unlike the 12dp nickname badges.
                    image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight())
                    setSpan(CenteredImageSpan(image), length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(object : ClickableSpan() {
                        override fun onClick(view: View) {
                            // If the adapter's context is not an Activity, the tap does nothing.
                            val activity = context as? Activity ?: return
                            ServiceLocator.getService("image", IViewImageService::class.java)
                                    .startImageViewer(activity, arrayListOf(ImageInfo().apply {
                                        setUrl(commentMsg.commentImgUrl)
                                        // The thumbnail URL comes from urlSigner. The local cache
                                        // file names are hashes of the thumbnail URL and the full
                                        // URL.
                                        setThumbnailUrl(urlSigner.applyTo(getUrl() ?: ""))
                                        setThumbnailPath("${StorageUtil.getCacheDir().absolutePath}/${HashUtils.hash(getThumbnailUrl())}")
                                        setLocalPath("${StorageUtil.getCacheDir().absolutePath}/${HashUtils.hash(getUrl())}")
                                    }), 0, false)
                        }
                    }, length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            // The ClickableSpan only gets taps when LinkMovementMethod is set.
            holder.binding.nameText.movementMethod = LinkMovementMethod.getInstance()
            holder.binding.nameText.isLongClickable = false

            // Holders are reused, so both visibilities are set on every bind. The object's text
            // and its image never show together.
            if (commentMsg.objImgUrl.isNullOrEmpty()) {
                holder.binding.bannerImage.visibility = View.GONE
                holder.binding.idText.visibility = View.VISIBLE
                holder.binding.idText.text = commentMsg.objContent
            } else {
                holder.binding.bannerImage.visibility = View.VISIBLE
                holder.binding.idText.visibility = View.GONE
                ImageLoader.glideLoader.displayUrl(context, holder.binding.bannerImage, commentMsg.objImgUrl)
            }
        }
    }

    inner class CommentViewHolder(val binding: UserProfileBinding) : RecyclerView.ViewHolder(binding.root)
}
