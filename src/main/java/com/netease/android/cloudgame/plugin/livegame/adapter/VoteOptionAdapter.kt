/*
 * Shows vote options, each with a title, a vote count and weight, a selected style and a grid of
 * voter avatars. The grid holds 10 avatars per line and can be collapsed to one line or expanded
 * to at most three. selectOption moves the current user's vote from one option to another. It
 * removes the user's voter entry from the old option and decrements that option's count, then adds
 * the entry to the new option and increments its count. It refreshes both rows and publishes the
 * whole option list. Taps on a row select it only while isEnabled is true.
 */
package com.netease.android.cloudgame.plugin.livegame.adapter

import app.contract.UserInfoService
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.export.data.VoteResult
import com.netease.android.cloudgame.plugin.livegame.LiveColorIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.livegame.binding.LiveGameRecyclerBinding
import androidx.core.graphics.ColorUtils
import kotlin.math.max
import numbers.NumberUtils
import app.res2.ServiceLocator

class VoteOptionAdapter(context: Context) : HeaderFooterRecyclerAdapter<VoteOptionAdapter.ViewHolder, VoteResult.Option>(context) {
    /**
     * Created once from the user's avatar. Reusing this single instance lets remove and contains
     * find the entry that was added earlier.
     */
    private val selfVoter by lazy {
        VoteResult.Voter().also {
            it.avatar = ServiceLocator.get(UserInfoService::class.java).getAvatar()
        }
    }
    /**
     * A value of -1 means no option is selected, and getOrNull then finds no old option to undo.
     */
    var selectedIndex = -1
    private val maxVisibleVoters = 10
    /**
     * Gates only taps on a row. Calling selectOption directly still changes the vote.
     */
    var isEnabled = false

    inner class ViewHolder(private val binding: LiveGameRecyclerBinding) : RecyclerView.ViewHolder(binding.root) {
        private val voterAdapter = VoterAdapter(context)
        private lateinit var option: VoteResult.Option

        init {
            // The grid has maxVisibleVoters columns, so each avatar line holds 10 voters.
            binding.recyclerView.layoutManager = GridLayoutManager(context, maxVisibleVoters)
            binding.recyclerView.adapter = voterAdapter
            binding.contentLayout.setDebouncedClickListener {
                if (isEnabled) {
                    // Reads the holder's position at tap time, so the selection follows the row
                    // after list changes.
                    selectOption(bindingAdapterPosition)
                }
            }
            // Flips the flag stored on the bound option itself, so the expanded state survives a
            // rebind of the same option.
            binding.coverImage.setDebouncedClickListener {
                option.isExpanded = !option.isExpanded
                updateOptionLayout(binding)
            }
        }

        fun update(option: VoteResult.Option, position: Int) {
            this.option = option
            // Selection is decided by comparing the adapter position with selectedIndex.
            val selected = selectedIndex == position

            binding.titleText.text = option.title
            // The description is formatted from the vote count and the weight, with the weight
            // converted to an int by NumberUtils.
            binding.descText.text = formatResString(LiveGameStrings.vote_option_count_desc, option.count, NumberUtils.toInt(option.weight))
            binding.contentLayout.isSelected = selected
            if (selected) {
                binding.titleText.setTextColor(getColor(LiveColorIds.vote_option_selected_title))
                binding.descText.setTextColor(Color.WHITE)
            } else {
                binding.titleText.setTextColor(getColor(LiveColorIds.vote_option_normal_title))
                // An alpha of 128 out of 255 gives roughly half-transparent white for unselected
                // rows.
                binding.descText.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, 128))
            }

            val voters = option.voters
            // With no voters, both the grid and the toggle are hidden, and the height is left
            // unchanged.
            if (voters.isNullOrEmpty()) {
                binding.recyclerView.visibility = View.GONE
                binding.coverImage.visibility = View.GONE
            } else {
                binding.recyclerView.visibility = View.VISIBLE
                voterAdapter.replaceWith(voters)
                voterAdapter.notifyDataSetChanged()

                // Ten or fewer voters fit on one line, so the option is forced to expanded and the
                // toggle is hidden. For example, 10 voters show fully, while 11 voters show the
                // toggle.
                if (voters.size <= maxVisibleVoters) {
                    option.isExpanded = true

                    binding.coverImage.visibility = View.GONE
                } else {
                    binding.coverImage.visibility = View.VISIBLE
                }

                updateOptionLayout(binding)
            }
        }

        private fun updateOptionLayout(binding: LiveGameRecyclerBinding) {
            // 更新头像图标状态
            binding.coverImage.rotation = if (option.isExpanded) 0f else 180f

            // 更新头像列表高度
            binding.recyclerView.apply {
                val lp = layoutParams as ConstraintLayout.LayoutParams
                // Height is 32dp per line. isExpanded true gives 3 × 32 = 96dp, false gives 32dp.
                val expandLine = if (option.isExpanded) 3 else 1
                lp.matchConstraintMaxHeight = (expandLine * 32).dp()
                // Reassigning layoutParams makes the view lay itself out again with the new
                // maximum height.
                layoutParams = lp
            }
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LiveGameRecyclerBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun getItemType(position: Int): Int {
        return 0
    }

    override fun onBindItem(viewHolder: ViewHolder, position: Int, payloads: List<Any>?) {
        // Here position is used directly as an index into items, with no header offset.
        viewHolder.update(items[position], position)
    }

    fun selectOption(position: Int) {
        // Selecting the option that is already selected does nothing.
        if (position == selectedIndex) return

        items.getOrNull(selectedIndex)?.let { oldOption ->
            if (oldOption.voters?.remove(selfVoter) == true) {
                oldOption.count = max(0, oldOption.count - 1)
            }
            notifyItemContentChanged(selectedIndex, null)
        }

        selectedIndex = position
        items.getOrNull(position)?.let { option ->
            val voters = option.voters ?: ArrayList<VoteResult.Voter>().also { option.voters = it }
            // The count rises only when the entry is absent, so selecting again cannot count the
            // same user twice.
            if (!voters.contains(selfVoter)) {
                option.count += 1
                voters.add(selfVoter)
            }
            notifyItemContentChanged(position, null)
        }

        // The list is published after both the old row and the new row have been updated.
        VoteResult.publish(items)
    }
}
