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
        CharSequence title;
        int titleColor = Color.BLACK;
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
    private Object linkListener;
    private int titleColor = Color.BLACK;
    private int buttonTextColor = 0xFF1AAD6E;
    private int maxHeight;

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, DialogListener params) {
        super(context, params);
        if (params instanceof Builder) {
            Builder builder = (Builder) params;
            title = builder.title;
            titleColor = builder.titleColor;
            buttonTextColor = builder.buttonTextColor;
        }
    }

    public CommonDialog setDialogTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessageText(CharSequence message) {
        this.message = message;
        return this;
    }

    public CommonDialog setPositive(CharSequence text, View.OnClickListener listener) {
        positiveText = text;
        onPositive = listener;
        return this;
    }

    public CommonDialog setNegative(CharSequence text, View.OnClickListener listener) {
        negativeText = text;
        onNegative = listener;
        return this;
    }

    /** Any object with a method taking (View, String) is called with the clicked link. */
    public CommonDialog setLinkListener(Object listener) {
        linkListener = listener;
        return this;
    }

    public CommonDialog setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public CommonDialog setProgress(CharSequence text) {
        View bar = new android.widget.ProgressBar(getContext());
        LinearLayout box = new LinearLayout(getContext());
        box.setGravity(Gravity.CENTER);
        box.setOrientation(LinearLayout.VERTICAL);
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
        if (!TextUtils.isEmpty(title) || message != null || positiveText != null || negativeText != null) {
            params.contentView = buildContent();
            params.layoutRes = 0;
        }
        super.onCreate(savedInstanceState);
    }

    private View buildContent() {
        Context context = getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        box.setPadding(pad, pad, pad, dp(8));
        box.setMinimumWidth(dp(280));
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setId(android.R.id.title);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(titleColor);
            titleView.setGravity(Gravity.CENTER);
            box.addView(titleView);
        }
        View custom = params.contentView;
        if (custom == null && params.layoutRes != 0) {
            custom = LayoutInflater.from(context).inflate(params.layoutRes, box, false);
        }
        if (custom != null) {
            if (custom.getParent() instanceof ViewGroup) ((ViewGroup) custom.getParent()).removeView(custom);
            box.addView(custom);
        } else if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setId(android.R.id.message);
            messageView.setText(withLinks(message));
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setTextColor(0xFF333333);
            messageView.setTextSize(15);
            messageView.setPadding(0, dp(12), 0, dp(12));
            if (maxHeight > 0) messageView.setMaxHeight(maxHeight);
            box.addView(messageView);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        addButton(buttons, negativeText, onNegative, android.R.id.button2, 0xFF888888);
        addButton(buttons, positiveText, onPositive, android.R.id.button1, buttonTextColor);
        if (buttons.getChildCount() > 0) box.addView(buttons);
        return box;
    }

    private void addButton(LinearLayout row, CharSequence text, View.OnClickListener listener, int id, int color) {
        if (TextUtils.isEmpty(text)) return;
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(15);
        button.setPadding(dp(16), dp(12), dp(16), dp(12));
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            dismiss();
        });
        row.addView(button);
    }

    private CharSequence withLinks(CharSequence text) {
        if (!(text instanceof Spanned)) return text;
        SpannableString spannable = new SpannableString(text);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    callLinkListener(linkListener != null ? linkListener : DialogHelper.getUrlClickListener(), widget, url);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** Calls the listener's method that takes (View, String); does nothing for a null listener. */
    static void callLinkListener(Object listener, View view, String url) {
        if (listener == null) return;
        for (Method method : listener.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 2 && types[0] == View.class && types[1] == String.class
                    && method.getDeclaringClass() != Object.class) {
                try {
                    method.setAccessible(true);
                    method.invoke(listener, view, url);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
