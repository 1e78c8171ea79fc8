/*
 * Hosts the wardrobe screen, which switches one layout between a home view and two sub-pages
 * (CREATE_IMAGE, MY_FAVORITE) by showing and hiding sections; the presenters for those sub-pages
 * are created on first visit and reused. onCreate reads the wardrobe code, inflates the binding,
 * wires the click listeners and LiveData observers, then requests the user's images. The results
 * are stored in the shared OverlayViewModel, and its messageLiveData drives the cover preview and
 * the footer actions. The same view model goes to the recommend, create and guide presenters, and
 * changes to its selectedLiveData are routed through onTabChanged. Back presses pass through the
 * share host before the activity closes, and onDestroy sends a visit report timed from onCreate.
 */
package com.netease.android.cloudgame.plugin.wardrobe.activity

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeMyImage
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.wardrobe.presenter.WardrobeCreatePresenter
import com.netease.android.cloudgame.plugin.wardrobe.presenter.WardrobeFavoritePresenter
import com.netease.android.cloudgame.plugin.wardrobe.presenter.WardrobeNewGuidePresenter
import com.netease.android.cloudgame.plugin.wardrobe.presenter.WardrobeRecommendPresenter
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.activityresult.ApplicationHolder
import event.RefreshFavoriteEvent
import logging.Logger
import app.model.OverlayViewModel
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.ui.binding3.GuideOverlayBinding
import app.ui.binding3.PlayerControlBinding
import app.wardrobe.WardrobeImageApi
import app.wardrobe.WardrobeShareApi
import app.wardrobe.WardrobeShareHost
import app.wardrobe2.StringRes

@Route(path = "/wardrobe/WardrobeActivity")
class WardrobeActivity : BaseActivity() {

    /**
     * reportName is the "page" value sent with the collect, save and share reports, so it tells
     * them which view the user was on.
     */
    enum class Page(val reportName: String) {
        HOME("home"),
        CREATE_IMAGE("clothing"),
        MY_FAVORITE("favorite")
    }

    private val tag = "WardrobeActivity"
    /**
     * Set in onCreate before the empty check, so onDestroy can still read it when the activity
     * finishes at once.
     */
    private lateinit var wardrobeCode: String
    private var source: String? = null
    private lateinit var viewBinding: PlayerControlBinding
    private var recommendPresenter: WardrobeRecommendPresenter? = null
    private var createPresenter: WardrobeCreatePresenter? = null
    private var favoritePresenter: WardrobeFavoritePresenter? = null
    private var newGuidePresenter: WardrobeNewGuidePresenter? = null
    /**
     * Shared state: titleLiveData holds the background URL, subtitleLiveData the image shown as
     * current, messageLiveData the image being previewed, selectedLiveData a tab index and
     * rectsLiveData screen rectangles.
     */
    private val viewModel by viewModels<OverlayViewModel>()

    private var page: Page = Page.HOME
    /**
     * Reset in onCreate; onDestroy reports it as "in_time".
     */
    private var startTime = System.currentTimeMillis()

    /**
     * Returns from either sub-page. The create fragment is paused and the favorite fragment hidden
     * rather than detached, so the presenters keep their state for the next visit.
     */
    private fun showHome() {
        viewBinding.statusSection.root.visibility = View.VISIBLE
        viewBinding.overlaySection.root.visibility = View.VISIBLE
        viewBinding.headerSection.root.visibility = View.GONE
        viewBinding.bodySection.root.visibility = View.GONE

        createPresenter?.pauseSelectedFragment()
        favoritePresenter?.hideCurrentFragment()

        // The home layout uses a 16dp right margin on the footer; both sub-page listeners set it
        // back to 0.
        viewBinding.footerSection.root.layoutParams = (viewBinding.footerSection.root.layoutParams as ConstraintLayout.LayoutParams).apply {
            rightMargin = dpToPx(16)
        }

        viewBinding.actionButton.text = getResString(StringRes.homeTitle)
        page = Page.HOME
    }

