/*
 * Chat input overlay for the live room, kept INVISIBLE until focusInput sets showing and raises
 * the keyboard. onKeyboardChanged then shifts the inner frame toward the screen bottom and shows
 * the view, and a keyboard-hide event resets it. Typed text is copied into the TextView given to
 * setDummyTextView, which also carries the hint. The send button and taps on this frame clear
 * focus, hide the keyboard and hide the view. Account updates restyle the input and call
 * updateInputVisibility, which sets inputAllowed from the account flag, the mute list and whether
 * the room is open.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.plugin.livegame.LiveColorIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.plugin.livegame.LiveRoom
import androidx.core.view.updateLayoutParams
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.ContactApi
import app.contract.PresenterProvider
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
import keyboard.KeyboardUtils
import app.livegame.binding.ChatInputFrameBinding
import logging.Logger
import app.login.LoginStore
import app.res2.ServiceLocator
import app.toast.ToastUtils

class LiveOperationInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KeyboardUtils.LifecycleListener {

    private val binding = ChatInputFrameBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Receives the typed text and the hint. It stays null until setDummyTextView is called, and
     * every use is null-safe, so without it nothing is mirrored and no toast is shown.
     */
    private var hintView: TextView? = null

    /**
     * Starts at the resource colour and is replaced on each account update. It also serves as the
     * fallback when reading the stored chat colour.
     */
    private var textColor: Int = getResColor(LiveColorIds.accountCache)

    private val inputEdit: EditText = binding.inputView.findViewById(LiveGameResIds.inputEdit)

    /**
     * Set true only by focusInput and cleared when the keyboard hides. Keyboard events are ignored
     * while it is false, so a keyboard opened for another field does not reveal this overlay.
     */
    private var showing = false

    /**
     * Written only by updateInputState and read by focusInput to refuse focus.
     */
    private var inputAllowed = true

    /**
     * Called after this view has already hidden itself and dropped the keyboard.
     */
    var sendBtnClickListener: View.OnClickListener? = null

    init {
        // Keeps the IME from taking over the screen with its own extract or full-screen editor, so
        // this overlay stays in view.
        inputEdit
            .imeOptions = inputEdit.imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN
        inputEdit.setBackgroundResource(LiveColorIds.httpService)

        inputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Copies the whole text on every edit; a null Editable becomes an empty string.
                hintView?.text = editable?.toString().orEmpty()
            }
        })

        binding.inputView.setSendBtnVisible(true)
        // Focus and keyboard are released before the external listener runs, so the listener sees
        // the input already closed.
        binding.inputView.setOnSendBtnClickListener {
            inputEdit.clearFocus()
            KeyboardUtils.hideKeyboard(inputEdit)
            visibility = View.INVISIBLE
            sendBtnClickListener?.onClick(it)
        }
        binding.inputView.updateLayoutParams {
            width = dpToPx(88)
        }

        // 点击输入框外部区域关闭输入框
        visibility = View.INVISIBLE
        // This does not reset showing; that happens when the keyboard-hide event reaches
        // onKeyboardChanged.
        setDebouncedClickListener(this) {
            inputEdit.clearFocus()
            KeyboardUtils.hideKeyboard(inputEdit)
            visibility = View.INVISIBLE
        }

        //观察当前账号 vip状态
        ServiceLocator.getService("account", ContactApi::class.java)
            .bindDetailedView(LoginStore.getInstance().uid, this, object : ViewStateUpdater<FriendInfo>() {
                // When info is null the style setters are skipped, isBlocked counts as false and
                // the colour falls back to the resource default.
                override fun onUpdate(success: Boolean, info: FriendInfo?) {
                    info?.let {
                        binding.inputView.setIsVip(it.isFriend)
                        binding.inputView.setUltimateVip(it.isVerified)
                        binding.inputView.setNicknameColor(it.points)
                    }

                    val isBlocked = info?.isBlocked ?: false
                    // Only when isBlocked is true is the stored colour loaded, with the current
                    // textColor as default; the same flag grants the colour privilege below.
                    textColor = if (isBlocked) {
                        ServiceLocator.getService(UserInfoService::class.java).loadAccountInt(AccountKey.CHAT_ROOM_TEXT_COLOR, textColor)
                    } else {
                        getResColor(LiveColorIds.accountCache)
                    }
                    binding.inputView.setChatTxtColor(textColor)
                    binding.inputView.setHasTxtColorPrivilege(isBlocked)
                    // Re-checks whether chat is allowed after each account change.
                    updateInputVisibility()
                }
            })
    }

    /**
     * Also pushes the user level from getUserStatus each time the room id is set.
     */
    fun setChatRoomId(chatRoomId: String?) {
        binding.inputView.setChatRoomId(chatRoomId)
        binding.inputView.setUserLevel(ServiceLocator.getService(UserInfoService::class.java).getUserStatus())
    }

    fun setDummyTextView(dummyTextView: TextView?) {
        hintView = dummyTextView
    }

    /**
     * Checks run in order: a true result from saveAccountFlag first, then a muted account name,
     * then a closed room. Only the closed room gives a specific hint. A null roomInfo compares
     * unequal to false, so input is enabled.
     */
    fun updateInputVisibility() {
        val roomConfig = ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig() as LiveRoom
        if (ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(AccountKey.room_chat_black_phone, false)) {
            updateInputState(false)
        } else if (roomConfig.isMutedUser(ServiceLocator.getService(UserInfoService::class.java).getAccountName())) {
            updateInputState(false)
        } else {
            val roomInfo = roomConfig.getRoomInfo()
            if (roomInfo?.chatRoomOpen == false) {
                updateInputState(false, getResString(LiveGameStrings.chatRoomClosedHint))
            } else {
                updateInputState(true)
            }
        }
    }

    /**
     * A custom hint is used only when it is non-empty and hintView exists; otherwise the enabled
     * or disabled resource hint is set.
     */
    private fun updateInputState(enable: Boolean, hint: String? = null) {
        inputAllowed = enable
        if (!TextUtils.isEmpty(hint) && hintView != null) {
            hintView?.hint = hint
        } else {
            hintView?.setHint(if (enable) LiveGameStrings.inputHintEnabled else LiveGameStrings.inputHintDisabled)
        }
        binding.inputView.setInputEnabled(enable)
    }

    /**
     * Registration here is paired with removal in onDetachedFromWindow, so listeners live only
     * while attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBuses.globalBus.register(this)
        KeyboardUtils.addListener(this.getActivity(), this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBuses.globalBus.unregister(this)
        KeyboardUtils.removeListener(this.getActivity(), this)
    }

    /**
     * Ignored unless focusInput started this session through showing.
     */
    override fun onKeyboardChanged(show: Boolean, height: Int) {
        Logger.info(TAG, "keyboard show: $show, height:$height, showing:$showing")
        if (!showing) {
            return
        }
        if (show) {
            val loc = IntArray(2)
            getLocationInWindow(loc)
            // Distance from the view's top plus the frame height to the screen bottom. Example:
            // screen 2000, loc.y 100, frame 300 gives 1600, so the frame moves 1600px down. A zero
            // or negative result leaves translationY as it was.
            val bottom = ScreenUtils.getScreenSize(this.getActivity()).y - loc[1] - binding.rootFrame.height
            Logger.info(TAG, "loc.y:${loc[1]}, bottom:$bottom, inputHeight:${binding.rootFrame.height}")
            if (bottom > 0) {
                binding.rootFrame.translationY = bottom.toFloat()
            }
            visibility = View.VISIBLE
        } else {
            // The hide path undoes everything the show path set, so the next focusInput starts
            // from zero translation.
            showing = false
            inputEdit.clearFocus()
            visibility = View.INVISIBLE
            binding.rootFrame.translationY = 0f
        }
    }

    /**
     * When input is not allowed it toasts the current hint, which updateInputState set to the
     * reason, and neither focuses nor sets showing.
     */
    fun focusInput() {
        if (!inputAllowed) {
            hintView?.hint?.let {
                ToastUtils.showToastText(it.toString())
            }
            return
        }
        showing = true
        inputEdit.requestFocus()
        KeyboardUtils.showKeyboard(inputEdit)
    }

    companion object {
        private const val TAG = "LiveOperationInputView"
    }
}
