package com.netease.android.cloudgame.plugin.banner.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.contract.PendantApi
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * The pages of a ViewPager2 banner carousel: one image a banner; a click opens the banner through
 * the "banner" service, and each banner is reported once when its page is first selected.
 */
class BannerRvAdapter(private val context: Context, private val pageId: String = "personal_center") :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<BannerInfo> = emptyList()
    private val shown = HashSet<String>()

    fun setItems(list: List<BannerInfo>) {
        items = list
        shown.clear()
    }

    fun setCurrentPosition(position: Int) {
        val banner = items.getOrNull(position) ?: return
        if (shown.add(banner.id ?: position.toString())) {
            ReportServiceHolder.service.userV2("banner_show", mapOf("page" to pageId, "banner_id" to (banner.id ?: "")))
        }
    }

    /** Forgets the banners reported as shown: the next time each shows it is reported again. */
    fun release() {
        shown.clear()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val banner = items[position]
        ImageLoader.glideLoader.displayRoundedUrl(context, holder.itemView as ImageView, banner.image, null, 0)
        holder.itemView.setDebouncedClickListener {
            // Banners with no action ignore clicks.
            if (banner.actionType.isNullOrEmpty()) return@setDebouncedClickListener
            val activity = getActivity(context) as? AppCompatActivity ?: return@setDebouncedClickListener
            ServiceLocator.getService("banner", PendantApi::class.java).clickBanner(activity, banner)
        }
    }
}
