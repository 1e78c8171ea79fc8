/*
 * Shows a tips dialog built from TipsData: an HTML description plus one styled button for each
 * action other than "close". Each button stores its TipsAction as a tag and uses the dialog as its
 * click listener. onClick routes by the action string to the optional ActionListener and then
 * always dismisses. A close image appears when the action list is null or empty or contains
 * "close"; compact mode hides it and allows cancelling by touching outside. Pay buttons may show a
 * corner tip read from account storage, chosen by platform.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding3.ImageTextScrollBinding
import app.contract.UserInfoService
import app.res2.ServiceLocator
import app.resources.ColorRes
import app.resources.DrawableIds
import app.resources.ImageResIds
import app.resources.LayoutRes
import app.resources.ViewIds
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.plugin.export.data.TipsAction
import com.netease.android.cloudgame.plugin.export.data.TipsData
import com.netease.android.cloudgame.utils.getResColor as color
import com.netease.android.cloudgame.utils.getDimenPx as dimenToPx
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable as drawable
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import richtext.HtmlTagHandler
import richtext.TextViewSpanHelper
import logging.Logger
import androidx.core.text.HtmlCompat

class GameConfigTipsDialog @JvmOverloads constructor(
    activity: Activity,
    private val platform: String?,
    private val tipsData: TipsData,
    private val compact: Boolean = false
) : BaseDialog2(activity), View.OnClickListener {

    /**
     * Bound in onCreate; addButtons and the later layout steps rely on it, so they must run after
     * the bind.
     */
    private lateinit var binding: ImageTextScrollBinding
    /**
     * Read only when a click happens, so it can be set after construction; while it is null,
     * buttons just dismiss.
     */
    var listener: ActionListener? = null

    init {
        setContentLayout(LayoutRes.gaming_dialog_config_tips)
    }

    private fun applyButtonStyle(button: Button, action: TipsAction) {
        // A null or unrecognised style falls back to the same look as "solid_green".
        when (action.style) {
            "solid_green" -> {
                button.setTextColor(Color.WHITE)
                button.background = drawable(DrawableIds.button_solid_green)
            }
            "solid_gold" -> {
                button.setTextColor(color(ColorRes.button_text_dark))
                button.background = drawable(DrawableIds.button_solid_gold)
            }
            "border_green" -> {
                button.setTextColor(color(ColorRes.button_text_green))
                button.background = drawable(DrawableIds.button_border_green)
            }
            "solid_white" -> {
                button.setTextColor(color(ColorRes.button_text_dark))
                button.background = drawable(DrawableIds.button_solid_white)
            }
            "border_gray" -> {
                button.setTextColor(Color.WHITE)
                button.background = drawable(DrawableIds.button_border_gray)
            }
            else -> {
                button.setTextColor(Color.WHITE)
                button.background = drawable(DrawableIds.button_solid_green)
            }
        }
    }

    private fun applyCornerTip(view: TextView, action: TipsAction) {
        // Without a platform the corner-tip view keeps its inflated state.
        if (platform.isNullOrEmpty()) return

        // Only "pc" selects the PC key; any other non-empty platform reads the mobile key.
        val cornerTip = if (equalsNonEmpty("pc", platform)) {
            ServiceLocator.get(UserInfoService::class.java)
                .loadAccountString(AccountKey.PAY_PC_CORNER_TIP, "")
        } else {
            ServiceLocator.get(UserInfoService::class.java)
                .loadAccountString(AccountKey.PAY_MOBILE_CORNER_TIP, "")
        }

        // The tip appears only on "pay" actions and only when the stored text is non-empty.
        if (cornerTip.isEmpty() || action.action != "pay") return

        view.text = cornerTip
        view.visibility = View.VISIBLE

        // Other styles keep the inflated background, and gold or white styles also keep the
        // inflated text colour.
        when (action.style) {
            "solid_green", "border_green" -> {
                view.background = drawable(DrawableIds.corner_tip_green)
                view.setTextColor(color(ColorRes.corner_tip_text_green))
            }
            "solid_gold", "solid_white" -> {
                view.background = drawable(DrawableIds.corner_tip_gold)
            }
        }
    }

    private fun addButtons(actions: List<TipsAction>?) {
        // A null list adds nothing.
        actions?.forEachIndexed { index, action ->
            val buttonView = createButtonView(action)
            binding.container.addView(buttonView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Buttons after the first get a 16dp start gap, so for three buttons there are two
                // gaps.
                if (index != 0) marginStart = dpToPx(16)
            })
        }
    }

    private fun createButtonView(action: TipsAction): View {
        // Inflated without a parent; addButtons supplies the layout params.
        val view = LayoutInflater.from(context).inflate(LayoutRes.gaming_config_tips_button, null)
        view.findViewById<Button>(ViewIds.tips_button)!!.apply {
            text = action.text
            // The tag is how onClick recovers which action was pressed.
            tag = action
            setOnClickListener(this@GameConfigTipsDialog)
            applyButtonStyle(this, action)
        }

        applyCornerTip(view.findViewById<TextView>(ViewIds.tips_corner_tip)!!, action)

        return view
    }

    override fun onClick(v: View?) {
        // A view without a TipsAction tag skips the listener but still dismisses.
        val action = v?.tag as? TipsAction
        if (action != null) {
            when (action.action) {
                "pay" -> listener?.onPay(action)
                "play" -> listener?.onPlay(action)
                "confirm" -> listener?.onConfirm()
                "download" -> listener?.onDownload(action)
                else -> Logger.w(TAG, "unknown action")
            }
        }

        // Dismissal follows every click, including unknown actions.
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window background, padding and system UI flags are applied before super.onCreate. The
        // flags are copied from the activity so the dialog matches its system bar state.
        setWindowBackground(drawable(ColorRes.dialog_background))
        setWindowPadding(0)
        window?.decorView?.systemUiVisibility = activity.window.decorView.systemUiVisibility

        super.onCreate(savedInstanceState)

        val view = contentView()
        // contentView() must be non-null here, or !! throws.
        binding = ImageTextScrollBinding.bind(view!!)

        // A null description renders as empty text, and custom tags go through HtmlTagHandler.
        binding.textView.text = HtmlCompat.fromHtml(
            tipsData.description ?: "",
            0,
            TextViewSpanHelper(binding.textView),
            HtmlTagHandler()
        )

        // The first test is true for a null or empty list. For example, actions [pay, close] also
        // yield true through the any check.
        val hasCloseAction = tipsData.actions?.isEmpty() != false ||
            tipsData.actions?.any { it.action == "close" } == true
        binding.imageView.visibility = if (hasCloseAction) View.VISIBLE else View.GONE

        // The dialog is dismissed before onClose is reported.
        binding.imageView.setDebouncedClickListener {
            dismiss()
            listener?.onClose()
        }

        // "close" actions never become buttons; only the image represents them.
        val filteredActions = tipsData.actions?.filterNot { it.action == "close" }
        addButtons(filteredActions)
        // In portrait the close image is re-anchored to the top-right corner of tips_content, and
        // its bottom constraint is cleared.
        if (!isLandscape()) {
            binding.imageView.layoutParams =
                (binding.imageView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToTop = ViewIds.tips_content
                    rightToRight = ViewIds.tips_content
                    bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    topMargin = dimenToPx(ImageResIds.imageRes)
                    rightMargin = dimenToPx(ImageResIds.imageRes)
                }
        }
        // This overrides the visibility chosen from hasCloseAction above.
        if (compact) {
            binding.imageView.visibility = View.GONE
            setCanceledOnTouchOutside(true)
        }
    }

    /**
     * Every method has an empty default, so implementers override only the events they need.
     */
    interface ActionListener {
        fun onClose() {
        }

        fun onConfirm() {
        }

        fun onPlay(action: TipsAction) {
        }

        fun onPay(action: TipsAction) {
        }

        fun onDownload(action: TipsAction) {
        }
    }

    abstract class ActionListenerAdapter : ActionListener

    companion object {
        private const val TAG = "GameConfigTipsDialog"
    }
}
