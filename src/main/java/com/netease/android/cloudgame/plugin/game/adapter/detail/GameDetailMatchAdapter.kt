/*
 * Renders game-detail match entries as rows with a title followed by its create time, content
 * text, an optional icon and up to two buttons whose targets depend on which of activityId and
 * broadcastId are set. A tap on the whole row goes to OnMatchSelectedListener, while the buttons
 * and openMatch navigate themselves, either to a broadcast feed detail screen through Router or,
 * through a verifyLogin callback, to a reserved activity. Each holder keeps the match it last
 * bound in a mutable field, so its row click and its deferred title rewrite both read whichever
 * item is bound at the time they run.
 */
package com.netease.android.cloudgame.plugin.game.adapter.detail

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.contract.UserInfoService
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.plugin.game.model.GameDetailMatch
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.binding5.RoundCornerActionBinding
import app.ids.ColorIds
import app.ids.LayoutIds
import app.ids.StringIds
import reservationapi.ReservedActivityService
import router.Router
import app.res2.ServiceLocator

class GameDetailMatchAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<GameDetailMatchAdapter.MatchViewHolder, GameDetailMatch>(context) {
    interface OnMatchSelectedListener {
        fun onMatchSelected(match: GameDetailMatch)
    }

    var listener: OnMatchSelectedListener? = null

    override fun onCreateItemHolder(group: ViewGroup, viewType: Int): MatchViewHolder {
        return MatchViewHolder(
            RoundCornerActionBinding.inflate(
                LayoutInflater.from(context),
                group,
                false
            )
        )
    }

    override fun onBindItem(holder: MatchViewHolder, position: Int, payloads: List<Any>?) {
        val match = items[toDataPosition(position)]
        // This must be set before addCreateTimeToTitle, because the layout callback reads
        // holder.match later rather than taking the match as an argument.
        holder.match = match
        holder.binding.message.text = match.title ?: ""
        // The plain title set just above is what gets measured; the callback then replaces it with
        // the title plus the create time.
        holder.addCreateTimeToTitle()

        holder.binding.title.text = match.content ?: ""

        if (!match.icon.isNullOrEmpty()) {
            holder.binding.image.visibility = View.VISIBLE
            ImageLoader.glideLoader.displayUrl(context, holder.binding.image, match.icon)
        } else {
            holder.binding.image.visibility = View.GONE
        }

        // With an activityId, closeButton opens the activity and actionButton opens the feed;
        // without one, closeButton opens the feed, and openBroadcastFeed returns early if
        // broadcastId is empty.
        if (!match.activityId.isNullOrEmpty()) {
            // For example, activityId "a1" with a null broadcastId hides actionButton and leaves
            // only the activity button.
            holder.binding.actionButton.visibility = if (match.broadcastId.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            holder.binding.actionButton.text = getResString(StringIds.broadcastButton)
            // Click listeners are reassigned on every bind because holders are reused across
            // different matches.
            holder.binding.actionButton.setDebouncedClickListener {
                openBroadcastFeed(match.broadcastId)
            }
            holder.binding.closeButton.text = getResString(StringIds.activityButton)
            holder.binding.closeButton.setDebouncedClickListener {
                showActivity(match.activityId)
            }
        } else {
            holder.binding.actionButton.visibility = View.GONE
            holder.binding.closeButton.text = getResString(StringIds.broadcastOnlyButton)
            holder.binding.closeButton.setDebouncedClickListener {
                openBroadcastFeed(match.broadcastId)
            }
        }
    }

    override fun getItemType(position: Int): Int {
        return LayoutIds.matchItem
    }

    /**
     * An activity takes precedence, so a match with both ids opens the activity and never the
     * feed.
     */
    fun openMatch(match: GameDetailMatch) {
        if (!match.activityId.isNullOrEmpty()) {
            showActivity(match.activityId)
        } else if (!match.broadcastId.isNullOrEmpty()) {
            openBroadcastFeed(match.broadcastId)
        }
    }

    private fun openBroadcastFeed(broadcastId: String?) {
        if (broadcastId.isNullOrEmpty()) {
            return
        }
        // The feed id and a detail log source are passed as string extras on this route.
        Router.getInstance()
            .build("/broadcast/BroadcastFeedDetailActivity").withString(
                "LOG_SOURCE",
                BroadcastFeedAdapter.Source.detail.name
            )
            .withString("FEED_ID", broadcastId)
            .navigation(context)
    }

    private fun showActivity(activityId: String?) {
        if (activityId.isNullOrEmpty()) {
            return
        }
        // If the context does not resolve to an Activity, nothing opens.
        val activity = context.getActivity() ?: return
        // Opening the activity is passed as the callback to verifyLogin rather than called
        // directly.
        ServiceLocator.get(UserInfoService::class.java).verifyLogin(activity) {
            ServiceLocator.get(ReservedActivityService::class.java).openActivity(activity, activityId)
        }
    }

    inner class MatchViewHolder(val binding: RoundCornerActionBinding) :
        RecyclerView.ViewHolder(binding.root) {
        var match: GameDetailMatch? = null

        /**
         * The listener is created once per holder and reads match when clicked, so it always
         * reports the currently bound item.
         */
        private val clickListener = View.OnClickListener {
            match?.let {
                listener?.onMatchSelected(it)
            }
        }

        init {
            binding.root.setOnClickListener(clickListener)
        }

        // Appends the formatted create time to the title once the title has been laid out.
        fun addCreateTimeToTitle() {
            // A fresh listener is added on each bind, and it acts on the first layout pass that
            // follows.
            binding.message.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                    // Removing itself first makes the listener one-shot; otherwise setting the new
                    // text below would trigger another layout and append the time again.
                    binding.message.removeOnLayoutChangeListener(this)

                    val match = match ?: return
                    val content = SpannableStringBuilder(match.title ?: "")
                        .append(" ")
                    // A title that fits on one line gets a newline, so "Title" becomes "Title \n"
                    // followed by the time on its own line, while a wrapped title continues on the
                    // same line.
                    if (binding.message.layout.lineCount < 2) {
                        content.append("\n")
                    }

                    val createOffset = content.length
                    // createTime is multiplied by 1000, so a value of 1,700,000,000 reaches
                    // formatDate as 1,700,000,000,000.
                    content.append(TimeUtils.formatDate(match.createTime * 1000))
                    // Both spans start at createOffset, so only the appended time is recolored and
                    // set to 12dp, and the title keeps its style.
                    content.setSpan(
                        ForegroundColorSpan(getColor(ColorIds.timeText)),
                        createOffset,
                        content.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    content.setSpan(
                        AbsoluteSizeSpan(dpToPx(12)),
                        createOffset,
                        content.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    // The text is posted instead of being set inside the layout callback, so the
                    // change is applied after the current layout pass.
                    binding.message.post {
                        binding.message.text = content
                    }
                }

            })
        }
    }
}
