/*
 * Holds typed references to the views of the LayoutIds.appBar layout so callers reach them without
 * repeated lookups. The inflate overloads build the view tree and pass its root to bind, which
 * finds one AppBarLayout child and four further child views, wrapping each of those four in its
 * own binding class through that class's bind. All fields are set once in the private constructor,
 * so an instance exists only when every required view was found; otherwise bind throws a
 * NullPointerException naming the first absent ID.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.binding2.SingleButtonBinding;
import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * Binding for the layout {@code LayoutIds.appBar}.
 */
public final class AppBarBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the given view to ConstraintLayout, so
   * the layout's root must be of that type.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Wraps the child found under ViewIds.viewIdLowerA0; the nested bind runs on that child, not on
   * this layout's root.
   */
  @NonNull
  public final TabPagerBinding headerBinding;

  @NonNull
  public final PagerBinding toolbarBinding;

  @NonNull
  public final LinearContentBinding footerBinding;

  @NonNull
  public final SingleButtonBinding progressBinding;

  private AppBarBinding(@NonNull ConstraintLayout root, @NonNull AppBarLayout appBarLayout,
      @NonNull TabPagerBinding headerBinding, @NonNull PagerBinding toolbarBinding,
      @NonNull LinearContentBinding footerBinding,
      @NonNull SingleButtonBinding progressBinding) {
    this.root = root;
    this.appBarLayout = appBarLayout;
    this.headerBinding = headerBinding;
    this.toolbarBinding = toolbarBinding;
    this.footerBinding = footerBinding;
    this.progressBinding = progressBinding;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static AppBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the root is returned detached and its layout
    // attributes get no parent to turn them into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater build layout params for the
    // root from parent while the attach step is left to the check below; when attachToParent is
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(LayoutIds.appBar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return AppBarBinding.bind(root);
  }

  @NonNull
  public static AppBarBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // Lookups run in a fixed order and each one sets id first, so on a break id holds the first ID
    // that was not found. For example, if the AppBarLayout is found but nothing exists under
    // ViewIds.viewIdLowerA0, control leaves the block with that ID and the message below names it.
    missingId: {
      id = ViewIds.viewIdLowerG;
      // The generic result is cast at assignment, so a view of another type under this ID throws
      // ClassCastException instead of breaking out.
      AppBarLayout appBarLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerA0;
      View headerBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind passes straight out of this method and never
      // reaches the missing-ID message.
      TabPagerBinding binding_headerBinding = TabPagerBinding.bind(headerBinding);

      id = ViewIds.viewIdLowerB0;
      View toolbarBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolbarBinding == null) {
        break missingId;
      }
      PagerBinding binding_toolbarBinding = PagerBinding.bind(toolbarBinding);

      id = ViewIds.viewIdLowerE0;
      View footerBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footerBinding == null) {
        break missingId;
      }
      LinearContentBinding binding_footerBinding = LinearContentBinding.bind(footerBinding);

      id = ViewIds.viewIdLowerK1;
      View progressBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBinding == null) {
        break missingId;
      }
      SingleButtonBinding binding_progressBinding = SingleButtonBinding.bind(progressBinding);

      // Reached only after all five lookups returned non-null; the cast throws ClassCastException
      // if rootView is not a ConstraintLayout.
      return new AppBarBinding((ConstraintLayout) rootView, appBarLayout, binding_headerBinding,
          binding_toolbarBinding, binding_footerBinding, binding_progressBinding);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
