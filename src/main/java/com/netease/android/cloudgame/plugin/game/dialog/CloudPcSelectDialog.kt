/*
 * Shows a full-width, four-column list of games that can be added either as the user's own cloud
 * PC (isPrimary true) or as a new multi-open instance, and performs the add on tap. onCreate
 * styles the container, picks a configurable title, wires close and retry, builds the grid and
 * starts loadGameList. loadGameList moves the StateLayout from loading to content, empty or error.
 * An item's add tap goes through onItemAddClick, which lets only one request run at a time via
 * isAdding. On success it re-syncs the matching repository list, calls onAdded and dismisses; on
 * failure it shows a toast and stays open.
 */
package com.netease.android.cloudgame.plugin.game.dialog

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.ModeDialog
import com.netease.android.cloudgame.commonui.view.StateLayout
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.adapter.CloudPcSelectAdapter
import com.netease.android.cloudgame.plugin.game.service.CloudPcMultiApiService
import com.netease.android.cloudgame.plugin.game.service.CloudPcMultiRepoService
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.onClick
import com.netease.android.cloudgame.utils.orDefault
import com.netease.android.cloudgame.utils.toColor
import config.LimitedDateConfig
import databinding.DialogSelectBinding
import logging.Logger
import res.Colors
import res.DialogStyles
import res.StringRes
import res.ViewIds
import app.toast.ToastUtils

/**
 * 云电脑多开 - 选择弹窗
 * 用于添加我的云电脑或添加多开实例
 */
class CloudPcSelectDialog(
    activity: Activity,
    private val isPrimary: Boolean, // true=添加云电脑, false=添加多开
    private val selectedCodes: Set<String>, // 传给列表适配器的 gameCode 集合
    private val onAdded: (() -> Unit)? // 添加成功后的回调
) : ModeDialog(activity) {

    private lateinit var binding: DialogSelectBinding
    private lateinit var adapter: CloudPcSelectAdapter
    /**
     * True while an add request is pending; both the success and failure callbacks reset it, so a
     * second tap before the reply is ignored instead of sending a duplicate add.
     */
    private var isAdding = false

    init {
        setWindowMode(BaseDialog.WindowMode.FULL_WIDTH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window style is applied before super.onCreate, while the binding is made only after
        // it, from container.
        setWindowStyle(DialogStyles.selectDialog)
        super.onCreate(savedInstanceState)

        binding = DialogSelectBinding.bind(container)

        // 左上右上角 4dp 圆角
        val radius = dpToPx(4, context)
        container.background = GradientDrawable().apply {
            setColor(Colors.dialogBackground.toColor())
            // GradientDrawable takes four x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so only the two top corners get the radius and the bottom
            // edge stays square.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }

        // 设置标题（从 letter 读取）
        val titleText = if (isPrimary) {
            LimitedDateConfig.getValue(
                "multi_cloud_pc_mycomputer_window",
                "letter",
                getResString(StringRes.selectDialogTitle)
            )
        } else {
            LimitedDateConfig.getValue(
                "multi_cloud_pc_multicomputer_window",
                "letter",
                getResString(StringRes.selectDialogTitle)
            )
        }
        binding.titleText.text = titleText

        // 关闭按钮
        onClick(binding.closeButton) {
            dismiss()
        }

        // 错误状态重新加载
        binding.stateLayout.getStateView(StateLayout.State.ERROR)?.findViewById<View>(ViewIds.retryButton)?.let {
            onClick(it) { loadGameList() }
        }

        // 初始化 RecyclerView
        initRecyclerView()

        // 加载数据
        loadGameList()
    }

    private fun initRecyclerView() {
        // selectedCodes is handed to the adapter unchanged, and each add tap from an item is
        // forwarded to onItemAddClick.
        adapter = CloudPcSelectAdapter(context, selectedCodes) { game ->
            onItemAddClick(game)
        }
        binding.recyclerView.layoutManager = GridLayoutManager(context, 4)
        binding.recyclerView.adapter = adapter
    }

    /**
     * 加载游戏列表
     */
    private fun loadGameList() {
        binding.stateLayout.showLoading()

        // Both branches handle the reply the same way and differ only in which list is fetched. A
        // null games field counts as empty, so it ends in the empty state and the adapter is not
        // given new items.
        if (isPrimary) {
            CloudPcMultiApiService.getMyPcGameCodes(
                onSuccess = { response ->
                    val gameList = response.games ?: emptyList()
                    if (gameList.isNotEmpty()) {
                        adapter.setItems(gameList)
                        binding.stateLayout.showContent()
                    } else {
                        binding.stateLayout.showEmpty()
                    }
                },
                onFail = { code, msg ->
                    Logger.warn(TAG, "loadGameList failed: code=$code, msg=$msg")
                    binding.stateLayout.showError()
                }
            )
        } else {
            CloudPcMultiApiService.getMultiGameCodes(
                onSuccess = { response ->
                    val gameList = response.games ?: emptyList()
                    if (gameList.isNotEmpty()) {
                        adapter.setItems(gameList)
                        binding.stateLayout.showContent()
                    } else {
                        binding.stateLayout.showEmpty()
                    }
                },
                onFail = { code, msg ->
                    Logger.warn(TAG, "loadGameList failed: code=$code, msg=$msg")
                    binding.stateLayout.showError()
                }
            )
        }
    }

    /**
     * 点击列表项的添加按钮
     */
    private fun onItemAddClick(game: GameInfo) {
        // A game without a gameCode is dropped before the flag is set, so it never leaves isAdding
        // true.
        val gameCode = game.gameCode ?: return
        if (isAdding) return
        isAdding = true

        Logger.info(TAG, "add: isPrimary=$isPrimary, gameCode=$gameCode")

        // On failure in either branch the flag is cleared and the dialog stays open, so the user
        // can tap another item or the same one again.
        if (isPrimary) {
            // After a successful add, the cached my-PC list is re-synced from the server rather
            // than patched locally, and onAdded runs before dismiss.
            CloudPcMultiApiService.addMyPc(
                gameCode = gameCode,
                onSuccess = {
                    isAdding = false
                    Logger.info(TAG, "addMyPc success: gameCode=$gameCode")
                    ToastUtils.showToastRes(StringRes.addSuccess)
                    // 刷新我的云电脑列表缓存
                    CloudPcMultiRepoService.syncMyPcsFromServer()
                    // 回调通知
                    onAdded?.invoke()
                    dismiss()
                },
                onFail = { code, msg ->
                    isAdding = false
                    Logger.warn(TAG, "addMyPc failed: code=$code, msg=$msg")
                    ToastUtils.showErrorToast(orDefault(msg, getResString(StringRes.addFailed)))
                }
            )
        } else {
            // The returned proxyUserId is only logged; the proxy list is refreshed by a server
            // sync instead of inserting the new id into the cache.
            CloudPcMultiApiService.addInstance(
                gameCode = gameCode,
                onSuccess = { proxyUserId ->
                    isAdding = false
                    Logger.info(TAG, "addInstance success: proxyUserId=$proxyUserId")
                    ToastUtils.showToastRes(StringRes.addSuccess)
                    // 刷新多开实例列表缓存
                    CloudPcMultiRepoService.syncProxyFromServer()
                    // 回调通知
                    onAdded?.invoke()
                    dismiss()
                },
                onFail = { code, msg ->
                    isAdding = false
                    Logger.warn(TAG, "addInstance failed: code=$code, msg=$msg")
                    ToastUtils.showErrorToast(orDefault(msg, getResString(StringRes.addFailed)))
                }
            )
        }
    }

    companion object {
        private const val TAG = "CloudPcSelectDialog"
    }
}
