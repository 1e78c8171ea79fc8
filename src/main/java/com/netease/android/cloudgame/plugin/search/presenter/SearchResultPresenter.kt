/*
 * Turns the search keyword into a tabbed result view, with a tab for each search type that has
 * results. The keyword comes from the title of an activity-scoped `TextStateViewModel`, and
 * changes are debounced through `onKeywordChanged`. `search` then sends one asynchronous request
 * per enabled type, and each success goes to `handleResult`. `handleResult` inserts that type's
 * tab at the slot given by `allTypes` order and adds an "all" tab at position 0. `tabTypes` and
 * the tab view must always hold the same types at the same positions, because `onSelected` maps a
 * tab position back to a type through `tabTypes`. Responses for an older keyword, or responses
 * that arrive after detach, are dropped.
 */
package com.netease.android.cloudgame.plugin.search.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.binding4.RecyclerBinding
import app.binding4.RefreshEmptyBinding
import app.binding4.RefreshFooterBinding
import app.binding4.RefreshGridBinding
import app.binding4.RefreshHeaderBinding
import app.binding4.RefreshListBinding
import app.binding4.RefreshPageBinding
import app.binding4.TabBinding
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.viewmodel.TextStateViewModel
import com.netease.android.cloudgame.api.search.interfaces.ISearchService
import com.netease.android.cloudgame.api.search.interfaces.ISearchService.SearchType
import com.netease.android.cloudgame.api.search.interfaces.ISearchService.SearchType.*
import com.netease.android.cloudgame.api.search.model.SearchResultResponse
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import logging.Logger
import search.SearchParam
import searchres.R_string

/**
 * Owns a child presenter per tab type and drives them through `onAttach`/`onDetach` as tabs are
 * selected and results are cleared; it listens to the tab view itself and to the global event bus.
 */
