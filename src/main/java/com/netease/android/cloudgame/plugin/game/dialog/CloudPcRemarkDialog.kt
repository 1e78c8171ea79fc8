/*
 * Lets the user edit one text label on a cloud PC entry and save it to the server: the remark of
 * the user's own PC when isPrimary is true, otherwise the nickname of a multi-open proxy instance.
 * onCreate fills the input with the current value and wires the buttons. show focuses the field
 * and raises the keyboard. A confirm tap goes through saveRemark to one of two API calls. A
 * successful save updates the local repository cache, passes the saved text to onRemarkSaved and
 * closes the dialog, while a failure only shows a toast and leaves the dialog open for another
 * try.
 */
package com.netease.android.cloudgame.plugin.game.dialog

import android.app.Activity
import android.os.Bundle
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.plugin.game.model.CloudPcMultiInstance
import com.netease.android.cloudgame.plugin.game.service.CloudPcMultiApiService
import com.netease.android.cloudgame.plugin.game.service.CloudPcMultiRepoService
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.inflateView
import com.netease.android.cloudgame.utils.onClick
import com.netease.android.cloudgame.utils.orDefault
import databinding.DialogRemarkBinding
import filter.InputLengthFilter
import keyboard.KeyboardUtils
import logging.Logger
import res.DialogLayouts
import res.DialogStyles
import res.StringRes
import app.toast.ToastUtils

/**
 * 备注/昵称设置弹窗
 */
class CloudPcRemarkDialog(
    activity: Activity,
    private val instance: CloudPcMultiInstance,
    private val isPrimary: Boolean,
    private val onRemarkSaved: ((String) -> Unit)? = null
) : CommonDialog(activity) {

    /**
     * Assigned in onCreate and read again in show, so onCreate must have run before the focus and
     * keyboard steps.
     */
    private lateinit var binding: DialogRemarkBinding

    init {
        setCustomView(inflateView(DialogLayouts.cloudPcRemark))
        setDialogStyle(DialogStyles.remarkDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogRemarkBinding.bind(customView!!)

        // 最大30字输入限制
        binding.remarkInput.filters = arrayOf(InputLengthFilter(30))
        // 初始化当前备注/昵称
        val currentText = when {
            // The mode picks the source field: primary reads myPcItem's remark, the other case
            // reads instanceItem's nickname, and a null item or value becomes an empty string.
            isPrimary -> {
                instance.myPcItem?.remark ?: ""
            }
            else -> {
                instance.instanceItem?.nickname ?: ""
            }
        }
        // An empty value leaves the field as it is; otherwise the cursor goes after the last
        // character, so a 6-character remark puts the selection at 6.
        if (currentText.isNotEmpty()) {
            binding.remarkInput.setText(currentText)
            binding.remarkInput.setSelection(binding.remarkInput.text?.length ?: 0)
        }

        // 保存按钮
        onClick(binding.confirmButton) {
            // Surrounding spaces are dropped, so "  home pc " is saved as "home pc"; a blank input
            // is sent as an empty string, since nothing here checks for it.
            val remark = binding.remarkInput.text?.toString()?.trim() ?: ""
            saveRemark(remark)
        }
        // 关闭按钮
        onClick(binding.closeButton) {
            dismiss()
        }

        // 点击蒙层不关闭
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        super.show()

        // When the host is finishing, the dialog still goes through super.show but the focus and
        // keyboard steps are skipped.
        if (isHostFinishing) return

        // 弹窗显示时，先请求焦点，再弹出键盘
        binding.remarkInput.requestFocus()
        // The keyboard request is posted 200 ms after focus is requested instead of being made at
        // once, so it runs after the dialog has been shown.
        binding.remarkInput.postDelayed({
            showKeyboard(binding)
        }, 200)
    }

    private fun saveRemark(remark: String) {
        Logger.info(TAG, "saveRemark: isPrimary=$isPrimary, remark=$remark")
        
        if (isPrimary) {
            saveMyPcRemark(remark)
        } else {
            saveProxyNickname(remark)
        }
    }

    private fun saveMyPcRemark(remark: String) {
        // The instance's name is sent as the gameCode and reused as the cache key, so the server
        // and the local cache update the same entry.
        val gameCode = instance.name
        CloudPcMultiApiService.setMyPcRemark(
            gameCode = gameCode,
            remark = remark,
            onSuccess = {
                Logger.info(TAG, "saveMyPcRemark success")
                // 更新本地缓存
                CloudPcMultiRepoService.updateMyPcRemark(gameCode, remark)
                ToastUtils.showToastRes(StringRes.remarkSaved)
                // 通知回调，直接传递备注值
                onRemarkSaved?.invoke(remark)
                dismiss()
            },
            onFail = { code, msg ->
                Logger.warn(TAG, "saveMyPcRemark fail: code=$code, msg=$msg")
                ToastUtils.showErrorToast(orDefault(msg, getResString(StringRes.remarkSaveFailed)))
            }
        )
    }

    private fun saveProxyNickname(nickname: String) {
        // The proxy user id identifies the instance to the server and also keys the cached
        // nickname.
        val proxyUserId = instance.id
        CloudPcMultiApiService.setProxyNickname(
            proxyUserId = proxyUserId,
            nickname = nickname,
            onSuccess = {
                Logger.info(TAG, "saveProxyNickname success")
                // 更新本地缓存
                CloudPcMultiRepoService.updateNickname(proxyUserId, nickname)
                ToastUtils.showToastRes(StringRes.remarkSaved)
                // 通知回调，直接传递昵称值
                onRemarkSaved?.invoke(nickname)
                dismiss()
            },
            onFail = { code, msg ->
                Logger.warn(TAG, "saveProxyNickname fail: code=$code, msg=$msg")
                ToastUtils.showErrorToast(orDefault(msg, getResString(StringRes.remarkSaveFailed)))
            }
        )
    }

    companion object {
        private const val TAG = "CloudPcRemarkDialog"
    }

    private fun showKeyboard(binding: DialogRemarkBinding) {
        // 弹出软键盘
        KeyboardUtils.showKeyboard(binding.remarkInput)
    }
}
