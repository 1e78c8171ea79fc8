/*
 * Shows a full-width bottom sheet that lets the user pick one game from a four-column grid and
 * confirm the choice. The config field supplies the games, the title, an optional extra layout
 * above the grid and the confirm text, and it is read in onCreate, so it must be set before the
 * dialog is created. The first game is selected automatically once the list fills, each tap then
 * updates both the adapter highlight and selectedGame, and confirming dismisses the dialog before
 * passing the selection to confirmListener.
 */
package com.netease.android.cloudgame.plugin.game.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.adapter.GameRecyclerAdapter
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.dpToPxFloat
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.GameSelector
import app.ids.ColorIds
import app.ids.LayoutIds
import app.ids.ViewIds
import logging.Logger

class SelectGameSimpleDialog(activity: Activity) : BottomDialog(activity),
    GameRecyclerAdapter.GameClickListener {
    companion object {
    }

    private lateinit var titleTv: TextView
    private lateinit var gameAdapter: GameRecyclerAdapter

    /**
     * Null until a game is selected; it is passed to confirmListener as is, so the listener may
     * receive null when the list is empty.
     */
    private var selectedGame: GameInfo? = null

    var config = GameSelector.SelectGameDialogConfig()

    var confirmListener: GameSelector.OnGameConfirmListener? = null

    init {
        windowMode = BaseDialog.WindowMode.FULL_WIDTH
    }

    /**
     * Registers the one-shot observer before the items are set, so the first fill triggers the
     * automatic selection.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initRecyclerView() {
        gameAdapter = GameRecyclerAdapter(context)
        // select the first game once the list has been filled
        gameAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                // Unregistering after the first non-empty change stops later data refreshes from
                // overriding the user's own choice with the first game again.
                if (gameAdapter.itemsCount > 0) {
                    gameAdapter.unregisterAdapterDataObserver(this)
                    onGameClick(gameAdapter.games.first())
                }
            }
        })
        findViewById<RecyclerView>(ViewIds.rv_game).also {
            it.layoutManager = GridLayoutManager(context, 4)
            it.adapter = gameAdapter
            it.addItemDecoration(
                GridSpacingItemDecoration().setSpacingInsets(
                    16.dpToPx(), 24.dpToPx(), 16.dpToPx(), 0
                )
            )
        }
        gameAdapter.gameClickListener = this
        gameAdapter.setItems(config.games)
        gameAdapter.notifyDataSetChanged()
    }

    private fun dismissOnClick(v: View) {
        dismiss()
    }

    /**
     * titleTv is assigned in onCreate; calling this earlier throws because the lateinit field is
     * not yet initialized.
     */
    fun setTitleText(text: CharSequence) {
        titleTv.text = text
    }

    /**
     * Accepts null and keeps the adapter's highlight and the dialog's own selection the same.
     */
    override fun onGameClick(game: GameInfo?) {
        Logger.d("SelectGameSimpleDialog", "select game $game")
        gameAdapter.selectedGame = game
        selectedGame = game
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the layout is in place when the base class runs.
        layoutRes = LayoutIds.select_game_simple_dialog
        super.onCreate(savedInstanceState)
        val wrapper = LinearLayout(context)
        wrapper.orientation = LinearLayout.VERTICAL
        // tapping the empty area above the panel closes the dialog
        wrapper.addView(View(wrapper.context).apply { setDebouncedClickListener { dismiss() } }, LinearLayout.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenSize(wrapper.context).y * 0.2).toInt())
        // The panel is detached from its current parent before being added to the wrapper, since a
        // view can have only one parent.
        dialogContainer.removeFromParent()
        wrapper.addView(dialogContainer)
        setContentView(wrapper)

        dialogContainer.background = GradientDrawable().apply {
            colors = intArrayOf(getColor(ColorIds.gradient_top), getColor(ColorIds.gradient_bottom))
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
            val rad = 16.dpToPxFloat(context)
            // The eight values are x and y radii for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the top corners are rounded.
            cornerRadii = floatArrayOf(rad, rad, rad, rad, 0f, 0f, 0f, 0f)
        }

        titleTv = findViewById(ViewIds.tv_title)
        config.title?.let {
            setTitleText(it)
        }
        findViewById<ImageView>(ViewIds.iv_close).setOnClickListener(::dismissOnClick)
        findViewById<FrameLayout>(ViewIds.fl_upper).also {
            if (config.upperLayoutRes != 0) {
                LayoutInflater.from(context).inflate(config.upperLayoutRes, it, true)
            }
            // The frame is hidden when nothing was inflated, which is the case whenever
            // upperLayoutRes is 0.
            it.visibility = if (it.childCount > 0) View.VISIBLE else View.GONE
        }
        initRecyclerView()

        findViewById<Button>(ViewIds.btn_confirm).also {
            config.confirmText?.let { btnText ->
                it.text = btnText
            }
            it.setDebouncedClickListener {
                // Dismissal happens before the listener runs, and the listener receives this
                // dialog along with the current selection.
                dismiss()
                confirmListener?.onConfirm(this, selectedGame)
            }
        }
    }

}
