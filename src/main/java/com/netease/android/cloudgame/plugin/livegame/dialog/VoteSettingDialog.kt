/*
 * Builds a new vote for the current room from three inputs: a subject field, a list of option rows
 * held by VoteSettingOptionAdapter, and a radio group of durations in minutes. The add control
 * appends empty rows until there are five. Removing a row works only while more than two rows
 * remain. Saving validates the subject and the options, reads the duration from the checked radio
 * button's tag, and calls VoteService.startVote with the room id; the dialog closes on success.
 */
package com.netease.android.cloudgame.plugin.livegame.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.contract.PresenterProvider
import app.livegame.binding.LiveGameRadioBinding
import app.livegame.binding.LiveGameSettingsBinding
import app.network.log.SimpleHttpLogger
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.ui.text.StringHolder
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.plugin.livegame.R
import com.netease.android.cloudgame.plugin.livegame.VoteService
import com.netease.android.cloudgame.plugin.livegame.adapter.VoteSettingOptionAdapter
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.matchParentHeight
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import keyboard.KeyboardUtils

class VoteSettingDialog(activity: Activity) : CommonDialog(activity) {

    companion object {

        /**
         * Duration choices in minutes; each array index becomes the id of its radio button, and
         * each value becomes that button's tag.
         */
        private val options = arrayOf(1, 3, 5, 10)
    }

    private lateinit var binding: LiveGameSettingsBinding
    private lateinit var adapter: VoteSettingOptionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = LiveGameSettingsBinding.inflate(layoutInflater)
        setCustomView(binding.root)
        super.onCreate(savedInstanceState)

        window?.setLayout(-1, (ScreenUtils.getScreenSize(context).y * 0.84).toInt())
        binding.root.matchParentHeight()
        setDialogTitle(getResString(R.string.live_game_set))
        // Tapping the content area hides the keyboard and takes focus away from whichever field
        // has it.
        binding.contentLayout.setDebouncedClickListener {
            KeyboardUtils.hideKeyboard(window)
            window?.currentFocus?.clearFocus()
        }
        addRadioOptions(binding)
        binding.titleText.setDebouncedClickListener {
            // New options start as empty StringHolders; updateAddHint then hides the add control
            // once five rows exist.
            adapter.addItemLast(StringHolder())
            updateAddHint()
        }
        binding.optionList.layoutManager = LinearLayoutManager(context)
        adapter = VoteSettingOptionAdapter(context).apply {
            onOptionClick = {
                if (getOptions().size <= 2) {
                    ToastUtils.showToastRes(R.string.live_game_vote_option_less_hint)
                }else {
                    removeItem(it)
                    updateAddHint()
                }
            }
        }
        // Starts with two empty rows, the minimum that submitOptions accepts.
        adapter.setItems(listOf(StringHolder(), StringHolder()))
        binding.optionList.adapter = adapter

        binding.saveButton.setDebouncedClickListener {
            submitOptions()
        }
    }

    @SuppressLint("ResourceType")
    private fun addRadioOptions(binding: LiveGameSettingsBinding) {
        options.forEachIndexed { index, minutes ->
            val radioButton = LiveGameRadioBinding.inflate(layoutInflater, binding.optionGroup, true).root
            // The ids are the array indices 0 to 3, so check(3) and the checkedRadioButtonId
            // lookup in submitOptions both line up with the options array.
            radioButton.id = index
            radioButton.tag = minutes
            radioButton.text = formatResString(R.string.live_game_vote_minute, minutes)
        }
        binding.optionGroup.check(3) // id 3 is the 10-minute option
    }

    private fun submitOptions() {
        val subject = this.binding.inputEdit.text?.toString()
        if (subject.isNullOrEmpty()) {
            ToastUtils.showToastRes(R.string.live_game_vote_subject_empty_hint)
            return
        }
        val items = adapter.getOptions()
        if (items.size < 2) {
            ToastUtils.showToastRes(R.string.live_game_vote_option_less_hint)
            return
        }
        // Rows holding only whitespace are rejected as well as empty ones.
        if (items.any { it.getText().isNullOrBlank() }) {
            ToastUtils.showToastRes(R.string.live_game_vote_option_empty_hint)
            return
        }

        // Reads the Int tag of the checked button. If nothing is checked, checkedRadioButtonId is
        // -1 and findViewById returns null, so the duration falls back to options[0], which is 1
        // minute.
        val minutes = this.binding.optionGroup.let {
            it.findViewById<View>(it.checkedRadioButtonId)
        }?.tag as Int? ?: options[0]
        val roomResp =
            ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().getRoomInfo() ?: return
        ServiceLocator.getService("livegame", VoteService::class.java)
            .startVote(roomResp.roomId, subject, items.map { it.getText() }, minutes, {
                dismiss()
                ToastUtils.showToastRes(R.string.live_game_vote_submit_success)
            }, SimpleHttpLogger.factory.getInstance())
    }

    private fun updateAddHint() {
        // With 4 rows the add control stays visible and at 5 it is hidden; removing a row brings
        // it back.
        binding.titleText.visibility = if (adapter.getItemsCount() >= 5) View.GONE else View.VISIBLE
    }
}
