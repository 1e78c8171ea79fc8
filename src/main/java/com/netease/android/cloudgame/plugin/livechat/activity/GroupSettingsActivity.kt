/*
 * Edits one setting of a chat group: its name, intro, announcement or tags. The intent extras say
 * which setting, and the change is sent as a PATCH request to the group endpoint. onCreate reads
 * the GroupInfo, the required flag and the type, then setupActionBarSave shows the matching
 * section and puts a save button in the action bar. A TextWatcher, or for tags a selection
 * callback, turns that button on and off and keeps inputText current for the click handler. Text
 * fields go through saveField and postGroupField, and the cached GroupInfo changes only after the
 * server accepts the edit; tag edits update the cache as soon as the request is sent.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.commonui.view.EmptyStateViewHolder
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.view.GroupTagFlowView
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.colorOf
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.getResString
import app.livechat.binding.LiveChatPanelsBinding
import app.download.SimpleTagInfo
import keyboard.KeyboardUtils
import livechat.LiveChatDataService
import logging.Logger
import app.res2.ServiceLocator
import app.toast.ToastUtils

@Route(path = "/livechat/GroupSettingsActivity")
class GroupSettingsActivity : BaseActivity() {

    // view binding
    private lateinit var viewBinding: LiveChatPanelsBinding

    /**
     * Holds one of the GROUP_SETTINGS_TYPE_* values from the intent; 0 or any other value gives a
     * blank title and shows no section.
     */
    private var settingsType = 0
    private var groupInfo: GroupInfo? = null
    /**
     * When true, a blank text or a missing major tag keeps save disabled, and text input is
     * trimmed before it is sent.
     */
    private var required = false
    /**
     * Latest text reported by the watcher, read by the save click; it is trimmed only when
     * required is set.
     */
    private var inputText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a GroupInfo extra the screen closes at once, so the code after this point can
        // treat groupInfo as set.
        val groupInfo = intent.getSerializableExtra(GROUP_INFO) as GroupInfo?
        required = intent.getBooleanExtra(GROUP_VALUE_REQUIRED, required)
        if (groupInfo == null) {
            finish()
            return
        }
        this.groupInfo = groupInfo
        settingsType = intent.getIntExtra(GROUP_SETTINGS_TYPE, 0)
        // inflate the layout
        viewBinding = LiveChatPanelsBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // Must run after setContentView, because it reads and shows sections of viewBinding.
        setupActionBarSave(settingsType)
    }

    /**
     * Returns the stored value for a text type so the watcher can tell whether the input changed;
     * the tag type and unknown types give "", and so does a null field.
     */
    private fun getTextByType(type: Int): String {
        val groupInfo = groupInfo ?: return ""
        return when (type) {
            GROUP_SETTINGS_TYPE_TNAME -> groupInfo.tname
            GROUP_SETTINGS_TYPE_INTRO -> groupInfo.intro
            GROUP_SETTINGS_TYPE_ANNOUNCEMENT -> groupInfo.announcement
            else -> ""
        }.orEmpty()
    }

    // ---------------- Action bar / save ----------------
    private fun setupActionBarSave(type: Int) {
        val saveText = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(colorOf(LiveChatColors.saveTextColor))
            includeFontPadding = false
            gravity = Gravity.CENTER
            maxLines = 1
            text = getResString(LiveChatStrings.save)
            setOnClickListener {
                Logger.info(TAG, "saveText onClick, type = $type")
                // The tag mode ignores inputText and reads the current selection from the flow
                // view instead.
                if (type == GROUP_SETTINGS_TYPE_TAG) {
                    val majorTag = viewBinding.tagSection.tagFlowView.choseMajorTag
                    if (required && majorTag == null) {
                        ToastUtils.showIconToast(getResString(LiveChatStrings.chooseMajorTagTip))
                        return@setOnClickListener
                    }
                    val minorTags = viewBinding.tagSection.tagFlowView.choseMinorTags
                    postGroupTags(majorTag, minorTags)
                    val dataService = ServiceLocator.getService("livechat", LiveChatDataService::class.java)
                    // The local GroupInfo is changed and cached right after the request is queued,
                    // without waiting for its result.
                    groupInfo!!.tagType = majorTag?.tagType.intOrZero()
                    groupInfo!!.primaryTagId = majorTag?.tagId.orEmpty()
                    groupInfo!!.primaryTag = majorTag?.tagName.orEmpty()
                    groupInfo!!.primaryTagIcon = majorTag?.tagIcon.orEmpty()
                    groupInfo!!.secondaryTags = minorTags
                    dataService.cacheGroupInfo(groupInfo!!)
                } else {
                    // inputText is never stale here, because the watcher already ran once when
                    // setText filled the field.
                    saveField(type, inputText)
                }
            }
        }

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val input = s?.toString().orEmpty()
                val hasEmptyText = required && input.isBlank()
                // The comparison uses the untrimmed input: with required set and an original of
                // "abc", the input "   " disables save and "abc" disables it as unchanged, but
                // "abc " enables it even though "abc" is what gets sent.
                saveText.isEnabled = !hasEmptyText && input != getTextByType(type)
                inputText = if (required) input.trim() else input
                if (type == GROUP_SETTINGS_TYPE_TNAME) {
                    val binding = viewBinding
                    // The counter shows the raw length against 14, so 5 typed characters read
                    // "5/14".
                    binding.commentSection.hintText.text = "${(s?.length ?: 0)}/14"
                }
            }
        }

        val title: String
        when (type) {
            // The name editor lives in commentSection, the only section whose hintText the watcher
            // updates.
            GROUP_SETTINGS_TYPE_TNAME -> {
                title = getResString(LiveChatStrings.titleGroupName)
                viewBinding.commentSection.root.visibility = View.VISIBLE
                val input = viewBinding.commentSection.inputText
                input.addTextChangedListener(textWatcher)
                // The listener is attached before setText, so the watcher fires once with the
                // stored value, which seeds inputText and leaves save disabled as unchanged.
                input.setText(groupInfo?.tname)
                focusWithKeyboard(input)
                bindHideKeyboardOnTouch(
                    viewBinding.commentSection.contentLayout,
                    viewBinding.commentSection.inputText
                )
            }

            GROUP_SETTINGS_TYPE_INTRO -> {
                title = getResString(LiveChatStrings.titleGroupIntro)
                viewBinding.nameSection.root.visibility = View.VISIBLE
                val input = viewBinding.nameSection.inputText
                input.addTextChangedListener(textWatcher)
                input.setText(groupInfo?.intro)
                focusWithKeyboard(input)
                bindHideKeyboardOnTouch(
                    viewBinding.nameSection.contentLayout,
                    viewBinding.nameSection.inputText
                )
            }
            GROUP_SETTINGS_TYPE_TAG -> {
                title = getResString(LiveChatStrings.titleGroupTag)
                viewBinding.tagSection.root.visibility = View.VISIBLE
                val tagFlow: GroupTagFlowView = viewBinding.tagSection.tagFlowView
                tagFlow.initWithTags(
                    groupInfo!!.tagType,
                    groupInfo!!.primaryTagId,
                    groupInfo!!.primaryTag,
                    groupInfo!!.primaryTagIcon,
                    groupInfo!!.secondaryTags,
                )
                // No watcher runs in tag mode, so the first enabled state is set here from the
                // initial selection.
                saveText.isEnabled = !required || tagFlow.choseMajorTag != null
                tagFlow.setChoseMajorTagCallback(ChoseMajorTagCallback(saveText, this))
            }

            GROUP_SETTINGS_TYPE_ANNOUNCEMENT -> {
                title = getResString(LiveChatStrings.titleGroupAnnouncement)
                viewBinding.inputSection.root.visibility = View.VISIBLE
                val input = viewBinding.inputSection.inputText
                input.addTextChangedListener(textWatcher)
                input.setText(groupInfo?.announcement)
                focusWithKeyboard(input)
                bindHideKeyboardOnTouch(
                    viewBinding.inputSection.contentLayout,
                    viewBinding.inputSection.inputText
                )
            }
            else -> {
                title = ""
            }
        }
        (getCustomActionBar() as EmptyStateViewHolder).setTitle(title)
        // The save text fills the action bar's height and is centred in it.
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER
        (getCustomActionBar() as EmptyStateViewHolder).setRightContent(saveText, lp)
    }

    /**
     * Unknown types post nothing; each known type sends its own field name and, on success, writes
     * the new value into groupInfo and caches it.
     */
    private fun saveField(type: Int, text: String) {
        when (type) {
            GROUP_SETTINGS_TYPE_TNAME ->
                postGroupField("tname", text) {
                    val dataService = ServiceLocator.getService("livechat", LiveChatDataService::class.java)
                    groupInfo!!.tname = text
                    dataService.cacheGroupInfo(groupInfo!!)
                }
            GROUP_SETTINGS_TYPE_INTRO ->
                postGroupField("intro", text) {
                    val dataService = ServiceLocator.getService("livechat", LiveChatDataService::class.java)
                    groupInfo!!.intro = text
                    dataService.cacheGroupInfo(groupInfo!!)
                }
            GROUP_SETTINGS_TYPE_ANNOUNCEMENT ->
                postGroupField("announcement", text) {
                    val dataService = ServiceLocator.getService("livechat", LiveChatDataService::class.java)
                    groupInfo!!.announcement = text
                    dataService.cacheGroupInfo(groupInfo!!)
                }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindHideKeyboardOnTouch(group: ViewGroup, controlledInput: EditText) {
        // Touching the content area hides the keyboard and drops focus; returning true consumes
        // the touch, so the container's other touch handling does not see it.
        group.setOnTouchListener { _, _ ->
            KeyboardUtils.hideKeyboard(this)
            controlledInput.clearFocus()
            true
        }
    }

    private fun focusWithKeyboard(text: EditText) {
        text.requestFocus()
        // The soft keyboard is shown 500 ms after focus is requested; the no-argument Handler
        // posts to the looper of the calling thread, which is the main thread when this runs from
        // onCreate.
        Handler().postDelayed({
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(text, 0)
        }, 500)
    }

    /**
     * onSuccess runs before the toast and finish, so the cache already holds the new value when
     * the screen closes; on error the screen stays open and the user can save again.
     */
    private fun postGroupField(fieldName: String, value: String, onSuccess: ((Unit) -> Unit)?) {
        UpdateGroupRequest(ApiUrls.buildUrl("/api/v2/group"))
            .putParam("tid", groupInfo?.tid)
            .putParam(fieldName, value)
            .setSuccessCallback {
                onSuccess?.invoke(Unit)
                ToastUtils.showErrorToast(getResString(LiveChatStrings.saveSuccess))
                finish()
            }.setErrorCallback { errCode, errMsg ->
                ToastUtils.showIconToast(errMsg)
                Logger.w(TAG, "errCode $errCode, errMsg $errMsg")
            }.send()
    }

    /**
     * With no major tag chosen, tag_type goes out as 0 and the three primary tag fields as empty
     * strings.
     */
    private fun postGroupTags(majorTag: SimpleTagInfo?, minorTags: List<String>?) {
        UpdateGroupTagsRequest(ApiUrls.buildUrl("/api/v2/group"))
            .putParam("tid", groupInfo?.tid)
            .putParam("tag_type", majorTag?.tagType.intOrZero())
            .putParam("primary_tag_id", majorTag?.tagId.orEmpty())
            .putParam("primary_tag", majorTag?.tagName.orEmpty())
            .putParam("primary_tag_icon", majorTag?.tagIcon.orEmpty())
            .putParam("secondary_tags", minorTags)
            .setSuccessCallback {
                ToastUtils.showErrorToast(getResString(LiveChatStrings.saveSuccess))
                finish()
            }.setErrorCallback { errCode, errMsg ->
                ToastUtils.showIconToast(errMsg)
                Logger.w(TAG, "errCode $errCode, errMsg $errMsg")
            }.send()
    }

    /**
     * Both request classes are plain PATCH requests to the same URL; only the parameters their
     * callers put in differ.
     */
    class UpdateGroupRequest(
        url: String
    ) : SimpleHttp.PatchRequest<Map<String, String>>(url) {}

    class UpdateGroupTagsRequest(
        url: String
    ) : SimpleHttp.PatchRequest<Map<String, String>>(url) {}

    /**
     * Keeps the save button in step with the major tag selection in tag mode.
     */
    class ChoseMajorTagCallback(
        private val saveText: TextView,
        private val parent: GroupSettingsActivity
    ) : ParamCallback<SimpleTagInfo> {
        override fun call(param: SimpleTagInfo?) {
            // Same as !required || param != null, so save turns off only when a major tag is
            // required and the user clears it.
            saveText.isEnabled = (parent.required && param != null) || !parent.required
        }
    }

    companion object {
        private const val TAG = "GroupSettingsActivity"

        /**
         * Intent extra keys the caller must fill in; GROUP_INFO is mandatory.
         */
        const val GROUP_INFO = "GROUP_INFO"
        const val GROUP_VALUE_REQUIRED = "GROUP_VALUE_REQUIRED"
        const val GROUP_SETTINGS_TYPE = "GROUP_SETTINGS_TYPE"

        /**
         * Values for GROUP_SETTINGS_TYPE, each selecting the section to show and the field to
         * patch.
         */
        const val GROUP_SETTINGS_TYPE_TNAME = 1
        const val GROUP_SETTINGS_TYPE_INTRO = 2
        const val GROUP_SETTINGS_TYPE_TAG = 3
        const val GROUP_SETTINGS_TYPE_ANNOUNCEMENT = 4
    }
}
