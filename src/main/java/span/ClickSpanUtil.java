package span;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A tappable part of a text (a topic "#...#", "《协议》", "展开"): drawn in a color, optionally
 * underlined, and handing the tapped part to a listener. {@link #setClickSpan} makes every
 * occurrence of a part of a TextView's text tappable.
 */
public class ClickSpanUtil extends ClickableSpan {

    /**
     * Told with the tapped view and the tapped part of the text.
     */
    public interface LinkClickListener {
        void onLinkClick(View view, String content);
    }

    private final String content;
    private LinkClickListener listener;
    private final boolean underline;
    private final int color;

    public ClickSpanUtil(String content, LinkClickListener listener, boolean underline, int color) {
        this.content = content;
        this.listener = listener;
        this.underline = underline;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onLinkClick(widget, content);
        }
    }

    /** Drops the listener, so a span left in a text no longer holds its page. */
    public void release() {
        listener = null;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }

    /**
     * Makes each occurrence of {@code part} in {@code textView}'s text tappable; spans set before
     * are kept.
     */
    public static void setClickSpan(TextView textView, String part, boolean underline, int color,
                                    LinkClickListener listener) {
        CharSequence current = textView.getText();
        if (current == null || part == null || part.isEmpty()) {
            return;
        }
        SpannableString text = new SpannableString(current);
        String plain = text.toString();
        boolean found = false;
        for (int start = plain.indexOf(part); start >= 0; start = plain.indexOf(part, start + part.length())) {
            text.setSpan(new ClickSpanUtil(part, listener, underline, color), start, start + part.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        if (found) {
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
