/*
 * Shows wardrobe decorations as one tab per decoration type, lets the user build an image from the
 * picked decorations, and shows the result in an extra tab inserted at the front. onFirstVisible
 * sets up the tabs and requests the types; the load callback makes a grid presenter and a tab for
 * each type, and onSelected attaches each presenter once and copies its selection into
 * decorationsByType. generateImage merges those selections into one batch request; a success is
 * reposted on the global bus, so on() shows both pushed and direct results through
 * showResultImage. Progress, errors and the result url go through the activity-scoped
 * OverlayViewModel, and selectedLiveData values 4 and 0 trigger rect publishing and status
 * queries.
 */
package com.netease.android.cloudgame.plugin.wardrobe.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import app.wardrobe.WardrobeImageApi
import com.netease.android.cloudgame.api.push.data.ResponseWardrobeCreateImage
import com.netease.android.cloudgame.api.wardrobe.model.CreateImageStatus
import com.netease.android.cloudgame.api.wardrobe.model.CreateImageType
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeCreateImageResp
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeDecoration
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeDecorationResp
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.plugin.wardrobe.presenter.WardrobeDecorationGridPresenter
import com.netease.android.cloudgame.plugin.wardrobe.presenter.WardrobeDecorationWishFromPresenter
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import app.ui.binding3.DialogFormBinding
import app.ui.binding3.HeaderBinding
import app.ui.binding3.MainTabBinding
import app.ui.binding3.RecyclerPageBinding
import logging.Logger
import app.report.ReportServiceHolder
import app.wardrobe2.LayoutRes
import app.wardrobe2.StringRes
import app.wardrobe2.WardrobeResIds
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.model.OverlayViewModel

/**
 * Listens to its own tabs through MultiTabHelper.TabListener, and through LifecycleListener
 * re-queries the last result in onShow.
 */
