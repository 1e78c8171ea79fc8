/*
 * Binds gift pack rows with a claim switch and, while a priority window is open, a live countdown.
 * Full binds set the icon, name and description. Payload binds refresh only the status and time
 * views. Any row still inside a priority window asks scheduleCountDown for a tick one second out,
 * and that tick rebinds every row with a payload. Flipping the switch on starts a claim through
 * the gift pack API, and each result edits the row's GameGiftPack fields in place before rebinding
 * that row.
 */
package com.netease.android.cloudgame.plugin.present.adapter

import android.content.Context
import android.os.Message
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getStringResFormat
import com.netease.android.cloudgame.utils.setTextOrHide
import app.gift.GiftPackApi
import app.res2.ServiceLocator
import logging.Logger
import present.R
import app.toast.ToastUtils

class GameGiftPackListAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<GameGiftPackListAdapter.GiftPackViewHolder, GameGiftPack>(context) {

    private val TAG = "GameGiftPackListAdapter"

    /**
     * Elapsed-realtime stamp of the last tick. It starts at 0, so the first tick after launch is
     * posted with no delay.
     */
    private var lastCountDownTime = 0L
    /**
     * Rows whose window is still open call scheduleCountDown again from onBindItem, so ticks
     * repeat about once a second and stop when no bound row has a window open.
     */
    private val countDownTask = Runnable {
        lastCountDownTime = SystemClock.elapsedRealtime()
        if (CGApp.appInfo.isDebug) {
            Logger.debug(TAG, "count down $lastCountDownTime")
        }
        getActivity(context)?.let { activity ->
            if (!activity.isFinishing && !activity.isDestroyed) {
                notifyItemRangeChanged(0, itemCount, true)
            }
        }
    }

    enum class ViewType {
        MOBILE_GIFT_PACK,
        PC_GIFT_PACK,
    }

    override fun onBindItem(holder: GiftPackViewHolder, position: Int, payloads: MutableList<Any>?) {
        val item = items[toDataPosition(position)]
        // Payload rebinds come from countdown ticks and claim results; they leave the icon, name
        // and description as already bound.
        if (payloads.isNullOrEmpty()) {
            ImageLoader.load(context, holder.icon, item.gameIcon)
            holder.name.text = item.packageName
            holder.desc.setTextOrHide(item.packageDesc)
        }
        val now = System.currentTimeMillis()

        // Received status takes precedence over stock, and the none-left state is used only when
        // validNum is 0 or less.
        if (item.viewStatus == GameGiftPack.ViewStatus.RECEIVED.value()) {
            holder.switchButton.setOffText(R.string.plugin_present_received_gift_pack)
            holder.switchButton.setIsOn(false)
            holder.timeView.visibility = View.GONE

        } else if (item.validNum > 0) {
            holder.switchButton.setOnText(R.string.plugin_present_terminal_receive_gift_pack)
            holder.switchButton.setIsOn(true)
            // priorEndTime is in seconds and is scaled to milliseconds. For example, priorEndTime
            // 100 with now at 40_000 ms gives a duration of 60_000 ms, which is formatted as the
            // remaining time.
            if (item.priorEndTime * 1000L > now) {
                holder.timeView.visibility = View.VISIBLE
                val duration = item.priorEndTime * 1000L - now
                // Inside the window, priority users can claim while priorValidNum lasts. Other
                // users see a waiting label and an off switch until the window ends.
                if (item.isPrior) {
                    holder.timeView.text = getStringResFormat(
                        R.string.plugin_present_run_out_priority_time,
                        TimeUtils.formatDuration(duration)
                    )
                    if (item.priorValidNum > 0) {
                        holder.switchButton.setOnText(R.string.plugin_present_priority_receive_gift_pack)
                        holder.switchButton.setIsOn(true)
                    } else {
                        holder.switchButton.setOffText(R.string.plugin_present_has_received_gift_pack)
                        holder.switchButton.setIsOn(false)
                    }

                } else {
                    holder.timeView.text = getStringResFormat(
                        R.string.plugin_present_run_out_prior_time,
                        TimeUtils.formatDuration(duration)
                    )
                    holder.switchButton.setOffText(R.string.plugin_present_wait_receive_gift_pack)
                    holder.switchButton.setIsOn(false)
                }
                scheduleCountDown()
            } else {
                holder.timeView.visibility = View.GONE
            }
            // The listener is replaced on every bind and captures this item and adapter position;
            // it requests the gift only when the switch reports on with byUser false.
            holder.switchButton.setOnSwitchChangeListener { _, isOn, byUser ->
                if (isOn && !byUser) {
                    requestGift(position, item)
                }
            }
        } else {
            holder.switchButton.setOffText(R.string.plugin_present_none_gift_pack)
            holder.switchButton.setIsOn(false)
            holder.timeView.visibility = View.GONE
        }
    }

