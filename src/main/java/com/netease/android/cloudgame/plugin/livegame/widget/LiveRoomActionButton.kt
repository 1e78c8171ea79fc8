/*
 * Button that turns room status changes into an ActionState, whose setter updates the label and
 * enabled state. It registers as a status listener on the presenter config only while attached to
 * a window. Each status change reads the current room info and the presenter config's isInRoom to
 * pick the state.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.plugin.livegame.LiveRoom
import com.netease.android.cloudgame.utils.getResString
import app.contract.PresenterProvider
import app.contract.RoomStatusListener
import app.contract.UserInfoService
import logging.Logger
import app.res2.ServiceLocator

class LiveRoomActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr), RoomStatusListener {

    private val tag = "LiveRoomActionButton"

    /**
     * Every assignment, even of the same value, reruns updateButtonText.
     */
    var actionState = ActionState.INIT
        set(value) {
            field = value
            updateButtonText()
        }

    init {
        paint.isFakeBoldText = true
    }

    /**
     * INIT has no branch, so it leaves the text and enabled state as they were.
     */
    private fun updateButtonText() {
        when (actionState) {
            ActionState.START_GAME -> {
                isEnabled = true
                text = getResString(LiveGameStrings.startGame)
            }
            ActionState.BACK_GAME -> {
                isEnabled = true
                text = getResString(LiveGameStrings.backGame)
            }
            ActionState.FULLSCREEN_GAME -> {
                isEnabled = true
                text = getResString(LiveGameStrings.fullscreenGame)
            }
            ActionState.BACK_CONTROL -> {
                isEnabled = true
                text = getResString(LiveGameStrings.backControl)
            }
            ActionState.REQUEST_CONTROL -> {
                isEnabled = true
                text = getResString(LiveGameStrings.requestControl)
            }
            ActionState.WAIT_CONTROL -> {
                isEnabled = false
                text = getResString(LiveGameStrings.waitControl)
            }
            ActionState.NO_AVAILABLE_MICROPHONE -> {
                isEnabled = false
                text = getResString(LiveGameStrings.noAvailableMicrophone)
            }
            else -> {

            }
        }
    }

    /**
     * Returns without any change when room info is null. Statuses other than HOST, SPEAKER and
     * AUDIENCE keep the current state.
     */
    override fun onRoomStatusChanged(
        status: LiveRoomStatus,
        oldStatus: LiveRoomStatus
    ) {
        val roomInfo = ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()
        Logger.info(tag, "onRoomStatusChange $status $oldStatus, $roomInfo")
        if (roomInfo == null) {
            return
        }
        when (status) {
            LiveRoomStatus.HOST -> {
                // 主持
                if (TextUtils.isEmpty(roomInfo.gamePlayingId)) {
                    actionState = ActionState.START_GAME
                } else {
                    if (ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().isInRoom()) {
                        actionState = ActionState.BACK_GAME
                    } else {
                        actionState = ActionState.FULLSCREEN_GAME
                    }
                }
            }
            LiveRoomStatus.SPEAKER -> {
                // 上麦
                if (ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().isInRoom()) {
                    actionState = ActionState.BACK_CONTROL
                } else {
                    // Finds the speaker entry whose userId matches the current account name. A
                    // null speakers list, no match or a null requestControl all count as false,
                    // which gives REQUEST_CONTROL.
                    val controlling = roomInfo.speakers?.find { it.userId == ServiceLocator.getService(UserInfoService::class.java).getAccountName() }?.requestControl ?: false
                    if (controlling) {
                        actionState = ActionState.WAIT_CONTROL
                    } else {
                        actionState = ActionState.REQUEST_CONTROL
                    }
                }
            }
            LiveRoomStatus.AUDIENCE -> {
                // 观众，是否有可用麦可以申请
                val availableMic = (ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig() as LiveRoom).findFreeMicrophoneIndex()
                // A result of 0 or below gives NO_AVAILABLE_MICROPHONE, so -1 and 0 both disable
                // the button; 1 or more allows a request.
                if (availableMic < 1) {
                    actionState = ActionState.NO_AVAILABLE_MICROPHONE
                } else {
                    actionState = ActionState.REQUEST_CONTROL
                }
            }
            else -> {}
        }
        // Reapplies the label even when no branch changed actionState.
        updateButtonText()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().addStatusListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().removeStatusListener(this)
    }

    /**
     * Each value other than INIT has a matching branch in updateButtonText.
     */
    enum class ActionState {
        // 还未更新
        INIT,
        // 没有可用麦位
        NO_AVAILABLE_MICROPHONE,
        // 可申请控制
        REQUEST_CONTROL,
        // 直播游戏前，主持可开
        START_GAME,
        // 回到游戏
        BACK_GAME,
        // 全屏查看+返回游戏控制
        FULLSCREEN_GAME,
        // 回到控制
        BACK_CONTROL,
        // 已申请控制，等待回应
        WAIT_CONTROL,
    }
}
