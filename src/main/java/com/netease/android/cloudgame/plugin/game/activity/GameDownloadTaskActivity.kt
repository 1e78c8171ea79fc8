/*
 * Lists the games held by the download service. When that list is empty, only the title text is
 * shown as an empty-state message. Otherwise a mutable copy of it fills a RecyclerView adapter.
 * Tapping an item opens its detail page in the default scene. Deleting asks for confirmation, then
 * removes the row and the copy's entry, reports the deletion with the game name, cancels the
 * download by URL, and shows the empty message after the last row is gone.
 */
package com.netease.android.cloudgame.plugin.game.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding5.TitleListBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.game.adapter.GameDownloadTaskListAdapter
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.utils.getResString
import app.contract.GameDetailNavigator
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import gameapi.GameInfoApi
import app.ids.StringIds
import logging.Logger
import app.recommend.GameMetaInfo
import org.json.JSONObject
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

@Route(path = "/game/GameDownloadTaskActivity")
class GameDownloadTaskActivity : BaseActivity() {

    private val TAG = "GameDownloadTaskActivity"

    private lateinit var viewBinding: TitleListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = TitleListBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        normalActionBar?.setMessage(getResString(StringIds.downloadTaskTitle))

        // Copying into an ArrayList gives a local list that the delete callback can edit, separate
        // from the collection the service returns.
        val historyList = ArrayList(ServiceLocator.getService("game", DownloadGameService::class.java).getDownloadedGames())
        Logger.info(TAG, "history $historyList")
        ReportServiceHolder.getService().report("game_download_task_click")
        // With no history, the list gets no layout manager or adapter, and the title text serves
        // as the empty-state message.
        if (historyList.isEmpty()) {
            viewBinding.titleText.visibility = View.VISIBLE
        } else {
            viewBinding.list.layoutManager = LinearLayoutManager(this)
            viewBinding.list.itemAnimator = null
            viewBinding.list.adapter = GameDownloadTaskListAdapter(this).apply {
                setItems(historyList)
                notifyDataSetChanged()
                listener = (object : GameDownloadTaskListAdapter.ItemActionListener {
                    override fun onItemClick(meta: JSONObject) {
                        // Opens the detail page in the DEFAULT scene, so GameDetailActivity does
                        // not trigger its download prompt.
                        GameDetailNavigator::class.java.let { ServiceLocator.getService(it) }.jumpToGameDetail(this@GameDownloadTaskActivity, GameMetaInfo.getGameCode(meta), ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, null)
                    }

                    override fun onDeleteClick(meta: JSONObject) {
                        DialogHelper.showConfirmDialog(
                            this@GameDownloadTaskActivity,
                            "",
                            getResString(StringIds.deleteDownloadTaskTip),
                            {
                                // The index is read before the entry is removed from historyList,
                                // so it still points at the row's position. This works because the
                                // adapter was filled from the same list in the same order.
                                removeItem(historyList.indexOf(GameMetaInfo.wrap(meta)))
                                historyList.remove(GameMetaInfo.wrap(meta))
                                // Falls back to an empty name when no game info is found for the
                                // code.
                                val gameName = ServiceLocator.getService("game", GameInfoApi::class.java).getGameInfo(GameMetaInfo.getGameCode(meta))?.name?:""
                                ReportServiceHolder.getService().userV2("game_download_delete", hashMapOf<String, Any>("gamecode" to GameMetaInfo.getGameCode(meta), "game_name" to gameName))
                                // The download is cancelled by its URL, after the row is already
                                // gone from the screen.
                                ServiceLocator.getService("game", DownloadGameService::class.java).cancelDownload(GameMetaInfo.getUrl(meta))
                                // Once the last row is deleted, the empty-state text is shown
                                // again.
                                if(getItemsCount() == 0){
                                    viewBinding.titleText.visibility = View.VISIBLE
                                }
                            },
                            null
                        ).show()
                    }
                })
            }
        }
    }
}
