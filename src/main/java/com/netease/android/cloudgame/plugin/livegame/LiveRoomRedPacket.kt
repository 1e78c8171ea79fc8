/*
 * Drives the red packet icon of a live room through three states and opens the matching dialog on
 * tap. The owner sets itemCode and expireTime; a main-thread Handler then ticks once a second
 * while now is before expireTime (COUNT_DOWN), switches to AVAILABLE for a configured window after
 * it, and returns to NORMAL through a reset message tagged with the item code. From setItemCode
 * on, the class observes lifecycleOwner: resume restarts the ticks, stop pauses them, destroy
 * clears them. A tap in AVAILABLE requests the packet and shows the result; other states open the
 * activity web page.
 */
package com.netease.android.cloudgame.plugin.livegame

import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livegame.LiveRoomRedPacket.Status.AVAILABLE
import com.netease.android.cloudgame.plugin.livegame.LiveRoomRedPacket.Status.COUNT_DOWN
import com.netease.android.cloudgame.plugin.livegame.LiveRoomRedPacket.Status.NORMAL
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.getDrawableCompat
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.web.NWebView
import app.device.CustomizeSettingsConfig
import app.livegame.binding.LiveGameIconBinding
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject
import app.contract.PresenterProvider
import app.res2.ServiceLocator
import app.toast.ToastUtils
import kotlin.math.abs

/**
 * 显示或实现红包功能
 */