    private fun loadWardrobeImages() {
        // Asynchronous call: exactly one of the two callbacks is expected, and both may arrive
        // after the activity has finished, hence their lifecycle guards.
        ServiceLocator.get("wardrobe", WardrobeImageApi::class.java).getMyImage(wardrobeCode, { onImagesLoaded(it) }, { code, message -> onLoadFailed(code, message) })
    }

    private fun onImagesLoaded(myImage: WardrobeMyImage) {
        if (isFinishing || isDestroyed) {
            return
        }

        if (!myImage.background.isNullOrEmpty()) {
            ImageLoader.preloader.loadImage(
                this,
                viewBinding.coverImage,
                myImage.background ?: ""
            ) { setBackgroundImage(it) }
        }

        // The image URL goes into both subtitle and message, so the preview starts out equal to
        // the current image and updateCover hides the apply/revert buttons.
        viewModel.titleLiveData.value = myImage.background
        viewModel.subtitleLiveData.value = myImage.image
        viewModel.messageLiveData.value = myImage.image
    }

    private fun setBackgroundImage(drawable: Drawable?) {
        viewBinding.coverImage.setImageDrawable(drawable)
    }

    /**
     * On failure only the toolbar section is shown; tapping it hides the section again and retries
     * loadWardrobeImages.
     */
    private fun onLoadFailed(code: Int, message: String?) {
        if (isFinishing || isDestroyed) {
            return
        }

        viewBinding.toolbarSection.root.visibility = View.VISIBLE
    }

    private fun handleBackPressed() {
        // The share host may run this callback after other screens have opened, so the activity
        // only closes itself when ActivityTracker reports it on top.
        if (ActivityTracker.isTopActivity(this)) {
            super.onBackPressed()
        }
    }

    /**
     * Runs for every messageLiveData value. Example: subtitle "a", message "b" gives changed =
     * true and both control buttons appear; after a successful apply both hold "b" and they hide
     * again.
     */
    private fun updateCover(selectedCover: String?) {
        if (!selectedCover.isNullOrEmpty()) {
            val changed = !selectedCover.equalsNonEmpty(viewModel.subtitleLiveData.value)
            viewBinding.controlSection.button.setVisibility(if (changed) View.VISIBLE else View.GONE)
            viewBinding.controlSection.actionButton.setVisibility(if (changed) View.VISIBLE else View.GONE)
            ImageLoader.preloader.loadImage(
                this,
                viewBinding.controlSection.leftIcon,
                selectedCover
            ) { setCoverDrawable(it) }
        } else {
            // An empty or null selection clears the preview instead of loading.
            viewBinding.controlSection.leftIcon.setImageDrawable(null)
        }
    }

    private fun setCoverDrawable(drawable: Drawable?) {
        viewBinding.controlSection.leftIcon.setImageDrawable(drawable)
    }

