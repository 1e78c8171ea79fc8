/*
 * Binds a layout holding a progress bar and a CompatWebView inside a ConstraintLayout root.
 * inflate loads WebViewLayout.webView and passes the root to bind, which resolves both children by
 * WebViewIds. bind either returns a binding with them in public fields or throws, naming the first
 * id that was not found.
 */
package app.ui.webview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.webview.CompatWebView;

import androidx.viewbinding.ViewBindings;
import oa.WebViewIds;
import oa.WebViewLayout;

public final class WebViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final CompatWebView webView;

    private WebViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProgressBar progressBar, @NonNull CompatWebView webView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; when attachToParent is true the view is added to parent afterwards,
        // so parent must then be non-null.
        View root = inflater.inflate(WebViewLayout.webView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebViewBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id, which is reported below.
        int id;
        missingId: {
            // The progress bar is looked up first, so a layout missing both children reports the
            // progress bar id.
            id = WebViewIds.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = WebViewIds.webView;
            CompatWebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout or this cast throws.
            return new WebViewBinding((ConstraintLayout) rootView, progressBar, webView);
        }
        // id holds the constant of the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
