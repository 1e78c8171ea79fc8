package span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link in a feed's text: shows its title, opens its url through the listener until released. */
public class LinkSpan extends ClickableSpan {

    public interface OnLinkClickListener {
        void onLinkClick(View view, String link);
    }

    public interface LinkClickListener extends OnLinkClickListener {
    }

    public final String title;
    public final String url;
    private final boolean underline;
    private final int color;
    private OnLinkClickListener listener;

    public LinkSpan(String title, String url, boolean underline, int color, OnLinkClickListener listener) {
        this.title = title;
        this.url = url;
        this.underline = underline;
        this.color = color;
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
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }

    /** Drops the listener, so a span left in a text no longer holds its page. */
    public void release() {
        listener = null;
    }
}
