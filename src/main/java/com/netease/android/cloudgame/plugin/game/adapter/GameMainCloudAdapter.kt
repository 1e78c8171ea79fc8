/*
 * Binds cloud device entries as rows that show the game's cover, name and action button, plus a
 * horizontal strip of content cards. onBindItem reports a "cloud_device_detail_show" event on each
 * bind and gives the holder a callback. That callback opens the game detail page with the
 * "cloud_device" source and reports a "cloud_device_detail_click" event. ViewHolder.bindData lays
 * out the views, and the row and every content card share that single callback. Reported positions
 * are 1-based, and the divider is hidden only on the last data item.
 */
package com.netease.android.cloudgame.plugin.game.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding5.GameActionBarBinding
import app.ids.ColorIds
import app.ids.DrawableIds
import app.ids.GameModule
import app.ids.LayoutIds
import app.report.ReportServiceHolder
import com.netease.android.cloudgame.api.game.model.CloudDeviceInfo
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.game.view.GameActionButton
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.isNotEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners

class GameMainCloudAdapter(
    context: Context,
    val source: String
) : HeaderFooterRecyclerAdapter<GameMainCloudAdapter.ViewHolder, CloudDeviceInfo>(context) {

    /**
     * The show event fires on every bind, so scrolling a row back into view reports it again.
     */
    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        val item = items[toDataPosition(position)]
        val info = item.gameInfo
        ReportServiceHolder.service.report("cloud_device_detail_show", mapOf(
            "game_code" to "${info?.gameCode}",
            "position" to "${toDataPosition(position) + 1}"
        ))
        // The callback does nothing when the device has no gameInfo.
        holder.bindData(item, toDataPosition(position) == items.size - 1) {
            if (info != null) {
                GameModule.getInstance().jumpToGameDetail(
                    context,
                    info.gameCode,
                    null,
                    "cloud_device",
                )
                ReportServiceHolder.service.report("cloud_device_detail_click", mapOf(
                    "game_code" to "${info.gameCode}",
                    "position" to "${toDataPosition(position) + 1}"
                ))
            }
        }
    }

    override fun onCreateItemHolder(group: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(GameActionBarBinding.inflate(LayoutInflater.from(context), group, false))
    }

    /**
     * Every data item shares this single view type.
     */
    override fun getItemType(position: Int): Int {
        return LayoutIds.itemCloudDevice
    }

    inner class ViewHolder(val binding: GameActionBarBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindData(
            info: CloudDeviceInfo,
            isLast: Boolean,
            detailFun: ((Unit) -> Unit)
        ) {
            // Without gameInfo nothing is bound, although the show event has already been
            // reported.
            val gameInfo = info.gameInfo ?: return

            ImageLoader.glideLoader.displayUrlWithPlaceholder(context, binding.coverImage, gameInfo.icon, ColorIds.imagePlaceholder)
            binding.nameText.text = gameInfo.name
            binding.root.setDebouncedClickListener {
                detailFun(Unit)
            }
            // A "pchigh" tag puts the tag icon on the name's left side. Otherwise only the left
            // drawable is cleared, keeping the top, right and bottom ones, because a recycled
            // holder may still show the icon.
            if (gameInfo.tags?.contains("pchigh") == true) {
                binding.nameText.setDrawableLeft(getDrawable2(DrawableIds.pcHighTag))
            } else {
                val drawables = binding.nameText.compoundDrawables
                binding.nameText.setCompoundDrawables(null, drawables[1], drawables[2], drawables[3])
            }

            binding.actionButton.setState(GameActionButton.GameActionButtonState().also {
                it.gameId = gameInfo.gameCode
                it.status = gameInfo.status
                it.packageName = gameInfo.reservationStatus
                it.platform = gameInfo.gameOpenAction
                it.gameName = gameInfo.gameOpenActionGameCode
                // The adapter's source is copied into each button state.
                it.roomId = source
                it.queued = gameInfo.isLimitTime()
                it.downloadInfo = gameInfo.gameDownloadInfo
                it.isVip = gameInfo.isSkipDetailPage()
                it.playCount = gameInfo.openType
                it.coverUrl = gameInfo.openContent
                it.queueKey = gameInfo.gameType
            })

            val contents = info.contents
            // The strip is hidden when contents has no entries.
            binding.scrollView.visibility = if (contents.isNotEmpty()) View.VISIBLE else View.GONE
            // Recycled holders would otherwise keep cards from the previous device.
            binding.tagLayout.removeAllViews()
            contents?.forEachIndexed { index, content ->
                binding.tagLayout.addView(LinearLayout(context).apply {
                    setRoundCorners(dpToPx(8))
                    orientation = LinearLayout.VERTICAL
                    addView(ImageView(context).also {
                        it.scaleType = ImageView.ScaleType.CENTER_CROP
                        ImageLoader.glideLoader.displayUrl(it.context, it, content.image)
                    }, ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(96))
                    addView(TextView(context).also {
                        val dp4 = dpToPx(4)
                        it.setPadding(dp4, dp4, dp4, dp4)
                        it.maxLines = 2
                        it.ellipsize = TextUtils.TruncateAt.END
                        it.gravity = Gravity.START or Gravity.TOP
                        it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        it.setTextColor(Color.WHITE)
                        it.setBackgroundColor(getColor2(ColorIds.contentTitleBackground))
                        it.text = content.title
                    }, ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(42))

                    this.setDebouncedClickListener {
                        detailFun(Unit)
                    }
                }, LinearLayout.LayoutParams(dpToPx(167.5f), ViewGroup.LayoutParams.WRAP_CONTENT).also {
                    // Cards are spaced 4dp on each side, and the strip's outer edges get 16dp.
                    // With 3 cards the margins are 16/4, 4/4 and 4/16; a single card gets 16 on
                    // both sides.
                    val dp4 = dpToPx(4)
                    it.marginStart = dp4
                    it.marginEnd = dp4
                    if (index == 0) it.marginStart = dpToPx(16)
                    if (index == contents.size - 1) it.marginEnd = dpToPx(16)
                })
            }

            // isLast comes from onBindItem comparing the data position with items.size - 1.
            binding.divider.visibility = if (isLast) View.GONE else View.VISIBLE
        }
    }
}
