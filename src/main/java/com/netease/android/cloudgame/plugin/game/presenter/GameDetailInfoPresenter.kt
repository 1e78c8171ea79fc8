/*
 * Requests the game's detail data and builds the introduction page inside viewHolder.contentLayout
 * as stacked sections: a media carousel with the description and credits, then welfares,
 * evaluations and news, then a closing tip. Loading starts in onAttach and can be repeated from
 * the refresh layout or the error panel. Each new load first clears the previous sections and
 * releases the video players, and the requesting flag allows only one load at a time. In the
 * horizontal media list, the item at the layout manager's first visible position plays and the
 * others pause; this rule is applied on attach, prepare, scroll idle, tab selection, resume and
 * stop. Lifecycle observation and event-bus registration are added in onAttach and removed in
 * onDetach.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.MaxHeightScrollView
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.mediaplayer.video.CGVideoView
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.game.adapter.detail.GameDetailBroadcastAdapter
import com.netease.android.cloudgame.plugin.game.adapter.detail.BroadcastFeedDetailAdapter as GameDetailEvaluationAdapter
import com.netease.android.cloudgame.plugin.game.adapter.detail.GameDetailMediaAdapter
import com.netease.android.cloudgame.plugin.game.adapter.detail.GameDetailWelfareAdapter
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfoResp
import com.netease.android.cloudgame.plugin.game.model.GameDetailMediaType
import com.netease.android.cloudgame.plugin.game.model.GameDetailPlayback
import com.netease.android.cloudgame.plugin.game.model.GameDetailTabType
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResDrawable
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.runIfSameContext
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import app.login.LoginStore
import app.binding5.InfoBinding
import app.binding5.ListPageBinding
import app.binding5.RefreshNested2Binding as RefreshNestedBinding
import gameplugin.R
import gameplugin.ReleaseHelper
import events.GiftPackAcquiredEvent
import app.text.CenteredImageSpan
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import span.ClickSpanUtil
import app.game.detail.GameDetailSelectTab
import app.toast.ToastUtils
import videoview.VideoViewCache

/**
 * Ties into the owner's lifecycle in two ways: as an AbstractViewPresenter for attach and detach,
 * and as a LifecycleObserver added in onAttach to handle video on resume and stop. gameDetailInfo
 * supplies the codes used for the request and the game info passed to the welfare adapter.
 */
