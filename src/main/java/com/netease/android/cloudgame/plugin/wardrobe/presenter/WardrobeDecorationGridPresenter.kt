/*
 * Shows a five-column grid of decorations for one category of the view model's page, loaded
 * through the wardrobe image API. Each attach builds a fresh adapter and starts a load. A failed
 * load shows a retry item that reloads when tapped. Callers read the user's picks through the
 * adapter's selected LiveData.
 */
package com.netease.android.cloudgame.plugin.wardrobe.presenter

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeDecoration
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeDecorationResp
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.plugin.wardrobe.adapter.WardrobeDecorationAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.model.OverlayViewModel
import app.res2.ServiceLocator
import app.ui.binding3.RecyclerPageBinding
import app.wardrobe.WardrobeImageApi

class WardrobeDecorationGridPresenter(lifecycleOwner: LifecycleOwner, val binding: RecyclerPageBinding, private val viewModel: OverlayViewModel, private val category: String) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    override fun onAttach() {
        super.onAttach()

        binding.list.layoutManager = GridLayoutManager(context, 5)
        // The guard stops spacing decorations from piling up when the same RecyclerView is
        // attached again. Insets are given in dp.
        if (binding.list.itemDecorationCount == 0) binding.list.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(4.dpToPx(), 4.dpToPx(), 12.dpToPx(), 4.dpToPx()))
        // A new adapter is created on every attach, so LiveData obtained from selectedDecorations
        // before a reattach belongs to the old adapter.
        binding.list.adapter = WardrobeDecorationAdapter(context)
        // With animations off, the full rebinds from notifyDataSetChanged happen without item
        // animations.
        binding.list.itemAnimator = null

        binding.list.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, x: Int, y: Int) {
                // Direction 1 checks downward scrolling. The header shows while more rows remain
                // below and hides at the bottom.
                binding.header.visibility = if (view.canScrollVertically(1)) View.VISIBLE else View.GONE
            }
        })

        // The retry item hides itself and reloads. If the load fails again, the error handler
        // shows it again.
        binding.item.root.setDebouncedClickListener {
            binding.item.root.visibility = View.GONE
            loadDecorations()
        }
        loadDecorations()
    }

    override fun onDetach() {
        super.onDetach()
    }

    fun selectedDecorations(): LiveData<List<WardrobeDecoration>> {
        // The cast needs onAttach to have set the adapter. If it is called earlier, the adapter is
        // null and the cast throws.
        return (binding.list.adapter as WardrobeDecorationAdapter).selectedLiveData
    }

    private fun loadDecorations() {
        val wardrobeImageApi = ServiceLocator.get("wardrobe", WardrobeImageApi::class.java)
        wardrobeImageApi.getDecoration(viewModel.pageId ?: "", category,
            {
                onDecorationsLoaded(it)
            }, { code, msg ->
                onDecorationsError(code, msg)
            })
    }

    private fun onDecorationsLoaded(result: WardrobeDecorationResp) {
        if (!isAttached()) return

        val adapter = binding.list.adapter as WardrobeDecorationAdapter
        // The whole list is replaced and rebound on each successful load.
        adapter.setItems(result.decorations)
        adapter.notifyDataSetChanged()
    }

    private fun onDecorationsError(code: Int, msg: String?) {
        // Any failure just reveals the retry item. The code and message are not shown.
        binding.item.root.visibility = View.VISIBLE
    }
}
