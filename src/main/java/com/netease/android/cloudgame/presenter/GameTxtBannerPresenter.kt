/*
 * Shows a horizontally scrolling strip of text banners that is inflated lazily from a ViewStub.
 * onSwitchIn treats the data as stale once more than five minutes have passed since the last
 * success, or when lastSuccessTime has been reset to 0 by onShow, onDetach or a failed request. It
 * then takes a one-shot cached list from LocalAccountService or requests one through PendantApi. A
 * non-empty result makes the stub visible and goes to renderBanners, which rebuilds the item views
 * and their click handling. Scrolling updates the edge masks and reports each item's first
 * visibility once per render through exposedIds.
 */
package com.netease.android.cloudgame.presenter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import app.ui.binding2.TxtBannerBinding
import app.ui.binding2.TxtBannerItemBinding
import com.netease.android.cloudgame.LocalAccountService
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.plugin.export.data.TxtResource
import com.netease.android.cloudgame.plugin.export.data.TxtResourceList
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.ColorUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getChildViews
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudpc.R
import app.contract.GameLauncher
import app.contract.PendantApi
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import kotlin.math.abs

/**
 * Registered with LifecycleBinder only between onAttach and onDetach. viewBinding exists only
 * after the stub inflates, which happens when its visibility is set to VISIBLE, so every path that
 * touches the binding runs after that.
 */
