/*
 * Shows a paged two-column grid of favorite images for the page id held in the activity-shared
 * OverlayViewModel, fetched through WardrobeImageApi. All wiring waits until the fragment is first
 * visible: the adapter, refresh layout, list presenter and image action callbacks are set up, the
 * first page is requested, and the fragment joins the global event bus. The flags loading, page
 * and lastPage are shared between loadFirstPage, loadNextPage and the presenter's request
 * callbacks. The load functions set loading before calling refresh or loadMore, and the callbacks
 * clear it. The list reloads on returning after a switch out, and on a refresh event while
 * switched in.
 */
package com.netease.android.cloudgame.plugin.wardrobe.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.model.OverlayViewModel
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.ui.binding3.RefreshListBinding
import app.wardrobe.WardrobeImageApi
import app.wardrobe.WardrobeShareApi
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeFavoriteImage
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.wardrobe.adapter.WardrobeMyFavoriteImageAdapter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import event.RefreshFavoriteEvent

class WardrobeMyFavoriteFragment : LazyFragment() {
    private val tag = "WardrobeMyFavoriteFragment"
    private lateinit var viewBinding: RefreshListBinding
    /**
     * Index of the next page to request: reset to 0 by loadFirstPage and incremented after each
     * successful response, so after the first page (index 0) loadMore asks for index 1.
     */
    private var page = 0
    /**
     * Blocks overlapping requests; only the load functions set it, and the presenter's success and
     * failure callbacks clear it.
     */
    private var loading = false
    /**
     * Set when a load-more response comes back empty, after which canLoadMore stops paging.
     */
    private var lastPage = false
    /**
     * Becomes true on the first switch out, so onSwitchIn can tell the first showing apart from a
     * return.
     */
    private var visited = false
    /**
     * Stays null until onFirstVisible builds it, so earlier calls through presenter?. do nothing.
     */
    private var presenter: RecyclerRefreshLoadStatePresenter<WardrobeFavoriteImage>? = null

    private val viewModel by activityViewModels<OverlayViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = RefreshListBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        val adapter = WardrobeMyFavoriteImageAdapter(requireContext())
        viewBinding.list.also {
            it.adapter = adapter
            it.itemAnimator = null
            it.layoutManager = GridLayoutManager(context, 2)
            it.addItemDecoration(GridSpacingItemDecoration().setSpacing(8.dpToPx(), 8.dpToPx()))
        }

        viewBinding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            // Pull-to-refresh is disabled; the list reloads only through loadFirstPage.
            override fun canRefresh(): Boolean {
                return false
            }