class LiveRoomRedPacket(
    private val lifecycleOwner: LifecycleOwner,
    private val binding: LiveGameIconBinding,
) : LifecycleObserver {

    private val TAG = "LiveRoomRedPacket"

    private var status: Status = NORMAL

    /// 道具码，标识红包
    private var itemCode: String? = null

    /// 倒计时/可领取 倒计时到期时间
    private var expireTime: Long = 0

    /// 消息

    private val expireMessageWhat = 0x100

    /**
     * Ends the AVAILABLE window; its message carries the item code it was scheduled for.
     */
    private val resetMessageWhat = 0x101
    // 可领取状态维持时长
    private val durationMillis = 1000L * CustomizeSettingsConfig.getInt(
        "red_packet", "expire_seconds", 300
    )

    /// 红包弹窗高度
    private var dialogHeight: Int = dpToPx(400)

    // 当前是否激活
    private var active = true

    // 领包页地址
    private val activityUrl: String = CustomizeSettingsConfig.getStringOrDefault(
        "red_packet", "activity_entry_red_apk",
        "https://redpacket.example/2021summer/?inroom=true#/red"
    )

    /**
     * Runs on the main looper, so status and view changes made by its messages happen on the UI
     * thread.
     */
    private val timerHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg == null) {
                return
            }

            Logger.debug(TAG, "msg ${msg.what}")

            // Example with the default 300 s window: remain 5000 ms shows COUNT_DOWN and checks
            // again in 1 s; remain -60000 shows AVAILABLE and schedules the reset 240000 ms later;
            // remain -400000 is past the window and shows NORMAL.
            if (msg.what == expireMessageWhat) {
                val remain = expireTime - System.currentTimeMillis()
                Logger.debug(TAG, "expireTime $expireTime, remain $remain")

                // Outside RESUMED the tick stops without rescheduling; onResume restarts it
                // through setExpireTime.
                if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.RESUMED) {
                    return
                }

                if (remain > 0) {
                    status = COUNT_DOWN
                    scheduleExpiry(1000)
                } else if (abs(remain) < durationMillis) {
                    status = AVAILABLE
                    val resetMsg = Message.obtain()
                    resetMsg.what = resetMessageWhat
                    resetMsg.obj = itemCode
                    sendMessageDelayed(resetMsg, durationMillis - abs(remain))
                } else {
                    status = NORMAL
                }

                refreshView()
            } else if (msg.what == resetMessageWhat) {
                val itemCode = if (msg.obj is String) msg.obj as String? else null

                // A reset scheduled for an earlier item code is ignored, so it cannot end the
                // AVAILABLE state of a newer packet.
                if (equalsNonEmpty(this@LiveRoomRedPacket.itemCode, itemCode)) {
                    status = NORMAL
                    refreshView()
                }
            }
        }
    }

    /**
     * Tapping the icon image hides the packet and stops its timers; taps on the content are
     * debounced.
     */
    init {
        binding.iconImage.setOnClickListener {
            onCloseClick(it)
        }

        binding.contentLayout.setDebouncedClickListener {
            onClickRedPacket()
        }
    }

    private fun onAcquireFailed(errCode: Int, errMsg: String?) {
        Logger.warn(TAG, "acquire redpacket ,code $errCode, msg $errMsg")

        ToastUtils.showIconToast(errMsg)
    }

    /**
     * NORMAL hides the title and turns the switch image off; the other two states set the switch
     * image's on-source and turn it on, and COUNT_DOWN also shows the remaining time as text.
     */
    private fun refreshView() {
        when (status) {
            NORMAL -> {
                binding.titleText.setVisibility(View.GONE)
                binding.switchImage.setIsOn(false)
            }

            COUNT_DOWN -> {
                binding.titleText.setVisibility(View.VISIBLE)
                binding.titleText.setText(
                    TimeUtils.formatCountDown(
                        expireTime - System.currentTimeMillis().coerceAtLeast(0L)
                    )
                )
                binding.switchImage.setOnSrc(LiveDrawableIds.redPacketCountDown)
                binding.switchImage.setIsOn(true)
            }

            AVAILABLE -> {
                binding.titleText.setVisibility(View.GONE)
                binding.switchImage.setOnSrc(LiveDrawableIds.redPacketAvailable)
                binding.switchImage.setIsOn(true)
            }

            else -> {
            }
        }
    }

    /**
     * Bottom sheet of dialogHeight (400 dp unless setDialogHeight changed it) with 24 dp corners;
     * the web page loads only once the dialog is shown.
     */
    private fun showRedPacketDialog() {
        val view = View.inflate(binding.root.context, LiveGameLayouts.redPacketActivityDialog, null)
        val activity = getActivity(binding.root.context)!!
        var defaultParams = BottomDialog.BottomDialogParams()
        defaultParams.customView = view
        defaultParams.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dialogHeight
        )
        defaultParams.setCorners(
            dpToPx(24).toFloat(),
            dpToPx(24).toFloat()
        )

        val dialog = DialogHelper.createBottomDialog(
            activity,
            defaultParams
        )

        dialog.setOnShowListener { di ->
            Logger.info(TAG, "activity url $activityUrl")
            view.findViewById<NWebView>(LiveGameResIds.webView).get().loadUrl(activityUrl)
            view.findViewById<NWebView>(LiveGameResIds.webView).get().onVisibilityShown()
        }

        dialog.findViewById<ImageView>(LiveGameResIds.closeButton).setOnClickListener { view ->
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Nothing is shown once the owner is destroyed or the view has no activity.
     */
    private fun showResultDialog(s:String, array: JSONArray?, remain: Int) {
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        val activity = binding.root.getActivity() ?: return
        var defaultParams = BaseDialog2.DialogListener()
        defaultParams.setContentLayout(
            LiveGameLayouts.redPacketResultDialog
        )
        defaultParams.setCornerRadius(dpToPx(24))
        defaultParams.setBackground(getDrawableCompat(LiveDrawableIds.resultDialogBackground))
        val dialog = DialogHelper.createDialog(
            activity,
            defaultParams
        )

        var content = s
        var ssb = SpannableStringBuilder(s)
        // Each '$' in the content is replaced in turn by the matching param, and its start offset
        // is kept for the highlight spans. Example: "Got $ coins, $ left" with [5, 10] becomes
        // "Got 5 coins, 10 left", with spans over 4..5 and 13..15.
        if (array != null) {
            val count = array.length()
            if (count > 0) {
                val indexArray = IntArray(count)
                var k = 0
                for (c in 0 until count) {
                    k = content.indexOf('$', k)
                    if (k >= 0) {
                        indexArray[c] = k
                        content = content.replaceFirst("$", array.get(c).toString())
                    } else {
                        break
                    }
                }
                ssb = SpannableStringBuilder(content)
                for (k in 0 until count) {
                    ssb.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FF4CD6")), indexArray[k],
                        indexArray[k] + array.get(k).toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    ssb.setSpan(
                        StyleSpan(Typeface.BOLD), indexArray[k],
                        indexArray[k] + (array.get(k).toString().length), Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        dialog.findViewById<TextView>(LiveGameResIds.contentText).setText(ssb)
        // The highlight starts where %d sits in the unformatted string and covers as many
        // characters as remain has digits, so 12 covers two.
        val formatS = getResString(LiveGameStrings.redPacketRemainFormat)
        val remainIndex = formatS.indexOf("%d", 0)
        val remainText = formatResString(LiveGameStrings.redPacketRemainFormat, remain)
        val remainTextBuffer = SpannableStringBuilder(remainText)
        remainTextBuffer.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF4CD6")), remainIndex,
            remainIndex + (remain.toString().length), Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        remainTextBuffer.setSpan(
            StyleSpan(Typeface.BOLD), remainIndex,
            remainIndex + (remain.toString().length), Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        dialog.findViewById<TextView>(LiveGameResIds.remainText).setText(remainTextBuffer)
        dialog.findViewById<Button>(LiveGameResIds.openButton).setOnClickListener {
            dialog.dismiss()
            showRedPacketDialog()
        }
        dialog.findViewById<ImageView>(LiveGameResIds.closeButton).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Hides the content, marks the packet inactive and runs onDestroy, so no timer message or
     * lifecycle callback reaches it afterwards.
     */
    private fun onCloseClick(view: View) {
        binding.contentLayout.setVisibility(View.GONE)
        active = false
        onDestroy()
    }

    /**
     * Any pending tick is removed first, so at most one check is queued.
     */
    private fun scheduleExpiry(delayMillis: Long) {
        timerHandler.removeMessages(expireMessageWhat)
        timerHandler.sendEmptyMessageDelayed(expireMessageWhat, delayMillis)
    }

    /**
     * The chat room is told about the click before the state is checked, whenever the presenter's
     * room has a chatRoomId.
     */
    private fun onClickRedPacket() {
        Logger.info(TAG, "onClickRedPacket $status")

        val roomId = ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()?.chatRoomId?.toLong()

        if(roomId != null) {
            ServiceLocator.getService("livechat", ILiveChatService::class.java).getChatRoomManager().notifyRedPacketClicked(roomId.toString())
        }

        when (status) {
            NORMAL, COUNT_DOWN -> {
                showRedPacketDialog()
            }

            // Only AVAILABLE asks the server, sending the current item code; the answer goes to
            // parseRedBagResponse and errors to a toast.
            AVAILABLE -> {
                val url = ApiUrls.buildUrl("/api/v2/red_bag")
                RedBagRequest(url).addParam("red_bag_item_code", itemCode)
                    .onSuccess { s -> parseRedBagResponse(s) }
                    .onError { errCode, errMsg -> onAcquireFailed(errCode, errMsg) }
                    .request()
            }

            else -> {}
        }
    }

    /**
     * Missing fields default to empty content, no params, 0 left and false; malformed JSON is
     * logged and no dialog appears. When no_remain is true the icon returns to NORMAL after the
     * dialog opens.
     */
    private fun parseRedBagResponse(s:String) {
        try {
            val resp = JSONObject(s.toString())
            val content = resp.optString("content", "")
            val params = resp.optJSONArray("params")
            val remain = resp.optInt("left_num", 0)
            val noRemain = resp.optBoolean("no_remain", false)

            // The dialog and any status change are posted to CGApp.getHandler() rather than run on the
            // callback's thread.
            CGApp.getHandler().post {
                showResultDialog(content, params, remain)

                if (noRemain) {
                    status = NORMAL
                    refreshView()
                }
            }
        } catch (e:Exception) {
            Logger.error(TAG, e)
        }
    }

    /**
     * 修改红包激活状态
     */
    fun setActive(isActive: Boolean) {
        active = isActive
    }

    fun setDialogHeight(height: Int) {
        if (height > 0) {
            dialogHeight = height
        }
    }

    /**
     * 传入的道具码相同时，状态不做刷新
     */
    fun setItemCode(code: String?) {
        if (equalsNonEmpty(code, itemCode)) {
            return
        }

        itemCode = code
        status = NORMAL
        refreshView()

        // 重置定时器
        onDestroy()
        // Re-adding the observer after onDestroy removed it makes the lifecycle replay events up
        // to its current state, so an owner that is already resumed calls onResume at once and
        // restarts the ticks.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * A zero or negative time is stored but schedules nothing; a positive one runs the state check
     * immediately.
     */
    fun setExpireTime(time: Long) {
        expireTime = time
        if (time > 0) {
            scheduleExpiry(0)
        }
    }

    fun removeExpiryMessages() {
        timerHandler.removeMessages(expireMessageWhat)
    }

    /**
     * Removes every pending message, ticks and resets alike, and stops observing; onCloseClick and
     * setItemCode also call it directly.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.info(TAG, "onDestroy")
        removeExpiryMessages()
        timerHandler.removeCallbacksAndMessages(null)
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.info(TAG, "onResume")
        setExpireTime(expireTime)
    }

    /**
     * Stops only the ticks; a pending reset message still fires.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Logger.info(TAG, "onStop")
        removeExpiryMessages()
    }

    fun isActive(): Boolean {
        return active
    }

    enum class Status {
        NORMAL,
        COUNT_DOWN,
        AVAILABLE
    }
}
