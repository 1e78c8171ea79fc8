/*
 * Shows the logged-in user's acquired gift packs on the welfare page and handles copying,
 * launching and exchanging their key codes. loadGiftPacks requests the list only when logged in.
 * The list callback, ignored once detached, toggles the empty tip, clears the container, reports
 * an exposure event and adds a view for the first pack only. In each pack view, the copy control
 * copies the key and shows a toast. The switch button either copies the key and starts the game
 * for game packs, or calls the exchange API for other packs and moves to its exchanged state on
 * success or on error code 2606.
 */
package com.netease.android.cloudgame.presenter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import app.contract.GameLauncher
import app.gift.GiftPackApi
import app.login.LoginStore
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.ui.binding2.PresentListBinding
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import logging.Logger
import java.util.HashMap

class WelfareMyGiftPackPresenter(lifecycleOwner: LifecycleOwner, private val binding: PresentListBinding) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val tag = "WelfareMyGiftPackPresenter"

    /**
     * Inflates with presentList as parent but attachToRoot false, so layout params resolve against
     * the container while the caller adds the view. Game packs get the game tag and a "copy and
     * use" switch that starts on. Other packs start off with the exchanged label if their key was
     * already exchanged, and otherwise start on with the exchange prompt.
     */
    private fun buildGiftPackView(giftPack: GameGiftPack): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.present_game_gift_pack_acquired_item, binding.presentList, false)
        itemView.findViewById<ImageView>(R.id.gift_pack_tag)!!.setImageResource(if (giftPack.giftPackType == GameGiftPack.GiftPackType.game) R.drawable.present_gift_pack_tag_game_16 else R.drawable.present_gift_pack_tag_platform_16)
        itemView.findViewById<TextView>(R.id.gift_pack_title)!!.text = giftPack.packageName
        itemView.findViewById<TextView>(R.id.gift_pack_content)!!.text = giftPack.packageDesc.ifEmpty(giftPack.giftPackContent ?: "")
        itemView.findViewById<TextView>(R.id.gift_pack_use_intro)!!.text = giftPack.giftUseIntro
        if (giftPack.isExchangeValidTime) {
            // Begin and end times are multiplied by 1000 before formatting, so they are treated as
            // seconds; for example, 1700000000 becomes 1700000000000 ms. The range is shown as
            // begin-end, and the row is hidden when the time is not valid.
            val timeFrame = StringBuilder().append(TimeUtils.formatDate(giftPack.exchangeBeginTime * 1000L)).append("-")
                .append(TimeUtils.formatDate(giftPack.exchangeEndTime * 1000L))
            itemView.findViewById<TextView>(R.id.gift_pack_valid_time)!!.text = timeFrame
        } else {
            itemView.findViewById<View>(R.id.gift_pack_valid_time)!!.visibility = View.GONE
        }
        itemView.findViewById<TextView>(R.id.gift_pack_copy_key)!!.text = giftPack.keyCode
        itemView.findViewById<View>(R.id.gift_pack_copy)!!.setDebouncedClickListener { copyGiftPackKey(giftPack, false) }

        val actionBtn = itemView.findViewById<SwitchButton>(R.id.action_btn)
        if (giftPack.giftPackType == GameGiftPack.GiftPackType.game) {
            actionBtn!!.setOnText(getResString(R.string.present_gift_pack_copy_and_use))
            actionBtn!!.setIsOn(true)
            actionBtn!!.setOnSwitchChangeListener(object : SwitchButton.OnSwitchChangeListener {
                override fun onSwitchChange(owner: View, isOn: Boolean, isResume: Boolean) {
                    // Reacts only when the switch turns on and isResume is false; turning off and
                    // resume-flagged changes are ignored.
                    when {
                        isOn && !isResume -> {
                            copyGiftPackKey(giftPack, true)
                        }
                    }
                }
            })
        } else {
            if (giftPack.giftKeyCodeExchanged) {
                actionBtn!!.setOffText(getResString(R.string.present_gift_pack_exchanged))
                actionBtn!!.setIsOn(false)
            } else {
                actionBtn!!.setOnText(getResString(R.string.present_gift_pack_exchange_now))
                actionBtn!!.setIsOn(true)
            }
            actionBtn!!.setOnSwitchChangeListener(object : SwitchButton.OnSwitchChangeListener {
                override fun onSwitchChange(owner: View, isOn: Boolean, isResume: Boolean) {
                    when {
                        isOn && !isResume -> {
                            requestExchange(actionBtn, giftPack)
                        }
                    }
                }
            })
        }
        return itemView
    }

    /**
     * Reporting and clipboard copy share one try. A failure in either is logged and skips the rest
     * of the try, but the launch or toast below still runs. With startGame true the game is
     * launched by gameCode, with an empty string when it is null; otherwise a copy-success toast
     * naming the game is shown.
     */
    private fun copyGiftPackKey(giftPack: GameGiftPack, startGame: Boolean) {
        try {
            ReportServiceHolder.getService().reportEvent(
                "click_my_giftpack_copy_use",
                HashMap<String, String>().apply {
                    put("game_code", giftPack.gameCode ?: "")
                    put("giftpack_id", giftPack.packageId ?: "")
                    // Game packs report their gameType, and all other packs report the fixed type
                    // cg.
                    put("giftpack_type", if (giftPack.giftPackType == GameGiftPack.GiftPackType.game) giftPack.gameType ?: "" else "cg")
                    put("from", "fuli")
                }
            )
            (CGApp.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText(
                    "",
                    giftPack.keyCode
                )
            )
        } catch (e: Exception) {
            Logger.e(tag, e)
        }
        if (startGame) {
            // No launch happens when the context yields no activity or the activity is not an
            // AppCompatActivity.
            getActivity(context)?.let {
                if (it is AppCompatActivity) {
                    ServiceLocator.get(GameLauncher::class.java).startGame(it, giftPack.gameCode ?: "", "welfare_gift_pack")
                }
            }
        } else {
            ToastUtils.showToastText(formatResString(R.string.present_gift_pack_copy_success_tip, giftPack.gameName))
        }
    }

    override fun onAttach() {
        super.onAttach()
        // Only the logged-out case sets the tip here; for logged-in users the list callback sets
        // it.
        if (!LoginStore.getInstance().isLoggedIn()) {
            binding.tipText.visibility = View.VISIBLE
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    fun loadGiftPacks() {
        if (LoginStore.getInstance().isLoggedIn()) {
            requestGiftPackList()
        }
    }

    /**
     * Passes null for the four leading arguments, false for the fifth and null as the failure
     * callback, so a failed request leaves the current views as they are. The success callback
     * does nothing once detached.
     */
    private fun requestGiftPackList() {
        ServiceLocator.get("present", GiftPackApi::class.java).getMyGiftPackList(
            null, null, null, null, false,
            {
                if (!isAttached()) {
                    return@getMyGiftPackList
                }
                Logger.d(tag, "my gift pack list size: ${it.size}")
                // An empty list shows the tip; a non-empty list hides it.
                binding.tipText.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE

                binding.presentList.removeAllViews()
                // Only the first pack is reported and displayed, with a 24dp top margin, so a list
                // of three packs shows one view.
                it.firstOrNull()?.let { giftPack ->
                    ReportServiceHolder.getService().reportEvent(
                        "exp_giftpack_tab",
                        HashMap<String, String>().apply {
                            put("tab", "my")
                            put("gift_ID", giftPack.packageId ?: "")
                        }
                    )
                    binding.presentList.addView(
                        buildGiftPackView(giftPack),
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { topMargin = dpToPx(24) }
                    )
                }
            },
            null
        )
    }

    private fun requestExchange(actionButton: SwitchButton, giftPack: GameGiftPack) {
        // Sends the pack's key code; both callbacks return early once detached. Success flips the
        // button to its off, exchanged state and shows a success toast. On failure, code 2606
        // gives the same off state, and every failure shows the returned error string as an icon
        // toast.
        ServiceLocator.get("present", GiftPackApi::class.java).exchangeCode(giftPack.keyCode, { _ ->
            if (!isAttached()) return@exchangeCode
            actionButton.setOffText(getResString(R.string.present_gift_pack_exchanged))
            actionButton.setIsOn(false)
            ToastUtils.showToastRes(R.string.present_gift_pack_exchange_success_tip)
        }, { code, errorString ->
            if (!isAttached()) return@exchangeCode
            // this code means the key was exchanged already
            if (code == 2606) {
                actionButton.setOffText(getResString(R.string.present_gift_pack_exchanged))
                actionButton.setIsOn(false)
            }
            ToastUtils.showIconToast(errorString)
        })
    }
}
