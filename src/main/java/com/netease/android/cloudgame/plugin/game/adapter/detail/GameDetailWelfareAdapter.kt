/*
 * Lists a game's welfare entries as cards, each with an icon, texts and an action button.
 * onBindItem styles each card from its GameDetailWelfare and hands the bean to its ViewHolder. The
 * holder's single click listener, set up once at creation, acts on whatever bean was bound last.
 * Activity and daily-free-time entries start the game described by dataSource through
 * GameLauncher; gift packs go to the gift page for that game code after a login check.
 * markGiftPackClaimed edits a gift-pack bean in place and asks for its row to be redrawn.
 */
package com.netease.android.cloudgame.plugin.game.adapter.detail

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.model.GameDetailWelfare
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.utils.toColor
import com.netease.android.cloudgame.utils.toDrawable

import app.contract.GameLauncher
import app.contract.UserInfoService
import app.binding5.ButtonCardBinding
import app.ids.ColorIds
import app.ids.DrawableIds
import app.ids.LayoutIds
import app.ids.StringIds
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

/**
 * dataSource supplies the game code and open parameters for button actions. When it is null,
 * clicks are still reported but lead nowhere.
 */
class GameDetailWelfareAdapter(val dataSource: GameInfo?, context: Context) :
    HeaderFooterRecyclerAdapter<GameDetailWelfareAdapter.ViewHolder, GameDetailWelfare>(context) {

    /**
     * The divider rule at the end compares the raw position with itemsCount - 1. With 3 items,
     * positions 0 and 1 show the divider and position 2 hides it.
     */
    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        // Converts the adapter position with toDataPosition before indexing items.
        val bean = items[toDataPosition(position)]
        holder.setWelfare(bean)
        // Matches the type string against enum constant names. gift_pack and any unrecognised type
        // share the gift icon.
        val icon = when (bean.type) {
            GameDetailWelfare.WelfareType.activity.name -> DrawableIds.welfareActivityIcon
            GameDetailWelfare.WelfareType.daily_free_time.name -> DrawableIds.welfareFreeTimeIcon
            else -> DrawableIds.welfareGiftIcon
        }
        holder.binding.iconImage.setImageResource(icon)
        holder.binding.actionText.setText(bean.title)
        holder.binding.subtitleText.setTextOrHide(bean.desc)
        holder.binding.titleText.setTextOrHide(bean.btnTip)
        holder.binding.button.setText(bean.btnText)
        // Both branches set enabled state, text colour and background. A recycled holder therefore
        // never keeps the other state's look.
        if (bean.btnDisable) {
            holder.binding.button.isEnabled = false
            holder.binding.button.setTextColor(ColorIds.buttonDisabledText.toColor())
            holder.binding.button.background = DrawableIds.buttonDisabledBg.toDrawable()
        } else {
            holder.binding.button.isEnabled = true
            holder.binding.button.setTextColor(Color.WHITE)
            holder.binding.button.background = DrawableIds.buttonEnabledBg.toDrawable()
        }
        // no divider under the last item
        holder.binding.divider.visibility =
            if (position >= itemsCount - 1) View.GONE else View.VISIBLE
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ButtonCardBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    /**
     * Every row returns the same layout id, so all rows share one view type and one holder kind.
     */
    override fun getItemType(position: Int): Int {
        return LayoutIds.gameDetailWelfareItem
    }

    inner class ViewHolder(val binding: ButtonCardBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Set on every bind. The listener reads it at click time rather than capturing a bean, so
         * a recycled holder acts on its current item.
         */
        private var welfare: GameDetailWelfare? = null

        init {
            // Built once per holder; it returns early if no bean has been bound yet.
            val listener = View.OnClickListener { v ->
                val welfare = welfare ?: return@OnClickListener

                // The event is reported before dispatch, with type "gift" for every welfare type.
                ReportServiceHolder.getService().userV2("details_introduce_click", HashMap<String, Any>().apply {
                    put("type", "gift")
                })

                // activity and daily_free_time take the same path. Types other than these and
                // gift_pack get nothing beyond the report.
                if (welfare.type == GameDetailWelfare.WelfareType.activity.name) {
                    openDetailPage()
                } else if (welfare.type == GameDetailWelfare.WelfareType.daily_free_time.name) {
                    openDetailPage()
                } else if (welfare.type == GameDetailWelfare.WelfareType.gift_pack.name) {
                    jumpToGiftPack()
                }
            }
            // The button and the whole card share this one listener, each wrapped in the debounce
            // helper.
            binding.button.setDebouncedClickListener(listener::onClick)
            itemView.setDebouncedClickListener(listener::onClick)
        }

        fun setWelfare(bean: GameDetailWelfare) {
            welfare = bean
        }

        /**
         * verifyLogin receives the navigation as a callback, so the gift page is opened only
         * through that login check.
         */
        private fun jumpToGiftPack() {
            dataSource?.let {
                ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                    ARouter.getInstance().build("/present/GameGiftActivity")
                        .withString("GAME_CODE", dataSource?.gameCode ?: "")
                        .navigation(context)
                }
            }
        }

        /**
         * Needs the context to resolve to an AppCompatActivity and needs a non-null dataSource;
         * otherwise the click does nothing.
         */
        private fun openDetailPage() {
            val activity = context.getActivity() as? AppCompatActivity?
            if (activity != null && dataSource != null) {
                ServiceLocator.get(GameLauncher::class.java).startGame(
                    activity,
                    dataSource?.gameCode ?: "",
                    "game_detail_ui",
                    hashMapOf<String, Any>().apply {
                        put("open_type", dataSource.openType)
                        // open_content is added only when present and non-empty, while open_type
                        // is always put.
                        if (dataSource?.openContent?.isNotEmpty() == true) {
                            put("open_content", dataSource.openContent!!)
                        }
                    })
            }
        }
    }

    /**
     * Picks the first gift_pack bean whose extra giftPackId matches by equalsNonEmpty. It disables
     * that bean's button and swaps its text for the claimed string.
     */
    fun markGiftPackClaimed(giftPackId: String?) {
        val index = items.indexOfFirst {
            it.type == GameDetailWelfare.WelfareType.gift_pack.name
                && equalsNonEmpty(it.extra?.giftPackId, giftPackId)
        }
        if (index >= 0) {
            val welfare = items[index]
            welfare.btnDisable = true
            welfare.btnText = getResString(StringIds.giftPackClaimed)
        }
        // Redraws the row at index so onBindItem re-applies the disabled styling from the changed
        // bean.
        this.notifyItemContentChanged(index, null)
    }
}
