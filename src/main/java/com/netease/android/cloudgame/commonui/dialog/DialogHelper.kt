/*
 * Builds the app's dialogs through many named overloads that feed a few builders. Text-and-button
 * dialogs go through confirm or alert into build, which resolves each text with text(), fills in
 * default texts and returns a new CommonAlertDialog. Loading dialogs go through
 * createLoadingDialog, and layout, view and settings dialogs construct CommonDialog or
 * BottomDialog directly. The only state is the url click listener, one slot for the whole process.
 * Apart from showLoadingDialog, every method returns its dialog unshown, the show* ones included;
 * the settings, bottom and createLayoutDialog results are already create()d.
 */
package com.netease.android.cloudgame.commonui.dialog

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.FrameLayout

/**
 * Makes the app's dialogs. Texts are string resource ids or char sequences; a button click runs its
 * listener and closes the dialog. Confirm dialogs always have both buttons ("确定"/"取消" when no
 * text is given); alerts have a negative button only when it has a text. Links in a message go to
 * the given link listener, else to the url listener set with [setUrlClickListener].
 */
object DialogHelper {

    /**
     * Fallback button texts. build uses them when a resolved text is null or empty (the negative
     * one only on the confirm path); createCornerTipDialog, createCornerDialog and
     * createTipsDialog also use the positive one.
     */
    private const val DEFAULT_POSITIVE = "确定"
    private const val DEFAULT_NEGATIVE = "取消"

    @JvmField
    val instance: DialogHelper = this

    /**
     * One slot shared by every caller: each setUrlClickListener call replaces it and null clears
     * it; it is typed Any?, and nothing here checks its type or calls it.
     */
    private var urlClickListener: Any? = null

    /** The listener for links in dialog texts when a dialog has none of its own. */
    @JvmStatic
    fun setUrlClickListener(listener: Any?) {
        urlClickListener = listener
    }

    /**
     * Returns whatever was stored last, or null if nothing has been set.
     */
    @JvmStatic
    fun getUrlClickListener(): Any? = urlClickListener

    /** A string resource id (0 for none) or a char sequence, as text. */
    @JvmStatic
    fun text(context: Context, value: Any?): CharSequence? = when (value) {
        // Null stays null. An Int is a resource id where 0 means no text; any other id is read
        // with Context.getText, which throws Resources.NotFoundException for an unknown id. A
        // CharSequence passes through with its spans. Anything else becomes its toString, so 5L
        // gives "5" and is never looked up as a resource.
        null -> null
        is Int -> if (value == 0) null else context.getText(value)
        is CharSequence -> value
        else -> value.toString()
    }

    /**
     * The confirm flag only changes how an absent negative text is treated; the dialog is filled
     * in a fixed order and returned unshown.
     */
    private fun build(
        context: Context, title: Any?, message: Any?, positive: Any?, negative: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?, link: Any?, confirm: Boolean
    ): CommonAlertDialog {
        // Example: positive = 0 or "" resolves to null or empty and becomes the default, while a
        // single space is not empty, so it is kept and the button shows a blank label.
        val positiveText = text(context, positive).let { if (it.isNullOrEmpty()) DEFAULT_POSITIVE else it }
        // On the alert path a null or empty negative text is passed on unchanged, so
        // createAlertDialog(ctx, msg, "OK") hands setNegative a null text; the same input on the
        // confirm path gets the default.
        val negativeText = text(context, negative).let { if (it.isNullOrEmpty() && confirm) DEFAULT_NEGATIVE else it }
        val dialog = CommonAlertDialog(context)
        dialog.setDialogTitle(text(context, title))
        // The message never reaches the dialog as null: a missing or 0 message becomes an empty
        // string, while an absent title is passed as null.
        dialog.setMessageText(text(context, message) ?: "")
        dialog.setPositive(positiveText, onPositive)
        dialog.setNegative(negativeText, onNegative)
        // Set on every dialog built here; only the overloads with a link listener parameter pass
        // something other than null.
        dialog.setLinkListener(link)
        return dialog
    }

