package com.netease.android.cloudgame.fragment

import android.view.View
import androidx.core.view.updatePadding
import app.contract.SearchNavigator
import app.res2.ServiceLocator
import app.ui.binding2.ActivityListBinding
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.game.presenter.GameMainCloudPresenter
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R

/**
 * The cloud PC tab: the user's cloud devices as cards (GameMainCloudPresenter), loaded again each
 * time the tab is shown, with the message and search entries of the other tabs.
 */
class CloudUIFragment : AbstractMainUIFragment(FragmentId.CLOUD) {

    private var presenter: GameMainCloudPresenter? = null

    override fun getContentLayoutId(): Int = R.layout.activity_list

    override fun onContentViewCreated(contentView: View) {
        val binding = ActivityListBinding.bind(contentView)
        binding.root.updatePadding(top = ScreenUtils.getStatusBarHeight(activity))
        binding.messageIcon.visibility = if (isFeatureEnabled()) View.VISIBLE else View.GONE
        binding.messageIcon.setDebouncedClickListener {
            ServiceLocator.getService(IPluginLiveChat::class.java).startMessageActivity(requireContext(), "main_cloud")
        }
        binding.searchIcon.setDebouncedClickListener {
            ServiceLocator.getService(SearchNavigator::class.java).jumpSearchUI(it.context, null, null)
        }
        presenter = GameMainCloudPresenter(viewLifecycleOwner, binding.root, binding.stateLayout, binding.recyclerView)
            .also { it.onAttach() }
    }

    override fun onSwitchIn() {
        super.onSwitchIn()
        presenter?.loadIfNeeded()
    }

    override fun onDestroyView() {
        presenter?.onDetach()
        presenter = null
        super.onDestroyView()
    }
}
