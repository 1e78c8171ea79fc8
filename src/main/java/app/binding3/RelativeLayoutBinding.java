/*
 * Binds a layout whose RelativeLayout root contains one included sub-layout, exposing it as a
 * nested FeedbackFormBinding. inflate creates the layout detached, attaches it when asked, and
 * calls bind. bind finds the child with the content id and passes it to FeedbackFormBinding.bind,
 * so any check on the sub-layout's own children is left to that call.
 */
package app.binding3;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class RelativeLayoutBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FeedbackFormBinding contentBinding;

    private RelativeLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull FeedbackFormBinding contentBinding) {
        this.rootView = rootView;
        this.contentBinding = contentBinding;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating detached returns the root view itself for bind; the parent only supplies
        // LayoutParams here.
        View root = inflater.inflate(LayoutRes.relative_content, parent, false);
        // A true attachToParent with a null parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @SuppressLint("ResourceType")
    @NonNull
    public static RelativeLayoutBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            // Found as a plain View because it only serves as the root handed to the nested
            // binding.
            View contentBinding = ViewBindings.findChildViewById(rootView, ViewIds.content);
            if (contentBinding == null) {
                id = ViewIds.content;
                break missingId;
            }
            // The nested binding is built before the outer one, so an exception it raises
            // propagates out of this bind and no outer binding is created.
            FeedbackFormBinding contentBinding1 = FeedbackFormBinding.bind(contentBinding);

            return new RelativeLayoutBinding((RelativeLayout) rootView, contentBinding1);
        }
        // Reached only when the content view is absent; the message names that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