            // Starts the next page itself and reports true only when no request is in flight and
            // the end has not been reached.
            override fun canLoadMore(): Boolean {
                if (loading) {
                    return false
                }
                if (lastPage) {
                    return false
                }
                loadNextPage()
                return true
            }
        })

        val listPresenter = object : RecyclerRefreshLoadStatePresenter<WardrobeFavoriteImage>(adapter) {
            override fun refresh() {
                super.refresh()
                // A refresh always asks for index 0 with PAGE_SIZE items; on success page becomes
                // 1, the list is replaced, and it scrolls to the top only if something came back.
                ServiceLocator.getService("wardrobe", WardrobeImageApi::class.java)
                    .getFavoriteImages(
                        viewModel.pageId.orEmpty(),
                        0,
                        PAGE_SIZE,
                        {
                            if (!isFirstVisibleDispatched()) {
                                return@getFavoriteImages
                            }
                            loading = false
                            page++
                            refreshData(it.favoriteList)
                            if (!it.favoriteList.isEmpty()) {
                                viewBinding.list.scrollToPosition(0)
                            }
                        },
                        { code, message ->
                            if (!isFirstVisibleDispatched()) {
                                return@getFavoriteImages
                            }
                            loading = false
                            // On failure page is left unchanged and only the refresh indicator is
                            // reset.
                            resetRefreshState()
                        })
            }

            override fun loadMore() {
                super.loadMore()
                ServiceLocator.getService("wardrobe", WardrobeImageApi::class.java)
                    .getFavoriteImages(
                        viewModel.pageId.orEmpty(),
                        page,
                        PAGE_SIZE,
                        {
                            if (!isFirstVisibleDispatched()) {
                                return@getFavoriteImages
                            }
                            loading = false
                            page++
                            appendPage(it.favoriteList)
                            // Only an empty page marks the end, so a full final page costs one
                            // extra request: with 16 favorites, pages 0 and 1 fill up and page 2
                            // returns empty, setting lastPage.
                            lastPage = it.favoriteList.isEmpty()
                        },
                        { code, message ->
                            if (!isFirstVisibleDispatched()) {
                                return@getFavoriteImages
                            }
                            // page and lastPage are untouched on failure, so the next canLoadMore
                            // retries the same index.
                            loading = false
                        })
            }

            override fun isItemSame(o1: WardrobeFavoriteImage?, o2: WardrobeFavoriteImage?): Boolean {
                // Two items count as the same entry only when both wardrobeCode and imageUrl match
                // through equalsNonEmpty.
                return o1?.wardrobeCode.equalsNonEmpty(o2?.wardrobeCode) &&
                        o1?.imageUrl.equalsNonEmpty(o2?.imageUrl)
            }

            override fun isContentSame(o1: WardrobeFavoriteImage?, o2: WardrobeFavoriteImage?): Boolean {
                // Content is judged equal by id alone.
                return o1?.id.equalsNonEmpty(o2?.id)
            }
        }
        presenter = listPresenter
        listPresenter.apply {
            attach(this@WardrobeMyFavoriteFragment)
            // The header view serves as the empty state, and the item view as the error state,
            // where a click retries from the first page.
            stateListener?.putView(RefreshLoadStateListener.State.EMPTY_CONTENT, viewBinding.header.root)
            stateListener?.putView(RefreshLoadStateListener.State.HAS_ERROR, viewBinding.item.root.apply {
                setDebouncedClickListener {
                    loadFirstPage()
                }
            })
            setRefreshLayout(viewBinding.refreshLayout)
        }

        adapter.setOnImageActionListener(object : WardrobeMyFavoriteImageAdapter.OnImageActionListener {
            override fun onPreview(image: WardrobeFavoriteImage) {
                // Preview hands the image URL to observers of the shared view model's
                // messageLiveData.
                viewModel.messageLiveData.postValue(image.imageUrl)
            }

            override fun onShare(image: WardrobeFavoriteImage) {
                // The share is reported first, with the page id as code and "favorite" as the
                // page, and then handed to WardrobeShareApi along with the current title.
                ReportServiceHolder.getService().userV2(
                    "share_photo",
                    hashMapOf<String, String>().also {
                        it["code"] = viewModel.pageId.orEmpty()
                        it["page"] = "favorite"
                    }
                )
                ServiceLocator.getService("wardrobe", WardrobeShareApi::class.java).shareImage(
                    requireActivity(),
                    viewModel.pageId.orEmpty(),
                    viewModel.titleLiveData.value,
                    image.imageUrl.orEmpty()
                )
            }

            override fun onDelete(image: WardrobeFavoriteImage) {
                // Delete sends the image id to setFavorite; only a successful response removes the
                // image from the list.
                ServiceLocator.getService("wardrobe", WardrobeImageApi::class.java).setFavorite(
                    viewModel.pageId.orEmpty(),
                    image.id.orEmpty(),
                    {
                        removeImage(image, it)
                    },
                    { code, message ->
                        showFailure(code, message)
                    }
                )
            }

            // Copies the presenter's items into a new list, removes the image by equality and sets
            // that list as the data. When the last image is removed, the empty state is shown.
            private fun removeImage(image: WardrobeFavoriteImage, response: SimpleHttp.Response) {
                presenter?.let { presenter ->
                    val list = mutableListOf<WardrobeFavoriteImage>()
                    list.addAll(presenter.items)
                    list.remove(image)
                    presenter.setData(list)
                    if (list.isEmpty()) {
                        this@WardrobeMyFavoriteFragment.presenter?.stateListener?.showEmptyContent()
                    }
                }
            }

            private fun showFailure(code: Int, message: String?) {
                // Only the server message is shown; the code is not used.
                ToastUtils.showIconToast(message)
            }
        })

        loadFirstPage()
        // Registration follows the presenter setup, so a refresh event always finds a presenter to
        // reload.
        EventBuses.globalBus.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onFirstVisible.
        EventBuses.globalBus.unregister(this)
    }

    override fun onSwitchIn() {
        super.onSwitchIn()
        // Reload when coming back after having been switched out once
        if (visited) {
            loadFirstPage()
        }
    }

    override fun onSwitchOut() {
        super.onSwitchOut()
        visited = true
    }

    @Subscribe("refresh_wardrobe_favorite")
    fun on(event: RefreshFavoriteEvent) {
        // Events are ignored while switched out; the list still reloads on return because visited
        // is already true by then.
        if (!isSwitchedIn()) {
            return
        }
        loadFirstPage()
    }

    private fun loadFirstPage() {
        Logger.debug(tag, "loadFirstPage, isLoading $loading")
        if (loading) {
            return
        }
        loading = true
        // Resetting page and lastPage lets paging start over from index 0 after any reload.
        page = 0
        lastPage = false
        presenter?.refresh()
    }

    private fun loadNextPage() {
        Logger.debug(tag, "loadNextPage, isLoading $loading")
        if (loading) {
            return
        }
        loading = true
        presenter?.loadMore()
    }

    companion object {
        /**
         * Number of images asked for per request.
         */
        private const val PAGE_SIZE = 8
    }
}
