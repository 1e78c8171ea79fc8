/*
 * Shows one SheetMusic entry as a rounded card and routes taps on its child views to like/unlike,
 * share, play reporting, edit and delete actions. bindMusicInfo fills the card and stores the
 * entry that every click handler reads, so it must run before any tap. When the viewer owns the
 * entry and editable is true, the card shows update time plus edit and delete controls; otherwise
 * it shows the creator's avatar and nickname. updateButtons then picks the draft or published
 * button set, and toggleLike changes the local count and flag right away alongside its service
 * call.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import app.contract.UserInfoService
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.sheetmusic.helper.SheetMusicDialogHelper
import com.netease.android.cloudgame.plugin.sheetmusic.model.SheetMusicFunc
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService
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
import app.constants.SheetMusicConfig
import viewswitch.StudioHolder
import plugin.sheetmusic.model.StateHolder
import funccheck.SheetMusicFuncChecker
import model.SheetMusic
import app.tokenholder.TokenHolder
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import sheetmusic.CountDownImageRes
import sheetmusic.PluginDrawableRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils
import app.toast.ToastUtils
import app.sheetmusic.binding.ProfileBinding

/**
 * ClassName : SheetMusicSquareItemView
 * Description : 广场页曲谱item
 */
class SheetMusicSquareItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Set only by bindMusicInfo; because it is lateinit, a click that arrives before binding
     * throws.
     */
    private lateinit var musicInfo: SheetMusic
    private val binding: ProfileBinding = ProfileBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Taken from the hosting fragment activity so items in that activity share one instance; null
     * when findFragmentActivity finds none.
     */
    private val sharedViewModel = findFragmentActivity()?.let {
        ViewModelProvider(it).get(SheetMusicSharedViewModel::class.java)
    }

    /**
     * Read once at construction and falls back to 0 without a view model; updateButtons shows
     * dateText only when it is non-zero.
     */
    private val viewModelState = sharedViewModel?.shareMode ?: 0
    /**
     * Passed as the source to reportPlayClick, which receives "floating" when this is null.
     */
    var from: String? = null

    /**
     * Must be set before bindMusicInfo, which reads it together with ownership to choose the owner
     * layout.
     */
    var editable: Boolean = false

    init {
        setPaddingRelative(dpToPx(8, context), 0, dpToPx(8, context), 0)
        setBackgroundResource(PluginDrawableRes.background_container_secondary)
        setRoundCorners(dpToPx(8, context))

        binding.run {
            countText.setDebouncedClickListener {
                toggleLike()
            }

            dateText.setDebouncedClickListener {
                openMusic()
            }

            // performMode is PLAY only while rankText is visible, which bindMusicInfo allows just
            // for non-draft, playable entries.
            noteText.setDebouncedClickListener {
                ServiceLocator.getService("sheetmusic", SheetMusicService::class.java)
                    .reportPlayClick(context, musicInfo, from = from ?: "floating", performMode = if (rankText.isVisible) PerformMode.PLAY else null)
            }

            scoreText.setDebouncedClickListener {
                // A null result from the checker means editing is not allowed, so the tap does
                // nothing; drafts post a StudioHolder event and published entries a StateHolder
                // event.
                if (SheetMusicFuncChecker.check(context, SheetMusicFunc.EDIT) == null) {
                    return@setDebouncedClickListener
                }
                if (musicInfo.isDraft()) {
                    EventBuses.globalBus.post(StudioHolder(musicInfo))
                    return@setDebouncedClickListener
                }
                EventBuses.globalBus.post(StateHolder(musicInfo))
            }

            nameText.setDebouncedClickListener {
                showDeleteDialog()
            }
        }
    }

    /**
     * noteText is always shown. Drafts show extraText and hide the like and share controls, while
     * published entries show the like count with its selected state.
     */
    private fun updateButtons(binding: ProfileBinding, musicInfo: SheetMusic) {
        binding.noteText.isVisible = true
        if (musicInfo.isDraft()) {
            binding.extraText.isVisible = true
            binding.countText.isGone = true
            binding.dateText.isGone = true
        } else {
            binding.extraText.isGone = true
            binding.countText.isVisible = true
            binding.dateText.isVisible = viewModelState != 0
            binding.countText.isSelected = musicInfo.isLiked()
            binding.countText.text = musicInfo.likeCount.toString()
        }
    }

    private fun showDeleteDialog() {
        // A null activity from the checker stops here; the dialog's confirm callback calls
        // requestDelete, and its second callback is null.
        val activity = SheetMusicFuncChecker.check(context, SheetMusicFunc.DELETE) ?: return
        SheetMusicDialogHelper.INSTANCE.showTwoButtonDialog(
            activity,
            getResString(PluginStringRes.sheet_music_delete_tip),
            "",
            {
                requestDelete()
            },
            null
        ).show()
    }

    private fun toggleLike() {
        if (musicInfo.isLiked()) {
            // The count is clamped, so a count of 0 stays 0 instead of becoming -1.
            musicInfo.setLikeCount((musicInfo.likeCount - 1L).coerceAtLeast(0L))

            // A null musicId is sent as an empty string, here and in like.
            ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java)
                .unlike(SheetMusicConfig.platformType(), musicInfo.musicId ?: "")
        } else {
            musicInfo.setLikeCount(musicInfo.likeCount + 1L)
            ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java)
                .like(SheetMusicConfig.platformType(), musicInfo.musicId ?: "")

            // Only likes are reported; unliking sends no event.
            ReportServiceHolder.service.userV2("like_click", HashMap<String, Any>().apply {
                put("music_id", musicInfo.musicId ?: "")
                put("creator_uid", musicInfo.creatorUid ?: "")
                SheetMusicShareUtils.addFloatModeParam(this, context)
                SheetMusicShareUtils.addMusicSheetCode(this)
            })
        }

        // The flag is flipped only after the branch, because the branch reads the old state; the
        // view is then redrawn from the model.
        musicInfo.setLiked(!musicInfo.isLiked())
        binding.countText.isSelected = musicInfo.isLiked()
        binding.countText.text = musicInfo.likeCount.toString()
    }

    private fun openMusic() {
        ServiceLocator.getService("sheetmusic", SheetMusicService::class.java)
            .shareSheetMusic(context, musicInfo)
    }

    /**
     * On success this shows a toast and posts a TokenHolder carrying the id for listeners; on
     * failure it shows the returned message.
     */
    private fun requestDelete() {
        val id = musicInfo.musicId ?: ""

        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java)
            .deleteMusic(id, { _ ->
                ToastUtils.showPlainToastRes(PluginStringRes.sheet_music_delete_success)
                EventBuses.globalBus.post(TokenHolder(id))
            }, { code, msg ->
                ToastUtils.showPlainToast(msg)
            })
    }

    fun bindMusicInfo(musicInfo: SheetMusic) {
        this.musicInfo = musicInfo

        ImageLoader.glideLoader.displayUrlWithPlaceholder(context, binding.imageRight, musicInfo.coverUrl,
            PluginDrawableRes.default_music_sheet_cover)

        // Both branches set alpha, so rebinding the view to another entry never keeps the dimmed
        // 0.7 from an earlier untagged entry.
        if (musicInfo.tagName.isNullOrEmpty()) {
            binding.tagText.text = getResString(PluginStringRes.sheet_music_no_tag)
            binding.tagText.alpha = 0.7f
        } else {
            binding.tagText.text = musicInfo.tagName
            binding.tagText.alpha = 1.0f
        }
        binding.timeText.setTextOrHide(SheetMusicConfig.formatDuration(musicInfo.duration))

        // The viewer counts as the creator when isTokenValid accepts creatorUid, with null sent as
        // an empty string.
        val isMe = ServiceLocator.getService(UserInfoService::class.java)
            .isTokenValid(musicInfo.creatorUid ?: "")
        if (isMe && editable) {
            binding.levelText.isVisible = true
            binding.imageLeft.isGone = true
            binding.infoText.isGone = true
            binding.nameText.isVisible = true
            binding.scoreText.isVisible = true
            // createTime is multiplied by 1000 before formatting, for example 1,700,000 becomes
            // 1,700,000,000.
            binding.levelText.text = formatResString(PluginStringRes.sheet_music_update_time, TimeUtils.formatDate(musicInfo.createTime * 1000L))
        } else {
            binding.levelText.isGone = true
            binding.imageLeft.isVisible = true
            binding.infoText.isVisible = true
            binding.nameText.isGone = true
            binding.scoreText.isGone = true
            ImageLoader.glideLoader.displayUrlWithPlaceholder(context, binding.imageLeft, musicInfo.creator?.avatarUrl, CountDownImageRes.avatar_placeholder)
            binding.infoText.text = musicInfo.creator?.nickname ?: ""
        }

        // This runs after the owner branch so the draft and published button visibility is applied
        // last.
        updateButtons(binding, musicInfo)
        binding.rankText.isVisible = !musicInfo.isDraft() && musicInfo.isPlayable()
    }
}
