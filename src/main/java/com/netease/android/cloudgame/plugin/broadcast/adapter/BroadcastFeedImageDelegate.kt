/*
 * Binds feed items that carry images. Items with more than one image get a full-width content area
 * and a 3-column grid with spacing. Items with one image or none get a half-width area pinned to
 * the start edge and a single column. The layout, a new image adapter and the score view are set
 * only on full binds (empty payloads); every bind, full or partial, freezes the nested list. The
 * view holder inflates its content stub at construction, opens the image viewer when an image is
 * clicked and then logs a feed event through the feed adapter.
 */
package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import broadcast.R
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.sheetmusic.view.SheetMusicScoreDisplayView
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import logging.Logger
import app.res2.ServiceLocator

class BroadcastFeedImageDelegate: BaseBroadcastFeedDelegate() {

    /**
     * One decoration instance is shared by every holder this delegate binds. It is removed at the
     * start of each full bind, so a holder recycled from a multi-image item does not keep its
     * spacing when it shows a single image.
     */
    private val itemDecoration = GridSpacingItemDecoration().setSpacing(
        dpToPx(3),
        0
    )

    override fun getViewType(): Int {
        return BroadcastFeedAdapter.ViewType.Image.ordinal
    }

    override fun bindViewHolder(
        holder: ViewHolder,
        item: BroadcastFeedItem,
        payloads: List<Any>
    ) {
        super.bindViewHolder(holder, item, payloads)
        holder as ImageFeedViewHolder

        val images = item.imageInfoList
        Logger.d(TAG, "onBindViewHolder, image size ${images.size}")
        // Partial binds skip layout, adapter and score, and reach only the freeze at the end.
        if (payloads.isNullOrEmpty()) {
            holder.imageRecyclerView.removeItemDecoration(itemDecoration)
            // For example, 4 images take this branch and become a full-width 3-column grid; 1
            // image, or an empty list, takes the else branch.
            if (images.size  > 1) {
                // contentView is assigned in ImageFeedViewHolder's init, so the non-null assertion
                // holds for holders this delegate creates.
                holder.contentView!!.let { constraintLayout ->
                    val params = (constraintLayout.layoutParams as ConstraintLayout.LayoutParams)
                    params.leftToLeft = 0
                    params.rightToRight = 0
                    params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    params.marginStart = dpToPx(12)
                    params.marginEnd = dpToPx(12)
                    constraintLayout.layoutParams = params
                }
                (holder as ImageFeedViewHolder).imageRecyclerView.run {
                    // A fresh adapter is created on every full bind and is then filled through
                    // setItems below.
                    adapter = BroadcastFeedImageAdapter()
                    layoutManager = GridLayoutManager(this@BroadcastFeedImageDelegate.context, 3)
                    addItemDecoration(itemDecoration)
                }
            } else {
                holder.contentView!!.let { constraintLayout ->
                    val params = (constraintLayout.layoutParams as ConstraintLayout.LayoutParams)
                    params.leftToLeft = 0
                    params.rightToRight = 0
                    // Width 0 means match-constraint, so the 0.5 percent width applies and a
                    // horizontal bias of 0 pins the area to the start side.
                    params.width = 0
                    params.matchConstraintPercentWidth = 0.5f
                    params.horizontalBias = 0f
                    params.marginStart = dpToPx(12)
                    params.marginEnd = dpToPx(12)
                    constraintLayout.layoutParams = params
                }
                (holder as ImageFeedViewHolder).imageRecyclerView.run {
                    adapter = BroadcastFeedImageAdapter()
                    layoutManager = GridLayoutManager(this@BroadcastFeedImageDelegate.context, 1)
                }
            }
            // 设置图片列表
            (holder.imageRecyclerView.adapter as BroadcastFeedImageAdapter).setItems(images)
            (holder.imageRecyclerView.adapter as BroadcastFeedImageAdapter)
                .setImageClickListener(holder)

            // The score stub is shown only for a non-null score.
            holder.bindScore(item.gyMusicSheetScore)
        }

        // Freezing blocks scrolling and defers layout of the nested grid. It runs on every bind,
        // including partial ones.
        holder.imageRecyclerView.setLayoutFrozen(true)
    }

    override fun createViewHolder(group: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.cgb_item_broadcast_feed_image, group, false)
        view.setBackgroundColor(itemPadding)
        return ImageFeedViewHolder(view)
    }

    /**
     * The holder inflates the content stub immediately, finds the image list and score stub inside
     * it, and acts as the image adapter's click listener.
     */
    class ImageFeedViewHolder(view: View): ViewHolder(view), BroadcastFeedImageAdapter.ImageClickListener {

        private val scoreStub: ViewStub
        private var scoreView: SheetMusicScoreDisplayView? = null
        val imageRecyclerView: RecyclerView

        /**
         * The stub must be inflated before the lookups below, because both views live inside
         * contentView.
         */
        init {
            view.findViewById<ViewStub>(R.id.view_stub).apply {
                layoutResource = R.layout.cgb_item_broadcast_info_feed_image_sheet_music
                contentView = inflate()
            }
            imageRecyclerView = contentView!!.findViewById(R.id.cgb_item_feed_image_list)
            scoreStub = contentView!!.findViewById(R.id.score_stub)

            // The score view is resolved only when the stub inflates, which happens the first time
            // bindScore makes it visible; until then scoreView stays null.
            scoreStub.setOnInflateListener { stub, inflated ->
                scoreView = inflated.findViewById(R.id.gy_sheet_music_score_view)
                scoreView?.setViewScale(0.4f)
            }
        }

        /**
         * For a non-null score, setting VISIBLE first inflates the stub, which fires the listener
         * above and sets scoreView before updateScore runs.
         */
        fun bindScore(score: Double?) {
            scoreStub.visibility = if (score == null) View.GONE else View.VISIBLE
            score?.let {
                scoreView?.updateScore(it)
            }
        }

        /**
         * Transition views are attached only for images whose holders are currently laid out. The
         * viewer then gets a copy of the list and the clicked position, and a null activity would
         * throw at the assertion below.
         */
        override fun onImageClick(position: Int) {
            val adapter = imageRecyclerView.adapter as BroadcastFeedImageAdapter
            val images = adapter.items
            Logger.i(TAG, "click image $position")
            images.forEachIndexed { i, img ->
                imageRecyclerView.findViewHolderForAdapterPosition(i)?.let { holder ->
                    img.setTransitionView(holder.itemView)
                }
            }

            val service = ServiceLocator.get("image", IViewImageService::class.java)
            service.startImageViewer(
                itemView.getActivity()!!,
                ArrayList(images),
                position,
                true
            )
            // The click event is logged only when this holder has a bound item.
            item?.let {
                (bindingAdapter as BroadcastFeedAdapter).logFeedEvent("broadcast_picture", it)
            }
        }
    }
}
