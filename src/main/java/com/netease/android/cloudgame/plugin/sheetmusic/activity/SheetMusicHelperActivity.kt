/*
 * Hosts the sheet-music helper screen at its router path. It works mainly by filling the shared
 * SheetMusicConfig and by starting and stopping SheetMusicHelperPresenter. onCreate reads the
 * sheet code from the intent and stores it, then requests the sheet-music configuration; that
 * request's callbacks write likeType and viewType into SheetMusicConfig later. The presenter is
 * attached in onCreate after the layout is set and detached in onDestroy.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.SheetMusicHelperPresenter
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicBallView
import com.netease.android.cloudgame.utils.colorDrawable
import com.netease.android.cloudgame.utils.getResString
import app.constants.SheetMusicConfig
import cutout.CutoutManager
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils
import sheetmusic.SheetMusicApi
import app.sheetmusic.binding.LinearListBinding
import model.SheetMusicConf

@Route(path = "/sheetMusic/sheetMusicHelperActivity")
class SheetMusicHelperActivity : BaseActivity() {

    private lateinit var mBinding: LinearListBinding
    private lateinit var mHelperPresenter: SheetMusicHelperPresenter

    /**
     * Records whether the window has a display cutout in the ball position store once the window
     * is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SheetMusicBallView.BallPositionStore.setCutOut(CutoutManager.hasCutout(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = LinearListBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        getNormalActionBar()?.setMessage(getResString(PluginStringRes.helperTitle))
        setActionBarIcon(colorDrawable(PluginColorRes.actionBarIconColor))
        val sheetMusicCode = intent.getStringExtra("music_sheet_code")
        Logger.info(TAG, "mMusicSheetCode: $sheetMusicCode")
        // SheetMusicConfig falls back to "gy" when the extra is absent, but loadSheetMusicConf
        // below receives the raw value, which may be null.
        SheetMusicConfig.sheetMusicCode = sheetMusicCode ?: "gy"
        ServiceLocator.getService("sheetmusic", SheetMusicApi::class.java)
            .loadSheetMusicConf(
                sheetMusicCode,
                ::onSheetMusicConfLoaded,
                ::onSheetMusicConfError
            )
        // The presenter is created only after setContentView, so the binding it receives is
        // already attached.
        mHelperPresenter = SheetMusicHelperPresenter(this, mBinding)
        mHelperPresenter.onAttach()

        SheetMusicConfig.guidanceStyle = "guidance_for_floating"

        // SheetMusicShareUtils.addMusicSheetCode fills the report parameters before the page-view
        // event is sent.
        ReportServiceHolder.getService().userV2("piano_mode_select_page",
            HashMap<String, Any>().apply {
                SheetMusicShareUtils.addMusicSheetCode(this)
            }
        )
    }

    private fun onSheetMusicConfLoaded(conf: SheetMusicConf) {
        Logger.info(TAG, "getSheetMusicConf, like_type: " + conf.type?.likeType() + ", view_type: " + conf.type?.viewType())
        // When conf.type is null, likeType becomes 3 and viewType 1. The same fallbacks apply to
        // null results from either call.
        SheetMusicConfig.likeType = conf.type?.likeType() ?: 3
        SheetMusicConfig.viewType = conf.type?.viewType() ?: 1
    }

    /**
     * Errors are only logged, so likeType and viewType keep whatever values SheetMusicConfig
     * already held.
     */
    private fun onSheetMusicConfError(status: Int, msg: String) {
        Logger.warn(TAG, "getSheetMusicConf, error: $status, $msg")
    }

    override fun onDestroy() {
        // The presenter is detached before super.onDestroy runs.
        mHelperPresenter.onDetach()
        super.onDestroy()
    }

    companion object {

        private const val TAG = "SheetMusicHelperActivity"
    }
}
