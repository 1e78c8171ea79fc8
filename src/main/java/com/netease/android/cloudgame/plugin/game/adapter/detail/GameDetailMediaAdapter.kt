/*
 * Shows a game's media strip as live-room previews, videos and landscape or portrait images, with
 * one mute state shared by all its video players. getItemType maps each item's type to a ViewType
 * ordinal. onCreateItemHolder inflates the matching holder and records it in holders, and
 * onBindItem fills it in. Every sound switch reports to onSwitchChange, which flips mute and tells
 * the mute listener; later binds push that state to each player. releasePlayers frees the players
 * of all recorded room and video holders.
 */
package com.netease.android.cloudgame.plugin.game.adapter.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.mediaplayer.video.CGVideoView
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.game.model.GameDetailMediaItem
import com.netease.android.cloudgame.plugin.game.model.GameDetailMediaType
import com.netease.android.cloudgame.utils.HashUtils
import com.netease.android.cloudgame.utils.StorageUtil
import com.netease.android.cloudgame.utils.setDebouncedClickListener

import app.ids.LayoutIds
import app.ids.ViewIds

import logging.Logger

class GameDetailMediaAdapter(context: Context) : HeaderFooterRecyclerAdapter<GameDetailMediaAdapter.MediaViewHolder, GameDetailMediaItem>(context), SwitchImageView.OnSwitchChangeListener {

    private val TAG = "GameDetailMediaAdapter"

    /**
     * Starts muted. True means sound off, so each sound switch is drawn as on only when this is
     * false.
     */
    private var mute = true
    val isMute: Boolean
        get() = mute

    private var muteListener: OnMuteChangeListener? = null
    fun setOnMuteChangeListener(listener: OnMuteChangeListener) {
        muteListener = listener
    }

    interface OnMuteChangeListener {
        fun onMuteChanged(mute: Boolean)
    }