class GameDetailInfoPresenter(
    private val gameDetailInfo: GameDetailInfo,
    lifecycleOwner: LifecycleOwner,
    val viewHolder: RefreshNestedBinding
) : AbstractViewPresenter(lifecycleOwner, viewHolder.root),
    MultiTabHelper.TabListener, LifecycleObserver {

    /**
     * Info section binding. It stays null until the first successful load and is replaced on every
     * later one by showMediaAndDetail, so the media helpers that use binding!! depend on that load
     * having happened.
     */
    private var binding: InfoBinding? = null
    /**
     * This binding and the next two stay null when the matching list in the response is empty; the
     * gift-pack handler copes with that through safe calls.
     */
    private var welfareBinding: ListPageBinding? = null
    private var evaluationBinding: ListPageBinding? = null
    private var newsBinding: ListPageBinding? = null

    /**
     * Created in onAttach, where the empty state is mapped to the state panel and the error state
     * to the pair panel.
     */
    private var refreshListener: RefreshLoadStateListener? = null

    /**
     * True from the moment a request is sent until its success or failure callback runs. It blocks
     * overlapping loads and makes canRefreshFully refuse while a load is running.
     */
    private var requesting = false

    /**
     * Holder whose video was last sent to full screen. It is cleared when that holder detaches or
     * the presenter detaches, and onResume reads it to restore and pause the video.
     */
    private var playingVideoHolder: GameDetailMediaAdapter.VideoViewHolder? = null

    private val logTag = "GameDetailInfoPresenter"

    /**
     * Read once at construction. The setting defaults to 1, so tapping a video opens full-screen
     * playback unless the setting holds another value.
     */
    private val fullscreenEnabled =
        CustomizeSettings.getIntOrDefault("game_detail", "enable_fullscreen_video_play", 1) == 1

    private fun showMediaAndDetail(resp: GameDetailInfoResp) {
        // Inflated with attachToRoot false, so its LinearLayout params can be adjusted before the
        // addView at the end of this method.
        binding = InfoBinding.inflate(
            LayoutInflater.from(context),
            viewHolder.contentLayout, false
        )

        // media list, room items are not shown here
        val banners = resp.mediaBanners.filter { it.type != GameDetailMediaType.ROOM.type }
        Logger.i(logTag, "media banners size: ${banners.size}")
        if (banners.isNotEmpty()) {
            binding!!.recyclerView.visibility = View.VISIBLE

            binding!!.recyclerView.addItemDecoration(
                GridSpacingItemDecoration()
                    .setSpacingInsets(12.dpToPx(), 0, 16.dpToPx(), 0)
            )
            binding!!.recyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // With item animations off, the payload-based notifyItemChanged calls made for mute
            // changes rebind the items without a change animation.
            binding!!.recyclerView.itemAnimator = null
            // The adapter receives the filtered banners, so adapter positions line up with indices
            // into banners; onItemClick relies on this.
            val adapter = GameDetailMediaAdapter(context).apply {
                setItems(banners)
                notifyDataSetChanged()
            }
            binding!!.recyclerView.adapter = adapter
            binding!!.recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewDetachedFromWindow(view: View) {
                    // Detach cleanup: drops the full-screen reference if it points to this holder,
                    // removes the view from VideoViewCache and its registration for this context,
                    // and pauses it, so a scrolled-off video stops playing.
                    val holder = binding!!.recyclerView.getChildViewHolder(view)
                    if (holder is GameDetailMediaAdapter.VideoViewHolder) {
                        Logger.i(logTag, "video view ${holder.videoView} detached")
                        if (playingVideoHolder == holder) {
                            playingVideoHolder = null
                        }
                        VideoViewCache.unregister(holder.videoView.id, context)
                        VideoViewCache.removeVideoView(holder.videoView)
                        holder.videoView.pause()
                    }
                }

                override fun onChildViewAttachedToWindow(view: View) {
                    val holder = binding!!.recyclerView.getChildViewHolder(view)
                    if (holder is GameDetailMediaAdapter.VideoViewHolder) {
                        Logger.i(
                            logTag,
                            "${holder.layoutPosition} video view ${holder.videoView} attached"
                        )
                        // Looks up the banner by layoutPosition, then registers the view with
                        // VideoViewCache before setting its source. Items without a video URL are
                        // registered but get no data source or play listener.
                        val item = adapter.getItem(holder.layoutPosition)
                        VideoViewCache.addVideoView(holder.videoView)
                        VideoViewCache.register(holder.videoView.id, context)
                        if (!item.videoUrl.isNullOrEmpty()) {
                            holder.videoView.setDataSource(
                                item.videoUrl ?: "",
                                ReleaseHelper.instance.getCacheKey(item.videoUrl ?: ""))
                            // onPrepared repeats the start check, so a video that finishes
                            // preparing after attach still starts if its position is still the one
                            // lm.findFirstVisibleItemPosition() reports.
                            holder.videoView.playListener = object : CGVideoView.PlayListener {
                                override fun onPrepared() {
                                    Logger.i(logTag, "${holder.layoutPosition} video prepared")
                                    checkPlayVideoItem(holder)
                                }
                            }
                            // Also checked right away. As with onPrepared, checkPlayVideoItem
                            // starts playback only for the holder at the first visible position.
                            checkPlayVideoItem(holder)
                        }
                    }
                }
            })
            binding!!.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Once scrolling stops, every attached child is visited. The one whose
                    // position equals lm.findFirstVisibleItemPosition() is started and all others are paused.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Example: children at adapter positions 2, 3 and 4 with first visible
                        // position 2, so item 2 is started and items 3 and 4 are paused.
                        val lm = recyclerView.layoutManager as LinearLayoutManager
                        val firstPos = lm.findFirstVisibleItemPosition()
                        val count = lm.childCount
                        (0 until count).forEach {
                            val v = lm.getChildAt(it)!!
                            val pos = recyclerView.getChildAdapterPosition(v)
                            notifyPlayVideoItem(pos, pos == firstPos)
                        }
                    }
                }
            })

            // The mute tip is shown only when at least one banner is a video and the device is on
            // a mobile network.
            if (banners.any { it.type == GameDetailMediaType.VIDEO.type } && LifecycleBinder.isMobileNetwork()) {
                ToastUtils.showPlainToast(getResString(R.string.game_video_mute_tip))
            }

            adapter.setOnItemClickListener(object : GameDetailMediaAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Images open the image viewer, while videos open full screen only when
                    // fullscreenEnabled is set. The click event is reported for every tap,
                    // whatever the item type.
                    if (banners[position].type == GameDetailMediaType.IMAGE.type) {
                        val activity = context.getActivity()
                        if (activity != null) {
                            val imageList = adapter.getImageInfoList()
                            // The clicked image is found in the adapter's image list by URL.
                            // indexOfFirst returns -1 when nothing matches, and then no viewer
                            // opens.
                            val imagePosition = imageList
                                .indexOfFirst { banners[position].imgUrl == it.url }
                            if (imagePosition >= 0) {
                                ServiceLocator.getService("image", IViewImageService::class.java)
                                    .startImageViewer(activity, imageList, imagePosition, false)
                            }
                        }
                    } else if (banners[position].type == GameDetailMediaType.VIDEO.type && fullscreenEnabled) {
                        val holder = binding!!.recyclerView.findViewHolderForAdapterPosition(position)
                        if (holder is GameDetailMediaAdapter.VideoViewHolder) {
                            // Remembered and paused before navigating, so onResume can restore
                            // this view into its container and decide whether to resume it. The
                            // full-screen route receives only the view id.
                            playingVideoHolder = holder
                            playingVideoHolder?.videoView?.pause()
                            ARouter.getInstance()
                                .build("/game/GameVideoFullScreenActivity")
                                .withInt("VIDEO_VIEW_ID", holder.videoView.id)
                                .navigation(context)
                        }
                    }
                    ReportServiceHolder.getService()
                        .reportEvent(
                            "details_introduce_click",
                            hashMapOf("type" to "introduction")
                        )
                }
            })


            adapter.setOnMuteChangeListener(object : GameDetailMediaAdapter.OnMuteChangeListener {
                override fun onMuteChanged(isMute: Boolean) {
                    // Stores the mute choice in GameService, then rebinds each attached item with
                    // a payload so the visible items pick up the new state.
                    ServiceLocator.getService("game", GameService::class.java).setVideoMuteSwitch(isMute)
                    notifyMediaItems()
                }
            })
            // The initial mute state is read from the same stored switch, so the carousel opens
            // with the last saved choice.
            adapter.setMute(ServiceLocator.getService("game", GameService::class.java).isVideoMuteSwitchOn())
        } else {
            binding!!.recyclerView.visibility = View.GONE
        }

        // Without gameDetail, the description and credit views keep whatever state the layout
        // gives them.
        resp.gameDetail?.let { detail ->
            // description
            binding!!.descriptionView.visibility = if(detail.introduction.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The introduction is HTML. setExpandableText shortens it after the first layout if
            // the view shows it truncated.
            binding!!.descriptionView.text = HtmlCompat.fromHtml(detail.introduction ?: "", 0)
            setExpandableText(detail.introduction ?: "")
            // info
            var count = 0

            if (!detail.developer.isNullOrEmpty()) {
                setTextOrHide(
                    binding!!.developerView,
                    formatResString(R.string.developer, detail.developer)
                )
                count += 1
            }

            if (!detail.publisher.isNullOrEmpty()) {
                count += 1
                binding!!.divider1.visibility = if (count > 1) View.VISIBLE else View.GONE
                setTextOrHide(
                    binding!!.publisherView,
                    formatResString(R.string.publisher, detail.publisher)
                )
            }

            if (count < 2 && !detail.vendor.isNullOrEmpty()) {
                count += 1
                binding!!.divider2.visibility = if (count > 1) View.VISIBLE else View.GONE
                setTextOrHide(
                    binding!!.vendorView,
                    formatResString(R.string.vendor, detail.vendor)
                )
            }
        }

        // The cast depends on contentLayout producing LinearLayout params during the inflate
        // above.
        viewHolder.contentLayout.addView(
            binding!!.root,
            (binding!!.root.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 8.dpToPx()
            }
        )
        ReportServiceHolder.getService()
            .reportEvent(
                "details_introduce_show",
                hashMapOf("type" to "introduction")
            )
    }

    /**
     * Replaces a truncated description with its visible part plus a clickable expand label and an
     * arrow icon. The label opens a full-width dialog that shows the whole HTML text.
     */
    private fun setExpandableText(text: String) {
        binding?.let { infoBinding ->
            infoBinding.descriptionView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first, so the text rewrite below, which triggers
                    // another layout, happens only once.
                    infoBinding.descriptionView.removeOnLayoutChangeListener(this)
                    val ellipsizeStart = infoBinding.descriptionView.ellipsizeStart
                    // ellipsizeStart > 3 keeps the subSequence end positive. Three visible
                    // characters are dropped to make room for the appended label.
                    if (infoBinding.descriptionView.isTruncated() && ellipsizeStart > 3) {
                        val sb = SpannableStringBuilder(
                            infoBinding.descriptionView.text
                                .subSequence(0, ellipsizeStart - 3).toString()
                        )
                        // The appended text is four characters: an ellipsis, a two-character label
                        // and a trailing space. Example: 50 kept characters grow to 54, the click
                        // span covers 51 to 53 and the arrow image replaces the space at 53.
                        val ellipsized = sb.append("…展开 ")
                        // LinkMovementMethod is what lets the click span receive touches.
                        infoBinding.descriptionView.movementMethod =
                            LinkMovementMethod.getInstance()
                        ellipsized.setSpan(
                            ClickSpanUtil(
                                "展开",
                                { view, content ->
                                    val map = hashMapOf<String, Any>("type" to "introduction")
                                    ReportServiceHolder.getService().reportEvent("details_introduce_click", map)
                                    val activity = context.getActivity()
                                    if (activity != null) {
                                        // Dialog height is the screen height minus the status bar
                                        // and 44dp. It is applied later as the scroll view's
                                        // maximum height, so long introductions scroll inside the
                                        // dialog.
                                        val dialogHeight = ScreenUtils.getScreenSize(activity).y - ScreenUtils.getStatusBarHeight(activity) - 44.dpToPx()
                                        val dialog = CommonDialog.Builder().let { t ->
                                            t.setContentLayout(R.layout.dialog_introduction)
                                            t.setCornerRadii(
                                                arrayOf(
                                                    16.dpToPx().toFloat(),
                                                    16.dpToPx().toFloat(),
                                                    0f,
                                                    0f
                                                )
                                            )
                                            t.setBackground(R.drawable.dialog_bg.getResDrawable())
                                            t.setWindowMode(BaseDialog.WindowMode.FULL_WIDTH)
                                            t.setTitle(getResString(R.string.introduction_title))
                                            DialogHelper.createDialog(activity, t)
                                        }
                                        // The content views are looked up in the show listener,
                                        // after the dialog's layout exists; the full original HTML
                                        // is rendered there, not the trimmed text.
                                        dialog.setOnShowListener {
                                            val scrollView =
                                                dialog.findViewById<MaxHeightScrollView>(R.id.scroll_view)
                                            scrollView.setMaxHeight(dialogHeight)
                                            val tv = dialog.findViewById<TextView>(R.id.content_text)
                                            tv.text = HtmlCompat.fromHtml(text, 0)
                                        }
                                        dialog.show()
                                    }
                                },
                                false,
                                R.color.game_ui_color_primary_pure.getResColor()
                            ), sb.length - 3, sb.length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        val arrowDrawable = R.drawable.ic_expand_arrow.getResDrawable()
                        // 76 out of the 0 to 255 alpha range dims the arrow icon.
                        arrowDrawable.alpha = 76
                        ellipsized.setSpan(
                            CenteredImageSpan(arrowDrawable),
                            sb.length - 1, sb.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        infoBinding.descriptionView.text = ellipsized
                    }
                }
            })
        }
    }

    /**
     * Adds the welfare section only when the response has welfares. The layout's emptyText view is
     * reused as the section title.
     */
    private fun showWelfares(resp: GameDetailInfoResp) {
        Logger.i(logTag, "game welfare size: ${resp.gameWelfares.size}")
        if (resp.gameWelfares.isNotEmpty()) {
            welfareBinding = ListPageBinding
                .inflate(LayoutInflater.from(context), viewHolder.contentLayout, false)
            setTextOrHide(welfareBinding!!.emptyText, getResString(R.string.welfare_title))

            welfareBinding!!.list.background = R.drawable.welfare_list_bg.getResDrawable()
            welfareBinding!!.list.layoutManager = LinearLayoutManager(context)
            welfareBinding!!.list.itemAnimator = null
            welfareBinding!!.list.addItemDecoration(
                GridSpacingItemDecoration().setSpacingInsets(0, 0, 8.dpToPx(), 4.dpToPx())
            )
            // The adapter also receives gameDetailInfo.gameInfo. The gift pack event later updates
            // this adapter through markGiftPackClaimed.
            welfareBinding!!.list.adapter = GameDetailWelfareAdapter(gameDetailInfo.gameInfo, context).apply {
                setItems(resp.gameWelfares)
                notifyDataSetChanged()
            }
            (welfareBinding!!.list.layoutParams as ConstraintLayout.LayoutParams).topMargin =
                8.dpToPx()

            viewHolder.contentLayout.addView(
                welfareBinding!!.root,
                (welfareBinding!!.root.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = 12.dpToPx()
                    leftMargin = 16.dpToPx()
                    rightMargin = 16.dpToPx()
                }
            )
            ReportServiceHolder.getService()
                .reportEvent(
                    "details_introduce_show",
                    hashMapOf("type" to "gift")
                )
        }
    }

    /**
     * Adds the evaluation section only when there are evaluations, with an optional write action
     * and an optional expand-more button.
     */
    private fun showEvaluations(resp: GameDetailInfoResp) {
        Logger.i(logTag, "game evaluations size: ${resp.gameEvaluations.size}")
        if (resp.gameEvaluations.isNotEmpty()) {
            evaluationBinding = ListPageBinding
                .inflate(LayoutInflater.from(context), viewHolder.contentLayout, false)
            setTextOrHide(evaluationBinding!!.emptyText, getResString(R.string.evaluation_title))

            evaluationBinding!!.list.layoutManager = LinearLayoutManager(context)
            evaluationBinding!!.list.itemAnimator = null
            evaluationBinding!!.list.addItemDecoration(
                GridSpacingItemDecoration().setSpacingInsets(0, 8.dpToPx(), 0, 8.dpToPx())
            )

            // Evaluations are capped at three only when news exists. Example: 5 evaluations with
            // news shows 3, and the button offers the other 2; without news all 5 show and no
            // button appears.
            val items =
                if (resp.gameNews.isNotEmpty()) resp.gameEvaluations.take(3) else resp.gameEvaluations
            evaluationBinding!!.list.adapter = GameDetailEvaluationAdapter(context).apply {
                setItems(items)
                notifyDataSetChanged()
                itemClickListener = object : GameDetailEvaluationAdapter.OnFeedClickListener {
                    override fun onFeedClick(item: BroadcastFeedItem) {
                        ReportServiceHolder.getService().reportEvent(
                            "details_introduce_click",
                            hashMapOf("type" to "evaluation")
                        )
                        openFeedDetail(item)
                    }
                }
            }
            // The write-evaluation action appears only when the remote link setting is non-empty.
            val link = CustomizeSettings.getString("game_detail", "write_evaluation_link")
            if (!link.isNullOrEmpty()) {
                setTextOrHide(
                    evaluationBinding!!.actionView,
                    getResString(R.string.write_evaluation)
                )
                setDebouncedClickListener(evaluationBinding!!.actionView) {
                    ServiceLocator.getService(IPluginLink::class.java).openLink(context, link)
                }
            }

            if (items.size < resp.gameEvaluations.size) {
                val remain = resp.gameEvaluations.size - items.size
                evaluationBinding!!.retryButton.visibility = View.VISIBLE
                evaluationBinding!!.retryButton.text =
                    formatResString(R.string.expand_more_evaluations, remain)
                // A click hides the button and appends the remaining items, so the list can expand
                // only once per load.
                setDebouncedClickListener(evaluationBinding!!.retryButton) {
                    evaluationBinding!!.retryButton.visibility = View.GONE
                    (evaluationBinding!!.list.adapter as GameDetailEvaluationAdapter).addItemsLast(
                        resp.gameEvaluations.takeLast(remain)
                    )
                }
            }

            viewHolder.contentLayout.addView(
                evaluationBinding!!.root,
                (evaluationBinding!!.root.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = 12.dpToPx()
                    leftMargin = 16.dpToPx()
                    rightMargin = 16.dpToPx()
                }
            )

            ReportServiceHolder.getService()
                .reportEvent(
                    "details_introduce_show",
                    hashMapOf("type" to "evaluation")
                )
        }
    }

    /**
     * Adds the news section only when there are news items. Playback clicks report the event and
     * pass the item to openPlayback.
     */
    private fun showNews(resp: GameDetailInfoResp) {
        Logger.i(logTag, "game news size: ${resp.gameNews.size}")
        if (resp.gameNews.isNotEmpty()) {
            newsBinding = ListPageBinding
                .inflate(LayoutInflater.from(context), viewHolder.contentLayout, false)
            setTextOrHide(
                newsBinding!!.emptyText,
                getResString(R.string.news_title)
            )

            newsBinding!!.list.adapter = GameDetailBroadcastAdapter(context).apply {
                setItems(resp.gameNews)
                notifyDataSetChanged()
                setPlaybackClickListener(object : GameDetailBroadcastAdapter.OnPlaybackClickListener {
                    override fun onPlaybackClick(item: GameDetailPlayback) {
                        ReportServiceHolder.getService().reportEvent(
                            "details_introduce_click",
                            hashMapOf("type" to "information")
                        )
                        openPlayback(item)
                    }
                })
            }
            newsBinding!!.list.itemAnimator = null
            // News items are laid out in a two-column grid.
            newsBinding!!.list.layoutManager = GridLayoutManager(context, 2)
            newsBinding!!.list.addItemDecoration(
                GridSpacingItemDecoration().setSpacingInsets(7.dpToPx(), 8.dpToPx(), 0, 8.dpToPx())
            )

            viewHolder.contentLayout.addView(
                newsBinding!!.root,
                (newsBinding!!.root.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = 12.dpToPx()
                    leftMargin = 16.dpToPx()
                    rightMargin = 16.dpToPx()
                }
            )

            ReportServiceHolder.getService()
                .reportEvent(
                    "details_introduce_show",
                    hashMapOf("type" to "information")
                )
        }
    }

    private fun requestDetailInfo() {
        // Returns without doing anything when a request is already running or the game info has no
        // tagCode.
        if (requesting || gameDetailInfo.gameInfo?.tagCode.isNullOrEmpty()) {
            return
        }

        // Old media children are removed and their players released before the content layout is
        // cleared, so video views leave the recycler first.
        binding?.recyclerView?.layoutManager?.removeAllViews()
        releaseVideoViewHolders()
        viewHolder.contentLayout.removeAllViews()

        requesting = true
        GameDetailInfoRequest(
            ApiUrls.buildUrl(
                "${LoginStore.getApiPrefix()}game_detail/detail_info/%s",
                gameDetailInfo.gameInfo?.gameCode
            )
        )
            .onSuccess { resp ->
                requesting = false
                // A response that arrives after detach is ignored. requesting is reset before that
                // check, so a later attach can load again.
                if (!isAttached()) {
                    return@onSuccess
                }
                viewHolder.refreshLayout.onLoadEnd(false)
                refreshListener?.showNormal()

                // The page is built only after the refresh layout and state listener return to
                // their normal state.
                showDetailInfo(resp)
            }
            .onFailure { _, _ ->
                requesting = false
                if (!isAttached()) {
                    return@onFailure
                }
                viewHolder.refreshLayout.onLoadEnd(false)
                refreshListener?.showError()
            }
            .send()
    }

    /**
     * Builds the sections in order: media and details, welfares, then evaluations and news, then
     * the tip. Each section call appends to contentLayout, so the call order is the on-screen
     * order.
     */
    private fun showDetailInfo(resp: GameDetailInfoResp) {
        showMediaAndDetail(resp)
        showWelfares(resp)
        // isInformationAtBottom set to true puts news below evaluations; otherwise news comes
        // first.
        if (resp.gameDetail?.isInformationAtBottom == true) {
            showEvaluations(resp)
            showNews(resp)
        } else {
            showNews(resp)
            showEvaluations(resp)
        }

        addBottomTip()
    }

    private fun addBottomTip() {
        // Adds the tip only if some section was added. showMediaAndDetail always adds its block,
        // so the tip follows any successful load.
        if (viewHolder.contentLayout.childCount > 0) {
            viewHolder.contentLayout.addView(
                TextView(context).apply {
                    text = getResString(R.string.bottom_tip)
                    textSize = 12f
                    setTextColor(R.color.bottom_tip_text.getResColor())
                    gravity = Gravity.CENTER
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = 8.dpToPx()
                    // The large bottom margin leaves space below the last line of content.
                    bottomMargin = 70.dpToPx()
                }
            )
        }
    }

    override fun onAttach() {
        super.onAttach()

        viewHolder.refreshLayout.setRefreshView(RefreshLoadingView(context))
        // Refresh is switched off here, but the full-refresh listener is still installed below.
        viewHolder.refreshLayout.setRefreshEnabled(false)
        viewHolder.refreshLayout.setRefreshLoadFullyListener(object :
            RefreshLoadLayout.RefreshLoadFullyListener {
            // A full refresh starts a new load unless one is already running. Load-more is never
            // offered.
            override fun canRefreshFully(): Boolean {
                if (requesting) {
                    return false
                }
                requestDetailInfo()
                return true
            }

            override fun canLoadMoreFully(): Boolean {
                return false
            }
        })
        // Maps the empty state to the state panel and the error state to the pair panel.
        refreshListener = GameDetailRefreshStateListener().also {
            it.putView(
                RefreshLoadStateListener.State.EMPTY_CONTENT,
                viewHolder.includedBinding.statePanel.root
            )
            it.putView(
                RefreshLoadStateListener.State.HAS_ERROR,
                viewHolder.includedBinding.pairPanel.root
            )
        }
        // Tapping the error panel shows the first-page state again and retries the load.
        setDebouncedClickListener(viewHolder.includedBinding.pairPanel.root) {
            refreshListener?.showFirstPage()
            requestDetailInfo()
        }

        // Lifecycle observation starts here so onResume and onStop control video only while the
        // presenter is attached.
        lifecycleOwner.lifecycle.addObserver(this)

        requestDetailInfo()

        // Registers for the tab-selection and gift-pack events handled below.
        EventBuses.globalBus.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleanup mirrors the start of requestDetailInfo, then undoes the registrations made in
        // onAttach.
        playingVideoHolder = null
        binding?.recyclerView?.layoutManager?.removeAllViews()
        releaseVideoViewHolders()
        EventBuses.globalBus.unregister(this)
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    /**
     * Releases players only when the media list currently holds a GameDetailMediaAdapter. Before
     * the first load binding is null, so nothing happens.
     */
    private fun releaseVideoViewHolders() {
        Logger.i(logTag, "releaseVideoViewHolder")
        (binding?.recyclerView?.adapter as? GameDetailMediaAdapter)?.releasePlayers()
    }

    @Subscribe("game_detail_tab_selected")
    fun on(event: GameDetailSelectTab) {
        // Selecting the detail tab starts the video at lm.findFirstVisibleItemPosition(). Any other tab pauses it.
        if (event.tabType == GameDetailTabType.detail_info.name) {
            // A null binding or a missing layout manager skips the play or pause call.
            val lm = binding?.recyclerView?.layoutManager
            if (lm is LinearLayoutManager) notifyPlayVideoItem(lm.findFirstVisibleItemPosition(), true)
        } else {
            val lm = binding?.recyclerView?.layoutManager
            if (lm is LinearLayoutManager) notifyPlayVideoItem(lm.findFirstVisibleItemPosition(), false)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.i(logTag, "onResume")
        val holder = playingVideoHolder
        // A holder whose video view belongs to a context other than this presenter's is put back
        // into its videoContainer through VideoViewCache.
        if (holder != null && holder.videoView.context != context) {
            VideoViewCache.restore(holder.videoView.id, holder.videoContainer, 0)
        }
        val lm = binding?.recyclerView?.layoutManager
        if (lm is LinearLayoutManager) {
            val firstVisibleItem = lm.findFirstVisibleItemPosition()
            // The remembered video is paused when it no longer sits at lm.findFirstVisibleItemPosition(). Then the item at
            // lm.findFirstVisibleItemPosition() is started.
            if (firstVisibleItem != playingVideoHolder?.layoutPosition) {
                playingVideoHolder?.videoView?.pause()
            }
            // Starting is still limited to video holders whose view shares this context; see
            // notifyPlayVideoItem.
            notifyPlayVideoItem(firstVisibleItem, true)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Logger.i(logTag, "onStop")
        val lm = binding?.recyclerView?.layoutManager
        if (lm is LinearLayoutManager) {
            val firstVisibleItem = lm.findFirstVisibleItemPosition()
            // Pauses only the item at the first visible position; other attached videos were
            // already paused by the scroll and attach logic.
            notifyPlayVideoItem(firstVisibleItem, false)
        }
    }

    /**
     * Only the holder whose l() equals lm.findFirstVisibleItemPosition() is started. Any other holder is left as it is.
     */
    private fun checkPlayVideoItem(holder: RecyclerView.ViewHolder) {
        // Called only from the media list's attach and prepare callbacks, which exist only after
        // binding was inflated.
        val lm = binding!!.recyclerView.layoutManager as LinearLayoutManager
        if (lm.findFirstVisibleItemPosition() != holder.layoutPosition) {
            return
        }
        if (holder is GameDetailMediaAdapter.VideoViewHolder) {
            Logger.i(logTag, "checkPlayVideoItem ${holder.layoutPosition}, videoView ${holder.videoView}")
            holder.videoView.start()
        }
    }

    /**
     * Rebinds every attached media child with a true payload, which is how a mute change reaches
     * the views already on screen.
     */
    private fun notifyMediaItems() {
        binding!!.let { b ->
            val lm = b.recyclerView.layoutManager as LinearLayoutManager
            val count = lm.childCount
            (0 until count).forEach {
                // A null child is skipped instead of aborting the loop.
                val v = lm.getChildAt(it) ?: return@forEach
                val location = b.recyclerView.getChildAdapterPosition(v)
                Logger.i(logTag, "notify item position $location")
                (b.recyclerView.adapter as? GameDetailMediaAdapter)?.notifyItemChanged(location, true)
            }
        }
    }

    /**
     * Negative positions, such as the no-position value from an empty list, are ignored. A
     * position with no bound video holder, or a video view in another context, is left untouched.
     */
    private fun notifyPlayVideoItem(playingPosition: Int, play: Boolean) {
        if (playingPosition >= 0) {
            val holder = binding!!.recyclerView.findViewHolderForAdapterPosition(playingPosition)
            if (holder is GameDetailMediaAdapter.VideoViewHolder) {
                Logger.i(logTag, "notifyPlayVideoItem $playingPosition, videoView ${holder.videoView}, play $play")
                holder.videoView.runIfSameContext(context) {
                    if (play) {
                        holder.videoView.start()
                    } else {
                        holder.videoView.pause()
                    }
                }
            }
        }
    }

    @Subscribe("gift_pack_acquired")
    fun on(event: GiftPackAcquiredEvent) {
        // Marks the pack as claimed only when the event carries an id and the welfare list exists.
        Logger.i(logTag, "gift pack ${event.giftPackId} acquired")
        if (!event.giftPackId.isNullOrEmpty()) {
            (welfareBinding?.list?.adapter as? GameDetailWelfareAdapter)?.markGiftPackClaimed(event.giftPackId!!)
        }
    }

    /**
     * Adds nothing to RefreshLoadStateListener; onAttach gives it the panel for each state.
     */
    private inner class GameDetailRefreshStateListener : RefreshLoadStateListener()
}
