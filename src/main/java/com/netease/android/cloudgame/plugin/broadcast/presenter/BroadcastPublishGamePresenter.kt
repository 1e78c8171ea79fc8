/*
 * Manages a switch-and-label row that lets the user attach one game to a broadcast being
 * published, and stores the chosen game's tag code on the activity-scoped BroadcastViewModel's
 * feed item. On attach it can pre-load a game set through setPreSelectedGame, then wires the label
 * and the switch to open a single-game selector. Every selection result, or a cleared selection,
 * goes through updateGame, which keeps the switch state, the label text and the feed item's
 * gameTagCode in step. setPreSelectedGame must be called before onAttach to have any effect.
 */
package com.netease.android.cloudgame.plugin.broadcast.presenter

import android.app.Dialog
import android.text.Html
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.binding2.SwitchTextBinding
import events.ShowCloudPcShareDialogEvent
import gameapi.GameInfoApi
import logging.Logger
import app.report.ReportServiceHolder
import app.res.idsB.StringIds
import app.contract.GameSelector
import app.res2.ServiceLocator
import broadcast.viewmodel.BroadcastViewModel

class BroadcastPublishGamePresenter(lifecycleOwner: LifecycleOwner, private val binding: SwitchTextBinding) :
    AbstractViewPresenter(lifecycleOwner, binding.root) {

    /**
     * Assigned in onAttach; any path that reads it earlier throws, so the selector and switch
     * callbacks rely on being registered only after this assignment.
     */
    private lateinit var publishViewModel: BroadcastViewModel
    private var preSelectedGame: String? = null
    private val logTag = "BroadcastPublishGamePresenter"

    override fun onAttach() {
        super.onAttach()
        // Scoped to the hosting activity, so the same BroadcastViewModel instance is returned to
        // any other code asking that activity's provider; the activity must implement
        // ViewModelStoreOwner or the cast fails.
        publishViewModel = ViewModelProvider(context.getActivity() as ViewModelStoreOwner)[BroadcastViewModel::class.java]
        Logger.info(logTag, "pre selected game $preSelectedGame")
        // A null or empty package name skips the lookup, leaving the label and switch in whatever
        // state the layout gives them.
        if (!preSelectedGame.isNullOrEmpty()) {
            // The game info arrives in a callback, so the label and tag code are filled in only
            // once the lookup calls back.
            ServiceLocator.get("game", GameInfoApi::class.java).loadGameInfo(preSelectedGame!!, {
                binding.switchImage.setIsOn(true)
                binding.labelView.setText(
                    Html.fromHtml(
                        formatResString(
                            StringIds.broadcast_publish_game_selected,
                            it.name
                        )
                    )
                )
                // Requires feedItem to already hold a value; a null value throws here and in each
                // other write to gameTagCode below.
                publishViewModel.feedItem.value!!.gameTagCode = it.tagCode
            })
        }
        binding.labelView.setDebouncedClickListener { showGameSelector() }
        binding.switchImage.setOnSwitchChangeListener(object : SwitchImageView.OnSwitchChangeListener {
            override fun onSwitchChange(switchView: View, isTurnOn: Boolean, fromTouch: Boolean) {
                // Only two combinations act: an on-report not caused by touch is reverted to off
                // with the tag cleared, and an off-report caused by touch opens the selector
                // instead of leaving the switch off.
                if (isTurnOn && !fromTouch) {
                    binding.switchImage.setIsOn(false)
                    binding.labelView.setText(getResString(StringIds.broadcast_publish_game_select))
                    publishViewModel.feedItem.value!!.gameTagCode = null
                } else if (!isTurnOn && fromTouch) {
                    showGameSelector()
                }
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Only read in onAttach, so a later call does not reload the label.
     */
    fun setPreSelectedGame(packageName: String?) {
        preSelectedGame = packageName
    }

    private fun showGameSelector() {
        ReportServiceHolder.getService().userV2("broadcast_edit_game")
        ServiceLocator.get("game", GameSelector::class.java).showSingleGameDialog(
            context.getActivity()!!,
            object : GameSelector.OnGameConfirmListener {
                override fun onConfirm(dialog: Dialog?, result: GameInfo?) {
                    Logger.info(logTag, "select game ${result?.gameCode}")
                    // A null result falls through to the else branch of updateGame, which clears
                    // the selection.
                    updateGame(result)
                }
            },
            GameSelector.SelectGameOption().apply { setSource(2) }
        )
    }

    private fun updateGame(gameInfo: GameInfo?) {
        if (gameInfo != null) {
            binding.switchImage.setIsOn(true)
            binding.labelView.setText(
                Html.fromHtml(
                    formatResString(
                        StringIds.broadcast_publish_game_selected,
                        gameInfo.name
                    )
                )
            )
            publishViewModel.feedItem.value!!.gameTagCode = gameInfo.tagCode
            // Besides storing the tag, the "sharepc" tag also posts an event on the global bus so
            // another listener can show the cloud PC share dialog.
            if (gameInfo.tagCode == "sharepc") {
                EventBuses.globalBus.post(ShowCloudPcShareDialogEvent())
            }
        } else {
            binding.switchImage.setIsOn(false)
            binding.labelView.setText(getResString(StringIds.broadcast_publish_game_select))
            publishViewModel.feedItem.value!!.gameTagCode = null
        }
    }
}