    /**
     * Receives selectedLiveData values. 1 publishes the on-screen bounds of the create button for
     * the overlay; 2 or more while on HOME opens the create page by simulating a click; 0 does
     * nothing.
     */
    private fun onTabChanged(page: Int?) {
        if (page == 1) {
            val statusSectionRect = Rect()
            // Global coordinates are used because the rectangle is consumed outside this view's
            // own layout.
            viewBinding.statusSection.leftButton.getGlobalVisibleRect(statusSectionRect)
            viewModel.rectsLiveData.value = listOf(statusSectionRect)

        } else if (page!! >= 2 && this.page == Page.HOME) {
            viewBinding.statusSection.leftButton.performClick()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the share service as well, since the share flows start from
        // this activity.
        ApplicationHolder.getShareService().onActivityResult(requestCode, resultCode, data)
    }


    override fun onBackPressed() {
        // The share host gets the entry source, and the activity only proceeds to close once the
        // host invokes the callback.
        ServiceLocator.get("wardrobe", WardrobeShareHost::class.java).share(this, source) {
            handleBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        wardrobeCode = intent.getStringExtra("wardrobe_code") ?: ""
        // Defaults to empty, so source is non-null from here on.
        source = intent.getStringExtra("source") ?: ""
        Logger.info(tag, "wardrobe code $wardrobeCode, source $source")
        // Without a wardrobe code nothing can be loaded, so the activity finishes before inflating
        // any views.
        if (wardrobeCode.isEmpty()) {
            finish()
            return
        }

        startTime = System.currentTimeMillis()

        viewModel.pageId = wardrobeCode
        viewBinding = PlayerControlBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // The same button backs out of the screen on HOME and returns to HOME from a sub-page; its
        // text is changed to match each page.
        viewBinding.actionButton.setDebouncedClickListener {
            if (page == Page.HOME) {
                onBackPressed()
            } else {
                showHome()
            }
        }

        viewBinding.toolbarSection.root.setDebouncedClickListener {
            viewBinding.toolbarSection.root.visibility = View.GONE
            loadWardrobeImages()
        }

        // On tablets, the control panel and its preview get a different constraint
        if (DevicesUtils.isPad()) {
            // bottomToBottom = 0 is ConstraintLayout's PARENT_ID, so on tablets the panel and its
            // icon are anchored to the parent's bottom.
            viewBinding.controlSection.root.layoutParams =
                (viewBinding.controlSection.root.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.bottomToBottom = 0
                }
            viewBinding.controlSection.leftIcon.layoutParams =
                (viewBinding.controlSection.leftIcon.layoutParams as ConstraintLayout.LayoutParams).apply {
                    this.bottomToBottom = 0
                }
        }

        loadWardrobeImages()

        // The observer is registered after the load request, but values are still delivered
        // because LiveData replays the latest one once the owner is started.
        viewModel.messageLiveData.observe(this) {
            updateCover(it)
        }

        // Reverts the preview to the current image, which makes updateCover hide both buttons.
        viewBinding.controlSection.button.setDebouncedClickListener {
            viewModel.messageLiveData.value = viewModel.subtitleLiveData.value
        }

        viewBinding.controlSection.actionButton.setDebouncedClickListener {
            // The URL is captured at tap time, so later preview changes do not affect which URL
            // the callback stores.
            val url = viewModel.messageLiveData.value ?: ""
            ServiceLocator.get("wardrobe", WardrobeImageApi::class.java)
                .deleteImage(wardrobeCode,
                    url,
                    {
                        if (isFinishing || isDestroyed) {
                            return@deleteImage
                        }
                        ToastUtils.showErrorToastRes(StringRes.imageAppliedToast)
                        // Both values are set to the submitted URL so that the preview now counts
                        // as the current image.
                        viewModel.subtitleLiveData.value = url
                        viewModel.messageLiveData.value = url
                    },
                    { code, message ->
                        if (isFinishing || isDestroyed) {
                            return@deleteImage
                        }
                        ToastUtils.showIconToast(message)
                    })
        }

        viewBinding.statusSection.leftButton.setDebouncedClickListener {
            viewBinding.statusSection.root.visibility = View.GONE
            viewBinding.overlaySection.root.visibility = View.GONE
            viewBinding.headerSection.root.visibility = View.VISIBLE

            viewBinding.actionButton.text = getResString(StringRes.createTitle)

            viewBinding.footerSection.root.layoutParams =
                (viewBinding.footerSection.root.layoutParams as ConstraintLayout.LayoutParams).apply {
                    rightMargin = 0
                }

            page = Page.CREATE_IMAGE
            // The presenter is created and attached only on the first visit; later visits just
            // resume its selected fragment.
            if (createPresenter == null) {
                createPresenter = WardrobeCreatePresenter(this, viewBinding.headerSection, viewModel)
                createPresenter?.onAttach()
            }

            createPresenter?.resumeSelectedFragment()

            ReportServiceHolder.getService().userV2("clothing_library_button_click", hashMapOf("code" to wardrobeCode))
        }

        viewBinding.statusSection.rightButton.setDebouncedClickListener {
            viewBinding.statusSection.root.visibility = View.GONE
            viewBinding.overlaySection.root.visibility = View.GONE
            viewBinding.bodySection.root.visibility = View.VISIBLE

            viewBinding.actionButton.text = getResString(StringRes.favoriteTitle)

            viewBinding.footerSection.root.layoutParams =
                (viewBinding.footerSection.root.layoutParams as ConstraintLayout.LayoutParams).apply {
                   rightMargin = 0
                }

            page = Page.MY_FAVORITE
            // Unlike the other presenters, this one is not given the view model.
            if (favoritePresenter == null) {
                favoritePresenter = WardrobeFavoritePresenter(
                    this,
                    viewBinding.bodySection
                )
                favoritePresenter?.onAttach()
            }

            favoritePresenter?.showCurrentFragment()

            ReportServiceHolder.getService().userV2("collection_button_click", hashMapOf("code" to wardrobeCode))
        }

        viewBinding.footerSection.positiveButton.setDebouncedClickListener {
            // There is nothing to submit when no image is previewed, so no request or report is
            // sent.
            if (viewModel.messageLiveData.value.isNullOrEmpty()) {
                return@setDebouncedClickListener
            }

            ServiceLocator.get("wardrobe", WardrobeImageApi::class.java).renameImage(wardrobeCode, viewModel.messageLiveData.value!!, {
                ToastUtils.showErrorToastRes(StringRes.collectSuccessToast)
                // Other listeners on the global bus are told to refresh their favorites.
                EventBuses.globalBus.post(RefreshFavoriteEvent())
            }, { code, message -> ToastUtils.showIconToast(message) })

            ReportServiceHolder.getService().userV2("collect_photo", hashMapOf("code" to wardrobeCode, "page" to page.reportName))
        }

        viewBinding.footerSection.negativeButton.setDebouncedClickListener {
            // Passes the background URL and the previewed image URL; either may be null if loading
            // has not succeeded.
            ServiceLocator.get("wardrobe", WardrobeShareApi::class.java).shareLink(
                this,
                wardrobeCode,
                viewModel.titleLiveData.value,
                viewModel.messageLiveData.value
            )

            ReportServiceHolder.getService().userV2("save_photo", hashMapOf("code" to wardrobeCode, "page" to page.reportName, "url" to (viewModel.messageLiveData.value ?: "")))
        }

        viewBinding.footerSection.neutralButton.setDebouncedClickListener {
            ServiceLocator.get("wardrobe", WardrobeShareApi::class.java).shareImage(
                this,
                wardrobeCode,
                viewModel.titleLiveData.value,
                viewModel.messageLiveData.value
            )

            ReportServiceHolder.getService().userV2("share_photo", hashMapOf("code" to wardrobeCode, "page" to page.reportName))
        }

        // Created eagerly, unlike the create and favorite presenters, because the home view is
        // visible from the start.
        recommendPresenter =
            WardrobeRecommendPresenter(this, viewBinding.overlaySection, viewModel)
        recommendPresenter?.onAttach()

        viewModel.selectedLiveData.observe(this) {
            onTabChanged(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Sent even when onCreate finished early, in which case the code is empty.
        ReportServiceHolder.getService().userV2("wardrobe_page_show", hashMapOf("code" to wardrobeCode, "in_time" to startTime, "out_time" to System.currentTimeMillis(), "from" to (source ?: "")))

        recommendPresenter?.onDetach()
        newGuidePresenter?.onDetach()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // newGuidePresenter == null keeps the stub from being inflated twice, since a ViewStub can
        // only be inflated once.
        if (ServiceLocator.get("wardrobe", WardrobeShareHost::class.java).canShare() && newGuidePresenter == null) {
            val selected: Int? = viewModel.selectedLiveData.value
            if (selected != null && selected == 0 && hasFocus) {
                newGuidePresenter = WardrobeNewGuidePresenter(this, GuideOverlayBinding.bind(viewBinding.placeholderStub.inflate()), viewModel).also { it.onAttach() }
                // Moving the selection to 1 triggers onTabChanged(1), which publishes the create
                // button's bounds for the guide overlay.
                viewModel.selectedLiveData.value = 1
            }
        }
    }
}