    /**
     * Confirm-path entry; link defaults to null so most overloads can omit it.
     */
    private fun confirm(
        context: Context, title: Any?, message: Any?, positive: Any?, negative: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?, link: Any? = null
    ) = build(context, title, message, positive, negative, onPositive, onNegative, link, true)

    /**
     * Alert-path entry: confirm = false, so a missing negative text stays missing.
     */
    private fun alert(
        context: Context, title: Any?, message: Any?, positive: Any?, negative: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?, link: Any? = null
    ) = build(context, title, message, positive, negative, onPositive, onNegative, link, false)

    // Confirm dialogs: two buttons.

    @JvmStatic
    @JvmOverloads
    fun createConfirmDialog(
        context: Context, title: Any?, message: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener? = null
    ) = confirm(context, title, message, null, null, onConfirm, onCancel)

    /**
     * No title parameter: the title is passed as null, and null or empty button texts fall back to
     * the defaults.
     */
    @JvmStatic
    fun createConfirmDialog(
        context: Context, message: Any?, positiveText: Any?, negativeText: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?
    ) = confirm(context, null, message, positiveText, negativeText, onConfirm, onCancel)

    @JvmStatic
    @JvmOverloads
    fun createConfirmDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener? = null, linkListener: Any? = null
    ) = confirm(context, title, message, positiveText, negativeText, onConfirm, onCancel, linkListener)

    /**
     * Every Int goes through text(), so 0 means none: a 0 title gives no title, and 0 button ids
     * give the default texts.
     */
    @JvmStatic
    fun createConfirmDialogRes(
        context: Context, title: Int, message: Int, positiveText: Int, negativeText: Int,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?
    ) = confirm(context, title, message, positiveText, negativeText, onConfirm, onCancel)

    /**
     * Both buttons get the default texts; title and message may be resource ids or char sequences.
     */
    @JvmStatic
    fun createResConfirmDialog(
        context: Context, title: Any?, message: Any?, onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?
    ) = confirm(context, title, message, null, null, onConfirm, onCancel)

    /**
     * Same dialog as createResConfirmDialog, showConfirmDialog with listeners only,
     * showTwoButtonDialog and createDialog with title, message and listeners.
     */
    @JvmStatic
    fun createMessageDialog(
        context: Context, title: Any?, message: Any?, onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?
    ) = confirm(context, title, message, null, null, onConfirm, onCancel)

    @JvmStatic
    fun showConfirm(
        context: Context, title: Any?, message: Any?, onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?
    ) = confirm(context, title, message, null, null, onConfirm, onCancel)

    /**
     * Takes the alert path with no listeners: the negative button depends on negativeText, and
     * neither click runs caller code.
     */
    @JvmStatic
    fun showConfirm(context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?) =
        alert(context, title, message, positiveText, negativeText, null, null)

    /**
     * Untitled one-button alert: content is the message, btnText the positive text (the default
     * when empty), and linkClickListener becomes the link listener.
     */
    @JvmStatic
    fun showConfirm(
        context: Context, content: Any?, btnText: Any?, clickListener: View.OnClickListener?, linkClickListener: Any?
    ) = alert(context, null, content, btnText, null, clickListener, null, linkClickListener)

    @JvmStatic
    fun showConfirmDialog(
        context: Context, title: Any?, message: Any?, onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?
    ) = confirm(context, title, message, null, null, onConfirm, onCancel)

    /**
     * Custom positive text; negative is null, so build on the confirm path gives it the default.
     */
    @JvmStatic
    fun showConfirmDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?
    ) = confirm(context, title, message, positiveText, null, onConfirm, onCancel)

    @JvmStatic
    fun showTwoButtonDialog(
        context: Context, title: Any?, message: Any?, onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?
    ) = confirm(context, title, message, null, null, onConfirm, onCancel)

    /**
     * Same arguments and dialog as createTwoButtonDialog.
     */
    @JvmStatic
    @JvmOverloads
    fun createActionDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener? = null
    ) = confirm(context, title, message, positiveText, negativeText, onConfirm, onCancel)

    /** An action dialog whose positive button carries a corner tip (an offer), when there is one. */
    @JvmStatic
    fun createCornerTipDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?, cornerTip: String?
    ): CommonAlertDialog {
        // Resolved here, before build, because the tip is appended to it. Example: "Buy" with
        // cornerTip "2 days" gives "Buy (2 days)", and a null or empty tip leaves "Buy"; an empty
        // positiveText still gets the default before the tip is added.
        val positive = text(context, positiveText).let { if (it.isNullOrEmpty()) DEFAULT_POSITIVE else it }
        // The composed label is a String, so text() in build passes it through unchanged;
        // negativeText still defaults as in any confirm dialog.
        return confirm(context, title, message, if (cornerTip.isNullOrEmpty()) positive else "$positive ($cornerTip)",
            negativeText, onConfirm, onCancel)
    }

    @JvmStatic
    @JvmOverloads
    fun createTwoButtonDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener? = null
    ) = confirm(context, title, message, positiveText, negativeText, onConfirm, onCancel)

    /**
     * Same dialog as the full createConfirmDialog overload, and unlike createTwoButtonDialog it
     * passes linkListener on.
     */
    @JvmStatic
    @JvmOverloads
    fun createProtocolDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener? = null, linkListener: Any? = null
    ) = confirm(context, title, message, positiveText, negativeText, onConfirm, onCancel, linkListener)

    /** A confirm dialog whose positive button carries a corner tag (an offer) after its text; none when empty. */
    @JvmStatic
    fun createCornerDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?, corner: CharSequence?
    ): CommonAlertDialog {
        // Built as a plain confirm dialog first, so title, message, negative text and listeners
        // follow the usual rules; only the positive label is set again afterwards.
        val dialog = confirm(context, title, message, positiveText, negativeText, onConfirm, onCancel)
        // With a null or empty corner the dialog keeps build's positive text.
        if (!corner.isNullOrEmpty()) {
            // The label starts from positiveText, with the default only when text() returns null;
            // SpannableStringBuilder copies any spans the text already has.
            val label = SpannableStringBuilder(text(context, positiveText) ?: DEFAULT_POSITIVE).append(' ')
            // Example: "Buy" has length 3 and the space makes 4, so start = 4; appending "-20%"
            // brings the length to 8, and both spans cover [4, 8).
            val start = label.length
            label.append(corner)
            // 0xFFFF5A3C is a Long literal because it exceeds Int.MAX_VALUE; toInt keeps its low
            // 32 bits, the ARGB int that ForegroundColorSpan takes, with full alpha.
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the span.
            label.setSpan(ForegroundColorSpan(0xFFFF5A3C.toInt()), start, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Draws the corner at 0.8 times the button's text size.
            label.setSpan(RelativeSizeSpan(0.8f), start, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Called after build has set the positive button, so this is the last label the dialog
            // is given.
            dialog.setPositiveLabel(label)
        }
        return dialog
    }

    // Alerts: one button, a second only when it has a text.

    @JvmStatic
    fun createAlertDialog(context: Context, message: Any?, positiveText: Any?) =
        alert(context, null, message, positiveText, null, null, null)

    /**
     * Only the positive button has a listener; no title, no negative text.
     */
    @JvmStatic
    fun createAlertDialog(context: Context, message: Any?, positiveText: Any?, onPositive: View.OnClickListener?) =
        alert(context, null, message, positiveText, null, onPositive, null)

    /**
     * No listeners are passed, so button clicks run no caller code.
     */
    @JvmStatic
    fun createAlertDialog(context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?) =
        alert(context, title, message, positiveText, negativeText, null, null)

    /**
     * No negative text is passed, so onNegative reaches setNegative together with a null text;
     * showCommonAlert and createSingleButtonDialog build the same dialog.
     */
    @JvmStatic
    fun createAlertDialog(
        context: Context, message: Any?, positiveText: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?
    ) = alert(context, null, message, positiveText, null, onPositive, onNegative)

    /**
     * As the overload above plus a title; the negative text is again null.
     */
    @JvmStatic
    fun createAlertDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?
    ) = alert(context, title, message, positiveText, null, onPositive, onNegative)

    /**
     * The only createAlertDialog form with a link listener, which Java callers may leave out.
     */
    @JvmStatic
    @JvmOverloads
    fun createAlertDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?, linkListener: Any? = null
    ) = alert(context, title, message, positiveText, negativeText, onPositive, onNegative, linkListener)

    /**
     * Same dialog as showChoiceDialog and as the full createAlertDialog without a link listener.
     */
    @JvmStatic
    @JvmOverloads
    fun createChoiceDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener? = null
    ) = alert(context, title, message, positiveText, negativeText, onPositive, onNegative)

    /**
     * Builds only; callers still call show() on the result.
     */
    @JvmStatic
    @JvmOverloads
    fun showChoiceDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener? = null
    ) = alert(context, title, message, positiveText, negativeText, onPositive, onNegative)

    /**
     * Same dialog as createAlertDialog(context, message, positiveText).
     */
    @JvmStatic
    fun showAlert(context: Context, message: Any?, positiveText: Any?) =
        alert(context, null, message, positiveText, null, null, null)

    @JvmStatic
    fun showCommonAlert(
        context: Context, message: Any?, positiveText: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?
    ) = alert(context, null, message, positiveText, null, onPositive, onNegative)

    /**
     * Titled alert without listeners; the next overload adds listeners and a link listener.
     */
    @JvmStatic
    fun showCommonDialog(context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?) =
        alert(context, title, message, positiveText, negativeText, null, null)

    @JvmStatic
    @JvmOverloads
    fun showCommonDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?, linkListener: Any? = null
    ) = alert(context, title, message, positiveText, negativeText, onPositive, onNegative, linkListener)

    /**
     * Of the four showDialog overloads, only this one takes the confirm path, so both buttons
     * appear with default texts.
     */
    @JvmStatic
    fun showDialog(
        context: Context, title: Any?, message: Any?, onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?
    ) = confirm(context, title, message, null, null, onConfirm, onCancel)

    /**
     * Alert path, the same dialog as showCommonDialog with texts only.
     */
    @JvmStatic
    fun showDialog(context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?) =
        alert(context, title, message, positiveText, negativeText, null, null)

    /**
     * Untitled one-button alert with a link listener; createMessageAlert builds the same.
     */
    @JvmStatic
    fun showDialog(
        context: Context, message: Any?, positiveText: Any?, onPositive: View.OnClickListener?, linkListener: Any?
    ) = alert(context, null, message, positiveText, null, onPositive, null, linkListener)

    /**
     * maxHeight goes to setMaxHeight on every call, 0 included, after the dialog is built; the
     * Java overloads drop maxHeight first, then linkListener.
     */
    @JvmStatic
    @JvmOverloads
    fun showDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?, linkListener: Any? = null, maxHeight: Int = 0
    ) = alert(context, title, message, positiveText, negativeText, onPositive, onNegative, linkListener)
        .also { it.setMaxHeight(maxHeight) }

    @JvmStatic
    fun createMessageAlert(
        context: Context, message: Any?, positiveText: Any?, onPositive: View.OnClickListener?, linkListener: Any?
    ) = alert(context, null, message, positiveText, null, onPositive, null, linkListener)

    /**
     * Same dialog as createTitleAlert: titled, one button, with a link listener.
     */
    @JvmStatic
    fun createTextDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?,
        onPositive: View.OnClickListener?, linkListener: Any?
    ) = alert(context, title, message, positiveText, null, onPositive, null, linkListener)

    @JvmStatic
    fun createTitleAlert(
        context: Context, title: Any?, message: Any?, positiveText: Any?,
        onPositive: View.OnClickListener?, linkListener: Any?
    ) = alert(context, title, message, positiveText, null, onPositive, null, linkListener)

    /**
     * One-button alert with no listener; createSimpleDialog, createNoticeDialog and showAlert
     * build the same.
     */
    @JvmStatic
    fun createTipDialog(context: Context, message: Any?, positiveText: Any?) =
        alert(context, null, message, positiveText, null, null, null)

    /**
     * Titled one-button alert whose only listener is onPositive.
     */
    @JvmStatic
    fun createTipDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, onPositive: View.OnClickListener?
    ) = alert(context, title, message, positiveText, null, onPositive, null)

    /** A one-button tip; the button runs [onConfirm]. */
    @JvmStatic
    @JvmOverloads
    fun createTipsDialog(context: Context, message: Any?, onConfirm: View.OnClickListener? = null): TipsDialog {
        // A TipsDialog rather than a CommonAlertDialog, so build's rules do not apply here.
        val dialog = TipsDialog(context)
        // A null or 0 message reaches setContent as null, whereas build substitutes an empty
        // string.
        dialog.setContent(text(context, message))
        // The button text is always the default; no parameter changes it.
        dialog.setPositive(DEFAULT_POSITIVE, onConfirm)
        return dialog
    }

    @JvmStatic
    fun createSimpleDialog(context: Context, message: Any?, positiveText: Any?) =
        alert(context, null, message, positiveText, null, null, null)

    @JvmStatic
    fun createNoticeDialog(context: Context, message: Any?, positiveText: Any?) =
        alert(context, null, message, positiveText, null, null, null)

    @JvmStatic
    fun createSingleButtonDialog(
        context: Context, message: Any?, positiveText: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?
    ) = alert(context, null, message, positiveText, null, onPositive, onNegative)

    // Dialogs from a text and listeners without button texts.

    @JvmStatic
    fun createDialog(
        context: Context, title: Any?, message: Any?, onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?
    ) = confirm(context, title, message, null, null, onConfirm, onCancel)

    /**
     * Alert path with an optional fixed content width; the Java overloads drop width first, then
     * linkListener.
     */
    @JvmStatic
    @JvmOverloads
    fun createDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?, linkListener: Any? = null, width: Int = 0
    ): CommonAlertDialog {
        val dialog = alert(context, title, message, positiveText, negativeText, onConfirm, onCancel, linkListener)
        // Only a positive width is applied, as width by WRAP_CONTENT height; 0 (the default) and
        // negatives such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) leave the layout params unset
        // here.
        if (width > 0) dialog.setContentLayoutParams(FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT))
        return dialog
    }

    /** As above; the dialog's window also takes the host's system UI visibility, so a full-screen host keeps its bars hidden. */
    @JvmStatic
    fun createDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onConfirm: View.OnClickListener?, onCancel: View.OnClickListener?, linkListener: Any?, width: Int, systemUiVisibility: Int
    ): CommonAlertDialog = createDialog(context, title, message, positiveText, negativeText, onConfirm, onCancel, linkListener, width)
        .also { it.setDecorFlags(systemUiVisibility) }

    // Loading dialogs: a spinner and an optional text.

    @JvmStatic
    @JvmOverloads
    fun createDialog(context: Context, text: Any? = null, cancelable: Boolean = true): CommonDialog =
        createLoadingDialog(context, text, cancelable)

    /**
     * The loading form of createDialog delegates here. A plain Int passed to createDialog(context,
     * x) picks the layoutRes overload instead, in Kotlin and Java alike, so a string resource id
     * for the loading text has to come through this method.
     */
    @JvmStatic
    @JvmOverloads
    fun createLoadingDialog(context: Context, text: Any? = null, cancelable: Boolean = true): CommonDialog {
        val dialog = CommonDialog(context).setProgress(text(context, text))
        // The cancelable flag is passed as given, true by default.
        dialog.cancelable(cancelable)
        return dialog
    }

    /**
     * The only method here that shows its dialog; the caller keeps the result to dismiss it.
     */
    @JvmStatic
    @JvmOverloads
    fun showLoadingDialog(context: Context, text: Any? = null, cancelable: Boolean = true): CommonDialog =
        createLoadingDialog(context, text, cancelable).also { it.show() }

    // Dialogs from a layout, a view or settings.

    @JvmStatic
    fun createDialog(context: Context, layoutRes: Int): CommonDialog =
        CommonDialog(context).also { it.setContentLayout(layoutRes) }

    /** Created at once (as are the other dialogs made from settings), so that callers can look up the content layout's views before it shows. */
    @JvmStatic
    fun createDialog(context: Context, params: BaseDialog2.DialogListener) = CommonDialog(context, params).also { it.create() }

    /**
     * Params are applied before create(), so the created dialog is built from them; it is returned
     * unshown.
     */
    @JvmStatic
    fun createBottomDialog(activity: Activity, params: BottomDialog.BottomDialogParams): BottomDialog =
        BottomDialog(activity).applyParams(params).also { it.create() }

    /**
     * Wraps a layout id in BottomDialogParams that otherwise keep their defaults.
     */
    @JvmStatic
    fun createBottomDialog(activity: Activity, layoutRes: Int): BottomDialog =
        createBottomDialog(activity, BottomDialog.BottomDialogParams().also { it.layoutRes = layoutRes })

    /**
     * create and both createCommonDialog(context, params) and createCustomDialog(context, params)
     * return the same created CommonDialog as createDialog(context, params).
     */
    @JvmStatic
    fun create(context: Context, params: BaseDialog2.DialogListener) = createDialog(context, params)

    @JvmStatic
    fun createCommonDialog(context: Context, params: BaseDialog2.DialogListener) = createDialog(context, params)

    /**
     * Same dialog as showCommonDialog with listeners, without a link listener.
     */
    @JvmStatic
    fun createCommonDialog(
        context: Context, title: Any?, message: Any?, positiveText: Any?, negativeText: Any?,
        onPositive: View.OnClickListener?, onNegative: View.OnClickListener?
    ): CommonAlertDialog {
        return alert(context, title, message, positiveText, negativeText, onPositive, onNegative)
    }

    /**
     * createDialog(context, layoutRes) returns its dialog uncreated; this one calls create(),
     * matching the dialogs made from settings.
     */
    @JvmStatic
    fun createLayoutDialog(context: Context, layoutRes: Int) = createDialog(context, layoutRes).also { it.create() }

    /**
     * Alias of createLayoutDialog, so the result is already created.
     */
    @JvmStatic
    fun createCustomDialog(context: Context, layoutRes: Int) = createLayoutDialog(context, layoutRes)

    @JvmStatic
    fun createCustomDialog(context: Context, params: BaseDialog2.DialogListener) = createDialog(context, params)

    /**
     * Not created before return, unlike the layout and settings variants; a null layoutParams is
     * passed on as null.
     */
    @JvmStatic
    @JvmOverloads
    fun createCustomDialog(context: Context, view: View, layoutParams: FrameLayout.LayoutParams? = null): CommonDialog =
        CommonDialog(context).also {
            it.setCustomView(view)
            it.setContentLayoutParams(layoutParams)
        }

    /**
     * Alias of createCustomDialog with a view.
     */
    @JvmStatic
    @JvmOverloads
    fun createCustomViewDialog(context: Context, view: View, layoutParams: FrameLayout.LayoutParams? = null) =
        createCustomDialog(context, view, layoutParams)
}