class GameTxtBannerPresenter(lifecycleOwner: LifecycleOwner, private val viewStub: ViewStub) :
    AbstractViewPresenter(lifecycleOwner, viewStub), LifecycleListener {
    // 视图绑定对象
    private lateinit var viewBinding: TxtBannerBinding

    // 上次拉取成功的时间
    private var lastSuccessTime = 0L

    // 当前是否有数据在展示
    private var hasDataShow = false

    // 上次记录的横向滚动位置
    private var lastScrollX = 0

    /**
     * OnScrollChangedListener fires for scrolls anywhere in the view tree, so comparing against
     * lastScrollX drops events where this strip's horizontal offset did not change.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        if (lastScrollX == viewBinding.txtBannerScroll.scrollX) {
            return@OnScrollChangedListener
        }

        lastScrollX = viewBinding.txtBannerScroll.scrollX
        updateArrowVisibility()
        reportExposure()
    }

    // 更新箭头指示器的显示状态
    private fun updateArrowVisibility() {
        // 检查是否可以向左滚动，决定左箭头的显示状态
        viewBinding.startMask.visibility =
            if (viewBinding.txtBannerScroll.canScrollHorizontally(-1)) View.VISIBLE else View.GONE

        // 检查是否可以向右滚动，决定右箭头的显示状态
        viewBinding.endMask.visibility =
            if (viewBinding.txtBannerScroll.canScrollHorizontally(1)) View.VISIBLE else View.GONE
    }

    private val logTag = "GameTxtBannerPresenter"

    /**
     * Ids already reported since the last render; renderBanners clears it so a new list is
     * reported afresh.
     */
    private var exposedIds = mutableSetOf<String>()

    private fun reportExposure() {
        val rect = Rect()
        // position is the child index, reported 1-based, so the third item reports 3. Children
        // without a non-empty String tag are never reported.
        viewBinding.txtBannerContainer.getChildViews()?.forEachIndexed { position, it ->
            val id = it.tag as? String
            if (id.isNullOrEmpty() || id in exposedIds) return@forEachIndexed
            viewBinding.txtBannerScroll.getHitRect(rect)
            // Reporting depends only on the Boolean result, which is true when some part of the
            // item is not clipped.
            if (it.getLocalVisibleRect(rect)) {
                exposedIds.add(id)
                ReportServiceHolder.service.userV2(
                    "recommendation_text_expose",
                    mapOf("text_id" to id, "position" to position + 1)
                )
            }
        }
    }

    /**
     * Set in init so the listener is in place before anything can inflate the stub; otherwise
     * viewBinding would never be assigned.
     */
    init {
        // 设置视图加载完成监听器，在视图加载完成后初始化绑定对象
        viewStub.setOnInflateListener { _, view ->
            viewBinding = TxtBannerBinding.bind(view)
        }
    }

    // 渲染横幅列表
    private fun renderBanners(list: List<TxtResource>) {
        // Despite its name, this is the container LinearLayout; context.context is its Context.
        val context = viewBinding.txtBannerContainer
        // 清空容器中的所有视图
        context.removeAllViews()

        // Clearing here means an id that appears again in a new list is reported again.
        exposedIds.clear()

        // 清理监听器，防止重复添加
        val viewTreeObserver = viewBinding.txtBannerScroll.viewTreeObserver
        // Removing before adding keeps exactly one registration across repeated renders.
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        viewTreeObserver.addOnScrollChangedListener(scrollListener)
        list.forEachIndexed { index, item ->
            // 创建并绑定单个横幅项视图
            val itemBinding =
                TxtBannerItemBinding.inflate(
                    LayoutInflater.from(context.context),
                    context,
                    false
                )

            // 如果icon为空，则不展示icon
            if (item.icon.isNullOrEmpty()) {
                itemBinding.iconIv.visibility = View.GONE
            } else {
                // 加载横幅图标
                ImageLoader.glideLoader
                    .displayUrl(context.context, itemBinding.iconIv, item.icon)
            }
            // 设置标题
            itemBinding.titleTv.text = item.title

            // The dot and the subtitle are hidden together, so no separator is left without text.
            if (item.subTitle.isNullOrEmpty()) {
                itemBinding.subDot.visibility = View.GONE
                itemBinding.subTitleTv.visibility = View.GONE
            } else {
                itemBinding.subDot.background =
                    ScreenUtils.createRoundedDrawable(
                        getColor(R.color.color_80b4c0c9), dpToPx(2)
                    )
                itemBinding.subTitleTv.text = item.subTitle
                itemBinding.subTitleTv.setTextColor(
                    ColorUtils.parseColor(
                        item.subTitleFontColor, getColor(R.color.color_b4c0c9)
                    )
                )
            }

            // 如果角标存在，则显示角标
            itemBinding.markerTv.setTextOrHide(item.marker)

            // Every click is reported first. A "game" action needs a gameCode and an
            // AppCompatActivity host. A "link" action needs a jumpUrl. Any other case does nothing
            // beyond the report.
            itemBinding.root.setDebouncedClickListener {
                ReportServiceHolder.service.userV2(
                    "recommendation_text_click",
                    mapOf("text_id" to item.id.orEmpty())
                )
                // 处理点击事件，根据 actionType 执行不同动作
                if (item.actionType == "game" && !item.gameCode.isNullOrEmpty()) {
                    // Only non-empty open_type and open_content are passed, so the launcher never
                    // receives empty values.
                    val extras = mutableMapOf<String, String>().apply {
                        // 只有非空字段才放到Map中,空字段不传
                        if (!item.openType.isNullOrEmpty()) put(
                            "open_type",
                            item.openType!!
                        )
                        if (!item.openContent.isNullOrEmpty()) put(
                            "open_content",
                            item.openContent!!
                        )
                    }
                    (this@GameTxtBannerPresenter.context as? AppCompatActivity)?.let { activity ->
                        ServiceLocator.get(GameLauncher::class.java)
                            .startGame(activity, item.gameCode!!, "txt_resource", extras)
                    }

                } else if (item.actionType == "link" && !item.jumpUrl.isNullOrEmpty()) {
                    ServiceLocator.get(IPluginLink::class.java)
                        .openLink(this@GameTxtBannerPresenter.context, item.jumpUrl!!)
                }
            }
            // reportExposure reads this tag. An item with a null id is clickable but never
            // exposure-reported.
            itemBinding.root.tag = item.id
            // 创建布局参数
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(36)
            ).apply {
                // 设置左右边距，使横幅项之间有间隔
                leftMargin = dpToPx(4)
                rightMargin = dpToPx(4)
                // With three items, the first gets 16dp left and 4dp right, the middle gets 4dp on
                // both sides, and the last gets 4dp left and 16dp right. A single item gets 16dp
                // on both sides because both conditions hold.
                if (index == 0) {
                    leftMargin = dpToPx(16)
                }

                if (index == list.size - 1) {
                    rightMargin = dpToPx(16)
                }
            }
            context.addView(itemBinding.root, params)
        }
        // Posting waits until the new children are laid out, so canScrollHorizontally and the
        // visible rects reflect the new list.
        viewBinding.txtBannerScroll.post {
            updateArrowVisibility()
            reportExposure()
        }

    }


    // 页面切换到当前位时的处理方法
    fun onSwitchIn() {
        // 检查是否需要更新数据（距离上次成功获取超过5分钟）
        val needRefresh = abs(System.currentTimeMillis() - lastSuccessTime) > 5 * 60 * 1000

        // When lastSuccessTime is 0, the difference is the whole epoch time, far above 300000 ms,
        // so a refresh always happens. Because of abs, a clock set back by more than five minutes
        // also counts as stale.
        Logger.info(
            logTag,
            "onSwitchIn, needRefresh needRefresh = $needRefresh, lastSuccessTime = $lastSuccessTime, hasDataShow = $hasDataShow"
        )

        // 如果不需要更新，则直接返回
        if (!needRefresh) return

        // Results that arrive while the presenter is not attached are ignored completely, so
        // neither the view nor lastSuccessTime changes.
        val successFunc: (TxtResourceList) -> Unit = { list ->
            // 数据获取成功回调
            if (isAttached()) {
                // 如果列表为空或为null，则隐藏视图
                if (list.items.isNullOrEmpty()) {
                    hasDataShow = false
                    viewStub.visibility = View.GONE
                } else {
                    // 渲染横幅数据
                    hasDataShow = true
                    viewStub.visibility = View.VISIBLE
                    // The fallback only satisfies nullability; this branch already knows the list
                    // is non-empty.
                    renderBanners(list.items ?: emptyList())
                }
                // 更新最后成功获取时间
                lastSuccessTime = System.currentTimeMillis()
                Logger.debug(logTag, "lastSuccessTime force = $lastSuccessTime")

            }
        }

        // 缓存优先：有缓存直接用，没有再请求
        LocalAccountService.txtResources?.let { cached ->
            LocalAccountService.txtResources = null
            // The cache is cleared before it is used, so it serves at most one refresh and later
            // ones go to the network.
            successFunc(cached)
        } ?: run {
            // On failure, an already rendered strip stays visible. Zeroing lastSuccessTime makes
            // the next onSwitchIn retry instead of waiting five minutes.
            ServiceLocator.getService("banner", PendantApi::class.java).getTxtResourceList(
                successFunc,
                { code, msg ->
                    // 请求失败时，如果没有数据展示则隐藏视图
                    if (!hasDataShow) {
                        viewStub.visibility = View.GONE
                    }
                    lastSuccessTime = 0L
                    Logger.debug(logTag, "lastSuccessTime force = $lastSuccessTime")

                }
            )
        }
    }

    // 页面切离时的回调
    fun onSwitchOut() {
        Logger.info(logTag, "onSwitchOut")
    }

    override fun onShow() {
        // Forces the next onSwitchIn to fetch again, whatever the age of the current data.
        lastSuccessTime = 0L
        Logger.debug(logTag, "lastSuccessTime force = $lastSuccessTime")
    }

    override fun onAttach() {
        super.onAttach()
        // 注册监听
        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        // 注销监听
        LifecycleBinder.unregister(this)
        // Resetting both fields makes a re-attached presenter refetch, and lets a failure before
        // fresh data arrives hide the stub.
        lastSuccessTime = 0L
        hasDataShow = false
    }

}
