/*
 * Runs an exit-time dialog that recommends live rooms for a game, together with either topics or a
 * chat group, and passes the user's choice to a Listener. show() starts the recommendation request
 * and installs a show listener. The request callback fills the adapters and groupInfo, then shows
 * the dialog only when enough rooms plus a group or topics came back; otherwise it calls
 * onNoRecommend. The show listener then wires the lists, buttons and exposure reports from the
 * data stored just before dialog.show(). Every choice (a room, a topic, the group switch, or more)
 * dismisses the dialog.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activityresult.ApplicationHolder
import app.device.CustomizeSettingsConfig
import logging.Logger
import app.res2.ServiceLocator
import app.resources.DrawableIds
import app.resources.LayoutRes
import app.resources.ResourceIdsPrimary
import app.resources.ViewIds
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.ItemAlignSnapHelper
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.gaming.view.adapter.QuitRecommendRoomAdapter
import com.netease.android.cloudgame.gaming.view.adapter.QuitRecommendTopicAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * A null gameCode is sent to the service as an empty string.
 */
internal class QuitRecommendHandler(val gameCode: String?, val context: Activity) {

    interface Listener {
        fun onRoomClick(room: LiveGameRoom)
        fun onTopicClick(topic: String?)
        fun onNoRecommend()
        fun onMoreClick()
        fun onGroupClick(info: GroupRecommendInfo)
    }

    /**
     * Every call through it is null-safe, so the dialog still works and dismisses without a
     * listener.
     */
    var listener: Listener? = null

    private val roomAdapter: QuitRecommendRoomAdapter by lazy {
        QuitRecommendRoomAdapter(context)
    }
    private val topicAdapter: QuitRecommendTopicAdapter by lazy {
        QuitRecommendTopicAdapter(context)
    }
    private var groupInfo: GroupRecommendInfo? = null
    /**
     * Used both as the cap on the rooms and topics kept and as the minimum number of rooms needed
     * to show the dialog.
     */
    private val minRoomCount: Int = 3
    /**
     * Only decides whether the auto-join view is visible when the dialog shows, so it must be set
     * before the dialog appears.
     */
    private var autoJoinEnabled = false

    /**
     * Created once at construction and reused across every show() call, which is why the show
     * listener guards against adding decorations twice.
     */
    private var dialog: Dialog = DialogHelper.createDialog(context, LayoutRes.quitRecommendDialog)

    fun setAutoJoinEnabled(enabled: Boolean) {
        autoJoinEnabled = enabled
    }

    /**
     * A failure is only logged: neither the dialog nor onNoRecommend happens, so the listener
     * hears nothing in that case.
     */
    private fun requestRecommend() {
        ServiceLocator.getService("gaming", GamingService::class.java)!!.requestRoomRecommendByGameCode(
            3,
            gameCode.orEmpty(), { resp ->
                Logger.i("QuitRecommendHandler", "recommend size ${resp.liveRooms?.size}")
                // Example: 5 rooms, no topics and a group gives the first 3 rooms and shows the
                // dialog. 2 rooms calls onNoRecommend whatever else came back.
                val rooms = resp.liveRooms.take(minRoomCount)
                val topics = resp.topics.take(minRoomCount)
                if (rooms.size >= minRoomCount && (resp.group != null || resp.topics.isNotEmpty())) {
                    roomAdapter.setItems(rooms)
                    topicAdapter.setItems(topics)
                    this.groupInfo = resp.group
                    dialog.show()
                } else {
                    this.listener?.onNoRecommend()
                }
            }
        ) { errCode, errMsg ->
            Logger.w("QuitRecommendHandler", "errCode $errCode, errMsg $errMsg")
        }
    }

