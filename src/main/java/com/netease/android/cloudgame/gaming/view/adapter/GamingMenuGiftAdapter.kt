/*
 * Renders gift-pack rows for the in-game menu in one of two modes, fixed at construction by
 * exchangeMode: a claim mode driven by each pack's viewStatus, and an exchange mode driven by pack
 * type, the exchanged flag and an extra panel with the key code, usage intro and time window. Each
 * bind reports a view event, derives the icon, texts and button state from the pack, and wires the
 * button to onItemClick with the pack and the position. The three index-based mutators change one
 * pack's fields in place and request a rebind of that row, so the button is re-derived from the
 * new state.
 */
package com.netease.android.cloudgame.gaming.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding3.ButtonPanelBinding2
import app.report.ReportServiceHolder
import app.resources.DrawableIds
import app.resources.LayoutRes
import app.resources.ResourceIdsPrimary
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class GamingMenuGiftAdapter(
    context: Context,
    val exchangeMode: Boolean,
    val onItemClick: ((gift: GameGiftPack, pos: Int) -> Unit)?
) : HeaderFooterRecyclerAdapter<GamingMenuGiftAdapter.ViewHolder, GameGiftPack>(context) {

    /**
     * Only read for the final row, and only in exchange mode; setting it does not refresh rows
     * that are already bound.
     */
    private var hideLastDivider = false

    companion object

    fun setHideLastDivider(hide: Boolean) {
        hideLastDivider = hide
    }

    /**
     * The raw position is passed on; bind converts it for the data lookup but uses it unconverted
     * for the divider check and the click callback.
     */
    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.bind(position)
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ButtonPanelBinding2.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * Every row has the same type, with the layout id used as the value.
     */
    override fun getItemType(position: Int): Int {
        return LayoutRes.item_gaming_menu_gift
    }

    inner class ViewHolder(private val binding: ButtonPanelBinding2): RecyclerView.ViewHolder(binding.root) {
        fun bind(contentIndex: Int) {
            val item = items[toDataPosition(contentIndex)]
            // The event is sent on every bind, so a row that scrolls back into view is reported
            // again; a null game code or pack id is sent as an empty string.
            ReportServiceHolder.getService().userV2("view_run_fuli_giftpack", hashMapOf<String, String>().also { map ->
                map.put("game_code", item.gameCode ?: "")
                map.put("gift_pack_id", item.packageId ?: "")
            })

            // Only direct packs get the direct icon; any other type, including null, gets the
            // other icon.
            binding.thumbnailImage.setImageResource(if (item.giftPackType == GameGiftPack.GiftPackType.direct) {
                DrawableIds.ic_gift_pack_direct
            } else {
                DrawableIds.ic_gift_pack_other
            })
            binding.typeText.text = item.packageName

            // The content text wins, and the description is used when the content is null or
            // blank.
            binding.priceText.text = if (!item.giftPackContent.isNullOrBlank()) {
                item.giftPackContent
            } else {
                item.packageDesc
            }

            // In claim mode only available packs are enabled; in exchange mode direct packs are
            // always enabled and others only until their key code is exchanged, e.g. a keyCode
            // pack with giftKeyCodeExchanged true is disabled and labelled
            // game_exchange_fail_used.
            binding.actionButton.isEnabled = if (!exchangeMode) {
                item.viewStatus == GameGiftPack.ViewStatus.available
            } else {
                item.giftPackType == GameGiftPack.GiftPackType.direct || !item.giftKeyCodeExchanged
            }
            binding.actionButton.text = if (!exchangeMode) {
                // received maps to already_owned, done to gift_done, and any other status,
                // including available, to get_gift.
                getResString(
                    if (item.viewStatus == GameGiftPack.ViewStatus.received) {
                        ResourceIdsPrimary.already_owned
                    } else if (item.viewStatus == GameGiftPack.ViewStatus.done) {
                        ResourceIdsPrimary.gift_done
                    } else {
                        ResourceIdsPrimary.get_gift
                    }
                )
            } else {
                getResString(
                    if (item.giftPackType == GameGiftPack.GiftPackType.direct) {
                        ResourceIdsPrimary.game_exchange_fail_time
                    } else if (item.giftPackType == GameGiftPack.GiftPackType.keyCode && item.giftKeyCodeExchanged) {
                        ResourceIdsPrimary.game_exchange_fail_used
                    } else {
                        ResourceIdsPrimary.game_exchange_gift
                    }
                )
            }
            // With itemsCount 3, rows 0 and 1 always show the divider; row 2 hides it in claim
            // mode, and in exchange mode only when hideLastDivider is set.
            if (contentIndex < itemsCount - 1) {
                binding.divider.visibility = View.VISIBLE
            } else {
                binding.divider.visibility = if (!exchangeMode || hideLastDivider) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            // The listener is replaced on each bind and captures this bind's pack and position.
            binding.actionButton.setDebouncedClickListener {
                onItemClick?.invoke(item, contentIndex)
            }

            binding.controlsLayout.visibility = if (exchangeMode) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.descriptionText.visibility = if (exchangeMode && !item.giftUseIntro.isNullOrBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The intro and key code are set even while hidden, so a recycled row never keeps the
            // previous pack's text.
            binding.descriptionText.text = item.giftUseIntro
            binding.titleText.text = item.keyCode
            // Times are in seconds and are scaled to milliseconds for formatting, e.g. 1700000000
            // becomes 1700000000000. If either time is not positive, the text is cleared.
            if (item.exchangeBeginTime > 0L && item.exchangeEndTime > 0L) {
                binding.countdownText.text = StringBuilder(TimeUtils.formatDate(item.exchangeBeginTime * 1000))
                    .append("-").append(TimeUtils.formatDate(item.exchangeEndTime * 1000))
            } else {
                binding.countdownText.text = null
            }
        }
    }

    /**
     * Marks the pack received, which in claim mode disables the button and labels it
     * already_owned; an index outside items is ignored.
     */
    fun resetPackStatus(index: Int) {
        items.getOrNull(index)?.let {
            it.viewStatus = GameGiftPack.ViewStatus.received
            notifyItemContentChanged(index, null)
        }
    }

    /**
     * In exchange mode this disables a keyCode pack's button; direct packs are unaffected because
     * their enabled state ignores the flag.
     */
    fun markKeyCodeExchanged(index: Int) {
        items.getOrNull(index)?.let {
            it.giftKeyCodeExchanged = true
            notifyItemContentChanged(index, null)
        }
    }

    /**
     * Marks the pack done, giving a disabled button labelled gift_done in claim mode; an
     * out-of-range index is ignored.
     */
    fun setPackStatusDone(index: Int) {
        items.getOrNull(index)?.let {
            it.viewStatus = GameGiftPack.ViewStatus.done
            notifyItemContentChanged(index, null)
        }
    }

}
