/*
 * Fills a vertical list of gift-pack rows and lets the user claim a pack from its row.
 * refreshGiftPacks asks GiftPackApi for the list only when a user is logged in.
 * onGiftPackListLoaded rebuilds every row through createGiftPackItem. A row's switch leads to
 * acquireGiftPack, which either opens the pack's jump link or calls the acquire API. The result
 * callbacks live in the companion object, receive the presenter and button explicitly, and check
 * attachment before touching any view.
 */
package com.netease.android.cloudgame.presenter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.api.present.dialog.GiftPackAcquireSuccessDialog
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudpc.R
import app.ui.binding2.PresentListBinding
import logging.Logger
import app.login.LoginStore
import app.gift.GiftPackApi
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils

/**
 * Owns the binding's presentList container and tipText; rows are thrown away and rebuilt on each
 * successful load rather than updated in place.
 */
class WelfareGiftPackListPresenter(lifecycleOwner: LifecycleOwner, private val binding: PresentListBinding): AbstractViewPresenter(lifecycleOwner, binding.getRoot()) {

    private val logTag = "WelfareGiftPackListPresenter"

    private fun createGiftPackItem(
        pack: GameGiftPack
    ): View {
        val inflater = LayoutInflater.from(context)
        // presentList is passed only so the layout's params resolve; attachToRoot is false because
        // onGiftPackListLoaded adds the view itself with its own LayoutParams.
        val view = inflater.inflate(
            R.layout.present_game_gift_pack_normal_item,
            binding.presentList,
            false
        )
        // Packs whose giftPackType equals the GAME value get the game tag, and every other type
        // gets the platform tag.
        view.findViewById<ImageView>(R.id.gift_pack_tag)!!
            .setImageResource(
                if (pack.giftPackType == GameGiftPack.GiftPackType.GAME.value()) R.drawable.present_gift_pack_tag_game_16 else R.drawable.present_gift_pack_tag_platform_16
            )
        view.findViewById<TextView>(R.id.gift_pack_title)!!.text = pack.packageName
        // The description comes from ifEmpty with packageDesc first and giftPackContent as the
        // alternative, a null giftPackContent being turned into an empty string.
        view.findViewById<TextView>(R.id.gift_pack_content)!!.text = ifEmpty(
            pack.packageDesc,
            pack.giftPackContent ?: ""
        )

        val button = view.findViewById<SwitchButton>(R.id.action_btn)
        // Received and no-remain packs get an off button with no listener, so they cannot start a
        // claim; every other status gets an on button wired to acquireGiftPack.
        when (pack.viewStatus) {
            GameGiftPack.ViewStatus.received() -> {
                button!!.setOffText(getResString(R.string.present_gift_pack_received))
                button!!.setIsOn(false)
            }
            GameGiftPack.ViewStatus.noRemain() -> {
                button!!.setOffText(getResString(R.string.present_gift_pack_no_remain))
                button!!.setIsOn(false)
            }
            else -> {
                // A non-empty jumpLink changes both this label and the path in acquireGiftPack,
                // which then opens the link instead of calling the acquire API.
                val hasJumpLink = !pack.jumpLink.isNullOrEmpty()
                val onText = getResString(
                    if (hasJumpLink) R.string.present_gift_pack_jump_link
                    else R.string.present_gift_pack_acquire
                )
                button!!.setOnText(onText)
                button!!.setIsOn(true)
                button!!.setOnSwitchChangeListener(object : SwitchButton.OnSwitchChangeListener {
                    override fun onSwitchChange(
                        switchView: View,
                        isOn: Boolean,
                        isUser: Boolean
                    ) {
                        // The claim starts only when the callback reports isOn true and isUser
                        // false; every other switch change is ignored.
                        if (isOn && !isUser) {
                            acquireGiftPack(button, pack)
                        }
                    }
                })
            }
        }
        return view
    }