    /**
     * The icon loads with a random group avatar as its placeholder. The tag is shown only for the
     * VIP or SVIP tier and hidden otherwise. The switch mirrors membership, and tapping it
     * dismisses the dialog and then passes the group to the listener.
     */
    private fun bindGroupView(groupInfo: GroupRecommendInfo){
        val groupLayout = dialog.findViewById<View>(ViewIds.groupLayout)
        ImageLoader.glideLoader.displayUrlWithPlaceholder(context, dialog.findViewById<ImageView>(ViewIds.groupIcon),
            groupInfo.icon, ServiceLocator.getService(IPluginLiveChat::class.java)!!.randomGroupAvatar())
        val specialTagView = dialog.findViewById<TextView>(ViewIds.groupSpecialTag)
        if (groupInfo.specialTag == ConstantsGame.MemberTier.VIP.value){
            specialTagView.visibility = View.VISIBLE
            specialTagView.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.vipTagIcon, 0, 0, 0)
            specialTagView.setBackgroundResource(DrawableIds.vipTagBackground)
            specialTagView.setText(ResourceIdsPrimary.vipTagText)
        }else if (groupInfo.specialTag == ConstantsGame.MemberTier.SVIP.value){
            specialTagView.visibility = View.VISIBLE
            specialTagView.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.svipTagIcon, 0, 0, 0)
            specialTagView.setBackgroundResource(DrawableIds.svipTagBackground)
            specialTagView.setText(ResourceIdsPrimary.svipTagText)
        }else{
            specialTagView.visibility = View.GONE
        }
        dialog.findViewById<TextView>(ViewIds.groupName).text = groupInfo.tname
        val joinView = dialog.findViewById<SwitchButton>(ViewIds.groupJoinSwitch)
        joinView.setIsOn(groupInfo.isInGroup)
        joinView.setDebouncedClickListener {
            dismiss()
            listener?.onGroupClick(groupInfo)
        }
    }

    /**
     * Does nothing when the dialog is not showing, so repeated triggers don't dismiss twice.
     */
    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

     /**
      * Returns at once while showing. Otherwise each call sends a new request and replaces the
      * show listener, and the dialog itself only appears from the request callback.
      */
     fun show() {
        if (dialog.isShowing) return

         requestRecommend()

        // Runs on every show, reading the adapters and groupInfo filled by the latest successful
        // request.
        dialog.setOnShowListener {
            val recyclerView = dialog.findViewById<RecyclerView>(ViewIds.roomList)
            // The count check keeps reshowing from stacking spacing. The layout manager, adapter
            // and snap helper are assigned again on each show.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(8.dpToPx(), 0, 8.dpToPx(), 0))
            }
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerView.adapter = roomAdapter
            ItemAlignSnapHelper().attachToRecyclerView(recyclerView)
            roomAdapter.notifyDataSetChanged()
            // Reports the IDs of the rooms now in the adapter, at most minRoomCount of them.
            ApplicationHolder.getReportService().user("exit_recommend_room_expose",
                HashMap<String, Any>().apply { put("room_ids", roomAdapter.getRooms().map { it.roomId }) })

            dialog.findViewById<View>(ViewIds.autoJoinView).visibility = if (autoJoinEnabled) View.VISIBLE else View.GONE
            dialog.findViewById<TextView>(ViewIds.introductionText).text = CustomizeSettingsConfig.getStringOrDefault("pop_up_window", "introduction", getResString(ResourceIdsPrimary.quitRecommendIntroduction))
            // Notifies the listener first, then reports the room (empty ID if missing) and
            // dismisses.
            roomAdapter.onRoomClickListener = { room ->
                this.listener?.onRoomClick(room)
                ApplicationHolder.getReportService().user("exit_recommend_room",
                    HashMap<String, Any>().apply { put("room_id", room.roomId ?: "") })
                dismiss()
            }

            // Topics take precedence: when any topic exists, the group section is hidden even if
            // group info came back.
            if (topicAdapter.itemsCount > 0) {
                val topicRecyclerView = dialog.findViewById<RecyclerView>(ViewIds.topicList)
                topicRecyclerView.visibility = View.VISIBLE
                dialog.findViewById<View>(ViewIds.groupLayout).visibility = View.GONE
                topicRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                if (topicRecyclerView.itemDecorationCount == 0) {
                    topicRecyclerView.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(8.dpToPx(), 0, 8.dpToPx(), 0))
                }
                topicRecyclerView.adapter = topicAdapter
                ItemAlignSnapHelper().attachToRecyclerView(topicRecyclerView)
                topicAdapter.notifyDataSetChanged()

                ApplicationHolder.getReportService().user(
                    "broadcast_topic_recommend_show", HashMap<String, Any>().apply {
                        put("topics", topicAdapter.getTopics().map { it.content })
                        put("page", "exit_hint")
                        put("game_code", gameCode ?: "")
                    }
                )
                topicAdapter.topicClickListener = object : QuitRecommendTopicAdapter.OnTopicClickListener {
                    override fun onTopicClick(topic: String) {
                        // An empty topic is ignored, with no report, no listener call and no
                        // dismiss.
                        if (topic.isNullOrEmpty()) return
                        ApplicationHolder.getReportService().user(
                            "broadcast_topic_recommend_click", HashMap<String, Any>().apply {
                                put("topic", topic)
                                put("page", "exit_hint")
                                put("game_code", gameCode ?: "")
                            }
                        )
                        listener?.onTopicClick(topic)
                        dismiss()
                    }
                }
            } else {
                // 群推荐
                dialog.findViewById<View>(ViewIds.topicList).visibility = View.GONE
                // Only when there are no topics and a group exists is the group section shown; its
                // exposure is reported with an empty tid when missing.
                if (groupInfo != null) {
                    dialog.findViewById<View>(ViewIds.groupLayout).visibility = View.VISIBLE
                    ApplicationHolder.getReportService().user("exit_recommend_group_expose",
                        HashMap<String, Any>().apply { put("tid", groupInfo!!.tid ?: "") })
                    bindGroupView(groupInfo!!)
                } else {
                    dialog.findViewById<View>(ViewIds.groupLayout).visibility = View.GONE
                }
            }
            // Close only dismisses. More notifies the listener before dismissing.
            dialog.findViewById<View>(ViewIds.closeButton).setDebouncedClickListener { dismiss() }
            dialog.findViewById<View>(ViewIds.moreButton).setDebouncedClickListener {
                this.listener?.onMoreClick()
                dismiss()
            }
        }
    }

    companion object
}
