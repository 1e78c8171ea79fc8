/*
 * Shows a three-column grid of games for one game type and drives it through four presenters: a
 * tab tip, a topic filter, a paging loader and a mini-game intro. onCreate turns the arguments
 * into a type, a game kind or a default keyword. onCreateView builds the grid and its adapter.
 * onFirstVisible creates the presenters and then loads data. Choosing a topic in the filter feeds
 * back into loadGameGrid, which resets the keyword and reloads. The presenters exist only between
 * onFirstVisible and onDestroyView, so the null-safe calls elsewhere do nothing outside that
 * window.
 */
package com.netease.android.cloudgame.plugin.game.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.binding5.StubListBinding
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameTopicData
import com.netease.android.cloudgame.plugin.game.adapter.GameGridAdapter
import com.netease.android.cloudgame.plugin.game.presenter.GameFilterPresenter
import com.netease.android.cloudgame.plugin.game.presenter.GameGridLoadPresenter
import com.netease.android.cloudgame.plugin.game.presenter.GameTabTipPresenter
import com.netease.android.cloudgame.plugin.game.presenter.MiniGameIntroPresenter
import com.netease.android.cloudgame.plugin.game.service.TopicService
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.runAfterLayout
import logging.Logger

class GameGridFragment : LazyFragment() {
    enum class GameGridType {
        MOBILE, PC, OTHER, MINI_GAME
    }

    /**
     * The tab id is only used in the expand report. onCreate sets either gameKind (for MOBILE, PC,
     * MINI_GAME) or defaultTopic (for OTHER), never both, so the other stays null.
     */
    private var tabId: String? = null
    private var gameKind: String? = null
    private var defaultTopic: String? = null

    private var tabPresenter: GameTabTipPresenter? = null
    private var filterPresenter: GameFilterPresenter? = null
    private var loadPresenter: GameGridLoadPresenter? = null
    private var extraPresenter: MiniGameIntroPresenter? = null
    private var binding: StubListBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared binding.
     */
    private val _binding get() = binding!!
    private var gameGridType: GameGridType = GameGridType.MOBILE


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = StubListBinding.inflate(inflater, container, false)

