/*
 * Renders one entry of a play-score history. bindMusicScore stores the ScoreHistoryItem and its
 * SheetMusic, writes the play duration and score, then fills cover, subtitle, sheet duration and
 * button visibility from the SheetMusic. The status text starts a share check that ends in a score
 * result dialog, and the price text reports a play click to the sheet-music service. Whether
 * sharing shows depends on shareMode from SheetMusicSharedViewModel, taken from the hosting
 * FragmentActivity's store and factory, or from a fresh ViewModelStore private to this view when
 * none is found; viewMode reads it once during construction.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import model.ScoreHistoryItem
import model.SheetMusic
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.constants.SheetMusicConfig
import app.res2.ServiceLocator
import app.sheetmusic.binding.SongItemBinding
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.sheetmusic.dialog.SheetMusicScoreResultDialog
import com.netease.android.cloudgame.plugin.sheetmusic.model.SheetMusicFunc
import com.netease.android.cloudgame.plugin.sheetmusic.service.SheetMusicService
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners
import com.netease.android.cloudgame.utils.setTextOrHide
import funccheck.SheetMusicFuncChecker
import sheetmusic.R

// 弹奏历史列表项组件
class SheetMusicScoreItemView : ConstraintLayout {
    private val binding = SongItemBinding.inflate(LayoutInflater.from(context), this)

    // 惰性获取 Activity 范围的共享 ViewModel
    private val sharedViewModel by ViewModelLazy(
        SheetMusicSharedViewModel::class,
        storeProducer = { this.findFragmentActivity()?.viewModelStore ?: ViewModelStore() },
        factoryProducer = {
            (this.findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        }
    )
    // 初始显示模式
    private val viewMode = sharedViewModel.shareMode

    private var scoreData: SheetMusic? = null
    /**
     * Both the share path and the result dialog read it, so bindMusicScore must run before the
     * status text is clicked.
     */
    private lateinit var musicScore: ScoreHistoryItem

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    init {
        setPaddingRelative(8.dpToPx(context), 0, 8.dpToPx(context), 0)
        setBackgroundResource(R.color.sheetItemBackground)
        (this as View).setRoundCorners(8.dpToPx(context))

        binding.statusText.setDebouncedClickListener { share() }
        binding.priceText.setDebouncedClickListener {
            // Does nothing until a bind supplies a SheetMusic.
            scoreData?.let {
                ServiceLocator.get("sheetmusic", SheetMusicService::class.java)
                    .reportPlayClick(context, it, from = "score", performMode = PerformMode.PLAY)
            }
        }
    }

    // 分享
    private fun share() {
        // The dialog opens only from this callback, which supplies the Activity it needs.
        SheetMusicFuncChecker.check(context, SheetMusicFunc.SHARE) {
            showResultDialog(it)
        }
    }

    // 弹出结果分享弹窗
    private fun showResultDialog(activity: Activity) {
        SheetMusicScoreResultDialog(activity, musicScore.score(), musicScore.sheetMusic()?.musicId ?: "", musicScore.scoreId() ?: "").show()
    }

    // 绑定 ScoreItemView 数据
    fun bindMusicScore(item: ScoreHistoryItem) {
        musicScore = item
        scoreData = item.sheetMusic()
        // duration() is multiplied by 1000 before formatting, e.g. 90 becomes 90000.
        binding.titleText.text = TimeUtils.formatDuration(item.duration() * 1000)
        binding.tagText.text = formatResString(R.string.scoreFormat, item.score())
        binding.bindViews()
    }

    // 更新所有显示内容
    private fun SongItemBinding.bindViews() {
        // Without a SheetMusic the method stops here, so cover, subtitle and visibility keep what
        // they showed before.
        val data = scoreData ?: return
        // 封面图
        ImageLoader.glideLoader.displayUrlWithPlaceholder(
            context, coverImage, data.coverUrl, R.color.coverPlaceholder
        )
        // 子标题
        if (data.subtitle.isNullOrEmpty()) {
            // Null or empty subtitles fall back to a placeholder string at 0.7 alpha; real ones
            // reset alpha to 1 so a rebound view is not left dimmed.
            durationText.setText(R.string.emptySubtitle.getResString())
            durationText.alpha = 0.7f
        } else {
            durationText.setText(data.subtitle)
            durationText.alpha = 1f
        }
        // 时长
        artistText.setTextOrHide(SheetMusicConfig.formatDuration(data.duration))
        // 可见性
        updateVisibility(data)
    }

    // 更新控件可见性配置
    private fun SongItemBinding.updateVisibility(data: SheetMusic) {
        this.priceText.isVisible = true
        // Expired sheets always hide the share text; otherwise it shows only when viewMode is
        // non-zero. The price text shows in every case.
        when {
            data.isExpired -> {
                statusText.visibility = View.GONE
            }
            else -> {
                statusText.isVisible = viewMode != 0
            }
        }
    }
}
