/*
 * Lets the user pick one major group tag and then a capped number of minor tags, fetching both
 * lists over HTTP. loadMajorTags fills the upper flow with server chips plus a game-group chip.
 * Clicking a chip or confirming a game sets choseMajorTag through selectMajorTagView.
 * onMajorTagChanged then notifies the registered callback and, when needed, reloads the lower flow
 * through loadMinorTags and bindMinorTags. Minor chips toggle names in choseMinorTags, and a
 * trailing custom chip opens a dialog that inserts a chip with a name the user types. initWithTags
 * seeds a selection before it calls loadMajorTags, so bindMajorTags can restore that selection.
 */
package com.netease.android.cloudgame.plugin.livechat.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.commonui.view.FlowLayout
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.data.GroupTag
import com.netease.android.cloudgame.plugin.livechat.dialog.CustomizedLabelDialog
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColorCompat
import com.netease.android.cloudgame.utils.nullToEmpty
import app.contract.GameSelector
import logging.Logger
import app.res2.ServiceLocator
import app.download.SimpleTagInfo
import app.toast.ToastUtils

class GroupTagFlowView : ConstraintLayout {
    private lateinit var majorTagsFl: FlowLayout
    private lateinit var minorTagsFl: FlowLayout
    /**
     * Tag id of the major selection as of the previous onMajorTagChanged; comparing it with the
     * new id decides whether minor chips are only deselected or reloaded.
     */
    private var lastMajorTagId: String? = null
    /**
     * The game-group chip, created in bindMajorTags and reused for every game pick; it stays null
     * until the major tags have been bound.
     */
    private var gameGroupTagView: GroupTagView? = null
    private var majorTagChangeCallback: ParamCallback<SimpleTagInfo>? = null

