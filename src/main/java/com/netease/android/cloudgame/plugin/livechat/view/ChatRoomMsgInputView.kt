/*
 * Chat-room text input with a send button and an optional text-color picker; it sends through the
 * live-chat service along with the sender's VIP, level and color settings. The host configures it
 * through the setters (room id, user level, VIP flags, colors, privilege, interceptor).
 * sendMessage reads those fields at send time, so they should be set before the user sends. A send
 * is triggered by the send button or by the editor's send/Enter action, and sends are throttled to
 * one per five seconds. The color toggle, the color grid and focus changes drive updateColorState,
 * which draws the input text either in the chosen color or in a multi-color gradient.
 */
package com.netease.android.cloudgame.plugin.livechat.view

import app.contract.ContactApi
import app.contract.UserInfoService
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.songlist.ChangeTextColorEvent
import com.netease.android.cloudgame.commonui.view.SelectColorGridView
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.PluginLiveChat
import com.netease.android.cloudgame.plugin.livechat.dialog.ChatNoColorDialog
import com.netease.android.cloudgame.utils.ContentInterceptor
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import app.res2.ServiceLocator
import app.report.ReportServiceHolder as StatReporter
import app.toast.ToastUtils

class ChatRoomMsgInputView(
    context: Context, attrs: AttributeSet?, defStyle: Int
): LinearLayout(context, attrs, defStyle), TextView.OnEditorActionListener {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // 昵称颜色
    private var nicknameColor = 0
    /**
     * When set and it returns true for a non-empty input, the text is swallowed: the input is
     * cleared and the throttle restarts, but nothing is sent.
     */
    private var contentInterceptListener: ContentInterceptor<Boolean, String>? = null
    private var onSendBtnClickListener: OnClickListener? = null
    private var chatRoomId: String? = null

    private lateinit var container: View
    private lateinit var editView: EditText
    private lateinit var sendBtn: Button
    private lateinit var selectColorBtn: SwitchImageView
    private lateinit var selectColorView: View
    private lateinit var selectColorGrid: SelectColorGridView

    /**
     * Color sent with each message and used for the input text; setChatTxtColor ignores 0.
     */
    private var chatTxtColor = getResColor(LiveChatColors.chat_txt_color_default)

    /**
     * Palette shown in the grid. Index 0 is the default color, and setChatTxtColor maps a color
     * back to its grid position by its index here.
     */
    private val colorList = listOf(
        getResColor(LiveChatColors.chat_txt_color_default),
        getResColor(LiveChatColors.chat_txt_color_1),
        getResColor(LiveChatColors.chat_txt_color_2),
        getResColor(LiveChatColors.chat_txt_color_3),
        getResColor(LiveChatColors.chat_txt_color_4),
        getResColor(LiveChatColors.chat_txt_color_5)
    )
    /**
     * Diagonal gradient from (0,0) to (400,50) px over the five non-default colors, evenly spaced
     * and clamped outside that span; it is used as the input text shader.
     */
    private val gradient = LinearGradient(0f, 0f, 400f, 50f,
        colorList.subList(1, colorList.size).toIntArray(), null, Shader.TileMode.CLAMP)

    /**
     * Compared inclusively with the gap since lastSendTime. lastSendTime starts at 0, so the first
     * send is never blocked.
     */
    private val minSendInterval = 5000 // 5 seconds
    private var lastSendTime: Long = 0
    private val TAG = "ChatRoomMsgInputView"
    /**
     * Set by setHasTxtColorPrivilege; it decides whether grid picks are allowed, which hint is
     * used and whether the gradient can show.
     */
    private var hasTxtColorPrivilege = false

    private var userLevel = 0
    private var userGrowthValue = 0

    private var isVip = false
    private var ultimateVip = false

    init {
        initView()
    }

    /**
     * Order matters: interception runs first, then the five-second throttle, then the blank check.
     * For example, a send at 10000 ms blocks another at 15000 (gap 5000 ≤ 5000) but allows one at
     * 15001.
     */
    private fun sendMessage(txt: String?) {
        if (!txt.isNullOrEmpty()) {
            if (contentInterceptListener?.call(txt) == true) {
                editView.setText("")
                lastSendTime = System.currentTimeMillis()
                return
            }
        }
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastSendTime <= minSendInterval) {
            Logger.w(TAG, "send msg too fast, last time = $lastSendTime")
            ToastUtils.showToastRes(LiveChatStrings.send_msg_too_fast)
            return
        }
        if (!txt.isNullOrEmpty() && !txt.isBlank()) {
            // Without a room id nothing is sent and the input is kept, but onSendBtnClickListener
            // still runs for any non-blank text.
            if (!TextUtils.isEmpty(chatRoomId)) {
                Logger.i(TAG, "do send msg")
                PluginLiveChat.getInstance().liveChatService?.sendChatRoomText(chatRoomId!!, txt, isVip, userLevel, chatTxtColor, nicknameColor, ultimateVip)
                editView.setText("")
                lastSendTime = System.currentTimeMillis()
            }
            onSendBtnClickListener?.onClick(sendBtn)
        } else {
            // Empty or whitespace-only input is rejected with a toast, and lastSendTime is left
            // unchanged.
            Logger.w(TAG, "empty input!")
            ToastUtils.showToastRes(LiveChatStrings.send_msg_empty)
        }
    }

    private fun initView() {
        // With this view as root, inflate adds the layout to this view and returns this view, so
        // the lookups below search the inflated children.
        container = inflate(context, LiveChatLayouts.chat_room_msg_input_view, this)
        editView = container.findViewById(LiveChatIds.edit_view)
        sendBtn = container.findViewById(LiveChatIds.send_btn)
        selectColorBtn = container.findViewById(LiveChatIds.select_color_btn)
        editView.setOnEditorActionListener(this)
        selectColorView = container.findViewById(LiveChatIds.select_color_view)
        selectColorGrid = selectColorView.findViewById(LiveChatIds.select_color_grid)
        selectColorGrid.setColorList(colorList)
        sendBtn.setDebouncedClickListener {
            sendMessage(editView.text?.toString())
        }
        selectColorBtn.setOnSwitchChangeListener(object: SwitchImageView.OnSwitchChangeListener {
            override fun onSwitchChange(view: View, isTouchTrigger: Boolean, isOn: Boolean) {
                // Any use of the toggle clears the "new" flag, which turns off the gradient cue
                // the next time updateColorState runs.
                ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(AccountKey.CHAT_ROOM_TEXT_COLOR_NEW, false)
                selectColorView.visibility = if (!isOn) View.GONE else View.VISIBLE
            }
        })
        selectColorGrid.setOnSelectedColorListener(object: SelectColorGridView.OnColorSelectedListener {
            // The pick is applied to the input, stored for the account, pushed to the user-info
            // service and announced with a ChangeTextColorEvent.
            override fun onColorSelected(color: Int) {
                chatTxtColor = color
                editView.setTextColor(chatTxtColor)
                ServiceLocator.getService(UserInfoService::class.java).saveAccountInt(AccountKey.CHAT_ROOM_TEXT_COLOR, chatTxtColor)
                ServiceLocator.getService(UserInfoService::class.java).updateChatTxtColor(chatTxtColor)
                EventBuses.globalBus.post(ChangeTextColorEvent())
            }
        })
        // Each focus change re-evaluates whether the gradient or the plain color is drawn.
        editView.setOnFocusChangeListener { _, _ -> updateColorState() }
    }

    /**
     * While typing, the text is drawn in chatTxtColor. When the field is unfocused, the gradient
     * shows only if the user has the privilege and has not yet used the color toggle (the flag
     * defaults to true).
     */
    private fun updateColorState() {
        if (editView.isFocused) {
            setTextGradient(false)
        } else {
            setTextGradient(hasTxtColorPrivilege && ServiceLocator.getService(UserInfoService::class.java).loadAccountBoolean(AccountKey.CHAT_ROOM_TEXT_COLOR_NEW, true))
        }
    }

    private fun setTextGradient(gradient: Boolean) {
        if (gradient) {
            // The paint shader takes over from the text color when drawing; clearing it in the
            // else branch brings the plain color back.
            editView.paint.shader = this.gradient
        } else {
            editView.setTextColor(chatTxtColor)
            editView.paint.shader = null
        }
    }

    /**
     * Hint priority: an explicit hint first, then the disabled hint, then the color hint for
     * privileged users, then the default hint.
     */
    fun setInputEnabled(enabled: Boolean, hintText: String? = null) {
        sendBtn.isEnabled = enabled
        editView.isEnabled = enabled
        if (!hintText.isNullOrEmpty()) {
            editView.hint = hintText
        } else if (!enabled) {
            editView.setHint(LiveChatStrings.input_disabled_hint)
        } else  if (hasTxtColorPrivilege) {
            editView.setHint(LiveChatStrings.input_hint_color)
        } else {
            editView.setHint(LiveChatStrings.input_hint)
        }
    }

    fun setInputActive(active: Boolean) {
        setSendBtnVisible(active)
        updateColorBtnVisibility(active)
        // Going inactive also drops focus, which restores the plain color through the focus
        // listener, and it closes the color picker.
        if (!active) {
            clearFocus()
            selectColorBtn.setIsOn(false)
            selectColorView.visibility = View.GONE
        }
    }

    /**
     * Both the IME send action and an Enter key release send the text. Every event returns true,
     * so the editor consumes all actions, including Enter key presses.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage(editView.text?.toString())
            return true
        } else if (event != null && event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            sendMessage(editView.text?.toString())
        }
        return true
    }

    fun updateColorBtnVisibility(isShow: Boolean) {
        // The button can appear only when the account service allows color selection for
        // userLevel, so setUserLevel should be called first; this check does not re-run when the
        // level changes.
        val isSelectable = ServiceLocator.getService("account", ContactApi::class.java).isSelectable(userLevel)
        if (isSelectable) {
            selectColorBtn.visibility = if (isShow) VISIBLE else GONE
        } else {
            selectColorBtn.visibility = GONE
        }
    }

    fun setSendBtnVisible(isVisible: Boolean) {
        sendBtn.visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * Reassigning the mutated params makes the button apply the change and request a new layout.
     */
    fun updateSendBtnLayoutParams(block: (ViewGroup.LayoutParams) -> Unit) {
        val layoutParams = sendBtn.layoutParams
        block(layoutParams)
        sendBtn.layoutParams = layoutParams
    }

    fun setChatRoomId(chatRoomId: String?) {
        this.chatRoomId = chatRoomId
    }

    fun setChatTxtColor(color: Int) {
        // 0 is treated as unset. A color not in colorList is still used for sending but leaves the
        // grid selection unchanged.
        if (color != 0) {
            chatTxtColor = color
            val index = colorList.indexOf(color)
            if (index >= 0) {
                selectColorGrid.setSelectedPosition(index)
            }
        }
    }

    fun setContentInterceptListener(listener: ContentInterceptor<Boolean, String>?) {
        contentInterceptListener = listener
    }

    /**
     * Without the privilege, the "new" flag is reset to true and every grid pick is refused. If
     * the view sits in an activity, a refused pick also reports colorfulword_show and opens
     * ChatNoColorDialog with the growth value. With the privilege, the pre-select check is
     * removed.
     */
    fun setHasTxtColorPrivilege(hasPrivilege: Boolean) {
        hasTxtColorPrivilege = hasPrivilege
        updateColorState()
        if (!hasTxtColorPrivilege) {
            ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(AccountKey.CHAT_ROOM_TEXT_COLOR_NEW, true)
            selectColorGrid.setOnPreSelectedColorListener(object: SelectColorGridView.OnPreSelectedColorListener {
                override fun canSelect(index: Int): Boolean {
                    this@ChatRoomMsgInputView.getActivity()?.let {
                        StatReporter.getInstance().report("colorfulword_show", null)
                        ChatNoColorDialog(it, userGrowthValue).show()
                    }
                    return false
                }
            })
        } else {
            selectColorGrid.setOnPreSelectedColorListener(null)
        }
    }

    fun setIsVip(isVip: Boolean) {
        this.isVip = isVip
    }

    fun setNicknameColor(color: Int) {
        // 0 is ignored, so the previous color (initially 0) stays.
        if (color != 0) {
            nicknameColor = color
        }
    }

    fun setOnSendBtnClickListener(listener: OnClickListener?) {
        onSendBtnClickListener = listener
    }

    fun setUltimateVip(ultimateVip: Boolean) {
        this.ultimateVip = ultimateVip
    }

    /**
     * Read only by the no-privilege dialog, so it should be set before a pick is refused.
     */
    fun setUserGrowthValue(userGrowthValue: Int) {
        this.userGrowthValue = userGrowthValue
    }

    /**
     * Sent with each message and checked in updateColorBtnVisibility.
     */
    fun setUserLevel(userLevel: Int) {
        this.userLevel = userLevel
    }
}
