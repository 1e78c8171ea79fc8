/*
 * Rewrites a TextView's text as a SpannableString in which each link is a LinkSpan. When tapped, a
 * LinkSpan calls the listener with the view and the link. apply first swaps every existing URLSpan
 * for a LinkSpan over the same range. It then scans the text with PLAIN_LINK for scheme-prefixed
 * addresses that no LinkSpan covers yet. LinkSpan also draws its link in the given color or the
 * paint's link color, with or without underline. The text is set back on the view, and
 * LinkMovementMethod, which delivers clicks to ClickableSpans, is installed only when a link was
 * found.
 */
package linktext;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the links of a TextView's text tappable and hands the tapped link to a listener instead
 * of opening it: links the text already carries (e.g. from HTML {@code <a href>}) and plain
 * addresses such as "https://..." or "cloudgaming://...".
 */
public final class LinkTextHelper {

    /**
     * Told with the tapped view and link.
     */
    public interface LinkClickListener {
        void onLinkClick(View view, String url);
    }

    private static final Pattern PLAIN_LINK = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*://[^\\s<>\"]+");

    private LinkTextHelper() {
    }

    private static final class LinkSpan extends ClickableSpan {
        private final String url;
        /**
         * Null means the paint's linkColor, which the TextView supplies at draw time.
         */
        private final Integer color;
        private final boolean underline;
        private final LinkClickListener listener;

        LinkSpan(String url, Integer color, boolean underline, LinkClickListener listener) {
            this.url = url;
            this.color = color;
            this.underline = underline;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onLinkClick(widget, url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color != null ? color : ds.linkColor);
            ds.setUnderlineText(underline);
        }
    }

    /**
     * Links in the theme's link color.
     */
    public static void linkify(TextView textView, boolean underline, LinkClickListener listener) {
        apply(textView, underline, null, listener);
    }

    /**
     * Links drawn in {@code color}.
     */
    public static void linkify(TextView textView, boolean underline, int color, LinkClickListener listener) {
        apply(textView, underline, color, listener);
    }

    private static void apply(TextView textView, boolean underline, Integer color, LinkClickListener listener) {
        if (textView.getText() == null) {
            return;
        }
        // The view's text is copied with its spans, so styling spans on it are kept and only the
        // URLSpans are replaced.
        SpannableString text = new SpannableString(textView.getText());
        boolean found = false;
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Removing the URLSpan means a tap reaches only the listener and does not open the
            // link itself.
            text.removeSpan(span);
            text.setSpan(new LinkSpan(span.getURL(), color, underline, listener), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        Matcher matcher = PLAIN_LINK.matcher(text);
        while (matcher.find()) {
            // getSpans returns spans that overlap the match, so an address already inside an <a>
            // link, or overlapping one, is not wrapped a second time.
            if (text.getSpans(matcher.start(), matcher.end(), LinkSpan.class).length > 0) {
                continue;
            }
            text.setSpan(new LinkSpan(matcher.group(), color, underline, listener),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        textView.setText(text);
        // When no link is found, the view's movement method is left as it was.
        if (found) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