    /**
     * tagType 0 means a server major tag whose tagId is its id, and tagType 1 means a game group
     * whose tagId is the game id; null when nothing is selected.
     */
    var choseMajorTag: SimpleTagInfo? = null
        private set
    /**
     * Holds the names, not the ids, of the selected minor tags; toggleTag refuses to add a name
     * once the list holds two entries.
     */
    val choseMinorTags = mutableListOf<String>()

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(LiveChatLayouts.GROUP_TAG_FLOW_VIEW, this, true)
        majorTagsFl = findViewById(LiveChatIds.MAJOR_TAGS_FLOW)
        minorTagsFl = findViewById(LiveChatIds.MINOR_TAGS_FLOW)
    }

    /**
     * Requests the primary tag list with tag_type 0; on success the chips are bound, and on
     * failure the message is shown as a toast.
     */
    fun loadMajorTags() {
        val request =
            object : SimpleHttp.Request<List<GroupTag>>(
                ApiUrls.buildUrl(
                    "/api/v2/group_tag_primary?tag_type=%s",
                    0
                )
            ) {}
        request.setSuccessCallback { bindMajorTags(it) }
            .setErrorCallback { _, msg -> logErrorMessage(msg) }
            .send()
    }

    /**
     * Only the first returned tag gets a chip, and the game-group chip is always appended after
     * it, so each call adds at most two chips. If choseMajorTag was preset, the matching chip is
     * renamed to the preset name and marked selected, and then minor tags are loaded for it.
     */
    private fun bindMajorTags(tags: List<GroupTag>) {
        val firstMajor = tags.firstOrNull()?.let { tag ->
            GroupTagView(context).apply {
                setIconStates(LiveChatDrawables.ICON_UNSELECTED, LiveChatDrawables.GROUP_ICON_SELECTED)
                setTextColors(
                    getColorCompat(LiveChatColors.TEXT_UNSELECTED),
                    getColorCompat(LiveChatColors.TEXT_SELECTED_GROUP)
                )
                setBackgroundStates(LiveChatDrawables.BG_UNSELECTED, LiveChatDrawables.MAJOR_ITEM_BG_SELECTED)
                setPadding(dpToPx(10), 0, dpToPx(16), 0)
                setTagName(tag.tagName ?: "")
                setOnClickListener { onMajorTagClicked(this, tag, it) }
                majorTagsFl.addView(this, ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(36))
            }
        }
        gameGroupTagView = GroupTagView(context).apply {
            setIconStates(LiveChatDrawables.ICON_UNSELECTED, LiveChatDrawables.GROUP_ICON_SELECTED)
            setTextColors(
                getColorCompat(LiveChatColors.TEXT_UNSELECTED),
                getColorCompat(LiveChatColors.TEXT_SELECTED_GROUP)
            )
            setBackgroundStates(LiveChatDrawables.BG_UNSELECTED, LiveChatDrawables.GAME_GROUP_BG_SELECTED)
            setPadding(dpToPx(10), 0, dpToPx(16), 0)
            setTagName("游戏群")
            setOnClickListener { onGameGroupTagClicked(this) }
            majorTagsFl.addView(this, ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(36))
        }
        // tagType 0 maps onto the first server chip without comparing ids. tagType 1 reuses the
        // game chip and shows the preset icon, which falls back to the unselected icon when the
        // icon string is empty.
        choseMajorTag?.run {
            val selectedTag = when (tagType) {
                // normal major tag
                0 -> firstMajor
                // game group tag
                1 -> {
                    gameGroupTagView!!.setIconWithDefault(
                        LiveChatDrawables.ICON_UNSELECTED,
                        tagIcon
                    )
                    gameGroupTagView
                }
                else -> null
            }
            selectedTag?.setTagName(tagName)
            selectedTag?.isSelected = true
            // loadMinorTags leaves choseMinorTags untouched, so names seeded by initWithTags come
            // back as selected chips.
            loadMinorTags()
        }
    }

    /**
     * Clicking a server major tag toggles it, so a second click on the selected chip deselects it
     * and choseMajorTag becomes null. The game chip gets its default name and icon back first,
     * because the same selection pass unselects it.
     */
    private fun onMajorTagClicked(groupTagView: GroupTagView, tag: GroupTag, view: View) {
        // 点击普通大标签会重置游戏选择标签
        resetGameGroupTag()
        val selectTagView = selectMajorTagView(groupTagView, false)
        choseMajorTag = if (selectTagView == groupTagView) {
            SimpleTagInfo(
                0,
                tag.id.nullToEmpty(),
                tag.tagName.nullToEmpty(),
                ""
            )
        } else {
            null
        }
        onMajorTagChanged(selectTagView)
    }

    /**
     * Trace: the last id is "a" and the user picks "b", so the callback fires, the minor names are
     * cleared, the ids differ and minor tags reload, and the last id becomes "b". Clicking "b"
     * again makes choseMajorTag null, clears the selection, skips the reload because selectTagView
     * is null, and sets the last id to null.
     */
    private fun onMajorTagChanged(selectTagView: GroupTagView?) {
        majorTagChangeCallback?.call(choseMajorTag)
        // Minor names are dropped on every major change, including when the same game is picked
        // again.
        choseMinorTags.clear()
        // The ids are equal when the same game is picked again: the chips stay but are all
        // deselected to match the emptied list.
        if (choseMajorTag == null || lastMajorTagId == choseMajorTag?.tagId) {
            clearMinorTagSelection()
        }
        if (selectTagView != null && lastMajorTagId != choseMajorTag?.tagId) {
            loadMinorTags()
        }
        lastMajorTagId = choseMajorTag?.tagId
    }

    private fun onGameGroupTagClicked(groupTagView: GroupTagView) {
        showGamePicker()
    }

    /**
     * Puts back the default icon, colors and label; the selected-state background set in
     * bindMajorTags is left as it is.
     */
    private fun resetGameGroupTag() {
        gameGroupTagView?.apply {
            setIconStates(LiveChatDrawables.ICON_UNSELECTED, LiveChatDrawables.GROUP_ICON_SELECTED)
            setTextColors(
                getColorCompat(LiveChatColors.TEXT_UNSELECTED),
                getColorCompat(LiveChatColors.TEXT_SELECTED_GROUP)
            )
            setTagName("游戏群")
        }
    }

    /**
     * With stayStill true, the given chip ends selected and all others unselected. With false, the
     * given chip flips and the others are unselected. It returns the first selected child or null;
     * for example, clicking an already selected chip with stayStill false returns null.
     */
    private fun selectMajorTagView(groupTagView: GroupTagView?, stayStill: Boolean): GroupTagView? {
        for (i in 0 until majorTagsFl.childCount) {
            val tagView = majorTagsFl.getChildAt(i)
            if (stayStill) {
                tagView.isSelected = tagView == groupTagView
            } else {
                if (tagView == groupTagView) {
                    tagView.isSelected = !tagView.isSelected
                } else {
                    tagView.isSelected = false
                }
            }
        }
        for (i in 0 until majorTagsFl.childCount) {
            val tagView = majorTagsFl.getChildAt(i)
            if (tagView.isSelected) {
                return tagView as GroupTagView
            }
        }
        return null
    }

    private fun clearMinorTagSelection() {
        for (i in 0 until minorTagsFl.childCount) {
            val tagView = minorTagsFl.getChildAt(i)
            tagView.isSelected = false
        }
    }

    /**
     * The lower flow is shown and emptied before the null check, so with no major tag it ends
     * visible but empty. Type 0 asks for secondary tags by parent id and type 1 asks by game id;
     * any other type sends no request.
     */
    private fun loadMinorTags() {
        val tagType = choseMajorTag?.tagType
        val tagId = choseMajorTag?.tagId
        Logger.d(
            "GroupTagFlowView",
            "set minor tag views: tagType $tagType, tagId $tagId"
        )
        minorTagsFl.visibility = View.VISIBLE
        minorTagsFl.removeAllViews()
        val simpleTagInfo = choseMajorTag ?: return
        val request: SimpleHttp.Request<List<GroupTag>>? = when (simpleTagInfo.tagType) {
            0 -> object : SimpleHttp.Request<List<GroupTag>>(
                ApiUrls.buildUrl(
                    "/api/v2/group_tag_secondary?tag_type=%s&parent_id=%s",
                    simpleTagInfo.tagType,
                    simpleTagInfo.tagId
                )
            ) {}
            1 -> object : SimpleHttp.Request<List<GroupTag>>(
                ApiUrls.buildUrl(
                    "/api/v2/get_group_tag_secondary_by_game_id?game_id=%s",
                    simpleTagInfo.tagId
                )
            ) {}
            else -> null
        }
        request?.setSuccessCallback { bindMinorTags(simpleTagInfo, it) }
            ?.setErrorCallback { _, msg -> logMinorTagError(msg) }
            ?.send()
    }

    /**
     * Server names come first, then chosen names missing from the response are appended so that
     * earlier selections stay visible. Example: a response of [A, B] with chosen [C, A] gives
     * chips A, B, C, with A and C selected, and the custom chip last.
     */
    private fun bindMinorTags(tagInfo: SimpleTagInfo, tags: List<GroupTag>) {
        val tagNames = mutableListOf<String>()
        tags.forEach {
            tagNames.add(it.tagName.nullToEmpty())
        }
        choseMinorTags.forEach {
            if (!tagNames.contains(it)) {
                tagNames.add(it)
            }
        }
        for (index in tagNames.indices) {
            val tagName = tagNames[index].nullToEmpty()
            val groupTagView = createTagView(tagInfo.tagType, tagName)
            groupTagView.setOnClickListener {
                onMinorTagClicked(groupTagView, it)
            }
            if (choseMinorTags.contains(tagName)) {
                groupTagView.isSelected = true
            }
            minorTagsFl.addView(
                groupTagView, index, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dpToPx(36)
                )
            )
        }
        // Runs after the loop so the custom chip sits after every named chip.
        addCustomTagView()
    }

    /**
     * Type 0 gets the major palette for icon, text color and background, and any other type gets
     * the minor palette.
     */
    private fun createTagView(type: Int, name: String): GroupTagView {
        val selectedIcon = if (type == 0) {
            LiveChatDrawables.MAJOR_ICON_SELECTED
        } else {
            LiveChatDrawables.MINOR_ICON_SELECTED
        }
        val selectedColor = if (type == 0) {
            LiveChatColors.TEXT_SELECTED_MAJOR
        } else {
            LiveChatColors.TEXT_SELECTED_MINOR
        }
        val selectedBg = if (type == 0) {
            LiveChatDrawables.MAJOR_BG_SELECTED
        } else {
            LiveChatDrawables.MINOR_BG_SELECTED
        }
        return GroupTagView(context).apply {
            setIconStates(LiveChatDrawables.ICON_UNSELECTED, selectedIcon)
            setTextColors(getColorCompat(LiveChatColors.TEXT_UNSELECTED), getColorCompat(selectedColor))
            setBackgroundStates(LiveChatDrawables.BG_UNSELECTED, selectedBg)
            setPadding(dpToPx(10), 0, dpToPx(16), 0)
            setTagName(name)
        }
    }

    private fun onMinorTagClicked(groupTagView: GroupTagView, view: View) {
        toggleTag(groupTagView, true)
    }

    /**
     * Deselecting always succeeds. Selecting is refused while choseMinorTags already holds two
     * names, and a toast is shown only when showLimitTip is true. The selected state and the list
     * change together, which keeps them in step.
     */
    private fun toggleTag(
        groupTagView: GroupTagView,
        showLimitTip: Boolean
    ) {
        if (groupTagView.isSelected) {
            choseMinorTags.remove(groupTagView.getTagName())
            groupTagView.isSelected = !groupTagView.isSelected
        } else if (choseMinorTags.size == 2) {
            if (showLimitTip) {
                ToastUtils.showIconToast("最多选择3个标签")
            }
        } else {
            choseMinorTags.add(groupTagView.getTagName())
            groupTagView.isSelected = !groupTagView.isSelected
        }
    }

    /**
     * The click listener keeps the SimpleTagInfo that is current when the chip is built.
     */
    private fun addCustomTagView() {
        val tagInfo = choseMajorTag ?: return
        val groupTagView = createTagView(tagInfo.tagType, "自定义标签")
        minorTagsFl.addView(
            groupTagView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            dpToPx(36)
        )
        groupTagView.setOnClickListener {
            showCustomTagDialog(tagInfo, groupTagView)
        }
    }

    /**
     * The dialog needs an Activity context; without one the click does nothing.
     */
    private fun showCustomTagDialog(tagInfo: SimpleTagInfo, groupTagView: GroupTagView) {
        if (context !is Activity) {
            return
        }
        val dialog = CustomizedLabelDialog(context as Activity)
        // The new chip is inserted just before the custom chip and then selected without a toast,
        // so if two minors are already chosen it is added unselected.
        dialog.onConfirm = { name ->
            val minorGroupTag = createTagView(tagInfo.tagType, name)
            minorGroupTag.setOnClickListener {
                toggleTag(minorGroupTag, true)
            }
            val index = minorTagsFl.indexOfChild(groupTagView)
            minorTagsFl.addView(minorGroupTag, index, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPx(36)
            ))
            toggleTag(minorGroupTag, false)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Seeds a selection, for example tagType 1 with a game id, name and icon, before loading major
     * tags so bindMajorTags can restore it. Entries of tagIds are compared with chip names in
     * bindMinorTags. Duplicates within tagIds are dropped, but names already in choseMinorTags are
     * not cleared first.
     */
    fun initWithTags(tagType: Int, gameId: String?, gameName: String?, icon: String?, tagIds: List<String>?) {
        choseMajorTag = SimpleTagInfo(tagType, gameId.nullToEmpty(), gameName.nullToEmpty(), icon.nullToEmpty())
        tagIds?.let {
            choseMinorTags.addAll(it.toSet())
        }
        loadMajorTags()
    }

    /**
     * Opens the single-game dialog from the "game" service; a null game on confirm leaves
     * everything unchanged.
     */
    private fun showGamePicker() {
        if (context !is Activity) {
            return
        }
        val gameService = ServiceLocator.getService("game", GameSelector::class.java)
        val displayGameCallback = object : GameSelector.OnGameConfirmListener {
            override fun onConfirm(dialog: Dialog, game: GameInfo?) {
                if (game != null) {
                    setSelectedGameInfo(game)
                }
            }
        }
        gameService.showSingleGameDialog(
            context as Activity, displayGameCallback,
            GameSelector.SelectGameOption().apply {
                setSelectTitle("请选择一款游戏")
                setSource(1)
            }
        )
    }

    /**
     * stayStill is true, so the game chip ends selected even if it was already selected, and
     * choseMajorTag becomes type 1 with the game id as tagId. If gameGroupTagView is still null,
     * every chip is deselected and choseMajorTag becomes null.
     */
    fun setSelectedGameInfo(gameInfo: GameInfo) {
        gameGroupTagView?.let { groupTag ->
            groupTag.setTagName(gameInfo.name.nullToEmpty())
            groupTag.setIconWithDefault(LiveChatDrawables.ICON_UNSELECTED, gameInfo.icon)
        }
        val selectTagView = selectMajorTagView(gameGroupTagView, true)
        choseMajorTag = if (selectTagView == gameGroupTagView) {
            SimpleTagInfo(
                1,
                gameInfo.gameId.nullToEmpty(),
                gameInfo.name.nullToEmpty(),
                gameInfo.icon.nullToEmpty()
            )
        } else {
            null
        }
        onMajorTagChanged(selectTagView)
    }

    /**
     * The callback is invoked with the new choseMajorTag, including null, on every major change.
     */
    fun setChoseMajorTagCallback(callback: ParamCallback<SimpleTagInfo>?) {
        majorTagChangeCallback = callback
    }

    /**
     * Both error handlers only show the server message as a toast.
     */
    private fun logErrorMessage(msg: String?) {
        ToastUtils.showIconToast(msg)
    }

    private fun logMinorTagError(msg: String?) {
        ToastUtils.showIconToast(msg)
    }
}
