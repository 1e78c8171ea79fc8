/*
 * Shows the gift pack list for one game or tag. It reads two intent extras and closes itself when
 * both are missing. Otherwise it gives the inflated recycler layout to a list presenter, which it
 * attaches on create and detaches on destroy.
 */
package com.netease.android.cloudgame.plugin.present.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.present.presenter.GameGiftListPresenter
import com.netease.android.cloudgame.utils.getStringRes
import app.ui.binding.RecyclerLayoutBinding
import logging.Logger
import present.R

@Route(path = "/present/GameGiftActivity")
class GameGiftActivity : BaseActivity() {

    private val TAG = "GameGiftActivity"
    private lateinit var viewBinding: RecyclerLayoutBinding

    private var presenter: GameGiftListPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = RecyclerLayoutBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        val gameCode = intent?.getStringExtra("GAME_CODE")
        val type = intent?.getStringExtra("TAG_CODE")
        Logger.info(TAG, "gameCode $gameCode, tagCode $type")
        // Either code alone is enough to query with, so the screen closes only when both are null
        // or empty.
        if (gameCode.isNullOrEmpty() && type.isNullOrEmpty()) {
            finish()
            return
        }
        normalActionBar?.setMessage(getStringRes(R.string.plugin_present_title_game_gift))
        presenter = GameGiftListPresenter(gameCode, type, this, viewBinding)
        presenter?.onAttach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // presenter is still null when onCreate returned early, so the null-checked call skips
        // detaching in that case.
        presenter?.onDetach()
    }
}
