/*
 * Shows a paged list of system notification messages fetched over HTTP, with a loader layout that
 * switches between loading, empty, error and content states. onCreateView builds the binding and
 * adapter, and onViewCreated then wraps that adapter in the presenter, so the view must exist
 * before any load runs. The presenter shares the fragment's binding and adapter: it fetches pages
 * using the last seen message id as a cursor and hands the adapter the whole accumulated list.
 * Tapping a row marks it read locally and on the server, reports the click, then opens its jump
 * link or a web page for the message.
 */
package com.netease.android.cloudgame.plugin.account.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import account.binding.ContentLoaderBinding
import account.binding.InfoTextBinding
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.commonui.fragment.VisibleFragment
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountColorRes
import com.netease.android.cloudgame.plugin.account.AccountLayoutRes
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.UnreadBadgeService
import com.netease.android.cloudgame.plugin.account.data.PlaceholderData
import com.netease.android.cloudgame.plugin.account.data.SysMsgResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.lengthOrZero
import com.netease.android.cloudgame.utils.tagRegex
import com.netease.android.cloudgame.utils.getColor
import app.report.ReportServiceHolder
import java.text.SimpleDateFormat
import java.util.Date

class SysMessageFragment : VisibleFragment() {

    /**
     * Shared by every row bind to render creation times as year.month.day.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd")
    /**
     * Built on first use and applied to each message's content before it is rendered as HTML.
     */
    private val imgRegex by lazy {
        "img".tagRegex()
    }

    /**
     * Assigned in onCreateView; the presenter's callbacks read it, so no request may complete
     * before the view exists.
     */
    private lateinit var binding: ContentLoaderBinding

    private lateinit var adapter: SysMessageAdapter
    /**
     * Created in onViewCreated; refresh() and markAllRead dereference it, so calling them earlier
     * throws.
     */
    private lateinit var presenter: SysMessagePresenter

