/*
 * Drives a screen that lists games for sheet music mode and lets the user enter floating-window
 * mode. onAttach registers the presenter as a lifecycle observer, builds the views, starts loading
 * the game list and registers a callback for the float permission request; onDetach removes the
 * observer and the callback. The game list comes from ScoreHistoryService, and its result switches
 * the loader view between loading, empty, content and error. updatePermissionView reads the
 * current float window permission and sets the title, icon and action button to match. It runs
 * again when the permission screen returns.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sheetmusic.binding.LinearListBinding
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.commonui.view.MaxHeightScrollView
import com.netease.android.cloudgame.floatwindow.FloatWindowPermission
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.SheetMusicGameInfoListAdapter
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColorValue
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.constants.SheetMusicConfig
import sheetmusicapi.SheetMusicFloatApi
import app.contract.GameLauncher
import app.res2.ServiceLocator
import logging.Logger
import app.report.ReportServiceHolder
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.ResourceIds
import sheetmusic.SheetMusicShareUtils
import app.toast.ToastUtils

class SheetMusicHelperPresenter(lifecycleOwner: LifecycleOwner, private val binding: LinearListBinding) :
    AbstractViewPresenter(lifecycleOwner, binding.root), LifecycleObserver {


    /**
     * Assigns mAdapter, which onGameListLoaded uses, so it has to run before any load callback
     * arrives.
     */
    private fun initView() {
        // 初始化RecyclerView适配器
        mAdapter = SheetMusicGameInfoListAdapter(context).also { adapter ->
            adapter.setOnItemClick {
                // A game is launched only when the adapter's context is an AppCompatActivity;
                // otherwise the tap does nothing.
                if (adapter.context is AppCompatActivity) {
                    ServiceLocator.getService(GameLauncher::class.java)
                        .startGame(adapter.context as AppCompatActivity, it.gameCode, "piano_mode_select_pag")
                }
            }
        }
        binding.subtitleLabel.setDebouncedClickListener {
            // The guidance text comes from configuration. It is shown in a dialog whose scroll
            // view is capped at 432 dp of height with 16 dp side margins, and whose title is
            // centered.
            val message = SheetMusicConfig.getConfigValue("guidance_for_floating")
            val activity = context.getActivity() as? AppCompatActivity ?: return@setDebouncedClickListener
            DialogHelper.createDialog(activity, PluginStringRes.float_guidance_title, message, null, null)
                .also {
                    it.findViewById<MaxHeightScrollView>(ResourceIds.scroll_view).apply {
                        setMaxHeight(ScreenUtils.dpToPx(432))
                        layoutParams =
                            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                                marginStart = ScreenUtils.dpToPx(16)
                                marginEnd = ScreenUtils.dpToPx(16)
                            }
                    }
                    val dialogView = it.findViewById<View>(ResourceIds.dialog_title)
                    dialogView.layoutParams = (dialogView.layoutParams as LinearLayout.LayoutParams).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }

                    it.findViewById<TextView>(ResourceIds.confirm_button).setTextColor(PluginColorRes.dialog_confirm_text.getColorValue())
                    it.show()
                }
        }

        // Asks for float window permission; the result comes back through activityResultListener
        // under REQUEST_FLOAT_PERMISSION.
        binding.titleLabel.setDebouncedClickListener {
            (context as? Activity)?.let {
                FloatWindowPermission.requestPermission(it, REQUEST_FLOAT_PERMISSION)
            }
        }
        binding.listView.apply {
            adapter = this@SheetMusicHelperPresenter.mAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        // Keeps a second decoration from stacking on the same RecyclerView if initView runs again.
        if (binding.listView.itemDecorationCount == 0) {
            binding.listView.addItemDecoration(GridSpacingItemDecoration().setSpacing(ScreenUtils.dpToPx(32), 0))
        }
        binding.loaderView.also {
            it.setLoadingView(LoaderLayout.LoadingView(it.context))
            // The empty state hides its retry button, while the error view's retry reloads the
            // list.
            it.setEmptyView(LoaderLayout.EmptyView(it.context).also { emptyView ->
                emptyView.setRetryVisibility(View.GONE)
            })
            it.setErrorView(LoaderLayout.ErrorView(it.context))
            it.setRetryListener {  loadGameList() }
        }
        // The permission state is set once here and loading is shown before the request starts;
        // the load callbacks later replace the loading view.
        updatePermissionView()
        binding.loaderView.showLoading()
        loadGameList()
    }

    /**
     * 加载游戏列表数据
     */
    private fun loadGameList() {
        ScoreHistoryService().fetchGameList(
            SheetMusicConfig.getSessionKey(),
            ::onGameListLoaded,
            ::onGameListError
        )
    }

    /**
     * 游戏列表加载成功回调
     * @param list 游戏列表数据
     */
    private fun onGameListLoaded(list: List<GameInfo>) {
        // An empty list shows the empty state and leaves the adapter's earlier items in place.
        if (list.isEmpty()) {
            binding.loaderView.showEmpty()
        } else {
            mAdapter.setItems(list)
            mAdapter.notifyDataSetChanged()
            binding.loaderView.showContent()

        }
    }

    /**
     * 游戏列表加载失败回调
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    private fun onGameListError(errorCode: Int, errorMsg: String?) {
        // The error is only logged; the user sees the generic error view with its retry.
        Logger.w(TAG, "errorCode is $errorCode, errorMsg is $errorMsg")
        binding.loaderView.showError()
    }

    private lateinit var mAdapter: SheetMusicGameInfoListAdapter

    /**
     * The activity result callback is registered only when the context is a BaseActivity.
     */
    override fun onAttach() {
        super.onAttach()
        this.lifecycleOwner.lifecycle.addObserver(this)
        initView()
        (context as? BaseActivity)?.addActivityResultCallback(REQUEST_FLOAT_PERMISSION, activityResultListener)
    }


    override fun onDetach() {
        super.onDetach()
        this.lifecycleOwner.lifecycle.removeObserver(this)
        (context as? BaseActivity)?.removeActivityResultCallback(REQUEST_FLOAT_PERMISSION)
    }

    /**
     * If permission is already granted, the view updates at once. Otherwise it checks one more
     * time after 500 ms, and nothing checks again until updatePermissionView is called anew.
     */
    private val activityResultListener = object : BaseActivity.ActivityResultCallback {
        override fun onActivityResult(requestCode: Int, data: Intent?) {
            Logger.i(TAG, "onActivityResult $requestCode")
            if (FloatWindowPermission.hasPermission()) {
                updatePermissionView()
            } else {
                // 延迟刷新
                CGApp.getHandler().postDelayed({
                    updatePermissionView()
                }, 500L)
            }
        }
    }

    /**
     * Each call replaces the click listener, and the new one captures hasPermission from the time
     * of this call rather than checking again on click.
     */
    fun updatePermissionView() {
        val hasPermission = FloatWindowPermission.hasPermission()
        binding.titleLabel.visibility = if (!hasPermission) View.VISIBLE else View.GONE
        binding.iconView.visibility = if (!hasPermission) View.GONE else View.VISIBLE
        binding.actionButton.isSelected = hasPermission
        // Without permission the button is shown unselected at 0.9 alpha.
        binding.actionButton.alpha =  if (hasPermission)  1F else 0.9F
        binding.actionButton.setDebouncedClickListener {
            ReportServiceHolder.getService().report("float_mode_start", HashMap<String, Any>().apply {
                // The reported enable flag is the button's selected state, which equals
                // hasPermission from the last update.
                put("enable", if (binding.actionButton.isSelected) true
                else false)
                SheetMusicShareUtils.addMusicSheetCode(this)
            })
            // With permission, the top activity's task is sent to the background and the float API
            // shows floating mode; without it, only a toast appears.
            if (hasPermission) {
                ActivityTracker.getTopActivity()?.moveTaskToBack(true)
                ServiceLocator.getService("sheetmusic", SheetMusicFloatApi::class.java)
                    .onFloatModeShow()
            } else {
                ToastUtils.showIconToastRes(
                    PluginStringRes.float_permission_required
                )
            }
        }
    }

    companion object {
        private const val TAG = "SheetMusicHelperPresenter"
        /**
         * Request code shared by the permission request and the result callback registration.
         */
        private const val REQUEST_FLOAT_PERMISSION = 2
    }

}
