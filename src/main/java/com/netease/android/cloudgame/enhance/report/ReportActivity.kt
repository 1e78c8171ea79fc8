/*
 * Collects a user report. It reads a FeedbackRequest from the launching intent, fills the
 * description and contact fields from it, and posts the edited text plus the request's tags and
 * target ids to the feedbacks endpoint. The submit button is enabled only while the description
 * box has text. On success the screen shows a toast and closes. On failure it toasts the error
 * message and keeps the form open for another try.
 */
package com.netease.android.cloudgame.enhance.report

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.activityresult.DialogStrings
import app.activityresult.ResourceIds
import app.toast.ToastUtils
import ui.binding.InputFormBinding
import java.io.Serializable

@Route(path = "/enhance/ReportActivity")
class ReportActivity : BaseActivity() {

    /**
     * The request is carried in the intent as a Serializable extra under "FEEDBACK_REQUEST", and
     * every field may be null. Description and contact only fill the form, while tags and the
     * target ids are sent exactly as received.
     */
    class FeedbackRequest : Serializable {
        var description: String? = null
        var contact: String? = null
        var tags: List<String>? = null
        var targetUserId: String? = null
        var targetObjId: String? = null
    }

    private lateinit var binding: InputFormBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = InputFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        getNormalActionBar()?.setMessage(getResString(DialogStrings.reportTitle))
        // Limits the description input to 500 characters.
        binding.countPromptInput.maxLength = 500

        val feedbackReq = intent.getSerializableExtra("FEEDBACK_REQUEST") as? FeedbackRequest
        // Without a request there is nothing to report on, so the screen closes before any
        // listener or prefill is set up.
        if (feedbackReq == null) {
            finish()
            return
        }

        // The listener is added before the prefill below, so setting a stored description runs
        // afterTextChanged and enables the submit button at once.
        binding.countPromptInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Null or empty text disables submit and uses primaryIconRes as the background.
                // Any text enables submit and uses secondaryIconRes.
                binding.submitButton.isEnabled = !(s.isNullOrEmpty())
                binding.submitButton.setBackgroundResource(
                    if (s.isNullOrEmpty()) {
                        ResourceIds.primaryIconRes
                    } else {
                        ResourceIds.secondaryIconRes
                    }
                )
            }
        })

        if (!feedbackReq.description.isNullOrEmpty()) {
            binding.countPromptInput.setText(feedbackReq.description)
        }

        if (!feedbackReq.contact.isNullOrEmpty()) {
            binding.inputText.setText(feedbackReq.contact)
        }

        binding.submitButton.setDebouncedClickListener {
            // Both fields are read when the button is clicked, so the user's edits to the
            // prefilled text are what get sent. Tags and ids come straight from the intent
            // request.
            val req = object : SimpleHttp.Request<Map<String, Any>>(ApiUrls.buildUrl("/api/v2/feedbacks")) {}
                .putParam("description", binding.countPromptInput.text.toString())
                .putParam("contact", binding.inputText.text.toString())
                .putParam("tags", feedbackReq.tags)
                .putParam("target_user_id", feedbackReq.targetUserId)
                .putParam("target_obj_id", feedbackReq.targetObjId)

            req.setSuccessCallback {
                ToastUtils.showIconToast(getResString(DialogStrings.reportSuccess))
                finish()
            }.setErrorCallback { _, msg ->
                ToastUtils.showIconToast(msg)
            }.send()
        }
    }
}
