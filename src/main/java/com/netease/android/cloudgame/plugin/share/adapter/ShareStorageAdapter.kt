/*
 * Binds ShareFileFeedInfo items to rows of a header/footer-capable RecyclerView adapter, with
 * every row built by the nested ViewHolder. The Source given at construction is passed to each
 * holder along with the optional search keyword. It decides which fields fill the two secondary
 * text slots and whether a click is reported. A row's action button takes the user to the login
 * route when signed out. Otherwise it hands the item's sharingId to ShareService.
 */
package com.netease.android.cloudgame.plugin.share.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.api.share.data.ShareFileFeedInfo
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.share.ShareDrawableRes
import com.netease.android.cloudgame.plugin.share.ShareLayoutRes
import com.netease.android.cloudgame.utils.SizeFormatter
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.login.LoginStore
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import share.ShareService
import app.sharelayout.ShareCornerBinding

class ShareStorageAdapter(
    context: Context,
    private val source: Source,
    private val keyword: String? = null
) : HeaderFooterRecyclerAdapter<ShareStorageAdapter.ViewHolder, ShareFileFeedInfo>(context) {

    /**
     * Chooses what priceText and tagText show, and gates the search_file_share_get_click report to
     * SHARE_STORAGE_TAB.
     */
    enum class Source {
        ALL_TAB,
        SHARE_STORAGE_TAB,
    }

    override fun onCreateItemHolder(parent: ViewGroup, type: Int): ViewHolder {
        val binding = ShareCornerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding, source, keyword)
    }

    /**
     * The adapter position is mapped through toDataPosition before indexing items, not used as the
     * index directly.
     */
    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.bindData(items[toDataPosition(position)])
    }

    /**
     * Every data row reports the same item type, so only one holder layout is ever created.
     */
    override fun getItemType(position: Int): Int {
        return ShareLayoutRes.storageItem
    }

    class ViewHolder(
        private val binding: ShareCornerBinding,
        private val source: Source,
        private val keyword: String?
    ) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindData(info: ShareFileFeedInfo) {
            binding.icon.setImageResource(
                if (info.isDir) ShareDrawableRes.folderIcon else ShareDrawableRes.fileIcon
            )

            binding.subtitle.text = info.fileName

            // A null or blank descText sets titleText to GONE, so the row takes no space for it.
            if (!info.descText.isNullOrBlank()) {
                binding.titleText.text = info.descText
                binding.titleText.visibility = View.VISIBLE
            } else {
                binding.titleText.visibility = View.GONE
            }

            // ALL_TAB shows size then expiry date, while SHARE_STORAGE_TAB shows nickname then
            // size. A null size or expireTime is formatted as 0L, not left blank.
            if (source == Source.ALL_TAB) {
                binding.priceText.text =
                    SizeFormatter.formatBytes(info.size ?: 0L)
                binding.tagText.text =
                    TimeUtils.formatDate(info.expireTime ?: 0L)
            } else if (source == Source.SHARE_STORAGE_TAB) {
                binding.priceText.text = info.nickname
                binding.tagText.text =
                    SizeFormatter.formatBytes(info.size ?: 0L)
            }

            // Debounced to ignore rapid repeat taps. If the view has no Activity, the click does
            // nothing.
            binding.actionText.setDebouncedClickListener {
                val act = it.getActivity()
                if (act != null) {
                    // Signed-out users are routed to login and the handler returns before any
                    // report or share happens.
                    if (LoginStore.getInstance().isLoggedIn().not()) {
                        ARouter.getInstance()
                            .build("/account/LoginActivity").navigation(act)
                        return@setDebouncedClickListener
                    }
                    // keyword and filename are added only when non-null. shareType "cloud_pc" maps
                    // to file_type "pc" and "cloud_mobile" to "mobile", and any other value adds
                    // no file_type.
                    if (source == Source.SHARE_STORAGE_TAB) {
                        ReportServiceHolder.getService()
                            .userV2("search_file_share_get_click", HashMap<String, Any>().apply {
                                keyword?.let {
                                    put("keyword", it)
                                }
                                info.fileName?.also { put("filename", it) }
                                info.shareType?.also {
                                    when (it) {
                                        "cloud_pc" -> put("file_type", "pc")
                                        "cloud_mobile" -> put("file_type", "mobile")
                                    }
                                }
                            })
                    }
                    // Items without a sharingId are reported, when on SHARE_STORAGE_TAB, but
                    // nothing is shared.
                    info.sharingId?.also {
                        ServiceLocator.getService("share", ShareService::class.java)
                            .shareTextTo(act, it)
                    }
                }
            }
        }
    }

}
