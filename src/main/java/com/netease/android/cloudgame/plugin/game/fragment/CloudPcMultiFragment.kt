/*
 * Shows the cloud PC multiplayer page, with the work done by a CloudPcMultiPresenter bound to this
 * fragment's view binding. The binding is inflated in onCreateView and released in onDestroyView.
 * The presenter is created and started only on the first visible callback, which also shows the
 * guide. onResume, onVisible and the public refresh ask the presenter to refresh, and all of these
 * do nothing until that first visibility has happened. The presenter is destroyed together with
 * the view.
 */
package com.netease.android.cloudgame.plugin.game.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService
import com.netease.android.cloudgame.plugin.game.presenter.CloudPcMultiPresenter
import databinding.CloudPcMultiBinding
import logging.Logger
import app.report.ReportServiceHolder as EventReporter
import app.res2.ServiceLocator

class CloudPcMultiFragment : LazyFragment() {

    private var binding: CloudPcMultiBinding? = null
    private var presenter: CloudPcMultiPresenter? = null

    /**
     * Throws when called before onCreateView or after onDestroyView, because binding is null
     * outside the view's lifetime.
     */
    private fun getBinding(): CloudPcMultiBinding {
        return binding!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CloudPcMultiBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        // The presenter is torn down before binding is cleared because it was built with that
        // binding. It is nulled so later refresh calls become no-ops.
        presenter?.destroy()
        presenter = null
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        Logger.i("CloudPcMultiFragment", "onResume")
        refresh()
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        Logger.i("CloudPcMultiFragment", "onFirstVisible")
        // The presenter is built only once, from the live binding, so this relies on onCreateView
        // having already run.
        CloudPcMultiPresenter(c0(), getBinding()).also { presenter = it }.start()
        showGuide()
    }

    override fun onSwitchIn() {
        super.onSwitchIn()
        Logger.i("CloudPcMultiFragment", "onSwitchIn")
        EventReporter.reporter().track("multi_entrance")
    }

    override fun onVisible() {
        super.onVisible()
        Logger.i("CloudPcMultiFragment", "onVisible")
        presenter?.refresh()
    }

    private fun showGuide() {
        // No guide is shown if the fragment is not attached to an activity.
        val activity = getActivity() ?: return
        ServiceLocator.get("guide", IGuideService::class.java)
            .showGuide(activity, IGuideService.GuideType.type_cloud_pc_multi)
    }

    fun refresh() {
        // When the page is not visible the refresh is skipped. Before onFirstVisible the presenter
        // is still null, so the call does nothing then as well.
        if (!isVisibleToUser()) {
            Logger.i("CloudPcMultiFragment", "refresh skipped, not visible to user")
            return
        }
        Logger.i("CloudPcMultiFragment", "refresh")
        presenter?.refresh()
    }

    companion object CloudPcMultiFragmentFactory {
        fun create(): CloudPcMultiFragment {
            return CloudPcMultiFragment()
        }
    }
}
