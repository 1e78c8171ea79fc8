/*
 * Adds a hidden banner to the container on attach, asks GameLauncher for the running games and,
 * for the first one with a game code, loads its name and icon through GameInfoApi before showing
 * the banner. Both async replies share the binding field, which is nulled on detach, so each reply
 * checks isAttached or the binding before touching views. The play button resumes the game only
 * when the context is an Activity. The action button ends the game and hides the banner once that
 * succeeds.
 */
package com.netease.android.cloudgame.presenter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import app.contract.GameLauncher
import app.res2.ServiceLocator
import app.ui.binding2.PlayingGameBannerBinding
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GamePlayingItem
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import gameapi.GameInfoApi
import logging.Logger

/**
 * The main screen's bottom banner for a game the user is still playing in the cloud: shown on
 * attach (after sign-in) when the server lists a running game; play resumes it, the action button
 * ends it, close hides the banner.
 */
class GameStatusBannerPresenter(lifecycleOwner: LifecycleOwner, private val container: ViewGroup) :
    AbstractViewPresenter(lifecycleOwner, container) {

    /**
     * Null before attach and after detach; the async callbacks depend on this to skip stale
     * replies.
     */
    private var binding: PlayingGameBannerBinding? = null

    override fun onAttach() {
        super.onAttach()
        val binding = PlayingGameBannerBinding.inflate(LayoutInflater.from(context), container, false)
        // Stays GONE until show runs, so nothing appears when no game is listed.
        binding.rootView.visibility = View.GONE
        container.addView(binding.rootView)
        this.binding = binding
        ServiceLocator.get(GameLauncher::class.java).fetchGameList { list -> onGamesPlaying(list) }
    }

    override fun onDetach() {
        super.onDetach()
        binding?.let { container.removeView(it.rootView) }
        binding = null
    }

    private fun onGamesPlaying(list: List<GamePlayingItem>?) {
        // Items without a game code are skipped; a null or empty list ends here with the banner
        // still hidden.
        val item = list?.firstOrNull { !it.gameCode.isNullOrEmpty() } ?: return
        if (!isAttached) return
        Logger.info(TAG, "playing ${item.gameCode}")
        ServiceLocator.get("game", GameInfoApi::class.java).loadGameInfo(item.gameCode!!, { info ->
            val binding = binding ?: return@loadGameInfo
            binding.gameName.text = info.name.orEmpty()
            ImageLoader.glideLoader.displayUrl(context, binding.gameIcon, info.icon)
            show(binding, item.gameCode!!)
        })
    }

    private fun show(binding: PlayingGameBannerBinding, gameCode: String) {
        binding.playingDetail.text = "游戏运行中"
        binding.playButton.setDebouncedClickListener {
            (context as? Activity)?.let {
                ServiceLocator.get(GameLauncher::class.java).startGame(lifecycleOwner, it, gameCode, "main_banner", null)
            }
        }
        binding.actionButton.setDebouncedClickListener {
            // The banner hides only through the success callback, which runs when the exit
            // succeeds.
            ServiceLocator.get(GameLauncher::class.java).exitMyGame(gameCode, { hide() }, null)
        }
        binding.closeButton.setDebouncedClickListener { hide() }
        binding.rootView.visibility = View.VISIBLE
        container.visibility = View.VISIBLE
    }

    private fun hide() {
        binding?.rootView?.visibility = View.GONE
    }

    private companion object {
        const val TAG = "GameStatusBannerPresenter"
    }
}