    /**
     * The setter is private, so assignment goes through setOnItemClickListener. Clicks pass it the
     * position captured when the row was bound.
     */
    var clickListener: OnItemClickListener? = null
        private set
    fun setOnItemClickListener(listener: OnItemClickListener) {
        clickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Keeps every holder created in onCreateItemHolder, bound or not, so releasePlayers can reach
     * all video players.
     */
    private val holders = HashSet<MediaViewHolder>()

    /**
     * The ordinals are used as the RecyclerView view-type ints (UNKNOWN 0, ROOM 1, VIDEO 2, IMAGE
     * 3, PORTRAIT_IMAGE 4). getItemType, onCreateItemHolder and onBindItem all read them from this
     * enum, so they stay in step.
     */
    enum class ViewType {
        UNKNOWN,
        ROOM, // 直播上麦间
        VIDEO, // 视频
        IMAGE, // 图片
        PORTRAIT_IMAGE, // 竖图
    }

    /**
     * Builds the image-viewer list from IMAGE items only, skipping rooms and videos, in list
     * order.
     */
    fun getImageInfoList(): ArrayList<ImageInfo> {
        val imgInfo = items.filter { it.type == GameDetailMediaType.IMAGE.type }
            .map {
                ImageInfo().apply {
                    width = it.width
                    height = it.height
                    url = it.imgUrl
                    // The full URL doubles as the thumbnail, so both local paths below come out
                    // equal: the cache directory, then "/", then the hash of that one URL.
                    thumbUrl = it.imgUrl
                    // cache file names are derived from the urls
                    localPath = StorageUtil.getCacheDir().absolutePath + "/" + HashUtils.hash(url)
                    thumbLocalPath = StorageUtil.getCacheDir().absolutePath + "/" + HashUtils.hash(thumbUrl)
                }
            }
        return ArrayList(imgInfo)
    }

    /**
     * Converts an adapter position with toDataPosition before indexing items.
     */
    fun getItem(position: Int): GameDetailMediaItem {
        return items[toDataPosition(position)]
    }

    override fun onBindItem(holder: MediaViewHolder, position: Int, payloads: MutableList<Any>?) {
        Logger.info(TAG, "onBindView $position")
        // Non-empty payloads mean a partial rebind that refreshes only the mute state and the
        // click listener. The surface clear, switch wiring and text updates are skipped.
        when (getItemType(position)) {
            ViewType.ROOM.ordinal -> {
                holder as RoomViewHolder
                // A muted player shows its switch off, keeping the icon in line with the shared
                // flag.
                holder.videoView.setMute(isMute)
                holder.switch.setIsOn(!isMute)
                if (payloads.isNullOrEmpty()) {
                    // On a full bind, clears the player's surface, attaches this adapter as the
                    // switch listener, and sets the room name and member count when the item has a
                    // liveRoom.
                    holder.videoView.clearSurface()
                    holder.switch.setOnSwitchChangeListener(this)
                    items[position].liveRoom?.let {
                        holder.nameView.text = it.name
                        holder.memberCountView.text = it.memberCount.toString()
                    }
                }
                // Here the player itself is the click target; in the video branch it is the
                // surrounding container.
                holder.videoView.setDebouncedClickListener {
                    clickListener?.onItemClick(position)
                }
            }

            ViewType.VIDEO.ordinal -> {
                holder as VideoViewHolder
                holder.videoView.setMute(isMute)
                holder.switch.setIsOn(!isMute)
                if (payloads.isNullOrEmpty()) {
                    holder.videoView.clearSurface()
                    holder.switch.setOnSwitchChangeListener(this)
                }
                holder.videoContainer.setDebouncedClickListener {
                    clickListener?.onItemClick(position)
                }
            }

            else -> {
                // UNKNOWN items also land here, because their holder is an ImageViewHolder built
                // from the landscape layout. Any other holder type ends the bind.
                holder as? ImageViewHolder ?: return
                val url = items[position].imgUrl
                // The first callback sets the drawable and hides the placeholder; the second shows
                // the placeholder again.
                ImageLoader.glideLoader
                    .displayUrlWithCallbacks(
                        context,
                        holder.imageView,
                        url,
                        { drawable ->
                            holder.imageView.setImageDrawable(drawable)
                            holder.loadingView.visibility = View.GONE
                        },
                        {
                            holder.loadingView.visibility = View.VISIBLE
                        })
                holder.imageView.setDebouncedClickListener {
                    clickListener?.onItemClick(position)
                }
            }
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        // IMAGE and UNKNOWN both fall to the landscape image layout; only PORTRAIT_IMAGE gets its
        // own layout.
        val holder = when (viewType) {
            ViewType.ROOM.ordinal -> {
                RoomViewHolder(LayoutInflater.from(context).inflate(LayoutIds.gameDetailMediaRoomItem, parent, false))
            }

            ViewType.VIDEO.ordinal -> {
                VideoViewHolder(LayoutInflater.from(context).inflate(LayoutIds.gameDetailMediaVideoItem, parent, false))
            }

            ViewType.PORTRAIT_IMAGE.ordinal -> {
                ImageViewHolder(LayoutInflater.from(context).inflate(LayoutIds.gameDetailMediaPortraitImageItem, parent, false))
            }

            else -> {
                ImageViewHolder(LayoutInflater.from(context).inflate(LayoutIds.gameDetailMediaImageItem, parent, false))
            }
        }
        // Recorded so releasePlayers can find this holder later.
        holders.add(holder)
        return holder
    }

    /**
     * Live-room preview: the player is fitted whole inside its frame and does not start by itself.
     * It sits alongside a sound switch, the room name and the member count.
     */
    inner class RoomViewHolder(private val view: View) :
        MediaViewHolder(view) {
        val videoView: CGVideoView

        val switch: SwitchImageView
        val nameView: TextView
        val memberCountView: TextView

        init {
            videoView = view.findViewById(ViewIds.videoPlayer)
            videoView.run {
                setScaleType(CGVideoView.ScaleType.FIT_CENTER)
                setAutoPlay(false)
                setBufferStrategy(1)
            }
            switch = view.findViewById(ViewIds.soundSwitch)
            nameView = view.findViewById(ViewIds.roomName)
            memberCountView = view.findViewById(ViewIds.roomMemberCount)
        }
    }

    /**
     * Video item: the player is cropped to fill its container, loops, and does not start by
     * itself.
     */
    inner class VideoViewHolder(private val view: View) :
        MediaViewHolder(view) {
        val videoView: CGVideoView
        val videoContainer: FrameLayout

        val switch: SwitchImageView

        init {
            videoContainer = view.findViewById(ViewIds.videoContainer)
            videoView = view.findViewById(ViewIds.videoPlayer)
            videoView.run {
                setScaleType(CGVideoView.ScaleType.CENTER_CROP)
                setAutoPlay(false)
                setLoopPlay(true)
                setBufferStrategy(3)
            }
            switch = view.findViewById(ViewIds.soundSwitch)
        }
    }

    inner class ImageViewHolder(private val view: View) :
        MediaViewHolder(view) {
        val imageView: ImageView
        val loadingView: View

        init {
            imageView = view.findViewById(ViewIds.mediaImage)
            // Looked up on itemView, which is the same view that was passed in.
            loadingView = itemView.findViewById(ViewIds.imagePlaceholder)
        }
    }

    abstract class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The switch reports "on" for sound, so mute becomes its inverse. Turning the switch on gives
     * mute = false, and the listener receives false.
     */
    override fun onSwitchChange(view: View, oldValue: Boolean, isOn: Boolean) {
        Logger.info(TAG, "switch on $isOn")
        mute = !isOn
        muteListener?.onMuteChanged(mute)
    }

    /**
     * Image items split on isPortrait. Any type other than ROOM, IMAGE or VIDEO gives UNKNOWN.
     */
    override fun getItemType(position: Int): Int {
        return when (items[position].type) {
            GameDetailMediaType.ROOM.type -> ViewType.ROOM.ordinal
            GameDetailMediaType.IMAGE.type -> if (items[position].isPortrait) ViewType.PORTRAIT_IMAGE.ordinal else ViewType.IMAGE.ordinal
            GameDetailMediaType.VIDEO.type -> ViewType.VIDEO.ordinal
            else -> ViewType.UNKNOWN.ordinal
        }
    }

    /**
     * Releases the player of every recorded room and video holder; image holders are skipped.
     */
    fun releasePlayers() {
        holders.filter { it is RoomViewHolder || it is VideoViewHolder }.forEach {
            when (it) {
                is VideoViewHolder -> it.videoView.release()
                is RoomViewHolder -> it.videoView.release()
            }
        }
    }

    /**
     * Only sets the flag and does not call the mute listener. Players and switches pick up the new
     * value on their next bind.
     */
    fun setMute(v: Boolean) {
        mute = v
    }
}
