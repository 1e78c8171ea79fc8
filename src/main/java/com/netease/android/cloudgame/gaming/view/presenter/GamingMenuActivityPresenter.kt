/*
 * Drives a recycler page that lists gaming-menu activities for the game in the runtime request. On
 * attach it builds the adapter and linear layout, hands both to a GamingMenuActivityRvPresenter
 * keyed by the game code, attaches it to the lifecycle owner, and then starts observing the
 * account service's user-info live data. Detach undoes both steps. Each non-null user-info update
 * refreshes the list presenter.
 */
package com.netease.android.cloudgame.gaming.view.presenter

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding3.RecyclerPageBinding
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.view.adapter.GamingMenuActivityAdapter
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import logging.Logger

class GamingMenuActivityPresenter(
    val activity: AppCompatActivity,
    private val binding: RecyclerPageBinding,
    private val request: RuntimeRequest
) : AbstractViewPresenter(activity, binding.root) {

    private var listPresenter: GamingMenuActivityRvPresenter? = null
    private var adapter: GamingMenuActivityAdapter? = null
    private val tag = "GamingMenuActivityPresenter"

    override fun onAttach() {
        super.onAttach()

        adapter = GamingMenuActivityAdapter(activity, request)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        // Item animations are off, so data updates redraw rows in place without change animations.
        binding.recyclerView.itemAnimator = null
        // Only the second of the four insets is non-zero. It is 4 dp, converted to pixels with the
        // recycler's context.
        binding.recyclerView.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(0, dpToPx(4, binding.recyclerView.context), 0, 0))

        // The list presenter shares the adapter and binding set up above, so its data lands in
        // these rows. The adapter must be created first, which is why the non-null assertion holds
        // here.
        listPresenter = GamingMenuActivityRvPresenter(adapter!!, binding)
        listPresenter!!.setGameCode(request.gameCode)
        listPresenter!!.attach(getLifecycleOwner())

        // observeForever is not bound to a lifecycle, so the observer stays registered until
        // onDetach removes this same instance.
        ServiceLocator.getService("account", IAccountService::class.java)
            .getUserInfoViewModel().userInfoLiveData.observeForever(userInfoObserver)
    }

    override fun onDetach() {
        super.onDetach()
        listPresenter?.detach()
        ServiceLocator.getService("account", IAccountService::class.java)
            .getUserInfoViewModel().userInfoLiveData.removeObserver(userInfoObserver)
    }

    /**
     * The property initializer runs during construction, so the observer exists before onAttach
     * registers it. Null user info is ignored.
     */
    private val userInfoObserver = Observer<UserInfoResponse?> { info ->
        Logger.info(tag, "onUserInfoUpdate")
        if (info != null) {
            listPresenter?.refresh()
        }
    }
}
