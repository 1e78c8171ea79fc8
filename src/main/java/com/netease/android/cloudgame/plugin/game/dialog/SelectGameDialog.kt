/*
 * A full-screen bottom dialog that lets the user pick one game, or several up to a configured
 * limit, from paged mobile and PC game lists, an optional live-game tab and a search page. Each
 * list pairs a GameRecyclerAdapter with a presenter that loads pages into it, and every adapter
 * reports clicks back to onGameClick. Single mode stores the pick in selectedGame, while multi
 * mode toggles games in selectedGames and refreshes every adapter and the title. onCreate reads
 * the SelectGameOption to build tabs, search and title, so setConfig has to be called before the
 * dialog is created. The confirm button hands the result to the matching listener.
 */
package com.netease.android.cloudgame.plugin.game.dialog

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.MultiTabView
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.GameInfoListResponse
import com.netease.android.cloudgame.plugin.game.adapter.GameRecyclerAdapter
import com.netease.android.cloudgame.plugin.game.adapter.TagListAdapter
import com.netease.android.cloudgame.plugin.game.presenter.GetGameListPresenter
import com.netease.android.cloudgame.plugin.game.presenter.SearchGameListPresenter
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.GameSelector
import app.contract.GameSelector.OnGameConfirmListener
import app.contract.GameSelector.OnGamesSelectedListener
import app.contract.GameSelector.SelectGameOption
import app.ids.ColorIds
import app.ids.LayoutIds
import app.ids.StringIds
import app.ids.ViewIds
import app.res2.ServiceLocator
import app.toast.ToastUtils
import keyboard.KeyboardUtils
import logging.Logger

class SelectGameDialog(activity: Activity) : BottomDialog(activity), GameRecyclerAdapter.GameClickListener {

    /**
     * Multi-mode selection; a linked set keeps click order, so both the title and the confirmed
     * list show games in the order they were picked, and adding a game twice has no effect.
     */
    private val selectedGames = linkedSetOf<GameInfo>()
    private lateinit var titleView: TextView
    private var config = SelectGameOption()
    private var selectedCallback: OnGamesSelectedListener? = null
    private var cancelListener: View.OnClickListener? = null
    private var confirmListener: OnGameConfirmListener? = null
    /**
     * Single-mode selection, kept apart from selectedGames; null means nothing is picked.
     */
    private var selectedGame: GameInfo? = null
    private var mobileAdapter: GameRecyclerAdapter? = null
    private var pcAdapter: GameRecyclerAdapter? = null
    private var liveAdapter: GameRecyclerAdapter? = null
    private var searchAdapter: GameRecyclerAdapter? = null
    private var mobilePresenter: GetGameListPresenter? = null
    private var pcPresenter: GetGameListPresenter? = null
    private var livePresenter: GetGameListPresenter? = null
    /**
     * Page positions in the MultiTabView. onCreate changes them to -1, 0 and 1 when the mobile tab
     * is hidden, so the PC page moves to position 0.
     */
    private var mobileTabIndex = 0
    private var pcTabIndex = 1
    private var liveTabIndex = 2
    private val logTag = "SelectGameDialog"

    init {
        windowMode = BaseDialog.WindowMode.FULL_SCREEN
    }

