/*
 * Shows a paged list of "like" notifications, each saying who liked one of the user's broadcasts
 * or comments. onCreateView builds the recycler, the adapter and the loader layout's loading,
 * empty and error views. onViewCreated then builds the presenter around that adapter and requests
 * the next page when the list is scrolled to its end. The first visibility and the loader's
 * refresh action reload page one. Each later page is appended using the last received message id
 * as a cursor, and the presenter is detached when the view is destroyed.
 */
package com.netease.android.cloudgame.plugin.account.fragment

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contract.ContactApi
import com.netease.android.cloudgame.commonui.fragment.VisibleFragment
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountColorRes
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.account.data.LikeMsgResponse
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.ColorUtils
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.isValidColor
import com.netease.android.cloudgame.utils.lengthOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import router.Router
import app.res2.ServiceLocator
import app.text.CenteredImageSpan
import app.toast.ToastUtils
import account.binding.LoaderRecyclerBinding
import account.binding.UserInfoBinding

class LikeMessageFragment : VisibleFragment() {
    /**
     * Built in onViewCreated and detached in onDestroyView; being lateinit, touching it before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: LikeMessagePresenter
    /**
     * Assigned at the end of onCreateView; the presenter's callbacks read it to switch the loader
     * layout between content, empty and error.
     */
    private lateinit var binding: LoaderRecyclerBinding

