/*
 * Bottom dialog with a single text field for a custom label. Submit passes the trimmed text to
 * onConfirm and dismisses the dialog, or shows a toast when the text is blank. The left and right
 * images both just dismiss. show() focuses the field and opens the keyboard after a short delay.
 */
package com.netease.android.cloudgame.plugin.livechat.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.livechat.binding.ChatInputBinding
import app.toast.ToastUtils
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.commonui.view.CountPromptEditText
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class CustomizedLabelDialog(private val activity: Activity) : BottomDialog(activity) {
    private var inputView: CountPromptEditText? = null
    private lateinit var binding: ChatInputBinding
    /**
     * Set by the caller and invoked only with non-blank, trimmed text.
     */
    var onConfirm: ((title: String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val inflatedBinding = ChatInputBinding.inflate(layoutInflater)

        // Fields and the custom view are set before super.onCreate. The first show() triggers
        // onCreate, so inputView is already set when show() continues after super.show().
        this.binding = inflatedBinding
        this.inputView = inflatedBinding.inputEdit
        this.setCustomView(inflatedBinding.root)
        super.onCreate(savedInstanceState)
        inflatedBinding.imageLeft.setOnClickListener { onCancelClicked(it) }
        inflatedBinding.imageRight.setOnClickListener { onCloseClicked(it) }
        inflatedBinding.submitButton.setDebouncedClickListener {
            // Trimming makes whitespace-only input count as empty, and "  tag " is passed as
            // "tag".
            val text = inflatedBinding.inputEdit.text?.trim()
            if (!text.isNullOrEmpty()) {
                onConfirm?.invoke(text.toString())
                dismiss()
            }else{
                ToastUtils.showIconToast("请输入内容")
            }

        }
    }

    private fun onCancelClicked(v: View) {
        dismiss()
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }


    override fun show() {
        super.show()
        inputView?.run {
            requestFocus()
            // 延迟 200ms 弹出键盘
            Handler().postDelayed({
                showKeyboard()
            }, 200)
        }
    }

    private fun showKeyboard() {
        // Uses the activity's InputMethodManager; flag 0 requests the keyboard with no extra show
        // flags.
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(inputView, 0)
    }
}