        // The local copy is the instance the load-more lambda captures, so that lambda keeps using
        // this view's list.
        val binding = _binding
        binding.list.itemAnimator = null
        binding.list.layoutManager = GridLayoutManager(binding.list.context, 3)
        binding.list.adapter =
            GameGridAdapter(_binding.root.context, gameKind).also {
                // Load-more requests are dropped while no load presenter exists or one is already
                // loading. The presenter is read again after layout because it may have been
                // cleared in between.
                it.loadMoreListener = loadMore@{
                    val loadPresenter = loadPresenter
                    if (loadPresenter == null || loadPresenter.isLoading()) {
                        return@loadMore
                    }
                    binding.list.runAfterLayout {
                        this@GameGridFragment.loadPresenter?.loadMore()
                    }
                }
            }
        return _binding.root
    }

    private fun initPresenters() {
        tabPresenter = GameTabTipPresenter(viewLifecycleOwner, _binding, gameGridType)

        filterPresenter = GameFilterPresenter(
            viewLifecycleOwner,
            _binding.firstStub
        ).also {
            it.expandListener = object : GameFilterPresenter.ExpandListener {
                override fun onExpand() {
                    // Reports the expand click with the tab id, sent as an empty string when the
                    // tab id is null.
                    ReportServiceHolder.getService().userV2(
                        "gametab_more_click",
                        mapOf("tab_id" to (tabId ?: ""))
                    )
                    filterPresenter?.setExpanded(true)
                }

                override fun onCollapse() {
                    filterPresenter?.setExpanded(false)
                }
            }
            // A topic picked in the filter reloads the grid with that topic's tags as the keyword.
            it.topicListener = {
                loadGameGrid(it)
            }
        }

        (_binding.list.adapter as? GameGridAdapter)?.let {
            loadPresenter = GameGridLoadPresenter(it, gameGridType, _binding.list).apply {
                setKeyword(defaultTopic)
                attach(viewLifecycleOwner)
            }
        }

        extraPresenter = MiniGameIntroPresenter(viewLifecycleOwner, gameGridType, _binding.secondStub)
    }

    private fun refreshData() {
        // OTHER has no game kind, so it only loads the grid. The other types also fetch topics to
        // fill the filter.
        when (gameGridType) {
            GameGridType.OTHER -> loadGameGrid()
            else -> {
                loadGameGrid()
                ServiceLocator.get("game", TopicService::class.java).fetchTopics(
                    gameKind,
                    SimpleHttp.ResponseCallback { list ->
                        insertAllTab(list)
                    })
            }
        }
    }

    private fun insertAllTab(topicList: List<GameTopicData.Topic>) {
        // The topic response is ignored before the first-visible dispatch and when it is empty, so
        // the filter receives no data in those cases.
        if (!isFirstVisibleDispatched()) return

        if (topicList.isEmpty()) return

        val newList = topicList.toMutableList()
        loadPresenter?.let {
            val defaults = GameTopicData.Defaults
            // A synthetic "all" topic is put at index 0 and also passed separately to setData. The
            // caller's list is copied first, so it is left unchanged.
            newList.add(0, defaults.allTopic())
            filterPresenter?.setData(newList, defaults.allTopic())
        }
    }

    private fun loadGameGrid(defaultTopic: GameTopicData.Topic? = null) {
        loadPresenter?.let {
            // The parameter shadows the field of the same name. Tags ["rpg", "action"] become
            // "rpg, action". A null topic or null tags fall back to the field, which is null
            // except for OTHER.
            val keyword = defaultTopic?.tags?.joinToString() ?: this.defaultTopic
            it.setKeyword(keyword)
            // Jumps to the top before refreshing so the new results are shown from their start.
            _binding.list.scrollToPosition(0)
            it.refresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        filterPresenter?.onDetach()
        filterPresenter = null
        tabPresenter?.onDetach()
        tabPresenter = null
        loadPresenter?.detach()
        loadPresenter = null
        extraPresenter?.onDetach()
        extraPresenter = null
        // The presenters are detached before the view is removed and binding is cleared, since
        // they hold the binding.
        binding?.root?.removeFromParent()
        binding = null
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        // The presenters must be created before the tip, intro and refresh calls below, or those
        // calls would do nothing.
        initPresenters()
        tabPresenter?.showFirstTimeTip()
        extraPresenter?.onAttach()
        refreshData()
    }

    override fun onNewIntent(intent: Bundle?) {
        super.onNewIntent(intent)
        Logger.log(TAG, "onNewIntent")
        // The topic name is handed to the filter. It is dropped if the filter has not been created
        // yet.
        intent?.getString("game_topic")?.let { filterPresenter?.selectTopic(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Reads back the ordinal stored by newInstance, so the enum order must stay stable. A
            // missing key reads as 0, which is MOBILE.
            gameGridType = GameGridType.values()[it.getInt(ARG_GAME_GRID_TYPE)]
            tabId = it.getString(ARG_TAB_ID)
            when (gameGridType) {
                GameGridType.MOBILE -> gameKind = "mobile"
                GameGridType.PC -> gameKind = "pc"
                GameGridType.MINI_GAME -> gameKind = "qq-game"
                GameGridType.OTHER -> defaultTopic = "ntease_cloud"
            }
        }
    }

    companion object {
        private const val TAG = "GameGridFragment"
        /**
         * Stores the type as its ordinal together with the tab id.
         */
        fun newInstance(gameGridType: GameGridType, tabId: String?) = GameGridFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_GAME_GRID_TYPE, gameGridType.ordinal)
                putString(ARG_TAB_ID, tabId)
            }
        }

        private const val ARG_GAME_GRID_TYPE = "game_grid_type"
        private const val ARG_TAB_ID = "TAB_ID"
    }
}
