/*
 * Lets the user pick members of one group and returns their IDs to the caller. onCreate reads the
 * title, button text, group tid and action type from the intent, and closes at once if the tid is
 * missing. It then builds a list presenter on the body and, except for the unmute and un-blacklist
 * modes, a search presenter on the header. Typing in the footer input swaps the body for the
 * header and runs a search. Each list the view model emits updates the footer avatars and the
 * confirm button. Both presenters are attached in onCreate and detached in onDestroy.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupUserActivity.ActionType
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.presenter.SearchGroupUserPresenter
import com.netease.android.cloudgame.plugin.livechat.presenter.SelectGroupUserPresenter
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.livechat.binding.ChatPanelBinding
import app.songlist.SongListViewModel
import logging.Logger

@Route(path = "/livechat/SelectGroupUserActivtiy")
class SelectGroupUserActivity : BaseActivity() {
    private lateinit var viewBinding: ChatPanelBinding

    private var presenter: SelectGroupUserPresenter? = null
    private var searchPresenter: SearchGroupUserPresenter? = null

    private lateinit var selectUserViewModel: SongListViewModel
    private var groupTid: String? = null

    private val TAG = "SelectGroupUserActivity"

    //操作类型
    private var actionType: Int = ActionType.Select.ordinal

    /**
     * The button follows the selection size. With 3 IDs it shows confirmWithCount formatted with
     * 3, and a click returns RESULT_OK with those 3 IDs. With 0 IDs the text falls back to confirm
     * and the listener is cleared.
     */
    private fun updateActionView(list: List<String>) {
        val count = list.size
        if (count > 0) {
            normalActionBar?.setButtonTextColor(
                getResColor(
                    LiveChatColors.actionEnabled
                )
            )
            normalActionBar?.setButtonText(
                formatResString(LiveChatStrings.confirmWithCount, count)
            )
            normalActionBar?.setButtonClickListener(
                View.OnClickListener {
                    // The listener captures this call's list, so a click returns the selection
                    // from the latest update. The list is wrapped in an ArrayList because
                    // putStringArrayListExtra takes only ArrayList.
                    setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("RESULT_SELECTED_LIST", ArrayList(list)))
                    finish()
                }
            )
        } else {
            normalActionBar?.setButtonTextColor(
                getResColor(
                    LiveChatColors.actionDisabled
                )
            )
            normalActionBar?.setButtonText(
                getResString(LiveChatStrings.confirm)
            )

            // Removing the listener means an empty selection can never finish with RESULT_OK.
            normalActionBar?.setButtonClickListener(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectUserViewModel = ViewModelProvider(this).get(SongListViewModel::class.java)

        viewBinding = ChatPanelBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        val title = intent.getStringExtra("TITLE")
            ?: getResString(LiveChatStrings.selectGroupUserTitle)
        normalActionBar?.setMessage(title)
        val actionText = intent.getStringExtra("ACTION_TEXT")
            ?: getResString(LiveChatStrings.confirm)
        normalActionBar?.setButtonText(actionText)
        normalActionBar?.setButtonTextColor(
            getResColor(
                LiveChatColors.actionDisabled
            )
        )

        groupTid = intent.getStringExtra("GROUP_TID")
        actionType =
            intent.getIntExtra("ACTION_TYPE", ActionType.Select.ordinal)
        Logger.log(TAG, "title:$title, actionText:$actionText, groupTid:$groupTid, actionType:$actionType")
        // Without a group tid neither presenter can be built, so the screen closes without setting
        // a result, leaving the Activity default of RESULT_CANCELED.
        if (groupTid.isNullOrEmpty()) {
            finish()
            return
        }
        // groupTid is non-null here because the check above returns on null or empty.
        presenter = SelectGroupUserPresenter(this, viewBinding.body, groupTid!!, actionType)
        // In these two modes searchPresenter stays null, and the footer keeps its layout
        // visibility. The searchPresenter?. calls below then do nothing.
        if (actionType == ActionType.UnselectMute.ordinal || actionType == ActionType.UnselectBlacklist.ordinal) {
            // 取消禁言或移出黑名单时没有搜索入口
        } else {
            searchPresenter = SearchGroupUserPresenter(this, viewBinding.header, groupTid!!, actionType)
            viewBinding.footer.root.visibility = View.VISIBLE
        }
        presenter?.onAttach()
        searchPresenter?.onAttach()

        // This returns true only for Enter key events, consuming them. A null event, as from an
        // IME action button, yields false.
        viewBinding.footer.inputField.setOnEditorActionListener { _, _, event ->
            event?.keyCode == KeyEvent.KEYCODE_ENTER
        }
        viewBinding.footer.inputField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Non-empty text switches to search mode. It shows the clear control, searches
                // with the full text on every change, and swaps the body for the header. Empty
                // text restores the member list.
                if (s != null && s.isNotEmpty()) {
                    viewBinding.footer.title.visibility = View.VISIBLE
                    searchPresenter?.search(s.toString())
                    viewBinding.body.root.visibility = View.GONE
                    viewBinding.header.root.visibility = View.VISIBLE
                } else {
                    viewBinding.footer.title.visibility = View.GONE
                    viewBinding.body.root.visibility = View.VISIBLE
                    viewBinding.header.root.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Clearing the input fires afterTextChanged with empty text, which returns the screen to
        // the member list.
        setDebouncedClickListener(viewBinding.footer.title) {
            viewBinding.footer.inputField.setText(null)
        }
        // LiveData delivers values only once the activity is started, so the call below sets the
        // disabled state first.
        selectUserViewModel.listLiveData.observe(this) {
            viewBinding.footer.avatars.setUserIdList(it)
            updateActionView(it)
        }
        updateActionView(emptyList())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching mirrors the onAttach calls in onCreate. Each call is null-safe, so this also
        // holds when onCreate finished early.
        presenter?.onDetach()
        searchPresenter?.onDetach()
    }
}