    override fun onFirstVisible() {
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = SysMessagePresenter(adapter)
        // Load the next page once the list has been scrolled to the bottom
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Idle with no room to scroll downwards (direction 1) means the user reached the
                // end; loadMore itself ignores the call when there are no more pages or a request
                // is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    !recyclerView.canScrollVertically(1)
                ) {
                    presenter.loadMore()
                }
            }
        })
        // Paired with detach in onDestroyView.
        presenter.attach(this)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    /**
     * Only flips loaded rows to read locally and asks the unread badge service to fetch
     * notifications again; no markRead request is sent from here.
     */
    fun markAllRead() {
        adapter.setAllRead()
        presenter.openMessageCenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ContentLoaderBinding.inflate(inflater)
        // Without an item animator, data swaps and notifyDataSetChanged redraw rows without change
        // animations.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        adapter = SysMessageAdapter(requireContext())
        binding.recyclerView.adapter = adapter

        // Retrying from the error view reruns a full first-page load.
        binding.loaderLayout.setRetryListener { refresh() }
        binding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(requireContext()))
        binding.loaderLayout.setEmptyView(LoaderLayout.EmptyView(requireContext()).apply {
            setDescText("暂无系统通知")
            setRetryVisibility(View.GONE)
        })
        binding.loaderLayout.setErrorView(LoaderLayout.ErrorView(requireContext()))
        this.binding = binding
        return binding.root
    }

    private fun refresh() {
        presenter.refresh()
    }

    inner class SysMessagePresenter(adapter: SysMessageAdapter) :
        RefreshLoadListDataPresenter<SysMsgResponse.SysMessageItem>(adapter) {

        /**
         * Set by refresh and loadMore before sending and cleared in every callback, so at most one
         * list request is in flight.
         */
        private var loading = false
        /**
         * True when the last page was full; with pageSize 20, a page of 20 gives true and a page
         * of 13 gives false. Starts false, so loadMore does nothing until a refresh succeeds.
         */
        private var hasMore = false

        private var pageIndex = 0

        /**
         * Id of the last message of the newest page, sent as before_id to fetch the next older
         * page; null when a page came back empty.
         */
        private var lastId: String? = null
        private val pageSize = 20

        override fun refresh() {
            if (loading) {
                return
            }
            loading = true

            binding.loaderLayout.showLoading()
            val url = ApiUrls.buildUrl(
                "/api/v2/system_msg_push_msgs?count=%d&before_id=%s&after_id=%s",
                pageSize, "", ""
            )
            // A null messages array leaves the current items in place, while an empty array clears
            // them and leads to the empty view.
            object : SimpleHttp.Request<SysMsgResponse>(url) {}.setSuccessCallback { response ->
                val newData = response.messages
                if (newData != null) {
                    setData(listOf(*newData))
                }

                this.lastId = response.messages?.lastOrNull()?.id
                pageIndex = 0
                loading = false
                hasMore = response.messages.lengthOrZero() >= pageSize
                // Empty versus content is decided from the adapter after setData, not from the
                // response size.
                if (getAdapter().itemsCount == 0) {
                    binding.loaderLayout.showEmpty()
                } else {
                    binding.loaderLayout.showContent()
                }
            }.setErrorCallback { _, msg ->
                loading = false

                // The error view replaces the list even if earlier items are still held by the
                // adapter.
                binding.loaderLayout.showError()
                ToastUtils.showIconToast(msg)
            }.send()
        }

        override fun loadMore() {
            if (!hasMore) {
                return
            }
            if (loading) {
                return
            }
            loading = true

            // Falls back to an empty before_id when no cursor is known.
            val url = ApiUrls.buildUrl(
                "/api/v2/system_msg_push_msgs?count=%d&before_id=%s&after_id=%s",
                pageSize, this.lastId ?: "", ""
            )
            object : SimpleHttp.Request<SysMsgResponse>(url) {}.setSuccessCallback { response ->
                val newData = response.messages
                if (newData != null) {
                    // Copies the current items and appends the new page, so setData receives the
                    // full list; 20 loaded plus 20 new gives 40.
                    val oldData = ArrayList(items)
                    oldData.addAll(newData)
                    setData(oldData)
                }
                this.lastId = response.messages?.lastOrNull()?.id
                pageIndex += 1
                loading = false
                hasMore = response.messages.lengthOrZero() >= pageSize
            }.setErrorCallback { _, msg ->
                loading = false
                ToastUtils.showIconToast(msg)
            }.send()
        }

        override fun isContentSame(
            item1: SysMsgResponse.SysMessageItem?,
            item2: SysMsgResponse.SysMessageItem?
        ): Boolean {
            // Compares only ids through equalsNonEmpty, so a changed title or status under the
            // same id counts as the same content.
            return item1?.id.equalsNonEmpty(item2?.id)
        }

        override fun isItemSame(
            item1: SysMsgResponse.SysMessageItem?,
            item2: SysMsgResponse.SysMessageItem?
        ): Boolean {
            return isContentSame(item1, item2)
        }

        fun openMessageCenter() {
            ServiceLocator.getService(
                "account", UnreadBadgeService::class.java
            ).fetchAllNotify()
        }

        /**
         * Sends every id in one id_arr parameter with msg_type system_msg; success posts a
         * PlaceholderData event on the global bus, failure is silently ignored.
         */
        fun markRead(vararg ids: String) {
            val url = ApiUrls.buildUrl("/api/v2/push_msgs")
            object : SimpleHttp.Request<SimpleHttp.Response>(url) {}.putParam("id_arr", listOf(*ids))
                .putParam("msg_type", "system_msg").setSuccessCallback {
                    EventBuses.globalBus.post(PlaceholderData())
                }.setErrorCallback { _, _ ->
                }.send()
        }
    }

    inner class SysMessageAdapter(context: Context) :
        HeaderFooterRecyclerAdapter<SysMessageViewHolder, SysMsgResponse.SysMessageItem>(context) {

        override fun onBindItem(holder: SysMessageViewHolder, position: Int, payloads: MutableList<Any>) {
            // toDataPosition turns the adapter position, which counts header rows, into an index
            // into dataList.
            val item = dataList[toDataPosition(position)]
            holder.binding.statusView.text = item.title
            // Image tags in the content are replaced by a text placeholder
            holder.binding.nameView.text = Html.fromHtml(
                item.content.orEmpty().replace(
                    imgRegex, AccountStrings.imgPlaceholder.getResString()
                )
            )
            holder.binding.timeView.text = formatTime(item.createTime)
            updateTextColors(holder, item)

            holder.itemView.setOnClickListener {
                // Status 1 is the read state checked by updateTextColors; it is set locally first
                // so the row recolors before the server answers.
                item.status = 1
                updateTextColors(holder, item)
                // A message without an id is only recolored: nothing is sent, reported or opened.
                val id = item.id ?: return@setOnClickListener
                presenter.markRead(*arrayOf(id))
                ReportServiceHolder.getService().report(
                    "pushbox_system_click",
                    HashMap<String, Any>().apply { put("push_id", id) }
                )
                // Without a jump link, a full-screen web view opens webBaseUrl plus
                // /index.html#/message/ and the id; id 42 gives .../index.html#/message/42.
                if (item.jumpLink.isNullOrEmpty()) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/libgaming/WebViewFullScreenActivity")
                        .withString("Url", String.format(ApiUrls.webBaseUrl + "/index.html#/message/%s", id))
                        .navigation(context)
                } else {
                    ServiceLocator.getService(IPluginLink::class.java)
                        .openLink(this@SysMessageFragment.requireActivity(), item.jumpLink)
                }
            }
        }

        override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): SysMessageViewHolder {
            return SysMessageViewHolder(InfoTextBinding.inflate(this@SysMessageFragment.layoutInflater, parent, false)
            )
        }

        override fun getItemType(position: Int): Int {
            return AccountLayoutRes.sysMessageItem
        }

        private fun formatTime(time: Long?): String {
            if (time == null) {
                return ""
            }
            // createTime is in seconds and Date expects milliseconds; 86400 becomes 86400000, one
            // day after the epoch, shown in the device's time zone.
            return dateFormat.format(Date(time * 1000))
        }

        private fun updateTextColors(holder: SysMessageViewHolder, item: SysMsgResponse.SysMessageItem) {
            // Read rows use the readText color for both title and content; unread rows get a white
            // title and unreadContent body.
            if (item.status == 1) {
                holder.binding.statusView.setTextColor(getColor(AccountColorRes.readText))
                holder.binding.nameView.setTextColor(getColor(AccountColorRes.readText))
            } else {
                holder.binding.statusView.setTextColor(Color.WHITE)
                holder.binding.nameView.setTextColor(getColor(AccountColorRes.unreadContent))
            }
        }

        fun setAllRead() {
            // An empty list skips the redraw.
            if (dataList.isNotEmpty()) {
                for (item in dataList) {
                    item.status = 1
                }
                notifyDataSetChanged()
            }
        }
    }

    inner class SysMessageViewHolder(val binding: InfoTextBinding) : RecyclerView.ViewHolder(binding.root)

}
