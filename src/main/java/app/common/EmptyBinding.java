/*
 * Wraps a root view that must itself be a TextView: bind rejects null, then casts, and the
 * resulting object keeps no view references.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

public final class EmptyBinding {
    private EmptyBinding(TextView rootView, TextView textView) {
    }

    public static EmptyBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        TextView textView = (TextView) rootView;

        return new EmptyBinding((TextView) rootView, textView);
    }
}
