/*
 * Presents a login chooser for the mini game, letting the user pick WeChat or QQ and then start
 * that login. The choice lives in the loginType LiveData. The two option rows write it, its
 * observer redraws the selection marks and the start button, and the start button reads it to call
 * the matching service with one of the two result listeners. Each listener saves the chosen type
 * on success and reports back through a ResultReceiver taken from the launching intent before
 * finishing; the close button reports RESULT_CANCELED instead.
 */
package com.netease.android.cloudgame.api.minigame.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.ResultReceiver
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.MutableLiveData
import app.contract.ResultListener
import com.netease.android.cloudgame.api.minigame.ConstantsQQMiniGame.LoginType
import com.netease.android.cloudgame.api.minigame.QQMiniGameAccountMMKV
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import minigamebinding.MiniGameSelectLoginBinding
import minigameres.R
import app.activity2.RoomActivityListener
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.wechat.WechatAuthListener

class MiniGameSelectLoginActivity : BaseActivity() {

    private val tag: String = "MiniGameSelectLoginActivity"

    private lateinit var viewBinding: MiniGameSelectLoginBinding
    /**
     * Starts at QQ, and the shown clicks only set QQ or WECHAT, so the observer enables the start
     * button on its first emission.
     */
    private val loginType = MutableLiveData(LoginType.QQ)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.info(tag, "onCreate")
        viewBinding = MiniGameSelectLoginBinding.inflate(layoutInflater)
        ScreenUtils.setImmersive(this, true, true, true)
        ScreenUtils.setStatusBarColor(this, Color.TRANSPARENT)
        setContentView(viewBinding.root)

        // Landscape shows a centered 375dp card rounded on all corners; portrait shows a
        // full-width panel at the bottom with only the first two radii rounded and a taller 42dp
        // bottom padding.
        if (isLandscapeRotation()) {
            viewBinding.content.setCornerRadius(6.dpToPx().toFloat(), 6.dpToPx().toFloat(), 6.dpToPx().toFloat(), 6.dpToPx().toFloat())
            viewBinding.content.setPadding(viewBinding.content.paddingLeft, viewBinding.content.paddingTop, viewBinding.content.paddingRight, 16.dpToPx())
            viewBinding.content.updateLayoutParams<FrameLayout.LayoutParams> {
                gravity = Gravity.CENTER
                width = 375.dpToPx()
            }
        } else {
            viewBinding.content.setCornerRadius(6.dpToPx().toFloat(), 6.dpToPx().toFloat(), 0f, 0f)
            viewBinding.content.setPadding(viewBinding.content.paddingLeft, viewBinding.content.paddingTop, viewBinding.content.paddingRight, 42.dpToPx())
            viewBinding.content.updateLayoutParams<FrameLayout.LayoutParams> {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        viewBinding.wechat.icon.setImageResource(R.drawable.icon_wechat)
        viewBinding.wechat.text.text = getResString(R.string.login_wechat)
        viewBinding.wechat.root.setDebouncedClickListener {
            loginType.value = LoginType.WECHAT
        }
        viewBinding.qq.icon.setImageResource(R.drawable.icon_qq)
        viewBinding.qq.text.text = getResString(R.string.login_qq)
        viewBinding.qq.root.setDebouncedClickListener {
            loginType.value = LoginType.QQ
        }

        // LiveData hands the current value to a new observer once the activity is started, so the
        // initial QQ choice is drawn without a click; the start button is only ever enabled here,
        // never disabled.
        loginType.observe(this) {
            Logger.info(tag, "select login $it")
            if (it != LoginType.ANONYMOUS) {
                viewBinding.start.isEnabled = true
                viewBinding.start.setTextColor(getColor2(R.color.start_button_text))
                viewBinding.start.background = getDrawable2(R.drawable.start_button_bg)
            }
            viewBinding.wechat.select.isSelected = it == LoginType.WECHAT
            viewBinding.qq.select.isSelected = it == LoginType.QQ
        }
        viewBinding.start.setDebouncedClickListener {
            // A null or ANONYMOUS value does nothing.
            when (loginType.value) {
                LoginType.WECHAT -> {
                    ReportServiceHolder.getService().userV2("qq_game_authorized_click", hashMapOf("type" to "wechat") )
                    ServiceLocator.get("wechatsdk", WechatAuthListener::class.java).onAccountUpdated(wechatLoginListener,  true)
                }
                LoginType.QQ -> {
                    ReportServiceHolder.getService().userV2("qq_game_authorized_click", hashMapOf("type" to "QQ") )
                    ServiceLocator.get("qqsdk", RoomActivityListener::class.java).onEnterRoom(this, qqLoginListener, true)
                }
                else -> {}
            }
        }
        // Closing sends RESULT_CANCELED with no bundle, so the caller can tell it apart from a
        // finished login attempt, which always uses RESULT_OK.
        viewBinding.close.setDebouncedClickListener {
            sendLoginResult(Activity.RESULT_CANCELED, null)
            finish()
        }
        ReportServiceHolder.getService().userV2("qq_game_authorized_show")
    }

    /**
     * Property initializers run when the activity is constructed, so this listener exists before
     * onCreate wires the start button. Code 0 counts as success; any other code still replies
     * RESULT_OK but with login_success false.
     */
    private val wechatLoginListener = object : ResultListener {

        override fun onResult(code: Int, subCode: String?, errMsg: String?) {
            val result = code == 0
            Logger.info(tag, "login wechat success, $result")
            // If the activity is already going away, the callback neither replies nor finishes
            // again.
            if (isFinishing || isDestroyed) {
                return
            }

            if (result) {
                // Stores the enum ordinal, so reordering LoginType would change what previously
                // saved values read back as.
                QQMiniGameAccountMMKV.getMmkv().putInt(QQMiniGameAccountMMKV.Key.loginType.name, LoginType.WECHAT.ordinal)
            }
            sendLoginResult(Activity.RESULT_OK, Bundle().also { it.putBoolean("login_success", result) })
            finish()
        }
    }

    /**
     * Same flow as the WeChat listener, differing only in the type saved on success.
     */
    private val qqLoginListener = object : ResultListener {

        override fun onResult(code: Int, subCode: String?, errMsg: String?) {
            val result = code == 0
            Logger.info(tag, "login qq success, $result")
            if (isFinishing || isDestroyed) {
                return
            }

            if (result) {
                QQMiniGameAccountMMKV.getMmkv().putInt(QQMiniGameAccountMMKV.Key.loginType.name, LoginType.QQ.ordinal)
            }
            sendLoginResult(Activity.RESULT_OK, Bundle().also { it.putBoolean("login_success", result) })
            finish()
        }
    }

    /**
     * Back does nothing, so the screen is left only through close or a login callback.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {

    }

    private fun sendLoginResult(result: Int, b: Bundle?) {
        // Without a receiver in the intent, the safe call skips sending and the result is dropped.
        intent.getParcelableExtra<ResultReceiver>("login_result_receiver")?.send(result, b)
    }
}