    override fun onCreateItemHolder(group: ViewGroup, viewType: Int): GiftPackViewHolder {
        // View types are enum ordinals, matching the values returned by getItemType.
        return if (viewType == ViewType.PC_GIFT_PACK.ordinal) {
            GiftPackViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gift_pack_pc, group, false))

        } else {
            GiftPackViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gift_pack_mobile, group, false))
        }
    }


    override fun getItemType(position: Int): Int {
        val item = items[toDataPosition(position)]
        // Only a gameType equal to "pc" selects the PC layout; any other value, including empty,
        // uses the mobile layout.
        return if (equalsNonEmpty(item.gameType, "pc")) {
            ViewType.PC_GIFT_PACK.ordinal
        } else {
            ViewType.MOBILE_GIFT_PACK.ordinal
        }
    }

    /**
     * Removing the pending task first keeps at most one tick queued, however many rows bind. The
     * delay subtracts the time since the last tick: a tick 300 ms ago gives a post in 700 ms, and
     * a tick more than 1000 ms ago is clamped to 0.
     */
    private fun scheduleCountDown() {
        val handler = CGApp.getHandler()
        handler.removeCallbacks(countDownTask)
        val delay = SystemClock.elapsedRealtime() - lastCountDownTime
        val defaultCountDownInterval: Long = 1000 // 1s
        handler.sendMessageDelayed(
            Message.obtain(handler, countDownTask),
            (defaultCountDownInterval - delay).coerceAtLeast(0)
        )
    }

    private fun requestGift(position: Int, packData: GameGiftPack) {
        // Priority is requested under the same condition that shows the priority countdown in
        // onBindItem.
        val needPrior = packData.isPrior && packData.priorEndTime * 1000L > System.currentTimeMillis()
        ServiceLocator.get("present", GiftPackApi::class.java).acquireGiftPack(
            getActivity(context),
            packData.packageId,
            needPrior,
            { _ ->
                val activity = getActivity(context)
                // A null activity does not stop the update; only a finishing or destroyed one
                // does.
                if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
                    return@acquireGiftPack // 页面已经不在前台
                }
                ToastUtils.showErrorToastRes(R.string.plugin_present_gift_pack_received_toast)

                // The local item is marked received so that the payload rebind shows the received
                // label and an off switch.
                packData.viewStatus = GameGiftPack.ViewStatus.RECEIVED.value()
                notifyItemChangedWithPayload(toDataPosition(position))
            },
            { code, msg, needPriorCall ->
                val activity = getActivity(context)
                if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
                    return@acquireGiftPack // 页面已经不在前台
                }
                when (code) {
                    1604 -> { // no packs left
                        // needPriorCall tells which stock ran out. Zeroing validNum makes the next
                        // bind show the none-left state. Zeroing priorValidNum during the window
                        // shows the already-received off label.
                        if (needPriorCall) {
                            packData.priorValidNum = 0
                        } else {
                            packData.validNum = 0
                        }
                        notifyItemChangedWithPayload(toDataPosition(position))

                        ToastUtils.showIconToastRes(R.string.plugin_present_gift_pack_lack_toast)
                    }
                    1605 -> { // already received
                        packData.viewStatus = GameGiftPack.ViewStatus.RECEIVED.value()
                        notifyItemChangedWithPayload(toDataPosition(position))
                    }

                    else -> {
                        ToastUtils.showToast(msg)
                    }
                }
            }
        )
    }

    /**
     * Each findViewById uses !!, so it throws if an inflated item layout lacks the id; both the PC
     * and mobile layouts must contain all five.
     */
    inner class GiftPackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.icon)!!
        val name: TextView = itemView.findViewById<TextView>(R.id.name)!!
        val desc: TextView = itemView.findViewById<TextView>(R.id.desc)!!

        val switchButton: SwitchButton = itemView.findViewById<SwitchButton>(R.id.switch_button)!!
        val timeView: TextView = itemView.findViewById<TextView>(R.id.time)!!
    }
}
