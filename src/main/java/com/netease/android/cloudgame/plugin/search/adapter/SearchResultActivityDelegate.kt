/*
 * Renders the activity section of a search result list: a vertical stack of text entries plus at
 * most one picture, taken from an activities result. createViewHolder inflates the section once,
 * and bindViewHolder rebuilds its rows on every bind. Each row and the picture open their entry
 * through the banner service when tapped. The current search keyword is read from a
 * TextStateViewModel scoped to the hosting activity and sent with every view and click report, so
 * an unset keyword is reported as an empty string.
 */
package com.netease.android.cloudgame.plugin.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import app.contract.PendantApi
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.report.ReportServiceHolder
import app.viewmodel.TextStateViewModel
import searchres.R_id
import searchres.R_layout
import app.res2.ServiceLocator

class SearchResultActivityDelegate :
    TypeDelegate<SearchResultActivityDelegate.ActivityViewHolder, SearchResultResponse.SearchResult>() {

    /**
     * Resolved lazily from the activity found through context, so it is the same instance anything
     * else scoped to that activity gets; the non-null cast throws if no ViewModelStoreOwner is
     * found.
     */
    private val searchViewModel by lazy {
        ViewModelProvider(getActivity(context) as ViewModelStoreOwner).get(TextStateViewModel::class.java)
    }

    private val viewModel: TextStateViewModel
        get() = searchViewModel

    override fun getViewType(): Int {
        return SearchResultMultiAdapter.ViewType.ACTIVITY.ordinal
    }

    override fun bindViewHolder(
        holder: ActivityViewHolder,
        item: SearchResultResponse.SearchResult,
        payloads: List<Any>
    ) {
        // Holders are recycled, so rows from the previously bound item are dropped first; without
        // this, rows from each bind would pile up in the container.
        holder.container.removeAllViews()
        // The cast assumes the adapter routes only activities results to this view type; any other
        // result type throws ClassCastException here.
        val result = (item as SearchResultResponse.ActivitiesResult)
        val textStyle = result.textStyle
        val imageStyle = result.imageStyle
        // An empty textStyle list hides the container, leaving only the picture, if any.
        holder.container.isVisible = textStyle.isNotEmpty()
        for (info in textStyle) {
            val containerView = holder.container
            val itemView = LayoutInflater.from(context)
                .inflate(
                    R_layout.search_result_activity_text_item,
                    holder.container,
                    false
                )
            itemView.findViewById<TextView>(R_id.activity_title).text = info.title ?: ""
            ImageLoader.glideLoader
                .displayUrl(itemView.context, itemView.findViewById<ImageView>(R_id.activity_icon), info.image)
            // The entry is stored as the row's tag so the single shared holder.clickListener can
            // tell which entry was tapped.
            itemView.tag = info
            itemView.setDebouncedClickListener(holder.clickListener)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // An 8 dp gap below each row, converted to pixels.
            params.bottomMargin = 8.dpToPx()
            containerView.addView(itemView, params)
            // A view event is reported once per text row on each bind, so rebinding the same item
            // reports its rows again.
            ReportServiceHolder.getService().userV2(
                "view_search_activity", hashMapOf(
                    "keyword" to (viewModel.title.value ?: ""),
                    "resource_id" to (info.id ?: ""),
                    "jump_link" to (info.actionLink ?: ""),
                    "resource_type" to "text"
                )
            )
        }
        holder.imageView.isVisible = imageStyle.isNotEmpty()
        // Only the first picture entry is shown; any further ones are ignored.
        val info2 = imageStyle.firstOrNull()
        if (info2 != null) {
            // The drawable arrives asynchronously; its intrinsic size sets the ratio, so a 750 by
            // 250 image gives "750:250" and the view keeps a 3:1 shape at whatever width the
            // layout allows.
            ImageLoader.glideLoader.fetchDrawable(context, info2.image, {
                // Keep the banner's aspect ratio
                holder.imageView.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    dimensionRatio = "${it.intrinsicWidth}:${it.intrinsicHeight}"
                }
                holder.imageView.setImageDrawable(it)
            }, null)
            // Opening the entry needs an AppCompatActivity reachable from context, but the click
            // is reported whether or not one is found.
            holder.imageView.setDebouncedClickListener {
                (getActivity(context) as? AppCompatActivity)?.let { activity ->
                    ServiceLocator.getService("banner", PendantApi::class.java).clickBanner(activity, info2)
                }
                ReportServiceHolder.getService().userV2(
                    "click_search_activity", hashMapOf(
                        "keyword" to (viewModel.title.value ?: ""),
                        "resource_id" to (info2.id ?: ""),
                        "jump_link" to (info2.actionLink ?: ""),
                        "resource_type" to "pic"
                    )
                )
            }
            ReportServiceHolder.getService().userV2(
                "view_search_activity", hashMapOf(
                    "keyword" to (viewModel.title.value ?: ""),
                    "resource_id" to (info2.id ?: ""),
                    "jump_link" to (info2.actionLink ?: ""),
                    "resource_type" to "pic"
                )
            )
        }
    }

    override fun createViewHolder(parent: ViewGroup): ActivityViewHolder {
        return ActivityViewHolder(
            LayoutInflater.from(context)
                .inflate(
                    R_layout.search_result_activity,
                    parent,
                    false
                )
        )
    }

    /**
     * Declared inner so its click listener can read the delegate's keyword view model.
     */
    inner class ActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R_id.text_activity_container)
        val imageView: ImageView = itemView.findViewById(R_id.image_activity)
        /**
         * One listener shared by all text rows; a tapped view whose tag is not a BannerInfo is
         * ignored.
         */
        val clickListener = View.OnClickListener { v ->
            (v.tag as? BannerInfo)?.let {
                (getActivity(itemView.context) as? AppCompatActivity)?.let { activity ->
                    ServiceLocator.getService("banner", PendantApi::class.java).clickBanner(activity, it)
                }
                ReportServiceHolder.getService().userV2(
                    "click_search_activity", hashMapOf(
                        "keyword" to (viewModel.title.value ?: ""),
                        "resource_id" to (it.id ?: ""),
                        "jump_link" to (it.actionLink ?: ""),
                        "resource_type" to "text"
                    )
                )
            }
        }
    }
}
