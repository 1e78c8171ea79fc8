/*
 * Builds and runs a dialog that confirms a gift pack was acquired and lets the user copy or redeem
 * its key code. The init block sets the layout, width and cancel behaviour, and onCreate binds the
 * views and fills them from giftPack. Control then splits on giftPackType: typeA shows the game
 * icon and a close button, and typeB shows the exchange actions. Every button handler reports an
 * analytics event with the same four parameters and then dismisses. mViewBinding exists only after
 * onCreate, so all view work happens there.
 */
package com.netease.android.cloudgame.api.present.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.getDimenPx
import com.netease.android.cloudgame.utils.getDrawableCompat
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.utils.show
import databinding.GiftPackAcquireSuccessBinding
import app.gift.GiftPackApi
import gift.R
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils

/**
 * giftPack supplies every piece of text, icon and time the dialog shows. fromSource is reported as
 * "from" on each event, and null is sent as an empty string.
 */
class GiftPackAcquireSuccessDialog(
    activity: Activity,
    private val giftPack: GameGiftPack,
    private val fromSource: String?
) : BaseDialog2(activity) {

    /**
     * Used only when logging a clipboard failure.
     */
    private val tag = "GiftPackAcquireSuccessDialog"

    /**
     * Assigned in onCreate. Reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewBinding: GiftPackAcquireSuccessBinding

    init {
        setLayoutRes(R.layout.gift_pack_acquire_success)

        setWidth(getDimenPx(R.dimen.dimen_524dp))

        // 沿用宿主 Activity 的系统 UI 可见性标志
        setDecorFlags(this.activity.window.decorView.systemUiVisibility)
        // Touches outside the dialog do not close it, so the user has to pick one of its buttons.
        setOutsideCancelable(false)
    }

    /**
     * Asks the GiftPackApi registered under "present" to exchange the code. Both callbacks return
     * early once the dialog is no longer showing, so a result that arrives after dismissal shows
     * no toast. Success shows a fixed toast and failure shows the message from the callback.
     * Either way the dialog is then dismissed.
     */
    private fun redeemKeyCode(keyCode: String) {
        ServiceLocator.get("present", GiftPackApi::class.java)
            .exchangeCode(keyCode, {
                if (!isShowing) {
                    return@exchangeCode
                }

                ToastUtils.showToastRes(R.string.gift_pack_exchange_success)
                dismiss()
            }, { code, msg ->
                if (!isShowing) {
                    return@exchangeCode
                }
                ToastUtils.showIconToast(msg)
                dismiss()
            })
    }

    /**
     * For typeA the giftpack_type value is gameType, or empty when that is null. For any other
     * type it is the literal "cg", so a typeB pack reports "cg" even when it has a gameType.
     */
    private fun trackClose() {
        ReportServiceHolder.getService().userV2(
            "click_giftpack_pop_close", hashMapOf(
                "gamecode" to (giftPack.gameCode ?: ""),
                "giftpack_id" to (giftPack.packageId ?: ""),
                "giftpack_type" to if (giftPack.giftPackType == GameGiftPack.GiftPackType.typeA) (giftPack.gameType
                    ?: "") else "cg",
                "from" to (fromSource ?: ""),
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = contentView
        // Relies on the layout set in init having produced a content view, because `!!` throws if
        // it is null.
        mViewBinding = GiftPackAcquireSuccessBinding.bind(contentView!!)

        if (giftPack.giftPackType == GameGiftPack.GiftPackType.typeA) {
            ImageLoader.glideLoader.displayUrl(context, mViewBinding.iconIv, giftPack.gameIcon)
            mViewBinding.topImage.setImageResource(R.drawable.gift_pack_acquire_success_icon_type_a)
            // On a pad only padCloseBtn shows, and elsewhere only closeBtn shows, so exactly one
            // close button is visible.
            mViewBinding.padCloseBtn.visibility = if (DevicesUtils.isPad()) View.VISIBLE else View.GONE
            mViewBinding.closeBtn.visibility = if (!DevicesUtils.isPad()) View.VISIBLE else View.GONE
        } else {
            // exchangeActions is hidden here but set visible again further down for typeB. A typeB
            // pack therefore has no close button and leaves through laterBtn or exchangeBtn.
            hideView(mViewBinding.padCloseBtn)
            hideView(mViewBinding.closeBtn)
            hideView(mViewBinding.exchangeActions)

            ImageLoader.glideLoader.display(context, mViewBinding.iconIv, ImageRequestOptions(giftPack.giftPackIcon).also { options ->
                options.placeholder = getDrawableCompat(R.drawable.dimen_94dp)
                options.error = getDrawableCompat(R.drawable.dimen_94dp)
            })

            mViewBinding.topImage.setImageResource(R.drawable.gift_pack_acquire_success_icon_type_b)
        }
        // Both times must be positive, or the line is hidden. Each time is multiplied by 1000
        // before formatting, so a stored 60 is passed as 60000.
        if (giftPack.exchangeBeginTime > 0 && giftPack.exchangeEndTime > 0) {
            show(mViewBinding.exchangeTimeTv)
            mViewBinding.exchangeTimeTv.text = StringBuilder(
                (TimeUtils.formatDateTime(giftPack.exchangeBeginTime * 1000))
            ).append("-").append((TimeUtils.formatDateTime(giftPack.exchangeEndTime * 1000)))
        } else {
            hideView(mViewBinding.exchangeTimeTv)
        }

        if (giftPack.keyCode.isNullOrBlank()) {
            hideView(mViewBinding.keyCodeTv)
        } else {
            show(mViewBinding.keyCodeTv)
            // The prefix string and the code are joined with one space.
            mViewBinding.keyCodeTv.text = StringBuilder(getResString(R.string.gift_pack_key_code_prefix)).append(" ").append(giftPack.keyCode)
        }

        if (DevicesUtils.isPad()) {
            val view = mViewBinding.root
            // Only the left padding changes, to 32dp, and the other three sides keep their current
            // values.
            view.setPadding(dpToPx(32), view.paddingTop, view.paddingRight, view.paddingBottom)
        }

        mViewBinding.contentTv.setTextOrHide(giftPack.giftPackContent)
        mViewBinding.useIntroTv.setTextOrHide(giftPack.giftUseIntro)
        if (giftPack.giftPackContent.isNullOrBlank() && giftPack.giftUseIntro.isNullOrBlank()) {
            mViewBinding.contentTv.setTextOrHide(giftPack.giftPackContent)
        }
        // Checked after useIntroTv has been filled, so the 16dp bottom padding follows whatever
        // visibility that call left.
        if (mViewBinding.useIntroTv.visibility == View.GONE) {
            mViewBinding.contentContainer.setPadding(
                mViewBinding.contentContainer.paddingLeft,
                mViewBinding.contentContainer.paddingTop,
                mViewBinding.contentContainer.paddingRight,
                dpToPx(16)
            )
        }
        mViewBinding.padCloseBtn.setDebouncedClickListener {
            trackClose()
            dismiss()
        }
        mViewBinding.closeBtn.setDebouncedClickListener {
            trackClose()
            dismiss()
        }
        // Reports the same event name that exchangeBtn uses, with the same parameters.
        mViewBinding.copyBtn.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2(
                "click_giftpack_pop_copy_use", hashMapOf(
                    "gamecode" to (giftPack.gameCode ?: ""),
                    "giftpack_id" to (giftPack.packageId ?: ""),
                    "giftpack_type" to if (giftPack.giftPackType == GameGiftPack.GiftPackType.typeA) (giftPack.gameType
                        ?: "") else "cg",
                    "from" to (fromSource ?: ""),
                )
            )
            // If copying throws, the error is only logged. The success toast and the dismiss below
            // still run.
            try {
                (CGApp.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText("", giftPack.keyCode)
                )
            } catch (e: Exception) {
                Logger.error(tag, e)
            }
            ToastUtils.showToastText(formatResString(R.string.gift_pack_copy_gift_code_success, giftPack.gameName))

            dismiss()
        }
        // These two are keyed on typeB alone, so exactly one of copyBtn and exchangeActions is
        // visible. A type other than A or B gets the copy button.
        mViewBinding.copyBtn.visibility =
            if (giftPack.giftPackType == GameGiftPack.GiftPackType.typeB) View.GONE else View.VISIBLE
        mViewBinding.exchangeActions.visibility =
            if (giftPack.giftPackType == GameGiftPack.GiftPackType.typeB) View.VISIBLE else View.GONE
        mViewBinding.exchangeBtn.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2(
                "click_giftpack_pop_copy_use", hashMapOf(
                    "gamecode" to (giftPack.gameCode ?: ""),
                    "giftpack_id" to (giftPack.packageId ?: ""),
                    "giftpack_type" to if (giftPack.giftPackType == GameGiftPack.GiftPackType.typeA) (giftPack.gameType
                        ?: "") else "cg",
                    "from" to (fromSource ?: ""),
                )
            )
            val keyCode = giftPack.keyCode
            // A blank code dismisses at once without calling the exchange API.
            if (keyCode.isNullOrBlank()) {
                dismiss()
            } else {
                // The dialog stays open until one of redeemKeyCode's callbacks dismisses it.
                redeemKeyCode(keyCode)
            }
        }

        mViewBinding.laterBtn.setDebouncedClickListener {
            trackClose()
            // The reminder toast shows only when an end time is set. It uses formatDate, not
            // formatDateTime, so only the date part is shown.
            if (giftPack.exchangeEndTime > 0) {
                ToastUtils.showToastText(
                    formatResString(
                        R.string.gift_pack_exchange_end_prompt,
                        TimeUtils.formatDate(giftPack.exchangeEndTime * 1000)
                    )
                )
            }
            dismiss()
        }
        // Reported at the end of onCreate, once all views and listeners are set.
        ReportServiceHolder.getService().userV2(
            "show_giftpack_pop", hashMapOf(
                "gamecode" to (giftPack.gameCode ?: ""),
                "giftpack_id" to (giftPack.packageId ?: ""),
                "giftpack_type" to if (giftPack.giftPackType == GameGiftPack.GiftPackType.typeA) (giftPack.gameType
                    ?: "") else "cg",
                "from" to (fromSource ?: ""),
            )
        )
    }
}
