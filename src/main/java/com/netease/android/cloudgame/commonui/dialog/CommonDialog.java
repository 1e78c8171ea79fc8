package com.netease.android.cloudgame.commonui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * A dialog with an optional title, a message or a content layout, and up to two buttons. A button
 * click runs its listener and then closes the dialog. Links in the message go to the dialog's link
 * listener, or to {@link DialogHelper}'s url listener when it has none.
 */
public class CommonDialog extends BaseDialog2 {

    /** Settings of a common dialog: those of {@link BaseDialog2.DialogListener} plus a title and colours. */
    public static class Builder extends DialogListener {
        /**
         * The constructor copies these into the dialog once, so changing the builder afterwards
         * does not reach the dialog.
         */
        CharSequence title;
        int titleColor = Color.BLACK;
        /**
         * Default text colour of the positive button only; the negative button gets a fixed colour
         * in buildContent.
         */
        int buttonTextColor = 0xFF1AAD6E;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setButtonTextColor(int color) {
            this.buttonTextColor = color;
            return this;
        }

        public Builder setCornerRadii(Float[] radii) {
            // Only the first radius is used, as one radius for every corner; a null or empty array
            // leaves the radius unset.
            if (radii != null && radii.length > 0) setCornerRadius(radii[0]);
            return this;
        }
    }

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private View.OnClickListener onPositive;
    private View.OnClickListener onNegative;
    /**
     * Any object. callLinkListener resolves it at each click, so it can be set after the dialog
     * shows.
     */
    private Object linkListener;
    private int titleColor = Color.BLACK;
    private int buttonTextColor = 0xFF1AAD6E;
    /**
     * 0 or less means no limit; read only when the content is built.
     */
    private int maxHeight;
    private int messageColor = 0xFF333333;
    private float messageSize = 15;
    /**
     * Both default to true, so a button click closes the dialog once its listener has run.
     */
    private boolean dismissOnPositive = true;
    private boolean dismissOnNegative = true;
    private boolean positiveEnabled = true;
    /**
     * These stay null until buildContent runs; the setters check for null and until then only
     * store their values.
     */
    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, DialogListener params) {
        super(context, params);
        // A plain DialogListener carries no title or colours, so the defaults above stay in place.
        if (params instanceof Builder) {
            Builder builder = (Builder) params;
            title = builder.title;
            titleColor = builder.titleColor;
            buttonTextColor = builder.buttonTextColor;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        setDialogTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        setDialogTitle(titleId == 0 ? null : getContext().getText(titleId));
    }

    public CommonDialog setDialogTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            // An empty or null title hides the view instead of leaving a blank line.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public CommonDialog setMessageText(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            // Passed through withLinks each time, so links in a new message also reach the link
            // listener.
            messageView.setText(withLinks(message));
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public CommonDialog setMessage(CharSequence message) {
        return setMessageText(message);
    }

    public CommonDialog setMessage(int messageRes) {
        // 0 gives no message; any other id that does not exist makes getText throw.
        return setMessageText(messageRes == 0 ? null : getContext().getText(messageRes));
    }

    /** Applies a style's attributes to this dialog's theme, for the views made after the call. */
    public CommonDialog setDialogStyle(int styleRes) {
        getContext().getTheme().applyStyle(styleRes, true);
        return this;
    }

    public CommonDialog setPositive(CharSequence text, View.OnClickListener listener) {
        positiveText = text;
        onPositive = listener;
        // Before onCreate the button is null and only the fields change; a null or empty text
        // hides the button.
        updateButton(positiveButton, text);
        return this;
    }

    public CommonDialog setNegative(CharSequence text, View.OnClickListener listener) {
        negativeText = text;
        onNegative = listener;
        updateButton(negativeButton, text);
        return this;
    }

    /** Changes the positive button's text and keeps its listener. */
    public CommonDialog setPositiveLabel(CharSequence text) {
        // Passes the stored listener back in, and that listener may still be null.
        return setPositive(text, onPositive);
    }

    /** Changes the negative button's text and keeps its listener. */
    public CommonDialog setNegativeLabel(CharSequence text) {
        return setNegative(text, onNegative);
    }

    public CommonDialog setPositiveEnabled(boolean enabled) {
        positiveEnabled = enabled;
        // Before onCreate this only stores the flag, which buildContent applies.
        if (positiveButton != null) positiveButton.setEnabled(enabled);
        return this;
    }

    /** Whether a click on the positive button also closes the dialog (it does by default). */
    public CommonDialog setDismissOnPositive(boolean dismiss) {
        dismissOnPositive = dismiss;
        return this;
    }

    public CommonDialog setDismissOnNegative(boolean dismiss) {
        dismissOnNegative = dismiss;
        return this;
    }

    /** Whether a click on either button also closes the dialog. */
    public CommonDialog setAutoDismiss(boolean dismiss) {
        setDismissOnPositive(dismiss);
        return setDismissOnNegative(dismiss);
    }

    private void updateButton(TextView button, CharSequence text) {
        if (button == null) return;
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Any object with a method taking (View, String) is called with the clicked link. */
    public CommonDialog setLinkListener(Object listener) {
        linkListener = listener;
        return this;
    }

    /** Colour and size (sp) of the message text. */
    public CommonDialog setMessageStyle(int color, float sizeSp) {
        messageColor = color;
        messageSize = sizeSp;
        if (messageView != null) {
            messageView.setTextColor(color);
            messageView.setTextSize(sizeSp);
        }
        return this;
    }

    public CommonDialog setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    /**
     * Sets a spinner, with an optional label under it, as the custom view. Call it before the
     * dialog is created, because the content is built only once.
     */
    public CommonDialog setProgress(CharSequence text) {
        View bar = new android.widget.ProgressBar(getContext());
        LinearLayout box = new LinearLayout(getContext());
        box.setGravity(Gravity.CENTER);
        box.setOrientation(LinearLayout.VERTICAL);
        // 20dp on each side, e.g. 55px at density 2.75 after dp's rounding.
        int pad = dp(20);
        box.setPadding(pad, pad, pad, pad);
        box.addView(bar);
        if (!TextUtils.isEmpty(text)) {
            TextView label = new TextView(getContext());
            label.setText(text);
            label.setPadding(0, dp(8), 0, 0);
            box.addView(label);
        }
        setCustomView(box);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty title does not count, but an empty message or button text does, because those
        // are checked only against null. So setMessage with an empty text still builds the full
        // box.
        boolean texts = !TextUtils.isEmpty(title) || message != null || positiveText != null || negativeText != null;
        if (texts || params.contentView != null) { // a title or message may come after onCreate over a custom view
            // The built box becomes the content. buildContent has already inflated any layout into
            // the box, so layoutRes is cleared to keep BaseDialog2 from inflating it a second
            // time.
            params.contentView = buildContent(texts);
            params.layoutRes = 0;
        }
        super.onCreate(savedInstanceState);
    }

    /** With no texts yet, the box takes the content's size and no spacing of its own. */
    private View buildContent(boolean texts) {
        Context context = getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        // Padding and a 280dp minimum width apply only when there are texts; a bare custom view
        // keeps its own size.
        if (texts) {
            box.setPadding(pad, pad, pad, dp(8));
            box.setMinimumWidth(dp(280));
        }
        titleView = new TextView(context);
        {
            // The platform ids title, message, button1 and button2 let callers find these parts
            // with findViewById.
            titleView.setId(android.R.id.title);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(titleColor);
            titleView.setGravity(Gravity.CENTER);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            box.addView(titleView);
        }
        View custom = params.contentView;
        if (custom == null && params.layoutRes != 0) {
            // Inflated against the box, so the layout's root gets LinearLayout params.
            custom = LayoutInflater.from(context).inflate(params.layoutRes, box, false);
        }
        messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setText(withLinks(message));
        // Needed for the ClickableSpans in the message to receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setTextColor(messageColor);
        messageView.setTextSize(messageSize);
        // With no texts the box has no padding, so the message gets side padding of its own.
        messageView.setPadding(texts ? 0 : pad, dp(12), texts ? 0 : pad, dp(12));
        // Limits only the message, not the custom view or the buttons.
        if (maxHeight > 0) messageView.setMaxHeight(maxHeight);
        box.addView(messageView);
        if (custom != null) { // under the message, which shows only when it has a text
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            if (custom.getParent() instanceof ViewGroup) ((ViewGroup) custom.getParent()).removeView(custom);
            box.addView(custom); // a custom view with no layout params of its own fills the box's width
            if (!texts) box.setLayoutParams(new ViewGroup.LayoutParams(custom.getLayoutParams()));
            if (params.layoutParams != null) ((LinearLayout.LayoutParams) custom.getLayoutParams()).weight = 1; // the size set for the content is the custom view's
        }
        LinearLayout buttons = new LinearLayout(context);
        // The row is aligned to the end, and the negative button is added first, so it sits left
        // of the positive one.
        buttons.setGravity(Gravity.END);
        // Both buttons are always created and hidden while their text is empty, so setPositive and
        // setNegative can show them later.
        negativeButton = addButton(buttons, negativeText, false, android.R.id.button2, 0xFF888888);
        positiveButton = addButton(buttons, positiveText, true, android.R.id.button1, buttonTextColor);
        // Applies a setPositiveEnabled call made before the dialog was built.
        positiveButton.setEnabled(positiveEnabled);
        box.addView(buttons);
        return box;
    }

    private TextView addButton(LinearLayout row, CharSequence text, boolean positive, int id, int color) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(15);
        button.setPadding(dp(16), dp(12), dp(16), dp(12));
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            // The listener is looked up at click time, so listeners changed after creation are the
            // ones called.
            View.OnClickListener listener = positive ? onPositive : onNegative;
            if (listener != null) listener.onClick(v);
            // Runs after the listener, so the listener still sees the dialog showing. With the
            // flag false, the dialog stays open unless the listener closes it.
            if (positive ? dismissOnPositive : dismissOnNegative) dismiss();
        });
        row.addView(button);
        return button;
    }

    private CharSequence withLinks(CharSequence text) {
        // Plain text passes through unchanged and null becomes empty, so setText never gets null.
        if (!(text instanceof Spanned)) return text == null ? "" : text;
        // A copy, so the spans of the caller's text are left unchanged.
        SpannableString spannable = new SpannableString(text);
        // Each URLSpan is swapped for a ClickableSpan over the same range, so a tap calls the link
        // listener instead of the URLSpan's own handling.
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // Start and end are read before the removal, because a removed span no longer has a
            // position.
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The dialog's own listener comes first and DialogHelper's is the fallback;
                    // both are read at each click.
                    callLinkListener(linkListener != null ? linkListener : DialogHelper.getUrlClickListener(), widget, url);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** Calls the listener's method that takes (View, String); does nothing for a null listener. */
    static void callLinkListener(Object listener, View view, String url) {
        if (listener == null) return;
        // getMethods lists public methods, inherited ones included, in no fixed order, so for a
        // listener with two matching methods either one may be called.
        for (Method method : listener.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 2 && types[0] == View.class && types[1] == String.class
                    && method.getDeclaringClass() != Object.class) {
                try {
                    // Needed when the listener's class is not public, such as an anonymous class.
                    method.setAccessible(true);
                    method.invoke(listener, view, url);
                } catch (ReflectiveOperationException e) {
                    // An exception thrown inside the listener arrives as InvocationTargetException
                    // and is rethrown unchecked from the click.
                    throw new IllegalStateException(e);
                }
                // Only the first matching method is called.
                return;
            }
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: dp(12) at density 2.625 is 31.5, plus 0.5, giving 32.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
