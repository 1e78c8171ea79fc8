package com.netease.android.cloudgame.utils

/**
 * A question put to the user (e.g. a permission prompt): whoever asks sets what follows a confirm
 * and a cancel, whoever shows the prompt settles it once with [resolve] or [reject].
 */
class ConfirmResult {
    private var confirmAction: ((Any?) -> Unit)? = null
    private var cancelAction: ((Any?) -> Unit)? = null
    private var settled = false

    fun onConfirm(action: (Any?) -> Unit): ConfirmResult {
        confirmAction = action
        return this
    }

    fun onCancel(action: (Any?) -> Unit): ConfirmResult {
        cancelAction = action
        return this
    }

    /** The user confirmed; a second settle is ignored. */
    fun resolve(value: Any?) {
        if (settled) return
        settled = true
        confirmAction?.invoke(value)
    }

    /** The user refused; a second settle is ignored. */
    fun reject(value: Any?) {
        if (settled) return
        settled = true
        cancelAction?.invoke(value)
    }
}
