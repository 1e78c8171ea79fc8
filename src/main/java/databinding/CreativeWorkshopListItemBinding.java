/*
 * Turns a creative_workshop_list_item view tree into typed fields. inflate builds the tree,
 * optionally adds it to a parent, and passes it to bind, which fetches each of the seven children
 * by id in a fixed order. The first child not found stops the lookup with an exception that names
 * its resource. Otherwise the root, cast to FrameLayout, and the seven views go into one binding
 * whose fields never change.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudpc.R;

/**
 * View binding of one creative workshop tool (layout creative_workshop_list_item): its card with
 * the icon, corner mark, name and the short and long introductions.
 */
public final class CreativeWorkshopListItemBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View content;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView cornerMark;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView simpleIntroduction;

  @NonNull
  public final View introDivider;

  @NonNull
  public final TextView introduction;

  private CreativeWorkshopListItemBinding(@NonNull FrameLayout rootView, @NonNull View content,
      @NonNull ImageView icon, @NonNull ImageView cornerMark, @NonNull TextView name,
      @NonNull TextView simpleIntroduction, @NonNull View introDivider,
      @NonNull TextView introduction) {
    this.rootView = rootView;
    this.content = content;
    this.icon = icon;
    this.cornerMark = cornerMark;
    this.name = name;
    this.simpleIntroduction = simpleIntroduction;
    this.introDivider = introDivider;
    this.introduction = introduction;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreativeWorkshopListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; attaching happens separately so that bind receives
    // the item's own root. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.creative_workshop_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreativeWorkshopListItemBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id tried last, so breaking out of this block leaves it pointing at the
    // missing view. For example, if icon is absent, the error names the icon id and the five later
    // lookups never run.
    missingId: {
      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }
      id = R.id.corner_mark;
      ImageView cornerMark = ViewBindings.findChildViewById(rootView, id);
      if (cornerMark == null) {
        break missingId;
      }
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }
      id = R.id.simple_introduction;
      TextView simpleIntroduction = ViewBindings.findChildViewById(rootView, id);
      if (simpleIntroduction == null) {
        break missingId;
      }
      id = R.id.intro_divider;
      View introDivider = ViewBindings.findChildViewById(rootView, id);
      if (introDivider == null) {
        break missingId;
      }
      id = R.id.introduction;
      TextView introduction = ViewBindings.findChildViewById(rootView, id);
      if (introduction == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new CreativeWorkshopListItemBinding((FrameLayout) rootView, content, icon, cornerMark,
          name, simpleIntroduction, introDivider, introduction);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