class WardrobeDecorationsFragment : LazyFragment(), MultiTabHelper.TabListener,
    LifecycleListener {

    private val tag = "WardrobeDecorationsFragment"
    private val viewModel: OverlayViewModel by activityViewModels()

    private lateinit var viewBinding: MainTabBinding
    private var tabHelper: MultiTabHelper? = null
    /**
     * Insertion order must match the order of addPage calls, because onSelected turns a tab
     * position into a key by indexing this map's keys.
     */
    private val gridPresenters = LinkedHashMap<String, WardrobeDecorationGridPresenter>()
    /**
     * Type keys whose presenter has already been attached and observed; add() returning false
     * stops a second attach or a duplicate observer.
     */
    private val attachedTypes = HashSet<String>()
    private var wishPresenter: WardrobeDecorationWishFromPresenter? = null

    // 在打开结果页前，不会出现
    private var resultTabIndex = -1
    /**
     * Latest selection per type key, written only by the observers set up in onSelected, so types
     * never opened by the user have no entry.
     */
    private val decorationsByType = HashMap<String, List<WardrobeDecoration>>()

    /**
     * Inserts the result tab at position 0 only once; afterwards every type tab sits one position
     * later, which onSelected corrects for.
     */
    private fun ensureResultTab() {
        if (resultTabIndex == -1) {
            resultTabIndex = 0
            tabHelper!!.insertPage(
                resultTabIndex,
                LayoutInflater.from(context).inflate(
                LayoutRes.tabItem,
                null).rootView.apply {
                    // On and off texts are the same, so the tab label does not change when its
                    // switch toggles.
                    findViewById<SwitchButton>(WardrobeResIds.switchButton).apply {
                        val resultText = getResString(StringRes.switchLabel)
                        setOnText(resultText)
                        setOffText(resultText)
                    }
                },
                HeaderBinding.inflate(layoutInflater).root
            )

            // The result page comes from HeaderBinding, and its placeholder is hidden as soon as
            // the tab exists.
            tabHelper!!.getPage(resultTabIndex)
                .findViewById<View>(WardrobeResIds.placeholderView).visibility = View.GONE
        }
    }

    /**
     * Merges every type's current selection into one list and starts a batch creation for it.
     */
    private fun generateImage() {
        // 合并所有装饰参数
        val decorations = ArrayList<WardrobeDecoration>()
        decorationsByType.values.forEach {
            decorations.addAll(it)
        }

        // With nothing selected it returns without reporting and without changing countLiveData.
        if (decorations.isEmpty()) {
            return
        }

        ReportServiceHolder.service.userV2("generate_photo", hashMapOf(
            "code" to (viewModel.pageId ?: ""),
            "page" to "clothing_library"
        ))
        // Sets the creating status before the request, so observers see progress before any
        // callback arrives.
        viewModel.countLiveData.setValue(CreateImageStatus.CREATING.status)

        val api = ServiceLocator.get("wardrobe", WardrobeImageApi::class.java)
        // A decoration without an id is sent as an empty string; both callbacks go through the
        // companion with this fragment.
        api.createImageBatch(
            viewModel.pageId ?: "",
            decorations.map { it.id ?: "" },
            { onGenerateResult(this, it) },
            { _, m -> onGenerateError(this, m) }
        )
    }

    /**
     * Asks for the last successful creation; the callback shows it only if it is a decoration
     * image with a non-empty url.
     */
    private fun queryCreateStatus() {
        val api = ServiceLocator.get("wardrobe", WardrobeImageApi::class.java)
        api.getLastCreateImage(
            viewModel.pageId ?: "",
            CreateImageStatus.SUCCESS.status,
            { onCreateStatusResult(this, it) },
            null,
        )
    }

    /**
     * On failure the toolbar section is shown as a retry control; tapping it hides itself and
     * calls this again.
     */
    private fun loadDecorationTypes() {
        val api = ServiceLocator.get("wardrobe", WardrobeImageApi::class.java)
        api.getDecoration(
            viewModel.pageId ?: "",
            null,
            { onDecorationTypesLoaded(this, it) },
            { _, m -> onDecorationTypesError(this, m) },
            )
    }

    /**
     * Creates the result tab if needed, switches to it, and wires the preview, feedback and image
     * views for this url.
     */
    private fun showResultImage(url: String) {
        ensureResultTab()
        tabHelper!!.selectTab(resultTabIndex)
        tabHelper!!.getPage(resultTabIndex).apply page@{
            findViewById<View>(WardrobeResIds.resultLayout).visibility = View.VISIBLE
            findViewById<View>(WardrobeResIds.previewButton).apply {
                visibility = View.VISIBLE
                // Preview posts the url to messageLiveData; each call to showResultImage sets the
                // listener again with the newest url.
                setDebouncedClickListener {
                    viewModel.messageLiveData.setValue(url)
                }
            }
            findViewById<View>(WardrobeResIds.feedbackLayout).visibility = View.VISIBLE

            // Either feedback button reports the vote and hides the feedback row; a later
            // showResultImage call shows the row again.
            findViewById<View>(WardrobeResIds.goodButton).setDebouncedClickListener {
                ToastUtils.showToastRes(StringRes.feedbackGood)
                ReportServiceHolder.service.userV2("wardrobe_good_click", hashMapOf(
                    "code" to (viewModel.pageId ?: ""),
                    "url" to url
                ))
                findViewById<View>(WardrobeResIds.feedbackLayout).visibility = View.GONE
            }
            findViewById<View>(WardrobeResIds.badButton).setDebouncedClickListener {
                ToastUtils.showToastRes(StringRes.feedbackBad)
                ReportServiceHolder.service.userV2("wardrobe_bad_click", hashMapOf(
                    "code" to (viewModel.pageId ?: ""),
                    "url" to url
                ))
                findViewById<View>(WardrobeResIds.feedbackLayout).visibility = View.GONE
            }

            // On tablets the image bottom is tied to the parent, since 0 is
            // ConstraintLayout.LayoutParams.PARENT_ID.
            if (DevicesUtils.isPad()) {
                findViewById<View>(WardrobeResIds.resultImage).apply {
                    val lp = layoutParams as ConstraintLayout.LayoutParams
                    lp.bottomToBottom = 0
                    layoutParams = lp
                }
            }
            findViewById<ImageView>(WardrobeResIds.resultImage).apply {
                // The drawable is set from the loader callback, not by the loader writing into the
                // view itself.
                ImageLoader.preloader.loadImage(
                    this@page.context,
                    this,
                    url,
                ) { drawable ->
                    this@apply.setImageDrawable(drawable)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = MainTabBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * tabHelper must exist before loadDecorationTypes, because its callback dereferences tabHelper
     * with !!.
     */
    override fun onFirstVisible() {
        super.onFirstVisible()

        tabHelper = MultiTabHelper(viewBinding.viewPager, viewBinding.tabLayout).apply {
            setSmoothScroll(false)
            setTabMode(true)
            // Paging is off, so pages change only through tab clicks or selectTab.
            setPagingEnabled(false)
            setListener(this@WardrobeDecorationsFragment)
        }

        loadDecorationTypes()

        viewBinding.actionButton.setDebouncedClickListener {
            generateImage()
        }

        viewBinding.toolbarSection.root.setDebouncedClickListener {
            viewBinding.toolbarSection.root.visibility = View.GONE
            loadDecorationTypes()
        }

        // Does nothing until types have loaded, because wishPresenter stays null until then.
        viewBinding.headerText.setDebouncedClickListener {
            wishPresenter?.apply {
                onAttach()
                viewBinding.summarySection.root.visibility = View.VISIBLE
            }
        }

        // Value 4 publishes two screen areas and value 0 refreshes the last result; the post
        // delays measuring until after pending layout.
        viewModel.selectedLiveData.observe(this) {
            if (it == 4) {
                CGApp.getHandler().post {
                    // 计算并发布两个屏幕区域
                    val rects = ArrayList<Rect>()
                    run {
                        val rect = Rect()
                        // Example: viewPager visible at left 0, top 300 with 2 px per dp gives the
                        // rect 24, 304, 152, 432, a 64 dp square.
                        viewBinding.viewPager.getGlobalVisibleRect(rect)
                        rect.left += dpToPx(12)
                        rect.right = rect.left + dpToPx(64)
                        rect.top += dpToPx(2)
                        rect.bottom = rect.top + dpToPx(64)
                        rects.add(rect)
                    }
                    run {
                        val rect = Rect()
                        viewBinding.actionButton.getGlobalVisibleRect(rect)
                        rects.add(rect)
                    }
                    viewModel.rectsLiveData.setValue(rects)
                }
            } else if (it == 0) {
                queryCreateStatus()
            }
        }
        // Registration makes on() receive painting_result_info events and onShow run; both are
        // undone in onDestroyView.
        EventBuses.globalBus.register(this)
        LifecycleBinder.register(this)
    }

    /**
     * Marks the tab selected and, on user selection of a type tab, attaches its presenter on first
     * visit.
     */
    override fun onSelected(position: Int, isUserActive: Boolean) {
        Logger.info(tag, "selected tab $position")
        val tabView = tabHelper?.getTab(position)?.customView
        tabView?.apply {
            isSelected = true
            findViewById<SwitchButton>(WardrobeResIds.switchButton).setIsOn(true)
        }

        // The result tab has no presenter, so it is skipped here.
        if (isUserActive && position != resultTabIndex) {
            // Example: with the result tab at 0, position 3 maps to key index 2; without it,
            // position 3 maps to index 3.
            val index = if (resultTabIndex != -1 && position >= resultTabIndex) {
                position - 1
            } else {
                position
            }
            val typeKey = gridPresenters.keys.toList()[index]
            val firstAttach = attachedTypes.add(typeKey)
            if (firstAttach) gridPresenters[typeKey]?.onAttach()
            // Each selection change replaces the stored list and shows its size on the tab, or
            // hides the count when the list is empty.
            if (firstAttach) gridPresenters[typeKey]?.selectedDecorations()?.observe(this) {
                decorationsByType[typeKey] = it
                tabView?.apply {
                    setTextOrHide(findViewById(
                        WardrobeResIds.countText
                    ), if (it.isNotEmpty()) {
                        "${it.size}"
                    } else {
                        ""
                    })
                }
            }
        }
        // The content layout is shown for type tabs and hidden on the result tab.
        viewBinding.contentLayout.visibility = if (position == resultTabIndex) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Undoes the selected look that onSelected applied.
     */
    override fun onUnselected(position: Int) {
        Logger.info(tag, "unselected tab $position")
        tabHelper?.getTab(position)?.customView?.apply {
            isSelected = false
            findViewById<SwitchButton>(WardrobeResIds.switchButton).setIsOn(false)
        }
    }

    /**
     * Re-queries only while selectedLiveData holds 0, the same value that triggers a query in the
     * observer.
     */
    override fun onShow() {
        super<LifecycleListener>.onShow()
        Logger.info(tag, "onNetworkConnected")
        if (viewModel.selectedLiveData.value == 0) {
            queryCreateStatus()
        }
    }

    /**
     * Handles results for decoration images only; other image types are ignored.
     */
    @Subscribe("painting_result_info")
    fun on(image: ResponseWardrobeCreateImage) {
        Logger.info(tag, "create result, type ${image.type}, result ${image.resultImage}")
        if (image.type != CreateImageType.DECORATION.type) {
            return
        }
        val url = image.resultImage
        // A missing url counts as failure, and pageName is cleared so no error message is left
        // over.
        if (url.isNullOrEmpty()) {
            viewModel.pageName = null
            viewModel.countLiveData.setValue(CreateImageStatus.FAILED.status)
            return
        }
        viewModel.countLiveData.setValue(CreateImageStatus.SUCCESS.status)
        viewModel.messageLiveData.setValue(image.resultImage)
        showResultImage(url)
    }

    /**
     * Detaches every grid presenter and the wish form, and clears attachedTypes so a later attach
     * is not skipped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        gridPresenters.forEach {
            it.value.onDetach()
        }
        attachedTypes.clear()
        wishPresenter?.onDetach()
        EventBuses.globalBus.unregister(this)
        LifecycleBinder.unregister(this)
    }

    /**
     * The callbacks take the fragment as a parameter and check its state first, because responses
     * can arrive after the view is gone.
     */
    companion object {
        private fun onCreateStatusResult(
            self: WardrobeDecorationsFragment,
            resp: WardrobeCreateImageResp
        ) {
            if (self.isDetached || self.view == null) {
                return
            }
            if (resp.type == CreateImageType.DECORATION.type &&
                resp.status == CreateImageStatus.SUCCESS.status) {
                val url = resp.resultImage
                if (url.isNullOrEmpty()) {
                    return
                }
                self.showResultImage(url)
            }
        }

        private fun onGenerateResult(
            self: WardrobeDecorationsFragment,
            resp: WardrobeCreateImageResp
        ) {
            // Only detachment is checked here, because this path touches the view model and the
            // bus, not views.
            if (self.isDetached) {
                return
            }
            self.viewModel.countLiveData.setValue(resp.status)
            if (resp.status == CreateImageStatus.SUCCESS.status) {
                // Success is reposted as a bus event, so on() handles direct and pushed results
                // the same way.
                EventBuses.globalBus.post(ResponseWardrobeCreateImage().apply {
                    type = CreateImageType.DECORATION.type
                    resultImage = resp.resultImage
                })
            }
        }

        private fun onGenerateError(self: WardrobeDecorationsFragment, msg: String?) {
            if (self.isDetached) {
                return
            }
            // The error message is kept in pageName next to the failed status.
            self.viewModel.countLiveData.setValue(CreateImageStatus.FAILED.status)
            self.viewModel.pageName = msg
        }

        private fun onDecorationTypesLoaded(
            self: WardrobeDecorationsFragment,
            resp: WardrobeDecorationResp
        ) {
            if (self.isDetached || self.view == null) {
                return
            }
            // Types without a key or a display name get no tab.
            val types = resp.types.filter {
                !it.type.isNullOrEmpty() && !it.name.isNullOrEmpty()
            }
            // An empty list builds no tabs and no wish form, and shows no retry control.
            if (types.isNotEmpty()) {
                val tabHelper = self.tabHelper!!
                types.forEach { type ->
                    self.gridPresenters[type.type!!] = WardrobeDecorationGridPresenter(
                        self,
                        RecyclerPageBinding.inflate(self.layoutInflater),
                        self.viewModel,
                        type.type!!
                    )
                    tabHelper.addPage(
                        LayoutInflater.from(self.context).inflate(
                            LayoutRes.tabItem,
                            null).rootView.apply {
                                findViewById<SwitchButton>(WardrobeResIds.switchButton).apply {
                                    setOnText(type.name ?: "")
                                    setOffText(type.name ?: "")
                                }
                            },
                        self.gridPresenters[type.type!!]!!.view
                    )
                }
                // Selects the server's default type, or the first tab when it is absent, since
                // indexOfFirst gives -1 and coerceAtLeast raises it to 0.
                tabHelper.selectTab(types.indexOfFirst {
                    resp.defaultType == it.type
                }.coerceAtLeast(0))

                // The wish form reuses the summary section and receives the same filtered types as
                // the tabs.
                self.wishPresenter = WardrobeDecorationWishFromPresenter(
                    self,
                    DialogFormBinding.bind(self.viewBinding.summarySection.root),
                    self.viewModel
                )
                self.wishPresenter!!.setDecorationTypes(types)
            }
        }

        /**
         * Only shows the retry section; its click handler hides it and reloads the types.
         */
        private fun onDecorationTypesError(self: WardrobeDecorationsFragment, msg: String?) {
            self.viewBinding.toolbarSection.root.visibility = View.VISIBLE
        }
    }
}
