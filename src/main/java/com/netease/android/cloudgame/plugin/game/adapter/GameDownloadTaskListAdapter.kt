/*
 * Shows the user's game download tasks as rows, with each row driven by the JSON carried in a
 * GameMetaInfo. When a row is bound, its title and icon load asynchronously, its status and button
 * text come from the download state at that moment, and its click handlers start, pause, resume or
 * open the download. Each ViewHolder registers its download listener with DownloadGameService
 * while attached and removes it on detach, so progress updates only reach rows on screen. The
 * holder's item field is shared by bind, the game-info callback and the listener, and it must be
 * set by bind before the attach hook can register anything.
 */
package com.netease.android.cloudgame.plugin.game.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding5.GameDownloadItemBinding
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.service.GameFileManager
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.recommend.GameMetaInfo
import gameapi.GameInfoApi
import logging.Logger
import org.json.JSONObject
import app.report.ReportServiceHolder
import app.ids.LayoutIds
import app.ids.StringIds
import app.res2.ServiceLocator
import java.util.HashMap

class GameDownloadTaskListAdapter(context: Context) : HeaderFooterRecyclerAdapter<GameDownloadTaskListAdapter.ViewHolder, GameMetaInfo>(context) {

    private val tag = "GameDownloadTaskListAdapter"
    /**
     * Bytes per megabyte (1048576), so 5242880 bytes divide to 5.0 for the "%.1fM" labels.
     */
    private val mbSize = 1024 * 1024

    /**
     * Lets the host react to a row tap or a delete tap, and receives the row's raw JSON.
     */
    interface ItemActionListener {
        fun onItemClick(item: JSONObject)
        fun onDeleteClick(item: JSONObject)
    }