    /**
     * Wires one tab page: a 4-column grid bound to the adapter, the presenter's state views
     * (first-page loading, empty, no-more footer, error with retry), and load-more paging through
     * the RefreshLoadLayout.
     */
    private fun setupGameList(
        tabView: View,
        adapter: GameRecyclerAdapter,
        presenter: GetGameListPresenter
    ) {
        val recyclerView = tabView.findViewById<RecyclerView>(ViewIds.gameListRecyclerView)!!
        recyclerView.layoutManager = GridLayoutManager(context, 4)

        val refreshLoadLayout = tabView.findViewById<RefreshLoadLayout>(ViewIds.gameListRefreshLayout)!!
        refreshLoadLayout.loadView = RefreshLoadingView(context)
        // Loading starts disabled here, and pull-to-refresh is refused below by canRefresh
        // returning false.
        refreshLoadLayout.setLoadEnabled(false)

        recyclerView.adapter = adapter
        // Item animations are turned off.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration().setSpacingInsets(
                dpToPx(16),
                dpToPx(8),
                0,
                dpToPx(4)
            )
        )

        presenter.attach(this)

        refreshLoadLayout.refreshLoadListener = object : RefreshLoadLayout.RefreshLoadListener {
            override fun canRefresh(): Boolean {
                return false
            }

            // Each load-more gesture asks the presenter for the next page and returns true to let
            // the layout go ahead.
            override fun canLoadMore(): Boolean {
                Logger.i(logTag, "$presenter, onLoadMore")
                presenter.loadNextPage()
                return true
            }
        }

        val stateRootTabView = tabView.findViewById<View>(ViewIds.stateContainer)!!
        presenter.stateListener.putView(
            RefreshLoadStateListener.State.FIRST_PAGE,
            stateRootTabView.findViewById<View>(ViewIds.stateLoadingView)!!
        )
        presenter.stateListener.putView(
            RefreshLoadStateListener.State.EMPTY_CONTENT,
            stateRootTabView.findViewById(ViewIds.stateEmptyView)!!
        )
        // The no-more footer is inflated fresh for each list and given 32dp of padding above and
        // below.
        presenter.stateListener.putView(RefreshLoadStateListener.State.HAS_NO_MORE, LayoutInflater.from(context).inflate(LayoutIds.loadNoMoreFooter, null).apply {
            setPadding(paddingLeft, dpToPx(32), paddingRight, dpToPx(32))
        })
        presenter.stateListener.putView(RefreshLoadStateListener.State.HAS_ERROR,
            stateRootTabView.findViewById<View>(ViewIds.stateErrorView)!!.apply {
                // Retry reloads from the first page rather than continuing paging.
                findViewById<View>(ViewIds.retryButton)!!.setDebouncedClickListener { _ ->
                    presenter.loadFirstPage()
                }
            })

        presenter.refreshLayout = refreshLoadLayout

        // Shown only while the list is scrolled away from its top
        val backToTabsView = tabView.findViewById<View>(ViewIds.listTopDivider)!!
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is true while content is hidden above the top. Both
                // visibility checks make the listener change the divider only on a transition, not
                // on every scroll event.
                if (recyclerView.canScrollVertically(-1) && backToTabsView.visibility != View.VISIBLE) {
                    backToTabsView.visibility = View.VISIBLE
                } else if (
                    !recyclerView.canScrollVertically(-1) && backToTabsView.visibility == View.VISIBLE
                ) {
                    backToTabsView.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * Order matters: the mobile tab is set up first, then the PC tab, and the click listeners are
     * attached after both adapters exist. The mobile adapter is optional because initMobileTab may
     * skip it.
     */
    private fun initGameTab(tabView: MultiTabView) {
        initMobileTab(tabView)

        pcAdapter = createGameAdapter()
        pcPresenter = GetGameListPresenter("pc", pcAdapter!!, config, config.getGameTag(), config.getExcludeTag())
        setupGameList(tabView.getTabView(pcTabIndex), pcAdapter!!, pcPresenter!!)
        pcPresenter!!.loadFirstPage()

        mobileAdapter?.gameClickListener = this
        pcAdapter!!.gameClickListener = this

        val cancelButton = findViewById<Button>(ViewIds.cancelButton)
        // The cancel button shows only when the config gives it a label. Clicking it dismisses the
        // dialog first and then calls the caller's cancel listener.
        cancelButton.visibility = if (config.getNegativeText().isNullOrEmpty()) View.GONE else View.VISIBLE
        cancelButton.text = config.getNegativeText()
        cancelButton.setDebouncedClickListener {
            dismiss()
            getCancelListener()?.onClick(it)
        }

        findViewById<Button>(ViewIds.confirmButton).setOnClickListener { onConfirmClick(it) }
    }

    /**
     * Returns early when the config hides mobile games, which leaves mobileAdapter and
     * mobilePresenter null; later code uses ?. on mobileAdapter for this reason.
     */
    private fun initMobileTab(tabView: MultiTabView) {
        if (config.isHideMobileGame()) {
            return
        }
        mobileAdapter = createGameAdapter()
        mobilePresenter = GetGameListPresenter("mobile", mobileAdapter!!, config, config.getGameTag(), config.getExcludeTag())
        setupGameList(tabView.getTabView(mobileTabIndex), mobileAdapter!!, mobilePresenter!!)
        mobilePresenter!!.loadFirstPage()
        // One-shot observer: on the first change after which the presenter holds items, it
        // unregisters itself and clicks the first mobile game. Single mode therefore starts with
        // that game picked, and multi mode toggles it into selectedGames. Changes that arrive
        // while the list is still empty keep the observer registered.
        mobileAdapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                if (mobilePresenter!!.size > 0) {
                    (mobileAdapter as GameRecyclerAdapter).unregisterAdapterDataObserver(this)
                    onGameClick(mobilePresenter!!.items.firstOrNull())
                }
            }
        })
    }

    /**
     * Builds the search page: a grid bound to its own adapter, a SearchGameListPresenter, an
     * optional history panel, and a text watcher that starts searches after typing pauses.
     */
    private fun initSearchView(searchView: View) {
        val recyclerView = searchView.findViewById<RecyclerView>(ViewIds.searchResultRecyclerView)!!
        recyclerView.layoutManager = GridLayoutManager(context, 4)

        searchAdapter = createGameAdapter()
        val searchRefreshView = searchView.findViewById<View>(ViewIds.searchLoadingView)!!
        recyclerView.adapter = searchAdapter
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration().setSpacingInsets(
                dpToPx(16),
                dpToPx(8),
                0,
                0
            )
        )

        val searchPresenter = SearchGameListPresenter(searchAdapter!!, config)
        searchPresenter.attach(this)
        if (config.getShowHistory()) {
            initSearchHistory(searchView)
        }

        // Debounces search requests while typing
        val runnable = object : Runnable {
            var query: String? = null
            override fun run() {
                searchRefreshView.visibility = View.VISIBLE
                searchPresenter.search(query)
            }
        }
        // The loading indicator shown by the runnable is hidden again when the search presenter
        // finishes loading.
        searchPresenter.setListener(object : RefreshLoadListDataPresenter.ListDataListener {
            override fun finishLoadMore(hasMore: Boolean) {
                Logger.i(logTag, "search game end")
                searchRefreshView.visibility = View.GONE
            }
        })

        searchView.findViewById<EditText>(ViewIds.searchEditText)!!.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val queryText = s?.trim().toString()
                    Logger.d(logTag, "search game $queryText")

                    // Removing the pending callback first cancels the earlier query. For example,
                    // typing "a" and then "ab" within 300 ms sends only "ab".
                    CGApp.getHandler().removeCallbacks(runnable)
                    runnable.query = queryText
                    CGApp.getHandler().postDelayed(runnable, 300)

                    // Clearing the box brings the history panel back (when there is history); any
                    // other text switches to the results panel.
                    if (TextUtils.isEmpty(queryText)) {
                        initSearchHistory(searchView)
                    } else {
                        hideSearchHistory(searchView)
                    }
                }
            }
        )
        (searchPresenter.adapter as GameRecyclerAdapter).gameClickListener = this
    }

    /**
     * Every adapter gets the dialog's single/multi mode and its selection set, so each one can
     * mark picked games.
     */
    private fun createGameAdapter() = GameRecyclerAdapter(context).apply {
        singleSelection = config.isSingle()
        selectedGames = this@SelectGameDialog.selectedGames
    }

    /**
     * A game can appear in several lists, so each existing adapter is told to redraw that game.
     */
    private fun notifySelectionChanged(gameInfo: GameInfo) {
        mobileAdapter?.notifyGameChanged(gameInfo)
        pcAdapter!!.notifyGameChanged(gameInfo)
        searchAdapter!!.notifyGameChanged(gameInfo)
        liveAdapter?.notifyGameChanged(gameInfo)
    }

    /**
     * Removing a game is always allowed, and adding one is refused once the limit is reached. With
     * a maximum of 3 and three games picked, a fourth click shows the configured tip (or the
     * formatted default with the number 3) and changes nothing. The title is updated only when the
     * set actually changed.
     */
    private fun toggleGameSelection(gameInfo: GameInfo?) {
        if (gameInfo == null) {
            return
        }
        if (selectedGames.contains(gameInfo)) {
            selectedGames.remove(gameInfo)
            notifySelectionChanged(gameInfo)
        } else {
            if (selectedGames.size >= config.getMaxSelectCount()) {
                ToastUtils.showToastText(
                    if (config.getMaxSelectTips().isNullOrEmpty()) {
                        formatResString(StringIds.maxSelectCountTip, config.getMaxSelectCount())
                    } else {
                        config.getMaxSelectTips()
                    }
                )
                return
            }
            selectedGames.add(gameInfo)
            notifySelectionChanged(gameInfo)
        }
        updateMultiTitle()
    }

    /**
     * The history and result panels take turns being visible; INVISIBLE keeps each panel's layout
     * space.
     */
    private fun showSearchHistory(searchView: View) {
        searchView.findViewById<View>(ViewIds.searchHistoryLayout)!!.visibility = View.VISIBLE
        searchView.findViewById<View>(ViewIds.searchResultLayout)!!.visibility = View.INVISIBLE
    }

    private fun hideSearchHistory(searchView: View) {
        searchView.findViewById<View>(ViewIds.searchHistoryLayout)!!.visibility = View.INVISIBLE
        searchView.findViewById<View>(ViewIds.searchResultLayout)!!.visibility = View.VISIBLE
    }

    /**
     * Fills the history panel with tags from the game service's getSelectedGames, using a new
     * TagListAdapter on each call. Tapping a non-empty tag puts it into the search box, and the
     * text watcher then runs it as a search.
     */
    private fun initSearchHistory(searchView: View) {
        val history = ServiceLocator.get("game", GameSelector::class.java).getSelectedGames()
        val tags = searchView.findViewById<RecyclerView>(ViewIds.searchHistoryRecyclerView)!!
        tags.adapter = TagListAdapter(context)
        tags.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW)
        (tags.adapter as TagListAdapter).setItems(history)
        tags.adapter!!.notifyDataSetChanged()
        (tags.adapter as TagListAdapter).listener = object : TagListAdapter.OnStringSelectedListener {
            override fun onTagSelected(tag: String) {
                if (!TextUtils.isEmpty(tag)) {
                    searchView.findViewById<EditText>(ViewIds.searchEditText)!!.setText(tag)
                }
            }
        }
        // With empty history, the panel's visibility is left as it was.
        if (history.isNotEmpty()) {
            showSearchHistory(searchView)
        }

        // The clear button calls the game service's dismissSelectGameDialog and hides the history
        // panel.
        searchView.findViewById<ImageView>(ViewIds.clearSearchHistoryButton)!!.setOnClickListener {
            ServiceLocator.get("game", GameSelector::class.java).dismissSelectGameDialog()
            hideSearchHistory(searchView)
        }
    }

    /**
     * With nothing picked, the config title is centered. Otherwise the title is the selected-game
     * prefix plus all names joined with a comma separator, with the names highlighted and the text
     * aligned to the start. For example, picking A then B gives the prefix followed by "A，B", with
     * "A，B" colored.
     */
    private fun updateMultiTitle() {
        if (selectedGames.isEmpty()) {
            setTitleText(config.getSelectTitle())
            titleView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        } else {
            val selectedNames = selectedGames.joinToString("，") { it.name.orEmpty() }
            val titleText = getResString(StringIds.selectedGamePrefix) + selectedNames
            val coloredText = ScreenUtils.highlightText(titleText, getColor(ColorIds.highlightColor), selectedNames)
            setTitleText(coloredText)
            titleView.gravity = Gravity.START or Gravity.TOP
        }
    }

    fun getCancelListener() = cancelListener

    fun getConfig() = config

    fun setConfig(config: SelectGameOption) {
        this.config = config
    }

    fun setConfirmListener(confirmListener: OnGameConfirmListener?) {
        this.confirmListener = confirmListener
    }

    /**
     * In multi mode a click only toggles membership. In single mode the same game (or null) is
     * pushed to every existing adapter, and the title shows the prefix with the name highlighted;
     * null clears the title to an empty string.
     */
    override fun onGameClick(gameInfo: GameInfo?) {
        if (!config.isSingle()) {
            toggleGameSelection(gameInfo)
            return
        }

        Logger.d(logTag, "select game $gameInfo")
        mobileAdapter?.selectedGame = gameInfo
        pcAdapter?.selectedGame = gameInfo
        searchAdapter?.selectedGame = gameInfo
        liveAdapter?.selectedGame = gameInfo
        if (gameInfo != null) {
            setTitleText(
                ScreenUtils.highlightText(
                    getResString(StringIds.selectedGamePrefix) + gameInfo.name,
                    getColor(ColorIds.highlightColor),
                    gameInfo.name
                )
            )
        } else {
            setTitleText("")
        }
        selectedGame = gameInfo
    }

    fun setTitleText(text: CharSequence?) {
        titleView.text = text
    }

    /**
     * layoutRes is assigned before super.onCreate, and every view lookup below comes after that
     * call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        layoutRes = LayoutIds.selectGameDialog
        super.onCreate(savedInstanceState)

        titleView = findViewById<TextView>(ViewIds.titleTextView)
        // Multi mode can list many names, so the title gets two lines and extra right margin.
        if (!config.isSingle()) {
            titleView.layoutParams.let { layoutParam ->
                if (layoutParam is ViewGroup.MarginLayoutParams) {
                    layoutParam.leftMargin = dpToPx(16)
                    layoutParam.rightMargin = dpToPx(48)
                }
            }
            titleView.setLines(2)
            titleView.setLineSpacing(dpToPx(2).toFloat(), 1f)
        }

        findViewById<ImageView>(ViewIds.closeButton).setOnClickListener { onCloseClick(it) }

        val multiTabView = findViewById<MultiTabView>(ViewIds.multiTabView)
        multiTabView.setPagingEnabled(true)
        config.setTabsEnabled(true)
        // When mobile games are hidden, no mobile page is added and the indices shift so that the
        // PC page is 0 and the live page is 1.
        if (config.isHideMobileGame()) {
            mobileTabIndex = -1
            pcTabIndex = 0
            liveTabIndex = 1
        } else {
            multiTabView.addTabByTag(
                getResString(StringIds.mobileGamesTab),
                View.inflate(context, LayoutIds.gameListPage, null)
            )
        }
        multiTabView.addTabByTag(
            getResString(StringIds.pcGamesTab),
            View.inflate(context, LayoutIds.gameListPage, null)
        )
        multiTabView.selectTab(0)

        val searchView = findViewById<View>(ViewIds.searchLayout)
        findViewById<ImageView>(ViewIds.searchButton).setOnClickListener { onSearchClick(multiTabView, searchView) }
        findViewById<View>(ViewIds.searchBackButton).setOnClickListener { onBackToTabsClick(multiTabView, searchView) }

        // The search page is built before the tabs. updateMultiTitle runs last so the title starts
        // from the config text, even in single mode.
        initSearchView(searchView)
        initGameTab(multiTabView)
        updateMultiTitle()

        // The live tab is only considered when the config requests it and no specific game tag is
        // set.
        if (config.getLiveGame() && config.getGameTag().isEmpty()) {
            requestLiveGames()
        }
    }

    /**
     * The empty-selection check runs only when the config has a tip to show. Without one, single
     * mode can confirm with a null game and multi mode with an empty list. The dialog is
     * dismissed, if configured to be, before the result is delivered.
     */
    private fun onConfirmClick(view: View) {
        if (!config.getEmptySelectTips().isNullOrEmpty()) {
            val isEmptySelection = if (config.isSingle()) {
                selectedGame == null
            } else {
                selectedGames.isEmpty()
            }
            if (isEmptySelection) {
                ToastUtils.showToastText(config.getEmptySelectTips())
                return
            }
        }

        if (config.isDismissible()) {
            dismiss()
        }

        if (config.isSingle()) {
            confirmListener?.onConfirm(this, selectedGame)
        } else {
            // toList gives the callback a list in click order.
            selectedCallback?.onGamesSelected(selectedGames.toList())
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Switching to search hides the tab pager and reloads the history panel each time.
     */
    private fun onSearchClick(multiTabView: MultiTabView, searchView: View) {
        searchView.visibility = View.VISIBLE
        multiTabView.visibility = View.INVISIBLE
        initSearchHistory(searchView)
    }

    private fun onBackToTabsClick(multiTabView: MultiTabView, searchView: View) {
        searchView.visibility = View.INVISIBLE
        multiTabView.visibility = View.VISIBLE

        KeyboardUtils.hideKeyboard(window)

        // In single mode, a game picked from search results that is in neither the mobile nor the
        // PC adapter is cleared through onGameClick(null) on return, which also clears the title
        // and every adapter's selectedGame.
        if (config.isSingle()) {
            if (mobileAdapter != null && mobileAdapter!!.containsGame(selectedGame)) {
                // selected game is in the mobile game list, do nothing
            } else if (pcAdapter != null && pcAdapter!!.containsGame(selectedGame)) {
                // selected game is in the pc game list, do nothing
            } else {
                // selected game is in no tab list, clear the selection
                onGameClick(null)
            }
        }
    }

    /**
     * Requests one game (page 0, one item per page, live flag set) carrying a fixed tag to see
     * whether any exist. Only a non-empty response adds the live tab and gives it its own adapter
     * and presenter, listing games with that same tag.
     */
    private fun requestLiveGames() {
        val gameTag = "开一起玩免费"
        val url = ApiUrls.buildUrl("/api/v2/games?page=%s&per_page=%s&live=%s", 0, 1, true)
        object : SimpleHttp.Request<GameInfoListResponse>(url) {}.apply {
            putParam("tag", gameTag)
            setSuccessCallback { response: GameInfoListResponse ->
                if (response.gameList.isNotEmpty()) {
                    val multiTabView = findViewById<MultiTabView>(ViewIds.multiTabView)
                    multiTabView.addTabByTag(getResString(StringIds.liveGamesTab), View.inflate(context, LayoutIds.gameListPage, null))
                    liveAdapter = createGameAdapter()
                    livePresenter = GetGameListPresenter("pc", liveAdapter!!, config, gameTag)
                    // liveTabIndex is 2, or 1 when mobile is hidden, which matches the page just
                    // added after the existing tabs.
                    setupGameList(multiTabView.getTabView(liveTabIndex), liveAdapter!!, livePresenter!!)
                    livePresenter!!.loadFirstPage()
                    liveAdapter!!.gameClickListener = this@SelectGameDialog
                }
            }
            send()
        }
    }
}
