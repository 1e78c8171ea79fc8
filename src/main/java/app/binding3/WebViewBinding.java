/*
 * Inflates a page holding a submit button and an NWebView directly into a parent and binds both
 * children to public fields. inflateInto attaches the layout to parent and binds against parent
 * itself, so parent must be non-null and the ids are resolved beneath it.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.web.NWebView;

import java.util.Objects;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WebViewBinding {
    @NonNull public final NWebView webView;

    @NonNull public final Button submitButton;

    private WebViewBinding(@NonNull View rootView, @NonNull Button submitButton,
            @NonNull NWebView webView) {
        this.submitButton = submitButton;
        this.webView = webView;
    }

    @NonNull
    public static WebViewBinding inflateInto(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(LayoutRes.web_view, parent);
        return bind(parent);
    }

    @NonNull
    public static WebViewBinding bind(@NonNull View view) {
        // The button is checked first, so when both children are absent the error names the submit
        // button's id.
        int id = ViewIds.web_view_submit;
        Button submitButton = ViewBindings.findChildViewById(view, id);
        if (submitButton != null) {
            id = ViewIds.web_view_content;
            NWebView webView = ViewBindings.findChildViewById(view, id);
            if (webView != null) {
                return new WebViewBinding(view, submitButton, webView);
            }
        }
        // Resolves the id kept from the failed lookup into its resource name for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