    /**
     * Created in onCreateView, which runs before onViewCreated, so it already exists when the
     * presenter is built from it.
     */
    private lateinit var adapter: LikeMessageAdapter
    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    /**
     * The first page is requested from this hook rather than from onViewCreated.
     */
    override fun onFirstVisible() {
        refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = LikeMessagePresenter(adapter)
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Fires only once scrolling settles and the list cannot move further down
                // (direction 1); loadMore itself drops the call when no page remains or a request
                // is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1)) {
                        presenter.loadMore()
                    }
                }
            }
        })
        presenter.attach(this)
    }

    /**
     * Also wired to the loader layout's refresh action, so a retry from the error view reloads
     * page one.
     */
    fun refreshData() {
        presenter.refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = LoaderRecyclerBinding.inflate(inflater)
        // With no item animator, list replacements from setData show no item animations.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = LikeMessageAdapter(requireContext())
        binding.recyclerView.adapter = adapter

        val loaderLayout = binding.loaderLayout
        loaderLayout.setRefreshListener { refreshData() }
        loaderLayout.setLoadingView(LoaderLayout.LoadingView(requireContext()))
        val emptyView = LoaderLayout.EmptyView(requireContext()).apply {
            // The empty view hides its retry button.
            this.descText = "暂无点赞"
            this.retryVisibility = View.GONE
        }
        loaderLayout.setEmptyView(emptyView)
        loaderLayout.setErrorView(LoaderLayout.ErrorView(requireContext()))
        // The local binding shadows the property until it is stored here.
        this.binding = binding
        return binding.root
    }

    inner class LikeMessagePresenter(adapter: LikeMessageAdapter) :
        RefreshLoadListDataPresenter<LikeMsgResponse.LikeMessageItem>(adapter) {
        private var pageIndex = 0
        private var loading = false
        /**
         * Starts false, so loadMore does nothing until a refresh has returned a full page.
         */
        private var hasMore = false
        /**
         * Cursor sent as before_id; null is sent as an empty string, which is what refresh sends.
         */
        private var lastId: String? = null
        /**
         * A page of exactly 20 messages sets hasMore to true; 7 messages sets it to false and ends
         * paging.
         */
        private val pageSize = 20
        override fun loadMore() {
            if (!hasMore) return
            if (loading) return
            loading = true
            // Only before_id carries the cursor; after_id is always left empty.
            val url = ApiUrls.buildUrl(
                "/api/v2/like_push_msgs?count=%d&before_id=%s&after_id=%s",
                pageSize,
                lastId ?: "",
                ""
            )
            object : SimpleHttp.Request<LikeMsgResponse>(url) {}
                .setSuccessCallback {
                    // New messages are appended to a copy of the current items; when messages is
                    // null the list is left unchanged.
                    it.messages?.let { data ->
                        val result = items.toMutableList()
                        result.addAll(data)
                        setData(result)
                    }
                    // The cursor is the id of the last message in the page just received; if
                    // `messages` is null it becomes null and the next request starts with an empty
                    // `before_id`.
                    lastId = it.messages?.lastOrNull()?.id
                    pageIndex++
                    loading = false
                    // Worked case: 20 messages returned gives 20 >= 20, so another page may be
                    // requested; 0 or null gives 0 and stops paging.
                    hasMore = it.messages.lengthOrZero() >= pageSize
                }
                .setErrorCallback { code, msg ->
                    loading = false
                    ToastUtils.showIconToast(msg)
                }.send()
        }

        override fun isContentSame(
            item: LikeMsgResponse.LikeMessageItem?,
            item1: LikeMsgResponse.LikeMessageItem?
        ): Boolean {
            // Content equality falls back to id equality, so an item whose id is unchanged counts
            // as unchanged even if its other fields differ.
            return isItemSame(item, item1)
        }

        override fun isItemSame(
            item: LikeMsgResponse.LikeMessageItem?,
            item1: LikeMsgResponse.LikeMessageItem?
        ): Boolean {
            return item?.id.equalsNonEmpty(item1?.id)
        }

        override fun refresh() {
            // refresh and loadMore share one loading flag, so neither starts while the other's
            // request is running.
            if (loading) return
            loading = true
            val url = ApiUrls.buildUrl(
                "/api/v2/like_push_msgs?count=%d&before_id=%s&after_id=%s",
                pageSize,
                "",
                ""
            )
            object : SimpleHttp.Request<LikeMsgResponse>(url) {}
                .setSuccessCallback {
                    // A null message list clears the list rather than keeping old items.
                    setData(it.messages?.toList().orEmpty())
                    // Restarts the cursor from the first page's last id, dropping any cursor left
                    // by earlier loadMore calls.
                    lastId = it.messages?.lastOrNull()?.id
                    pageIndex = 0
                    loading = false
                    hasMore = it.messages.lengthOrZero() >= pageSize
                    // The adapter's count after setData decides between the empty view and
                    // content; on content the list jumps to the top so page one is seen.
                    if (getAdapter().itemsCount == 0) {
                        binding.loaderLayout.showEmpty()
                    } else {
                        binding.loaderLayout.showContent()
                        binding.recyclerView.scrollToPosition(0)
                    }
                }
                .setErrorCallback { code, msg ->
                    loading = false
                    // A failed refresh shows the error view and a toast, while a failed loadMore
                    // only shows the toast.
                    binding.loaderLayout.showError()
                    ToastUtils.showIconToast(msg)
                }.send()
        }

    }

    inner class LikeMessageAdapter(context: Context) : HeaderFooterRecyclerAdapter<ContentViewHolder, LikeMsgResponse.LikeMessageItem>(context) {
        override fun onBindItem(holder: ContentViewHolder, position: Int, payload: List<Any>) {
            // The adapter position is mapped through toDataPosition before indexing items.
            val item = items[toDataPosition(position)]
            holder.itemView.setOnClickListener {
                openFeedDetail(item, this, it)
            }

            with(holder.binding.avatarView) {
                this.loadImages(item.likeUser?.avatar, item.likeUser?.avatarFrameUrl)
            }
            // The nickname line is rebuilt only when likeUser is present.
            item.likeUser?.apply {
                holder.binding.descText.apply {
                    // The value returned for the user's level is used as a drawable below, and
                    // only when isValidColor accepts it.
                    val priorityForType =
                        ServiceLocator.get("account", ContactApi::class.java)
                            .getPriorityForType(level)
                    val spannableString =
                        SpannableStringBuilder(item.likeUser?.nickname.orEmpty()).apply {
                            // Each icon is added by appending a space and spanning that last
                            // character with the image: nickname "abc" becomes length 4 with the
                            // VIP span on [3, 4).
                            if (item.likeUser?.isVip == true) {
                                append(" ")
                                val vipSpanSpan =
                                    getDrawable(AccountDrawableRes.icon_vip).apply {
                                        setBounds(
                                            0,
                                            0,
                                            dpToPx(12),
                                            dpToPx(12)
                                        )
                                    }
                                setSpan(CenteredImageSpan(vipSpanSpan),
                                    length - 1,
                                    length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            // When both apply, the level icon follows the VIP icon, each at 12dp.
                            if (priorityForType.isValidColor()) {
                                append(" ")
                                val imageSpan =
                                    getDrawable(priorityForType).apply {
                                        setBounds(
                                            0,
                                            0,
                                            dpToPx(12),
                                            dpToPx(12)
                                        )
                                    }
                                setSpan(CenteredImageSpan(imageSpan),
                                    length - 1,
                                    length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                    text = spannableString
                }
            }
            // Falls back to the default nickname color when nicknameColor is missing or cannot be
            // parsed.
            holder.binding.descText.setTextColor(
                ColorUtils.parseColor(
                    item.likeUser?.nicknameColor,
                    getColor(
                        AccountColorRes.nickname_default
                    )
                )
            )

            // Shared by the avatar and the nickname, both with debounced clicks, to open the
            // liker's profile.
            val toProfile: (View) -> Unit = {
                ServiceLocator.get("account", ContactApi::class.java)
                    .showUserProfile(getActivity(context)!!, item.likeUser?.userId.orEmpty(), null)
            }

            with(holder.binding.avatarView) {
                setDebouncedClickListener(toProfile)
            }
            with(holder.binding.descText) {
                setDebouncedClickListener(toProfile)
            }
            // likeTime is multiplied by 1000 before formatting, as seconds to milliseconds:
            // 1,700,000,000 becomes 1,700,000,000,000.
            holder.binding.statusText.text = TimeUtils.formatDate(item.likeTime * 1000)
            // Builds a 16dp like icon, then "liked my" and the kind of object liked.
            val typeString = SpannableStringBuilder().apply {
                append(" ")
                val imageSpan =
                    getDrawable(AccountDrawableRes.icon_like).apply { setBounds(0, 0, dpToPx(16), dpToPx(16)) }
                setSpan(CenteredImageSpan(imageSpan),
                    length - 1,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                append("赞了我的")
                // objType 0 means a broadcast; any other type is a comment, labeled as an image
                // comment when objImgUrl is set and a text comment otherwise.
                append(when {
                    item.objType == 0 -> "广播"
                    item.objImgUrl.isNullOrEmpty() -> "文字评论"
                    else -> "图片评论"
                })
            }
            holder.binding.nameText.text = typeString
            // Without an image the object's text is shown in the tag view; with one, the cover
            // image replaces it.
            if (item.objImgUrl.isNullOrEmpty()) {
                holder.binding.coverImage.isVisible = false
                holder.binding.tagText.isVisible = true
                holder.binding.tagText.text = item.objContent
            } else {
                holder.binding.coverImage.isVisible = true
                holder.binding.tagText.isVisible = false
                ImageLoader.load(context, holder.binding.coverImage, item.objImgUrl)
            }
        }

        override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
            // The item view is inflated against the parent without being attached to it.
            return ContentViewHolder(UserInfoBinding.inflate(layoutInflater, parent, false))
        }

        override fun getItemType(position: Int): Int {
            // Every row uses the same view type.
            return LayoutRes.item_like_message
        }

        /**
         * The adapter argument is used only for its context; the detail screen gets the liked
         * item's sourceId and a "notice" log source.
         */
        private fun openFeedDetail(item: LikeMsgResponse.LikeMessageItem, adapter: LikeMessageAdapter, view: View) {
            Router.getInstance().build("/broadcast/BroadcastFeedDetailActivity")
                .withString("FEED_ID", item.sourceId)
                .withString("LOG_SOURCE", "notice")
                .navigation(adapter.context)
        }
    }

    /**
     * Holds the row's binding so onBindItem can reach its views directly.
     */
    inner class ContentViewHolder(val binding: UserInfoBinding) :
        RecyclerView.ViewHolder(binding.root)
}
