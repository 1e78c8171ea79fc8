/*
 * Fetches the user's superstar info and, from the response, shows a loading, error or empty state
 * or one of two fragments. onCreate sets up the loader layout and starts the first request.
 * loadSuperstarInfo stores the response in superstarInfo and calls updateUi, which also
 * reconfigures the action bar holder created in installActionBar. Each fragment receives the info
 * as a serializable argument and calls loadSuperstarInfo again through its callback, so changes
 * made inside a fragment trigger a fresh fetch and rebuild.
 */
package com.netease.android.cloudgame.plugin.profit.activity

import android.os.Bundle
import android.view.View
import app.activityresult.ApplicationHolder
import app.report.ReportService
import res.IdRes
import res.LayoutRes
import res.StringRes
import router.Router
import app.toast.ToastUtils
import binding.LoaderBinding
import com.netease.android.cloudgame.commonui.view.EmptyStateViewHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.profit.data.SuperstarInfo
import com.netease.android.cloudgame.utils.getResString

@Route(path = "/profit/MyProfitActivity")
class MyProfitActivity: BaseActivity() {

    private lateinit var viewBinding: LoaderBinding
    /**
     * Null until the first successful response; updateUi does nothing while it is null.
     */
    private var superstarInfo: SuperstarInfo? = null
    /**
     * Assigned only in installActionBar; updateUi skips action bar changes while it is null.
     */
    private var actionBar: EmptyStateViewHolder? = null

    private fun loadSuperstarInfo() {
        // Shown before every request, including retries and fragment callbacks, so stale content
        // stays hidden until the new response arrives.
        viewBinding.loaderLayout.showLoading()
        SuperstarInfoRequest(ApiUrls.buildUrl("/api/v2/superstar/info"))
            .onSuccess {
                superstarInfo = it
                updateUi()
            }
            .onFailure { code, message ->
                ToastUtils.showIconToast(message)
                // superstarInfo keeps its previous value on failure, and the error view's retry
                // calls this method again.
                viewBinding.loaderLayout.showError()
            }.execute()
    }

    private fun updateUi() {
        superstarInfo?.run {
            // There are three outcomes: a superstar whose season has started gets
            // MyProfitFragment, a superstar before the season gets the empty view, and a
            // non-superstar gets JoinStarFragment.
            if (isSuperstar) {
                actionBar?.run {
                    setTitle(getResString(StringRes.profit_title_my_profit))
                    setButtonText(getResString(StringRes.profit_btn_star_rules))
                    setButtonClickListener {
                        // The rules screen gets the current info under the same key that the
                        // fragments use.
                        Router.getInstance().build("/profit/StarRulesActivity")
                            .withSerializable("SUPERSTAR_INFO", superstarInfo)
                            .navigation(this@MyProfitActivity)
                    }
                    setButtonVisible(true)
                }
                if (seasonStarted) {
                    showMyProfitFragment()
                    viewBinding.loaderLayout.showContent()
                } else {
                    viewBinding.loaderLayout.showEmpty()
                }
            } else {
                // Clears the title and rules button that an earlier superstar result may have set.
                actionBar?.run {
                    setTitle("")
                    setButtonVisible(false)
                }
                showJoinStarFragment()
                viewBinding.loaderLayout.showContent()
            }
        }
    }

    private fun showJoinStarFragment() {
        ReportService.ReportDefaults.userV2(ApplicationHolder.getReportService(), "not_superstars_pageshow")
        // replace swaps out any fragment already in the container, so repeated reloads do not
        // stack fragments.
        supportFragmentManager.beginTransaction()
            .replace(IdRes.fragmentContainer, JoinStarFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("SUPERSTAR_INFO", superstarInfo)
                }
                // After the join fragment is dismissed, the info is fetched again so that any
                // status change is shown.
                setDismissCallback {
                    loadSuperstarInfo()
                }
            })
            .commit()
    }

    private fun showMyProfitFragment() {
        ReportService.ReportDefaults.userV2(ApplicationHolder.getReportService(), "has_become_superstars_pageshow")
        supportFragmentManager.beginTransaction()
            .replace(IdRes.fragmentContainer, MyProfitFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("SUPERSTAR_INFO", superstarInfo)
                }
                // The profit fragment can request a reload the same way.
                setCallback {
                    loadSuperstarInfo()
                }
            })
            .commit()
    }

    override fun getActionBarStyle(): Int {
        return LayoutRes.actionBarStyle
    }

    override fun installActionBar(rootView: View) {
        actionBar = EmptyStateViewHolder(rootView).apply {
            setTitle("")
            setButtonVisible(false)
            setIconClickListener {
                onBackPressed()
            }
            // Registers this holder as the activity's custom action bar.
            setCustomActionBar(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = LoaderBinding.inflate(layoutInflater)
        viewBinding.loaderLayout.run {
            setOnRetry {
                loadSuperstarInfo()
            }
            setLoadingView(LoaderLayout.LoadingView(this@MyProfitActivity))
            setEmptyView(LoaderLayout.EmptyView(this@MyProfitActivity).apply {
                setDescText(getResString(StringRes.common_tip_empty_desc))
                // Retry is hidden here because the empty view stands for a season that has not
                // started, not a failure.
                setRetryVisibility(View.GONE)
            })
            setErrorView(LoaderLayout.ErrorView(this@MyProfitActivity))
        }
        setContentView(viewBinding.root)
        // Runs after viewBinding is inflated, since loadSuperstarInfo reads the lateinit binding
        // at once.
        loadSuperstarInfo()
    }
}
