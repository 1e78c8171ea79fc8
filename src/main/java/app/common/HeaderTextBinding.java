/*
 * Exposes a root TextView as label; bind rejects a null root and casts it, so a root of any other
 * type throws ClassCastException.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

public final class HeaderTextBinding {
    public final TextView label;

    private HeaderTextBinding(TextView label, TextView textView) {
        // Through bind both arguments are the same root view, so label ends up being the root
        // itself.
        this.label = textView;
    }

    public static HeaderTextBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        TextView textView = (TextView) rootView;

        return new HeaderTextBinding((TextView) rootView, textView);
    }
}
