/*
 * Presents a two-column grid of recommended games when the player is about to quit. One button
 * only closes the dialog, and the other runs onConfirm and then closes it. Item taps are passed to
 * the list adapter as a callback, and a scroll listener shows a divider while more rows lie below.
 * onItemClick must be assigned before the dialog is created, because onCreate copies it into the
 * adapter at that point.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding3.GameListBinding
import app.report.ReportServiceHolder
import app.resources.DrawableIds
import app.resources.LayoutRes
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.gaming.core.GameQuitUtil
import com.netease.android.cloudgame.gaming.view.adapter.QuitRecommendGameAdapter
import com.netease.android.cloudgame.plugin.game.model.GameQuitRecommendInfo
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class GameQuitRecommendGameDialog(
    val quitHost: GameQuitUtil.QuitParam,
    val recommendGames: List<GameQuitRecommendInfo>,
) : BaseDialog2(quitHost.activity) {
    private lateinit var mViewBinding: GameListBinding
    private val spanCount = 2
    /**
     * Read only once, in onCreate, where its current value is copied into the adapter, so
     * assigning it after creation does not reach the list.
     */
    var onItemClick: ((GameQuitRecommendInfo) -> Unit)? = null
    var onConfirm: (() -> Unit)? = null

    init {
        setContentLayout(LayoutRes.layoutGameQuitRecommend)
        setWindowBackground(getDrawable(DrawableIds.dialogBackground))
        setWindowPadding(0)
        // A tap outside the window does not cancel the dialog, so the two buttons are the visible
        // ways to close it.
        setCancelOnTouchOutside(false)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content layout was set in init, so the view is expected to exist here; the !! throws
        // if it does not.
        val parent = getContentView()!!
        mViewBinding = GameListBinding.bind(parent)
        mViewBinding.listView.layoutManager = GridLayoutManager(quitHost.activity, spanCount)
        mViewBinding.listView.adapter = QuitRecommendGameAdapter(quitHost.activity).apply {
            setItems(recommendGames)
            onItemClick = this@GameQuitRecommendGameDialog.onItemClick
        }
        mViewBinding.listView.addItemDecoration(
            GridSpacingItemDecoration().setSpacingInsets(8.dpToPx(), 8.dpToPx(), 16.dpToPx(), 0)
        )
        mViewBinding.leftButton.setDebouncedClickListener {
            dismiss()
        }
        mViewBinding.rightButton.setDebouncedClickListener {
            // The confirm callback runs before the dialog is dismissed, and with no callback set
            // the button only dismisses.
            onConfirm?.invoke()
            dismiss()
        }
        mViewBinding.listView.addOnScrollListener(ScrollListener(mViewBinding))

        // Sends one exposure event per creation with every game code joined by commas, so codes g1
        // and g2 give gamecode "g1,g2".
        ReportServiceHolder.getSecondaryService().userV2("exit_recommend_game_expose", HashMap<String, Any>().apply { put("gamecode", recommendGames.map { it.gameCode }.joinToString(",")) })
    }


    // Shows the divider while the list can still scroll further down.
    private class ScrollListener(private val binding: GameListBinding): RecyclerView.OnScrollListener() {

        private fun updateScrollButton(binding: GameListBinding) {
            // canScrollVertically(1) is true while content remains below, so the divider shows
            // until the bottom is reached; INVISIBLE keeps the divider's layout space, so nothing
            // shifts when it hides.
            if (binding.listView.canScrollVertically(1)) {
                binding.divider.visibility = View.VISIBLE
            } else {
                binding.divider.visibility = View.INVISIBLE
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The check is posted to the app handler instead of running inside the scroll
            // callback, so it reads the scroll range after this callback returns.
            CGApp.getHandler().post {
                updateScrollButton(binding)
            }
        }
    }
}
