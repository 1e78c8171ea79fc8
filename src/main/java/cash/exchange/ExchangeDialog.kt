/*
 * Shows a dialog that collects a payee real name and account, summarizes the coins and cash being
 * exchanged, and posts the details to the server. onCreate looks up the views, pre-fills any
 * stored values and wires the listeners, so it must run before submitApply can read the fields.
 * Two required flags, shared by the focus listeners, the OK handler and submitApply, decide which
 * fields are checked for blanks and sent. In modify mode the same request only updates the stored
 * account details.
 */
package cash.exchange

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.profit.data.TransferInfo
import com.netease.android.cloudgame.utils.KeyValueStore
import com.netease.android.cloudgame.utils.colorOf
import app.toast.ToastUtils
import profit.R
import router.Router
import span.ClickSpanUtil

/**
 * Dialog for submitting a cash exchange application. User supplies an Alipay real name and account.
 * When the user confirms, an exchange request is sent to the server.
 */
class ExchangeDialog(
    activity: Activity,
    private val transferInfo: TransferInfo,
    private val modifyMode: Boolean
) : BaseDialog2(activity),
    View.OnClickListener{

    init {
        setContentLayout(R.layout.dialog_exchange)
    }

    /**
     * Posts to the given URL and expects the generic SimpleHttp.Response.
     */
    class ApplyRequest(url : String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    private val protocolUrl: String = "https://legal.example/license/profit"

    /**
     * Set when the OK handler marks a field with the empty-input background; the next focus change
     * on that field restores the normal background and clears the flag.
     */
    private var nameErrorShown = false
    private var accountErrorShown = false
    /**
     * True when the field started blank, or when the user focused a pre-filled field, which wipes
     * it. Only required fields are checked for blanks and sent to the server.
     */
    private var nameRequired = false
    private var accountRequired = false

    private lateinit var nameEditText: EditText
    private lateinit var accountEditText: EditText
    private lateinit var exchangeTip: TextView
    private lateinit var exchangeWarn: TextView
    private lateinit var protocolCheckBox: CheckBox
    private lateinit var protocolTextView: TextView
    private lateinit var okButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        nameEditText = findViewById(R.id.name)
        if (transferInfo.alipayRealName.isNullOrBlank()) {
            nameRequired = true
        } else {
            nameRequired = false
            nameEditText.setText(transferInfo.alipayRealName)
        }
        // Any focus change clears the error highlight. The first time a pre-filled field gains
        // focus, its text is wiped and it becomes required, so a stored value cannot be partly
        // edited, only replaced.
        nameEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (nameErrorShown) {
                nameErrorShown = false
                nameEditText.setBackgroundResource(R.drawable.bg_input)
            }
            if (!nameRequired && hasFocus) {
                nameRequired = true
                nameEditText.setText("")
            }
        }

        accountEditText = findViewById(R.id.account)
        if (transferInfo.alipayAccount.isNullOrBlank()) {
            accountRequired = true
        } else {
            accountRequired = false
            accountEditText.setText(transferInfo.alipayAccount)
        }
        accountEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (accountErrorShown) {
                accountErrorShown = false
                accountEditText.setBackgroundResource(R.drawable.bg_input)
            }
            if (!accountRequired && hasFocus) {
                accountRequired = true
                accountEditText.setText("")
            }
        }

        exchangeTip = findViewById(R.id.exchange_tip)
        val exchangeTipSpan = SpannableStringBuilder()
        exchangeTipSpan.append("提现星币 ")
        val starCoinText = transferInfo.coinCount.toString()
        exchangeTipSpan.append(starCoinText)
        // The span starts at length minus the number's length, so it colors only the number just
        // appended and not the label before it.
        exchangeTipSpan.setSpan(
            ForegroundColorSpan(colorOf(R.color.exchange_highlight)),
            exchangeTipSpan.length - starCoinText.length,
            exchangeTipSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        exchangeTipSpan.append("，可兑换现金 ")
        // The amount is stored in hundredths. For example, 1250 becomes 12.5 and is shown as
        // "12.50", while 1200 becomes 12.0 and is shown as "12".
        val cashMoney = transferInfo.availableTransferAmount / 100.0F
        val cashMoneyText = if (cashMoney % 1 == 0f) cashMoney.toInt().toString() else String.format(
            "%.2f",
            cashMoney
        )
        exchangeTipSpan.append(cashMoneyText)
        exchangeTipSpan.setSpan(
            ForegroundColorSpan(colorOf(R.color.exchange_highlight)),
            exchangeTipSpan.length - cashMoneyText.length,
            exchangeTipSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val taxRate: Float = transferInfo.taxRate
        // The same whole-number check is used here, so a rate of 20.0 shows as "20" and 2.5 shows
        // as "2.50".
        val taxRateText: String = if (taxRate % 1 == 0f) taxRate.toInt().toString() else String.format(
            "%.2f",
            taxRate
        )
        exchangeTipSpan.append("元，（扣除" + taxRateText + "%所得税后）")
        exchangeTip.text = exchangeTipSpan

        exchangeWarn = findViewById(R.id.exchange_warn)

        protocolCheckBox = findViewById(R.id.cloud_game_protocol_check)
        // The protocol box starts ticked only when an account is already on file.
        protocolCheckBox.isChecked = !transferInfo.alipayAccount.isNullOrBlank()

        protocolTextView = findViewById(R.id.cloud_game_protocol_hint)
        // Tapping the linked protocol title in the hint opens the in-app web view on protocolUrl.
        ClickSpanUtil.setClickSpan(
            protocolTextView,
            "《提现协议》",
            false,
            colorOf(R.color.protocol_link)
        ) { view: View?, span: String? ->
            Router.getInstance().build("/libenhance/WebViewActivity")
                .withString("TITLE", "提现协议")
                .withString("URL", protocolUrl)
                .navigation(context)
        }

        findViewById<View>(R.id.close_icon).setOnClickListener(this)

        okButton = findViewById(R.id.ok_button)
        okButton.setOnClickListener {
            // Clearing focus fires the focus listeners with hasFocus false, which resets any
            // earlier error highlights before the fields are checked again below.
            nameEditText.clearFocus()
            accountEditText.clearFocus()

            val isNameEmpty = nameRequired && nameEditText.text.isBlank()
            val isAccountEmpty = accountRequired && accountEditText.text.isBlank()
            if (isNameEmpty || isAccountEmpty) {
                ToastUtils.showToastText("您还有未填写的信息")
                // Each field is checked again on its own so that every blank field gets
                // highlighted, not just the first one.
                if (nameRequired && nameEditText.text.isBlank()){
                    nameErrorShown = true
                    nameEditText.setBackgroundResource(R.drawable.bg_input_empty)
                }
                if (accountRequired && accountEditText.text.isBlank()) {
                    accountErrorShown = true
                    accountEditText.setBackgroundResource(R.drawable.bg_input_empty)
                }
                return@setOnClickListener
            }

            // The protocol is checked only after both fields pass, so at most one toast appears
            // per tap.
            if (!protocolCheckBox.isChecked) {
                ToastUtils.showToastText("需勾选下方提现协议")
                return@setOnClickListener
            }

            submitApply()
        }

        // In modify mode the coin and cash summary is hidden, because only the account details
        // change.
        if (modifyMode) {
            exchangeTip.visibility = View.GONE
            exchangeWarn.visibility = View.GONE
            okButton.text = "修改信息"
        }
    }

    private fun submitApply() {
        val applyRequest =
            ApplyRequest(
                // modifyMode: the apply_transfer api is also used to update
                // the name and Alipay account info on the server
                ApiUrls.buildUrl("/api/v2/superstar/apply_transfer")
            )
        // Pre-filled fields the user never touched are left out, so the server keeps its stored
        // values for them.
        if (nameRequired) applyRequest.putParam("alipay_real_name", nameEditText.text.toString())
        if (accountRequired) applyRequest.putParam("alipay_account", accountEditText.text.toString())

        // The amounts are sent only for a real exchange. A modify-mode request carries at most the
        // name and account.
        if (!modifyMode) {
            applyRequest.putParam("current_star_coin", transferInfo.coinCount)
            applyRequest.putParam("available_transfer_amount", transferInfo.availableTransferAmount)
            applyRequest.putParam("cash_threshold", transferInfo.cashThreshold)
        }
        // On success the two stored keys are removed before the dialog closes. On error the dialog
        // stays open and shows the server's message.
        applyRequest.setSuccessCallback { response: SimpleHttp.Response? ->
            val handle = KeyValueStore
            handle.remove("exchange_cash_rejected_handle")
            handle.remove("exchange_cash_failed_handle")

            if (modifyMode) {
                ToastUtils.showToastText(context.getString(R.string.modify_account_info_success))
            } else {
                ToastUtils.showToastText(context.getString(R.string.cash_submit_success))
            }
            dismiss()
        }.setErrorCallback { code: Int, msg: String? ->
            ToastUtils.showIconToast(msg)
        }.send()
    }

    /**
     * Only the close icon uses this listener, so any click that reaches it dismisses the dialog.
     */
    override fun onClick(v: View?) {
        dismiss()
    }
}
