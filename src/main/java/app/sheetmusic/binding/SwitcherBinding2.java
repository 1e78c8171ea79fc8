/*
 * Binds a layout that holds an ImageSwitcher, a divider View, a TextView and a TextSwitcher. bind
 * looks the four up by id in that order, throws a NullPointerException naming the first missing
 * id, and otherwise stores all four in public final fields. inflate attaches the layout to a
 * non-null parent and binds that parent.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import java.util.Objects;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

public final class SwitcherBinding2 {
  public final ImageSwitcher imageSwitcher;

  public final View divider;

  public final TextView textView;

  public final TextSwitcher textSwitcher;

  /**
   * Stores all four views and does not keep rootView.
   */
  private SwitcherBinding2(View rootView, ImageSwitcher imageSwitcher,
      View divider, TextView textView, TextSwitcher textSwitcher) {
    this.imageSwitcher = imageSwitcher;
    this.divider = divider;
    this.textView = textView;
    this.textSwitcher = textSwitcher;
  }

  /**
   * 绑定控件，缺少必需控件时抛出 NullPointerException。
   */
  public static SwitcherBinding2 bind(View rootView) {
    // Holds the current id, so after a break it names the missing view.
    int id;
    // Any null lookup breaks to the throw below, and a full pass returns.
    missingId: {
      id = ResourceIds.imageSwitcher;
      ImageSwitcher imageSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (imageSwitcher == null) {
        break missingId;
      }

      id = ResourceIds.switcherDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.switcherText;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = ResourceIds.textSwitcher;
      TextSwitcher textSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (textSwitcher == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded.
      return new SwitcherBinding2(rootView, imageSwitcher, divider, textView, textSwitcher);
    }
    // The message ends with the full resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * 将布局加载到 parent 中，再从 parent 绑定控件。
   */
  public static SwitcherBinding2 inflate(LayoutInflater inflater, ViewGroup parent) {
    // Rejects null before inflation, because bind must search parent.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(LayoutIds.switcher, parent);
    // Binding runs over parent, including any views it already held.
    return bind(parent);
  }
}
