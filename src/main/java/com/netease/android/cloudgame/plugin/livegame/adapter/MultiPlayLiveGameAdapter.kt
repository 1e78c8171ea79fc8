/*
 * Shows multiplayer live games as rows of a header/footer recycler list, each with an icon, a
 * name, a description and a join button. Binding stores the game on the row and on the button.
 * Both click listeners read that game back and call onGameClick. onGameClick checks that the user
 * is logged in, reports a multiplayer_click event with the game's id and code, and opens the
 * game's guide page in a full-screen web view. getLastGame exposes the final item.
 */
package com.netease.android.cloudgame.plugin.livegame.adapter

import app.contract.UserInfoService
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.data.MultiPlayLiveGame
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.report.ReportServiceHolder
import router.Router
import app.res2.ServiceLocator

class MultiPlayLiveGameAdapter(context: Context) : HeaderFooterRecyclerAdapter<MultiPlayLiveGameAdapter.ViewHolder, MultiPlayLiveGame>(context) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * With !!, a layout that lacks any of these ids throws when the holder is created rather
         * than later during binding.
         */
        private val icon: ImageView = itemView.findViewById<ImageView>(LiveGameResIds.live_game_report_item_icon)!!
        private val name: TextView = itemView.findViewById<TextView>(LiveGameResIds.live_game_report_item_name)!!
        private val desc: TextView = itemView.findViewById<TextView>(LiveGameResIds.live_game_report_item_desc)!!
        val joinButton: Button = itemView.findViewById<Button>(LiveGameResIds.live_game_report_join_button)!!

        fun getIconView(): ImageView = icon
        fun getNameView(): TextView = name
        fun getDescView(): TextView = desc
    }

    override fun onBindItem(viewHolder: ViewHolder, position: Int, payloads: List<Any>?) {
        // Adapter positions include header rows, so toDataPosition maps the position to an index
        // into items.
        val data = items[toDataPosition(position)]

        // Null fields become empty strings, so a recycled row's text views are cleared rather than
        // keeping the previous game's values.
        ImageLoader.glideLoader.displayUrl(context, viewHolder.getIconView(), data.gameImage ?: "")
        viewHolder.getNameView().text = data.gameName ?: ""
        viewHolder.getDescView().text = data.gameDesc ?: ""

        // The game is stored as a tag, and the listeners read it at click time, so a recycled
        // holder always acts on the game it is currently bound to.
        viewHolder.itemView.setTag(data)
        viewHolder.joinButton.setTag(data)
        viewHolder.joinButton.setDebouncedClickListener { v ->
            (v.tag as? MultiPlayLiveGame)?.let { onGameClick(it) }
        }
        viewHolder.itemView.setDebouncedClickListener { v ->
            (v.tag as? MultiPlayLiveGame)?.let { onGameClick(it) }
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(LiveGameLayouts.multi_play_live_game_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every row has one view type, which is the item layout id itself.
     */
    override fun getItemType(position: Int): Int {
        return LiveGameLayouts.multi_play_live_game_item
    }

    private fun onGameClick(data: MultiPlayLiveGame) {
        // Nothing happens when the context has no activity. Otherwise the report and the
        // navigation run only inside the login check's callback.
        getActivity(context)?.let { activity ->
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(activity) {
                ReportServiceHolder.getService().userV2("multiplayer_click", hashMapOf(
                        "id" to (data.id ?: ""),
                        "game_code" to (data.gameCode ?: "")
                ))
                // The guide page URL fills %s with the game id, so an id of 42 gives a path ending
                // in #/live/guidepage/42.
                Router.getInstance()
                        .build("/libgaming/WebViewFullScreenActivity")
                        .withString("Url", ApiUrls.buildUrl("#/live/guidepage/%s", data.id))
                        .navigation(activity)
            }
        }
    }

    /**
     * Returns null when the list is empty.
     */
    fun getLastGame(): MultiPlayLiveGame? {
        return items.lastOrNull()
    }
}
