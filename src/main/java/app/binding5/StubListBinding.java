/*
 * Binds a layout with a ConstraintLayout root to two ViewStubs and a RecyclerView. inflate accepts
 * a nullable parent, creates the root detached, attaches it when asked, and calls bind. bind finds
 * the three IDs in order and throws a NullPointerException naming the first missing one.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class StubListBinding {
  @NonNull
  public final ViewStub firstStub;

  @NonNull
  public final ViewStub secondStub;

  @NonNull
  public final RecyclerView list;

  private StubListBinding(@NonNull ConstraintLayout rootView, @NonNull ViewStub firstStub,
      @NonNull ViewStub secondStub, @NonNull RecyclerView list) {
    this.root = rootView;
    this.firstStub = firstStub;
    this.secondStub = secondStub;
    this.list = list;
  }

  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static StubListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With a null parent the root is inflated without layout params from a container; attachment
    // happens only through addView.
    final View root = inflater.inflate(LayoutIds.stub_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StubListBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // Binding must happen before either stub is inflated. An inflated ViewStub removes itself from
    // the hierarchy, so its ID would no longer be found and bind would throw.
    missingId: {
      id = ViewIds.first_stub;
      final ViewStub firstStub = ViewBindings.findChildViewById(rootView, id);
      if (firstStub == null) {
        break missingId;
      }

      id = ViewIds.second_stub;
      final ViewStub secondStub = ViewBindings.findChildViewById(rootView, id);
      if (secondStub == null) {
        break missingId;
      }

      id = ViewIds.list;
      final RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new StubListBinding((ConstraintLayout) rootView, firstStub, secondStub, list);
    }
    // id still holds the ID that failed, and its resource name goes into the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