    private fun acquireGiftPack(button: SwitchButton, pack: GameGiftPack) {
        // The click is reported before the branch, so both link packs and normal packs are
        // counted, and gift_type records which path follows.
        ReportServiceHolder.getService().userV2(
            "click_get_giftpack", HashMap<String, String>().apply{
                put("gamecode", pack.gameCode ?: "")
                put("gametype", pack.gameType ?: "")
                put("giftpack_id", pack.packageId ?: "")
                put("tab", "stock")
                put("gift_type", if (pack.jumpLink.isNullOrEmpty()) "normal" else "activity")
                put("from", "fuli")
            }
        )
        if (!pack.jumpLink.isNullOrEmpty()) {
            // Link packs return here without any acquire request, so their button stays on.
            ServiceLocator.get(IPluginLink::class.java).openLink(context, pack.jumpLink ?: "")
            return
        }
        // priorEndTime is in seconds
        val isPrior = pack.isPrior && pack.priorEndTime * 1000L > System.currentTimeMillis()
        // isPrior holds only while a prior pack's end time, scaled from seconds to milliseconds,
        // is still ahead of now; for example priorEndTime 5 becomes 5000 ms, long past. Both
        // callbacks get this presenter and the same button so they update the clicked row.
        ServiceLocator.getService("present", GiftPackApi::class.java).acquireGiftPack(
            getActivity(context),
            pack.packageId,
            isPrior,
            { onAcquireSuccess(button, this, it) },
            { code, message, flag -> onAcquireError(button, code, message, flag) }
        )
    }

    /**
     * The failure callback is null, so a failed load leaves the current rows and tip as they were.
     */
    private fun requestGiftPackList() {
        val api = ServiceLocator.getService("present", GiftPackApi::class.java)
        api.getGameGiftPackList(
            2, null, null, null, false,
            { onGiftPackListLoaded(this, it) },
            null
        )
    }

    /**
     * Only shows the tip for logged-out users and never loads the list; refreshGiftPacks must be
     * called to fill rows.
     */
    override fun onAttach() {
        super.onAttach()

        if (!LoginStore.getInstance().isLoggedIn()) {
            binding.tipText.visibility = View.VISIBLE
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Does nothing when logged out; when logged in, each call issues a fresh request whose
     * response rebuilds the whole list.
     */
    fun refreshGiftPacks() {
        if (LoginStore.getInstance().isLoggedIn()) {
            requestGiftPackList()
        }
    }

    companion object {
        /**
         * Runs on success with the acquired pack; the dialog appears only when the context
         * resolves to an activity, and the row then switches to the received state either way.
         */
        private fun onAcquireSuccess(button: SwitchButton, presenter: WelfareGiftPackListPresenter, pack: GameGiftPack) {
            // 界面已销毁
            if (!button.isAttachedToWindow) {
                return
            }
            getActivity(presenter.context)?.let {
                GiftPackAcquireSuccessDialog(it, pack, "fuli").show()
            }
            button.setOffText(getResString(R.string.present_gift_pack_received))
            button.setIsOn(false)
        }

        /**
         * Code 1604 only shows a toast and leaves the button on; 1605 moves the row to received
         * just like a success; any other code shows the message from the API.
         */
        private fun onAcquireError(button: SwitchButton, code: Int, message: String?, isPrior: Boolean) {
            // 界面已销毁
            if (!button.isAttachedToWindow) {
                return
            }
            when (code) {
                // no gift packs left
                1604 -> {
                    ToastUtils.showIconToastRes(R.string.present_acquire_no_reamin)
                }
                // already received
                1605 -> {
                    button.setOffText(getResString(R.string.present_gift_pack_received))
                    button.setIsOn(false)
                }
                else -> {
                    ToastUtils.showIconToast(message)
                }
            }
        }

        private fun onGiftPackListLoaded(
            self: WelfareGiftPackListPresenter,
            list: List<GameGiftPack>
        ) {
            // The response can arrive after detach; returning here leaves the views of a detached
            // presenter untouched.
            if (!self.isAttached) {
                return
            }
            Logger.i(self.logTag, "gift pack list size: ${list.size}")
            self.binding.tipText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            // Clearing first makes repeated refreshes replace rows instead of appending
            // duplicates.
            self.binding.presentList.removeAllViews()

            ReportServiceHolder.getService().userV2(
                "exp_giftpack_tab",
                HashMap<String, String>().apply {
                    put("tab", "stock")
                    // IDs are joined in list order, so packs a and b give "a,b"; an empty list
                    // reports an empty string.
                    put("gift_ID", list.map { it.packageId }.joinToString(separator = ","))
                }
            )
            list.forEach { pack->
                self.binding.presentList
                    .addView(
                        self.createGiftPackItem(pack),
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            .apply { topMargin = 24.dpToPx() })
            }
        }
    }
}