    var listener:ItemActionListener? = null

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: List<Any>) {
        // The adapter position goes through toDataPosition before indexing getItems(), so header
        // rows from the base class are not counted as data.
        holder.bind(getItems()[toDataPosition(position)].json, payloads)
    }

    override fun onCreateItemHolder(group: ViewGroup, viewType: Int): ViewHolder {
        val binding:GameDownloadItemBinding = GameDownloadItemBinding.inflate(LayoutInflater.from(context), group, false)
        return ViewHolder(binding)
    }

    /**
     * Every data row shares a single view type, the download task layout id.
     */
    override fun getItemType(position: Int): Int {
        return LayoutIds.game_download_task_item
    }

    /**
     * The holder listens to its own root's attach and detach so it can subscribe to download
     * events only while visible.
     */
    inner class ViewHolder(private val binding: GameDownloadItemBinding) : RecyclerView.ViewHolder(binding.root), View.OnAttachStateChangeListener {

        private var item: JSONObject? = null
        private var gameInfo: GameInfo? = null

        init {
            binding.root.addOnAttachStateChangeListener(this)
        }

        /**
         * With a partial temp file on disk this gives "done/total", for example a 3145728-byte
         * temp file and a 10485760-byte length give "3.0M/10.0M"; without one, only the total
         * shows, as "10.0M".
         */
        private fun sizeText(item: JSONObject): String {
            val file = GameFileManager.tempFile(GameMetaInfo.getUrl(item ))
            return if (file != null && file.exists()) {
                "%.1fM/%.1fM".format(
                    file.length().toFloat() / mbSize,
                    (GameMetaInfo.getFileLength(item )).toFloat() / mbSize
                )
            } else {
                "%.1fM".format(
                    (GameMetaInfo.getFileLength(item )).toFloat() / mbSize
                )
            }
        }

        /**
         * Stores the item first so the async callback and the download listener act on the current
         * row. The labels set here reflect the state only at bind time, and later changes arrive
         * through downloadListener.
         */
        fun bind(item: JSONObject, payloads: List<Any>?) {
            this.item = item
            // The game-info result arrives in a callback, so it may come after the holder has been
            // rebound.
            ServiceLocator.getService("game", GameInfoApi::class.java).loadGameInfo( GameMetaInfo.getGameCode(item), {
                Logger.debug(tag, "game ${it.gameCode} == ${ GameMetaInfo.getGameCode(item)}")
                // A holder bound to another item since the query keeps that item's game.
                if (this.item !== item) return@loadGameInfo
                gameInfo = it

                // Title and icon change only on a full bind (no payloads) and only when the
                // returned game code matches this item. A partial payload bind leaves them as they
                // were.
                if ((payloads.isNullOrEmpty() && it.gameCode ==  GameMetaInfo.getGameCode(item))) {
                    binding.titleText.text = it.name
                    ImageLoader.load(context, binding.iconImage, it.icon)
                }
            })


            val downloadUrl = GameMetaInfo.getUrl(item)
            val isDownloaded =
                ServiceLocator.getService("game", DownloadGameService::class.java).isGameDownloaded(downloadUrl)
            // A finished download shows only the total size and the start-local label. Otherwise
            // the partial progress text and the continue label are shown.
            if (isDownloaded) {
                binding.statusText.text = String.format("%.1fM",
                    (GameMetaInfo.getFileLength(item)).toFloat() / mbSize)
                binding.actionButton.text = getResString(StringIds.game_start_local)
                // This report fires on every bind, not only on a click. gameInfo may still be null
                // here, in which case an empty name is sent.
                ReportServiceHolder.getService().userV2("start_local_game_click",
                    HashMap<String, Any>().apply {
                        put("from", "download_task")
                        put("gamecode", GameMetaInfo.getGameCode(item ))
                        put("game_name", gameInfo?.name?:"")
                    }
                )
            } else {
                binding.statusText.text = sizeText(item)
                binding.actionButton.text = getResString(StringIds.game_download_continue)
                ReportServiceHolder.getService().userV2("game_download_continue",
                    HashMap<String, Any>().apply {
                        put("from", "download_task")
                        put("gamecode", GameMetaInfo.getGameCode(item))
                        put("game_name", gameInfo?.name?:"")
                    }
                )
            }

            // Download state is queried again at click time rather than reusing the bind-time
            // value, because the download may have finished or paused since the row was bound.
            binding.container.setDebouncedClickListener {
                val isDownloaded =
                    ServiceLocator.getService("game", DownloadGameService::class.java).isGameDownloaded(downloadUrl)
                // Order matters here: a finished download is checked first, then downloading, then
                // paused. Anything else starts a new download.
                if (isDownloaded) {
                    ReportServiceHolder.getService().userV2("start_local_game_click",
                        HashMap<String, Any>().apply {
                            put("from", "download_task")
                            put("gamecode", GameMetaInfo.getGameCode(item ))
                            put("game_name", gameInfo?.name?:"")
                        }
                    )
                    // If the package already has a launch intent, that app starts. Otherwise the
                    // service opens the downloaded file.
                    if (AppLauncher.hasLaunchIntent( GameMetaInfo.getPackageName(item))) {
                        AppLauncher
                            .launchApp( GameMetaInfo.getPackageName(item))
                    } else {
                        ServiceLocator.getService("game", DownloadGameService::class.java).openGameFile(downloadUrl)
                    }
                } else if (ServiceLocator.getService("game", DownloadGameService::class.java).isDownloading(downloadUrl)) {
                    ReportServiceHolder.getService().userV2("game_download_pause",
                        HashMap<String, Any>().apply {
                            put("from", "download_task")
                            put("gamecode", GameMetaInfo.getGameCode(item ))
                            put("game_name", gameInfo?.name?:"")
                        }
                    )
                    ServiceLocator.getService("game", DownloadGameService::class.java).pauseDownload(downloadUrl)
                } else if (ServiceLocator.getService("game", DownloadGameService::class.java).isPaused(downloadUrl)
                ) {
                    ReportServiceHolder.getService().userV2("game_download_continue",
                        HashMap<String, Any>().apply {
                            put("from", "download_task")
                            put("gamecode", GameMetaInfo.getGameCode(item ))
                            put("game_name", gameInfo?.name?:"")
                        }
                    )
                    ServiceLocator.getService("game", DownloadGameService::class.java).resumeDownload(downloadUrl)
                } else {
                    ReportServiceHolder.getService().userV2("game_download_click",
                        HashMap<String, Any>().apply {
                            put("from", "download_task")
                            put("gamecode", GameMetaInfo.getGameCode(item ))
                            put("game_name", gameInfo?.name?:"")
                        }
                    )
                    ServiceLocator.getService("game", DownloadGameService::class.java).startGameDownload(downloadUrl,  GameMetaInfo.getGameCode(item), GameMetaInfo.getPackageName(item))
                }
            }

            // Root and cover taps forward the bound item to the host listener, and do nothing when
            // no listener is set.
            binding.root.setDebouncedClickListener {
                listener?.onItemClick(item)
            }
            binding.coverImage.setDebouncedClickListener {
                listener?.onDeleteClick(item)
            }
        }

        /**
         * This listener is added and removed by onViewAttachedToWindow and
         * onViewDetachedFromWindow. Each callback reads the current item, so after a rebind it
         * updates the row for the new item.
         */
        val downloadListener = object : DownloadGameService.DownloadListener {

            override fun onProgressUpdate(progress: Int, totalLength: Long) {
                super.onProgressUpdate(progress, totalLength)
                item?.let {
                    // When the stored length is 0, the first positive total fills it in. For
                    // example, a totalLength of 20971520 makes later labels read ".../20.0M"
                    // instead of ".../0.0M".
                    if (GameMetaInfo.getFileLength(it) == 0L && totalLength > 0L) {
                        GameMetaInfo.setFileLength(it, totalLength)
                    }
                    binding.statusText.text = sizeText(it)
                }
                // The action button stays hidden while progress events keep arriving, and
                // onSuccess or onError shows it again.
                binding.actionButton.visibility = View.INVISIBLE
            }

            override fun onSuccess(localPath: String) {
                super.onSuccess(localPath)
                item?.let { binding.statusText.text = sizeText(it) }
                // After success the button offers to start the local game, matching the bind-time
                // label for a finished download.
                binding.actionButton.text = getResString(StringIds.game_start_local)
                binding.actionButton.visibility = View.VISIBLE
            }

            override fun onError(errorCode: Int) {
                super.onError(errorCode)
                item?.let { binding.statusText.text = sizeText(it) }
                binding.actionButton.visibility = View.VISIBLE
                // Tracks the URL again and adds this listener back for it. When item is null, the
                // listener is added under an empty URL.
                binding.downloadProgress.trackDownload(item?.let { GameMetaInfo.getUrl(it) })
                ServiceLocator.getService("game", DownloadGameService::class.java).addListener(item?.let { GameMetaInfo.getUrl(it) } ?: "", this)
            }

            override fun onStart() {
                super.onStart()
                // Appends the paused label to the size text and sets the progress view's text to
                // the continue label.
                item?.let { binding.statusText.text = sizeText(it) +" "+getResString(StringIds.game_download_paused) }
                binding.downloadProgress.setText(getResString(StringIds.game_download_continue))
            }
        }

        override fun onViewAttachedToWindow(v: View) {
            // Registers only when an item is already bound, so a holder attached before any bind
            // does not subscribe.
            item?.let {
                binding.downloadProgress.trackDownload( GameMetaInfo.getUrl(it) )
                ServiceLocator.getService("game", DownloadGameService::class.java).addListener( GameMetaInfo.getUrl(it) , downloadListener)
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            // Removal is by listener instance, not by URL, so it drops this holder's listener
            // whichever URL it was added under.
            ServiceLocator.getService("game", DownloadGameService::class.java).removeListener(downloadListener)
        }

    }
}
