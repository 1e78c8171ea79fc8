/*
 * Drives a panel with two horizontal card lists, recently played games and recommended games.
 * onAttach subscribes to the game service's history and recommendation lists and to a
 * session-notification stream. Each list update toggles the section's empty or visible views and
 * pushes the cards into the matching adapter. Any session notification calls refreshGameData,
 * which asks the service for both lists again. Tapping a card launches the game with a source
 * label and, if the card is flagged with a gift pack, posts a reminder and clears the flag on that
 * row.
 */
package com.netease.android.cloudgame.presenter

import android.graphics.Rect
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.api.push.data.GameSessionInfo
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.adapter.GameHistoryOrGuessLikeRecyclerAdapter
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.show
import app.ui.binding2.PlayListBinding
import app.plugin.spi.LivePluginComponent
import app.gift.GiftPackApi
import app.contract.GameLauncher
import app.res2.ServiceLocator
import logging.Logger
import app.recommend.GameCard
import app.report.ReportServiceHolder
import router.Router

class PlayHistoryAndGuessLikePresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: PlayListBinding,
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val historyObserver = Observer<List<GameCard>> {
        onGameHistoryUpdated(it)
    }

    private val guessLikeObserver = Observer<List<GameCard>> {
        onGuessLikeUpdated(it)
    }

    private val playingGameObserver = Observer<GameSessionInfo?> {
        onPlayingGameChanged(it)
    }

    /**
     * The session payload is ignored, so every emission, null included, reloads both lists.
     */
    private fun onPlayingGameChanged(gameInfo: GameSessionInfo?) {
        Logger.info(TAG, "playing game changed")
        refreshGameData()
    }

    /**
     * Both adapters are assigned in the constructor by the init functions; the update helpers use
     * safe calls and do nothing while an adapter is still null.
     */
    private var playHistoryAdapter: GameHistoryOrGuessLikeRecyclerAdapter? = null
    private var guessLikeAdapter: GameHistoryOrGuessLikeRecyclerAdapter? = null

    init {
        initPlayHistoryView()
        initGuessLikeView()
    }

    /**
     * A game is launched only when the info and its code are present, the code is not blank, and
     * the context resolves to an AppCompatActivity; otherwise the tap does nothing. The source
     * passed to the launcher is "play_history" for history taps and "guesslike" otherwise.
     */
    private fun openGameDetail(gameInfo: GameInfo?, isPlayHistory: Boolean) {
        gameInfo?.gameCode?.let { gameCode ->
            if (gameCode.isNotBlank()) {
                val activity = context.getActivity() as? AppCompatActivity
                activity?.let {
                    ServiceLocator.getService(GameLauncher::class.java).startGame(
                        it,
                        gameCode,
                        if (isPlayHistory) "play_history" else "guesslike"
                    )
                }
            }
        }
    }

    /**
     * An empty list hides the divider and the section but leaves the adapter's old items in place,
     * unlike the history path. A non-empty list replaces the click listener on every update, so
     * there is only ever one, and it opens the full-screen web page at the guesslike fragment
     * after reporting the click.
     */
    private fun onGuessLikeUpdated(games: List<GameCard>) {
        Logger.info(TAG, "onGuessUserLikeUpdate")
        if (games.isEmpty()) {
            binding.historyDivider.hideView()
            binding.guessYouLikeContainer.hideView()
        } else {
            binding.historyDivider.show()
            binding.guessYouLikeContainer.show()
            binding.guessYouLikeContainer.setDebouncedClickListener {
                context.getActivity()?.let {
                    ReportServiceHolder.service.userV2("my_guesslike_moreclick")
                    Router.getInstance()
                        .build("/libgaming/WebViewFullScreenActivity")
                        .withString("Url", String.format(ApiUrls.webBaseUrl + "#/guesslike"))
                        .navigation(it)
                }
            }
            updateGuessLike(games)
        }
    }

    /**
     * An empty history clears the adapter, shows the empty view, hides the icon, and removes the
     * listener and clickability so the container no longer reacts. A non-empty history restores
     * them and points the container at the gamehistory web page.
     */
    private fun onGameHistoryUpdated(games: List<GameCard>) {
        Logger.info(TAG, "onGameHistoryUpdate: ${games.size}")
        if (games.isEmpty()) {
            playHistoryAdapter?.clearItems()
            binding.emptyView.visibility = View.VISIBLE
            binding.historyIcon.visibility = View.GONE
            binding.historyContainer.setOnClickListener(null)
            binding.historyContainer.isClickable = false
        } else {
            binding.emptyView.visibility = View.GONE
            binding.historyIcon.visibility = View.VISIBLE
            binding.historyContainer.setDebouncedClickListener {
                context.getActivity()?.let {
                    Router.getInstance()
                        .build("/libgaming/WebViewFullScreenActivity")
                        .withString("Url", String.format(ApiUrls.webBaseUrl + "#/gamehistory"))
                        .navigation(it)
                }
            }
            updatePlayHistory(games)
        }
    }


    private fun initGuessLikeView() {
        // The run block is labelled so the callback can reach this RecyclerView's own adapter
        // through this@adapter inside the nested lambdas.
        binding.guessRecycler.run adapter@{
            // The launch happens first. The gift-pack reminder follows only when the card's flag
            // is set, and its completion clears the flag and redraws that one row with a payload
            // of true instead of rebinding the whole list.
            val callback = { card: GameCard, position: Int ->
                openGameDetail(card.toDataModel(), false)
                if (card.giftPackExits) {
                    ServiceLocator.getService("present", GiftPackApi::class.java).let {
                        it.postViewGiftPackRemind(
                            3,
                            null,
                            card.gameCode
                        ) {
                            card.giftPackExits = false
                            this@adapter.adapter?.notifyItemChanged(
                                position,
                                true
                            )
                        }
                    }
                }
            }
            guessLikeAdapter = GameHistoryOrGuessLikeRecyclerAdapter(
                context,
                true,
                callback
            )
            this.adapter = guessLikeAdapter
            this.layoutManager =
                LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
            this.addItemDecoration(GuessLikeSpacingDecoration())
            // With no item animator, the single-row redraw after a gift-pack reminder and the full
            // data resets happen without change animations.
            this.itemAnimator = null
            // canScrollHorizontally(-1) is true when content is hidden off the left edge, and (1)
            // when it is hidden off the right edge. Each edge mask is shown only while content
            // lies beyond that edge.
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    binding.guessLeftMask.visibility =
                        if (recyclerView.canScrollHorizontally(-1)) View.VISIBLE else View.GONE
                    binding.guessRightMask.visibility =
                        if (recyclerView.canScrollHorizontally(1)) View.VISIBLE else View.GONE
                }
            })
        }
    }

    /**
     * This mirrors initGuessLikeView, except that the adapter gets false as its second argument,
     * taps report a history source, and the history masks and spacing are used.
     */
    private fun initPlayHistoryView() {
        binding.historyRecycler.run adapter@{
            val callback = { card: GameCard, position: Int ->
                openGameDetail(card.toDataModel(), true)
                if (card.giftPackExits) {
                    ServiceLocator.getService("present", GiftPackApi::class.java).let {
                        it.postViewGiftPackRemind(
                            3,
                            null,
                            card.gameCode
                        ) {
                            card.giftPackExits = false
                            this@adapter.adapter?.notifyItemChanged(
                                position,
                                true
                            )
                        }
                    }
                }
            }
            playHistoryAdapter = GameHistoryOrGuessLikeRecyclerAdapter(
                context,
                false,
                callback
            )
            this.adapter = playHistoryAdapter
            this.layoutManager =
                LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
            this.addItemDecoration(PlayHistorySpacingDecoration())
            this.itemAnimator = null
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    binding.historyLeftMask.visibility =
                        if (recyclerView.canScrollHorizontally(-1)) View.VISIBLE else View.GONE
                    binding.historyRightMask.visibility =
                        if (recyclerView.canScrollHorizontally(1)) View.VISIBLE else View.GONE
                }
            })
        }
    }

    /**
     * setItems followed by notifyDataSetChanged rebinds every row. That is why the item animator
     * is disabled.
     */
    private fun updatePlayHistory(list: List<GameCard>) {
        playHistoryAdapter?.run {
            setItems(list)
            notifyDataSetChanged()
        }
    }

    private fun updateGuessLike(list: List<GameCard>) {
        guessLikeAdapter?.run {
            setItems(list)
            notifyDataSetChanged()
        }
    }

    override fun onAttach() {
        // The same observer instances are handed to removeObserver in onDetach. Keeping them as fields is what
        // makes the two calls use identical objects.
        super.onAttach()
        // Observing with lifecycleOwner means values are delivered only while that owner is
        // active. LiveData also hands the current value to a new observer, so a list that is
        // already loaded fills in at once.
        ServiceLocator.getService("game", GameService::class.java)
            .playHistory
            .observe(lifecycleOwner, historyObserver)
        ServiceLocator.getService("game", GameService::class.java)
            .guessYouLikeGames
            .observe(lifecycleOwner, guessLikeObserver)
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .notifications
            .observe(lifecycleOwner, playingGameObserver)
    }

    override fun onDetach() {
        super.onDetach()
        ServiceLocator.getService("game", GameService::class.java).playHistory.removeObserver(historyObserver)
        ServiceLocator.getService("game", GameService::class.java).guessYouLikeGames.removeObserver(guessLikeObserver)
        ServiceLocator.getService("gaming", LivePluginComponent::class.java).notifications.removeObserver(playingGameObserver)
    }

    fun getBinding(): PlayListBinding {
        return binding
    }

    /**
     * Both requests ask for the first page (0). Nothing is read back here; the panel changes only
     * when the lists observed in onAttach emit.
     */
    fun refreshGameData() {
        ServiceLocator.getService("game", GameService::class.java).apply {
            requestPlayHistory(0)
            requestQuitRecommendations("guess_you_like")
        }
    }

    /**
     * The first item gets only 5dp on the right, the last gets 5dp left and 6dp right, and the
     * rest get 5dp on each side. With three items, neighbours sit 10dp apart, the first is flush
     * left and the last has 6dp after it. With a single item, position 0 matches first, so it gets
     * only the 5dp right offset.
     */
    class PlayHistorySpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            val totalCount = parent.adapter?.itemCount ?: 0

            // NO_POSITION is returned for views that are no longer bound to an adapter position,
            // such as rows being removed, and those rows get no offsets.
            if (position != RecyclerView.NO_POSITION && totalCount > 0) {
                when (position) {
                    0 -> {
                        outRect.right = 5.dpToPx()
                    }

                    totalCount - 1 -> {
                        outRect.left = 5.dpToPx()
                        outRect.right = 6.dpToPx()
                    }

                    else -> {
                        outRect.left = 5.dpToPx()
                        outRect.right = 5.dpToPx()
                    }
                }
            }
        }
    }

    /**
     * The spacing rules are identical to PlayHistorySpacingDecoration, including the single-item
     * case.
     */
    class GuessLikeSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            val totalCount = parent.adapter?.itemCount ?: 0

            if (position != RecyclerView.NO_POSITION && totalCount > 0) {
                when (position) {
                    0 -> {
                        outRect.right = 5.dpToPx()
                    }

                    totalCount - 1 -> {
                        outRect.left = 5.dpToPx()
                        outRect.right = 6.dpToPx()
                    }

                    else -> {
                        outRect.left = 5.dpToPx()
                        outRect.right = 5.dpToPx()
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "PlayHistoryAndGuessLikePresenter"
    }
}
