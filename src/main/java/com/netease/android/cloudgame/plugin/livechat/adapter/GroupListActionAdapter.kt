package com.netease.android.cloudgame.plugin.livechat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.livechat.binding.ImageTextSwitchBinding
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.dialog.GroupListActionDialog

/**
 * The user's groups in the group list dialog. Each row shows the group and a switch that reads
 * [offText] until the group is picked, then [onText]; the listener decides whether a pick holds.
 */
class GroupListActionAdapter(context: Context, private val offText: String?, private val onText: String?) :
    HeaderFooterRecyclerAdapter<GroupListActionAdapter.GroupViewHolder, GroupInfo>(context) {

    private var listener: GroupListActionDialog.OnGroupActionListener? = null

    private val pickedGroups = HashSet<GroupInfo>()

    fun setListener(listener: GroupListActionDialog.OnGroupActionListener?) {
        this.listener = listener
    }

    override fun getItemType(position: Int): Int = 0

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): GroupViewHolder =
        GroupViewHolder(ImageTextSwitchBinding.inflateAndAttach(LayoutInflater.from(context), parent, false))

    override fun onBindItem(viewHolder: GroupViewHolder, position: Int, payloads: List<Any>?) {
        val group = items[position]
        val binding = viewHolder.binding
        ImageLoader.glideLoader.displayUrlWithPlaceholder(context, binding.imageView, group.icon, LiveChatDrawables.default_avatar)
        binding.titleView.text = group.tname
        binding.subtitleView.text = group.intro
        offText?.let { binding.switchButton.setOffText(it) }
        onText?.let { binding.switchButton.setOnText(it) }
        binding.switchButton.setIsOn(pickedGroups.contains(group))
        binding.switchButton.setOnSwitchChangeListener(object : SwitchButton.OnSwitchChangeListener {
            override fun onSwitchChange(view: View, oldValue: Boolean, newValue: Boolean) {
                if (listener?.onSelect(newValue, group) == true) {
                    binding.switchButton.setIsOn(newValue)
                    if (newValue) pickedGroups.add(group) else pickedGroups.remove(group)
                }
            }
        })
    }

    class GroupViewHolder(val binding: ImageTextSwitchBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.switchButton.setAutoSwitch(false)
        }
    }
}
