/*
 * Builds a bottom action sheet from rows that callers queue through the chainable add methods.
 * Each queued row holds a label, a text color and a click listener. When the dialog is created,
 * onCreate inflates the layout, gives it to the base dialog and adds one centered TextView per
 * row, in the order the rows were added. The title and its divider are hidden when the title is
 * null or empty, and the cancel button only dismisses. Rows are turned into views only in
 * onCreate, so they must be added before the dialog is first created.
 */
package com.netease.android.cloudgame.plugin.broadcast.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.binding2.ActionBarBinding
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.utils.dpToPx

open class ActionSheetDialog(private val title: String?, activity: Activity) : BottomDialog(activity) {

    private lateinit var binding: ActionBarBinding

    /**
     * Each entry is (label, text color, listener), and the list order is the on-screen order.
     */
    private val items = ArrayList<Triple<String, Int, View.OnClickListener>>()

    fun addItem(item: String, textColor: Int, listener: View.OnClickListener): ActionSheetDialog {
        items.add(Triple(item, textColor, listener))
        return this
    }

    /**
     * Same as addItem, but the text is always white.
     */
    fun addDefaultItem(item: String, listener: View.OnClickListener): ActionSheetDialog {
        items.add(Triple(item, Color.WHITE, listener))
        return this
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActionBarBinding.inflate(layoutInflater)
        // The custom view is handed to the base dialog before super.onCreate runs, and
        // dialogContainer is adjusted only after that call.
        setCustomView(binding.root)
        super.onCreate(savedInstanceState)

        // Clearing the background and setting every corner radius to zero gives the sheet square
        // corners with no container fill.
        dialogContainer.background = null
        dialogContainer.setCornerRadii(0f, 0f, 0f, 0f)

        binding.button.setOnClickListener {
            onCancelClick(it)
        }
        if (title.isNullOrEmpty()) {
            binding.title.visibility = View.GONE
            binding.divider.visibility = View.GONE
        } else {
            binding.title.text = title
        }
        // Every row is full width and 56dp tall, and each row after the first gets an 8dp top
        // margin; three items take 56*3 + 8*2 = 184dp of content height.
        items.forEachIndexed { index, (name, color, listener) ->
            binding.content.addView(
                TextView(hostActivity).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    text = name
                    setTextColor(color)
                    setOnClickListener(listener)
                    gravity = Gravity.CENTER
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(56)).apply {
                    if (index != 0) {
                        topMargin = dpToPx(8)
                    }
                }
            )
        }
    }
}
