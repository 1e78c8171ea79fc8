package ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/** Makes a piece of a TextView's text a clickable link in a colour of its own. */
public final class ClickSpanUtil {

    public interface LinkClickListener {
        void onClick(View widget, String content);
    }

    private ClickSpanUtil() {
    }

    /**
     * Marks every occurrence of target in the view's text; a click hands the target text to the
     * listener. Text that does not hold target stays as it is.
     */
    public static void setClickSpan(TextView textView, final String target, final boolean underline,
                                    final int color, final LinkClickListener listener) {
        CharSequence text = textView.getText();
        if (text == null || target == null || target.isEmpty()) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        int start = plain.indexOf(target);
        if (start < 0) {
            return;
        }
        while (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget, target);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(underline);
                }
            }, start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = plain.indexOf(target, start + target.length());
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(android.graphics.Color.TRANSPARENT);
    }
}