class SearchResultPresenter(lifecycleOwner: LifecycleOwner, private val binding: TabBinding) :
    AbstractViewPresenter(lifecycleOwner, binding.root), MultiTabHelper.TabListener {

    private val TAG = "SearchResultPresenter"

    /**
     * Assigned only in `onAttach`; `onDetach` reads it, so detaching a presenter that was never
     * attached fails with `UninitializedPropertyAccessException`.
     */
    private lateinit var searchContentViewModel: TextStateViewModel

    /**
     * Keyword of the latest `search` call, empty or not. Responses whose captured keyword differs
     * from this are treated as stale and ignored.
     */
    var keyword: String? = null
        private set
    /**
     * Latest title seen from the view model; it may still be waiting for the delayed search task
     * to run it.
     */
    private var pendingKeyword: String? = null

    /**
     * Every request asks for the first page only (offset 0) with this many items.
     */
    private val pageSize = 10

    /**
     * Search types in the same order as the tabs in `binding.tabView`. Every insert here is paired
     * with `addTab` at the same index, and `clearResults` empties both together.
     */
    private val tabTypes = ArrayList<SearchType>()

    /**
     * Set from `onSelected`, only used for logging, and reset to null by `clearResults`.
     */
    private var selectedType: SearchType? = null
    /**
     * Type whose response carried `isDefault`; if several do, the last one handled wins. A null
     * value makes `selectTab` fall back to position 0.
     */
    private var defaultType: SearchType? = null
    /**
     * Child presenters are created lazily on the first non-empty result, reused across searches,
     * and released only in `onDetach`.
     */
    private var resultPresenter: SearchTabAllPresenter? = null
    private var gamePresenter: SearchTabGamePresenter? = null
    private var roomPresenter: SearchTabRoomPresenter? = null
    private var userPresenter: SearchTabUserPresenter? = null
    private var groupPresenter: SearchTabGroupPresenter? = null
    private var broadcastPresenter: SearchTabBroadcastPresenter? = null
    private var shareStoragePresenter: SearchTabShareStoragePresenter? = null

    /**
     * Fixes the left-to-right order of the type tabs; `tabIndexOf` ranks tabs by their index in
     * this list.
     */
    private val allTypes =
        listOf(GAME, ROOM, GROUP, BROADCAST, SHARE_STORAGE, USER)

    /**
     * Takes the view model from the activity so the keyword is shared with whatever else in that
     * activity sets the title. Also registers for the `select_search_tab` bus event.
     */
    override fun onAttach() {
        super.onAttach()
        searchContentViewModel = ViewModelProvider(context.getActivity() as ViewModelStoreOwner).get(TextStateViewModel::class.java)
        // LiveData hands its current value to an observer once it becomes active, so a title set
        // before attach still starts a search.
        searchContentViewModel.title.observe(lifecycleOwner, keywordObserver)
        binding.tabView.setOnTabChangeListener(this)
        binding.tabView.setPagingEnabled(true)
        EventBuses.globalBus.register(this)
    }

    /**
     * Unregisters from the bus and clears tabs and child presenters, then drops the presenter
     * references so the next attach builds fresh ones.
     */
    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        // `clearResults` needs the presenter references still set so it can detach each child;
        // that is why it runs before they are nulled.
        clearResults()
        resultPresenter = null
        gamePresenter = null
        roomPresenter = null
        userPresenter = null
        groupPresenter = null
        broadcastPresenter = null
        shareStoragePresenter = null
        searchContentViewModel.title.removeObserver(keywordObserver)
    }

    /**
     * Forwards to the companion helper; kept in a field so `onDetach` can remove the same
     * instance.
     */
    private val keywordObserver: Observer<String> = Observer<String> { title ->
        onKeywordChanged(this, title)
    }
    /**
     * One shared Runnable instance, so `removeCallbacks` can cancel a search that has been posted
     * but has not run yet.
     */
    private val delayedSearchTask = Runnable { runPendingSearch(this) }

    /**
     * Bus handler: switches to the tab of the requested type, or to the first tab if that type
     * currently has no tab.
     */
    @Subscribe("select_search_tab")
    fun on(param: SearchParam) {
        selectTab(param.type)
    }

    private fun selectTab(type: SearchType?) {
        if (type != null && tabTypes.contains(type)) {
            // Position of that type's tab; a type without a tab falls back to position 0.
            binding.tabView.selectTab(tabTypes.indexOf(type))
        } else {
            binding.tabView.selectTab(0)
        }
    }

    /**
     * Handles one successful response of one type. Each type adds its tab only once per search,
     * guarded by `tabTypes.contains`, and repeated responses of the same type are ignored.
     * Music-sheet and activity results only feed the "all" tab.
     */
    private fun handleResult(type: SearchType, result: SearchResultResponse) {
        var tabIndex: Int
        // The "all" presenter is created as soon as any response is non-empty, so the branches
        // below can add to it. It also keeps the current keyword.
        if (!result.isEmptyResult) {
            if (resultPresenter == null) {
                val binding = RecyclerBinding.inflate(LayoutInflater.from(context))
                resultPresenter = SearchTabAllPresenter(lifecycleOwner, binding)
            }
            resultPresenter!!.setKeyword(keyword)
        }
        when (type) {
            GAME -> {
                val displayGames = result.gameResult?.displayGames
                if (!displayGames.isNullOrEmpty()) {
                    val tabType = GAME
                    if (!tabTypes.contains(tabType)) {
                        // Computed before the insert, from the tabs that already exist, so the new
                        // tab lands between its neighbours in `allTypes` order.
                        tabIndex = tabIndexOf(type)
                        if (gamePresenter == null) {
                            val binding = RefreshGridBinding.inflate(LayoutInflater.from(context))
                            gamePresenter = SearchTabGamePresenter(lifecycleOwner, binding)
                        }
                        // A response flagged as default makes its type the tab that
                        // `selectTab(defaultType)` below will select.
                        if (result.gameResult!!.isDefault) {
                            defaultType = tabType
                        }
                        // The same index goes to `tabTypes` and to `addTab`; this keeps position
                        // lookups in `onSelected` pointing at the right type.
                        tabTypes.add(tabIndex, tabType)
                        resultPresenter?.addSearchResult(result.gameResult!!)
                        gamePresenter!!.setSearchResults(keyword ?: "", result.gameResult!!.displayGames)
                        binding.tabView.addTab(
                            tabIndex,
                            getResString(R_string.tab_game),
                            gamePresenter!!.view
                        )

                        // Reported under the "all" search type, with the game codes of the
                        // displayed games joined by commas.
                        ReportServiceHolder.getService().userV2("cgsearch_key", HashMap<String, String>().apply {
                            this["keyword"] = keyword ?: ""
                            this["search_type"] = SearchType.ALL.type
                            this["game_results"] = result.gameResult!!.displayGames.map { it.gameCode }.joinToString(",")
                        })
                    }
                }
            }

            ROOM -> {
                val rooms = result.roomResult?.rooms
                if (!rooms.isNullOrEmpty()) {
                    val tabType = ROOM
                    if (!tabTypes.contains(tabType)) {
                        tabIndex = tabIndexOf(type)
                        if (roomPresenter == null) {
                            val binding = RefreshFooterBinding.inflate(LayoutInflater.from(context))
                            roomPresenter = SearchTabRoomPresenter(lifecycleOwner, binding)
                        }
                        if (result.roomResult!!.isDefault) {
                            defaultType = tabType
                        }
                        tabTypes.add(tabIndex, tabType)
                        resultPresenter?.addSearchResult(result.roomResult!!)
                        roomPresenter!!.setResults(keyword ?: "", result.roomResult!!.rooms)
                        binding.tabView.addTab(
                            tabIndex,
                            getResString(R_string.tab_room),
                            roomPresenter!!.view
                        )
                    }
                }
            }

            USER -> {
                val users = result.userResult?.users
                if (!users.isNullOrEmpty()) {
                    val tabType = USER
                    if (!tabTypes.contains(tabType)) {
                        tabIndex = tabIndexOf(type)
                        if (userPresenter == null) {
                            val binding = RefreshEmptyBinding.inflate(LayoutInflater.from(context))
                            userPresenter = SearchTabUserPresenter(lifecycleOwner, binding)
                        }
                        if (result.userResult!!.isDefault) {
                            defaultType = tabType
                        }
                        tabTypes.add(tabIndex, tabType)
                        resultPresenter?.addSearchResult(result.userResult!!)
                        userPresenter!!.restore(keyword ?: "", result.userResult!!.users)
                        binding.tabView.addTab(
                            tabIndex,
                            getResString(R_string.tab_user),
                            userPresenter!!.view
                        )
                    }
                }
            }

            GROUP -> {
                val groups = result.groupResult?.groups
                if (!groups.isNullOrEmpty()) {
                    val tabType = GROUP
                    if (!tabTypes.contains(tabType)) {
                        tabIndex = tabIndexOf(type)
                        if (groupPresenter == null) {
                            val binding = RefreshPageBinding.inflate(LayoutInflater.from(context))
                            groupPresenter = SearchTabGroupPresenter(lifecycleOwner, binding)
                        }
                        if (result.groupResult!!.isDefault) {
                            defaultType = tabType
                        }
                        tabTypes.add(tabIndex, tabType)
                        resultPresenter?.addSearchResult(result.groupResult!!)
                        groupPresenter!!.setResults(keyword ?: "", result.groupResult!!.groups)
                        binding.tabView.addTab(
                            tabIndex,
                            getResString(R_string.tab_group),
                            groupPresenter!!.view
                        )
                    }
                }
            }

            BROADCAST -> {
                val broadcasts = result.broadcastResult?.broadcasts
                if (!broadcasts.isNullOrEmpty()) {
                    val tabType = BROADCAST
                    if (!tabTypes.contains(tabType)) {
                        tabIndex = tabIndexOf(type)
                        if (broadcastPresenter == null) {
                            val binding = RefreshListBinding.inflate(LayoutInflater.from(context))
                            broadcastPresenter = SearchTabBroadcastPresenter(lifecycleOwner, binding)
                        }
                        if (result.broadcastResult!!.isDefault) {
                            defaultType = tabType
                        }
                        tabTypes.add(tabIndex, tabType)
                        resultPresenter?.addSearchResult(result.broadcastResult!!)
                        broadcastPresenter!!.setCachedResults(keyword ?: "", result.broadcastResult!!.broadcasts)
                        binding.tabView.addTab(
                            tabIndex,
                            getResString(R_string.tab_broadcast),
                            broadcastPresenter!!.view
                        )
                    }
                }
            }

            SHARE_STORAGE -> {
                val shareStorageResult = result.shareStorageResult?.shareFileFeedInfoList
                // Unlike the branches above, this one folds the duplicate check into the same
                // condition, so the show event is only reported the first time the tab is added.
                if (!shareStorageResult.isNullOrEmpty() && !tabTypes.contains(SHARE_STORAGE)) {
                    val tabType = SHARE_STORAGE

                    ReportServiceHolder.getService().userV2("search_file_share_show", HashMap<String, String>().apply {
                        (result.shareStorageResult?.shareFileFeedInfoList)?.let { sharefileList ->
                            keyword?.let { c ->
                                put("keyword", c)
                            }
                            // Reports at most the first 8 file names: 12 files give names 0 to 7,
                            // while 5 files give all five.
                            put("file_name", sharefileList.subList(0, if (sharefileList.size < 8) sharefileList.size else 8).map { it.fileName }.joinToString(","))
                        }
                    })

                    tabIndex = tabIndexOf(type)
                    if (shareStoragePresenter == null) {
                        val binding = RefreshHeaderBinding.inflate(LayoutInflater.from(context))
                        shareStoragePresenter = SearchTabShareStoragePresenter(lifecycleOwner, binding)
                    }
                    if (result.shareStorageResult!!.isDefault) {
                        defaultType = tabType
                    }
                    tabTypes.add(tabIndex, tabType)
                    resultPresenter?.addSearchResult(result.shareStorageResult!!)
                    shareStoragePresenter!!.restore(keyword ?: "", result.shareStorageResult?.shareFileFeedInfoList!!)
                    binding.tabView.addTab(
                        tabIndex,
                        getResString(R_string.tab_share_storage),
                        shareStoragePresenter!!.view
                    )
                }
            }

            // Music-sheet results get no tab of their own. They go into the "all" tab, which is
            // added right away even if it would be the only tab.
            GY_MUSIC_SHEET -> {
                val sheetMusics = result.sheetMusicResult?.musics
                if (!sheetMusics.isNullOrEmpty()) {
                    resultPresenter?.addSearchResult(result.sheetMusicResult!!)
                    ReportServiceHolder.getService().userV2("piano_playing_search", HashMap<String, String>().apply {
                        // Only the id of the first music entry is reported, and only when that id
                        // is present.
                        result.sheetMusicResult?.musics?.get(0)?.musicId?.let { c ->
                            put("music_id", c) }
                    })
                    binding.root.visibility = View.VISIBLE
                    if (!tabTypes.contains(ALL)) {
                        tabTypes.add(0, ALL)
                        binding.tabView
                            .addTab(0, getResString(R_string.tab_all), resultPresenter!!.getBinding().root)
                        selectTab(defaultType)
                    }
                }
            }

            // Activity results are shown when either the text-style or the image-style list is
            // non-empty; like music sheets, they only feed the "all" tab and force it to exist.
            ACTIVITIES -> {
                if ((!result.activityResult?.textStyle.isNullOrEmpty()) ||
                    (!result.activityResult?.imageStyle.isNullOrEmpty())
                ) {
                    resultPresenter?.addSearchResult(result.activityResult!!)
                    binding.root.visibility = View.VISIBLE
                    if (!tabTypes.contains(ALL)) {
                        tabTypes.add(0, ALL)
                        binding.tabView
                            .addTab(0, getResString(R_string.tab_all), resultPresenter!!.getBinding().root)
                        selectTab(defaultType)
                    }
                }
            }

            else -> {}
        }

        // Runs after every response. Once any tab exists, the tabs are shown and the message
        // container is hidden. The default tab is reselected each time, so a later response can
        // move the selection.
        if (tabTypes.isNotEmpty()) {
            binding.root.visibility = View.VISIBLE
            binding.container.visibility = View.GONE
            // An "all" tab is only added once there are at least two type tabs. Example: a lone
            // GAME response gives [GAME]; a ROOM response then gives [GAME, ROOM], and ALL is
            // inserted to make [ALL, GAME, ROOM].
            if (tabTypes.size > 1) {
                if (!tabTypes.contains(ALL)) {
                    tabTypes.add(0, ALL)
                    binding.tabView
                        .addTab(0, getResString(R_string.tab_all), resultPresenter!!.getBinding().root)
                }
            }
            selectTab(defaultType)
        }
    }

    /**
     * Returns the view to its hidden, empty state. Child presenters are detached but kept, so a
     * later search reuses them.
     */
    private fun clearResults() {
        tabTypes.clear()
        binding.tabView.clearTabs()
        binding.root.visibility = View.GONE
        binding.container.visibility = View.GONE
        defaultType = null
        selectedType = null
        resultPresenter?.onDetach()
        gamePresenter?.onDetach()
        roomPresenter?.onDetach()
        userPresenter?.onDetach()
        groupPresenter?.onDetach()
        broadcastPresenter?.onDetach()
        shareStoragePresenter?.onDetach()
    }

    override fun onReselected(position: Int) {
        Logger.i(TAG, "reselect search type $selectedType")
    }

    override fun onUnselected(position: Int) {
    }

    /**
     * `position` is mapped to a type through `tabTypes`, which only works while that list matches
     * the tab view. The child presenter is attached only when `selected` is true. The
     * share-storage tab event is reported whether or not `selected` is true.
     */
    override fun onSelected(position: Int, selected: Boolean) {
        val tabType = tabTypes[position]
        selectedType = tabType
        Logger.i(TAG, "select search type $tabType")
        when (selectedType) {
            SearchType.ALL -> {
                if (selected) {
                    resultPresenter?.onAttach()
                }
            }
            SearchType.GAME -> {
                if (selected) {
                    gamePresenter?.onAttach()
                }
            }
            SearchType.ROOM -> {
                if (selected) {
                    roomPresenter?.onAttach()
                }
            }
            SearchType.USER -> {
                if (selected) {
                    userPresenter?.onAttach()
                }
            }
            SearchType.GROUP -> {
                if (selected) {
                    groupPresenter?.onAttach()
                }
            }
            SearchType.BROADCAST -> {
                if (selected) {
                    broadcastPresenter?.onAttach()
                }
            }
            SearchType.SHARE_STORAGE -> {
                ReportServiceHolder.getService().userV2("search_file_share_tab", HashMap<String, String>().apply {
                    keyword?.let { c ->
                        put("keyword", c)
                    }
                })
                if (selected) {
                    shareStoragePresenter?.onAttach()
                }
            }
            else -> {}
        }
    }

    /**
     * Stores the keyword before clearing, so responses still in flight for the previous keyword
     * fail the keyword check and are dropped.
     */
    fun search(keyword: String?) {
        Logger.i(TAG, "search: $keyword, last: ${this.keyword}")
        this.keyword = keyword

        clearResults()

        // An empty or null keyword leaves the view cleared and hidden.
        if (keyword.isNullOrEmpty()) {
            return
        }

        // When this channel check passes, only games are searched. Otherwise activities, music
        // sheets and five result types are each requested separately. Responses are handled as
        // they come back, and `tabIndexOf` keeps the tab order stable whatever that order is.
        if (CustomizeSettingsConfig.isChannelVersionAllowed(
                "limit_mobilegame_show", "community", DeviceBrandList.INSTANCE.channelMapping)) {
            requestSearch(keyword, SearchType.GAME)
        } else {
            requestSearch(keyword, ACTIVITIES)
            requestSearch(keyword, GY_MUSIC_SHEET)
            requestSearch(keyword, SearchType.GAME)
            requestSearch(keyword, SearchType.ROOM)
            requestSearch(keyword, SearchType.GROUP)
            requestSearch(keyword, SearchType.USER)
            requestSearch(keyword, SearchType.BROADCAST)
        }
        // Share-storage search is requested in either case, but only when this setting reads "1";
        // its fallback is "0", which leaves it off.
        if (CustomizeSettings.getStringOrDefault("cloud_sharestorage", "search", "0") == "1") {
            requestSearch(keyword, SHARE_STORAGE)
        }
    }

    /**
     * Counts existing tabs that come earlier in `allTypes`. ALL is not in that list, so its index
     * is -1 and it always counts as earlier. Example: with tabs [ALL, GAME, GROUP], adding ROOM
     * (index 1) counts ALL and GAME, which gives 2, so the result is [ALL, GAME, ROOM, GROUP].
     */
    private fun tabIndexOf(type: SearchType): Int {
        var index = 0
        tabTypes.forEach {
            if (allTypes.indexOf(type) > allTypes.indexOf(it)) {
                index++
            }
        }
        return index
    }

    /**
     * Each request captures its own type and keyword, so the callbacks can tell which search they
     * answer.
     */
    private fun requestSearch(keyword: String, type: SearchType) {
        ServiceLocator.get("search", ISearchService::class.java)
            .search(keyword, type, 0, pageSize, { onSearchSuccess(this, type, keyword, it) },
                { errCode, errMsg -> onSearchFailed(this, type, keyword, errCode, errMsg) })
    }

    companion object {
        /**
         * The keyword is always stored first, and any queued search is cancelled. A search runs at
         * once when either the current or the new keyword is empty, as on a first search or a
         * cleared box. Otherwise it is posted 300 ms later. Example: after "a" has been searched,
         * typing "ab" then "abc" within 300 ms reposts the task each time, so only "abc" is
         * searched.
         */
        private fun onKeywordChanged(presenter: SearchResultPresenter, title: String?) {
            presenter.pendingKeyword = title

            // Debounce keyword changes while a search is already active
            CGApp.getHandler().removeCallbacks(presenter.delayedSearchTask)
            if (presenter.keyword.isNullOrEmpty() || presenter.pendingKeyword.isNullOrEmpty()) {
                presenter.search(presenter.pendingKeyword)
            } else {
                CGApp.getHandler().postDelayed(presenter.delayedSearchTask, 300)
            }
        }

        /**
         * Reads `pendingKeyword` when it runs, not when it is posted, so it always searches the
         * latest title.
         */
        private fun runPendingSearch(presenter: SearchResultPresenter) {
            presenter.search(presenter.pendingKeyword)
        }

        /**
         * Drops the response if the presenter is detached or the keyword has changed since the
         * request was sent.
         */
        private fun onSearchSuccess(presenter: SearchResultPresenter, type: SearchType, keyword: String, result: SearchResultResponse) {
            Logger.i(presenter.TAG, "search success, type: $type, keyword: $keyword")
            if (!presenter.isAttached) {
                return
            }
            if (presenter.keyword == keyword) {
                presenter.handleResult(type, result)
            }
        }

        /**
         * Shows the error message only when the failure is for the current keyword and no tab
         * exists yet. Once any type has produced a tab, failures of the other types are only
         * logged.
         */
        private fun onSearchFailed(presenter: SearchResultPresenter, type: SearchType, keyword: String, errCode: Int, msg: String?) {
            Logger.w(presenter.TAG, "search failed, type: $type, keyword: $keyword")
            if (!presenter.isAttached) {
                return
            }
            if (presenter.keyword == keyword && presenter.tabTypes.isEmpty()) {
                presenter.binding.root.visibility = View.VISIBLE
                presenter.binding.container.visibility = View.VISIBLE
                presenter.binding.title.text = msg
            }
        }
    }
}
