/*
 * Binds the editor dialog layout to typed view references. inflate loads the layout into a
 * caller-supplied parent and passes that parent to bind. bind looks up twenty views by resource id
 * in a fixed order. The first lookup that returns null ends the search, and bind throws a
 * NullPointerException naming that id, so a layout that matches only in part never yields a
 * binding. On success the private constructor keeps fourteen of the views in public final fields,
 * and the instance holds no other state.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CountPromptEditText;
import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import java.util.Objects;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

/**
 * 带输入框的编辑弹窗布局的视图绑定。
 */
public final class EditorDialogBinding {
  public final RoundCornerImageView imageTop;

  public final ConstraintLayout contentLayout;

  public final FrameLayout container;

  /**
   * Holds the view found under ResourceIds.coverImage, and imageRight holds the view under
   * ResourceIds.sideImage, so the field names do not match the ids.
   */
  public final RoundCornerImageView imageLeft;

  public final RoundCornerImageView imageRight;

  /**
   * Filled from ResourceIds.headerText. The view under ResourceIds.titleText is looked up as
   * textMessage and is not kept in a field.
   */
  public final TextView titleText;

  public final RoundCornerButton confirmButton;

  public final TextView hintText;

  public final ConstraintLayout footerLayout;

  public final RadioGroup optionGroup;

  public final TextView label;

  public final CountPromptEditText inputText;

  public final TextView counterText;

  public final View divider;

  /**
   * Stores fourteen of the views. rootView, textTitle, textMessage, okButton, separator,
   * textPrompt and cancelButton are accepted but not assigned, so callers reach those views only
   * through the view tree.
   */
  private EditorDialogBinding(View rootView, RoundCornerImageView imageTop,
      FrameLayout container, RoundCornerImageView imageLeft, RoundCornerImageView imageRight,
      TextView titleText, TextView textTitle, RoundCornerButton confirmButton, TextView textMessage,
      ConstraintLayout contentLayout, TextView okButton, TextView hintText, View separator,
      RadioGroup optionGroup, TextView label, CountPromptEditText inputText,
      TextView textPrompt, TextView counterText, View divider, ConstraintLayout footerLayout,
      TextView cancelButton) {
    this.imageTop = imageTop;
    this.container = container;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.titleText = titleText;
    this.confirmButton = confirmButton;
    this.hintText = hintText;
    this.contentLayout = contentLayout;
    this.optionGroup = optionGroup;
    this.label = label;
    this.inputText = inputText;
    this.counterText = counterText;
    this.divider = divider;
    this.footerLayout = footerLayout;
  }

  /**
   * 绑定控件，缺少必需控件时抛出 NullPointerException。
   * @param rootView rootView
   * @return {@link EditorDialogBinding } instance.
   */
  public static EditorDialogBinding bind(View rootView) {
    // Holds the id of the lookup in progress. After a break it still names the view that was
    // missing, and the exit path turns it into the error message.
    int id;
    // Every null check breaks out of this labelled block, which skips the return and lands on the
    // throw below. The only way to leave with a result is to pass all twenty checks.
    missingId: {
      id = ResourceIds.topImage;
      // findChildViewById infers the type of the local it is assigned to. If this id holds a view
      // of another class, the assignment throws ClassCastException instead of returning null.
      RoundCornerImageView imageTop = ViewBindings.findChildViewById(rootView, id);
      if (imageTop == null) {
        break missingId;
      }

      id = ResourceIds.imageContainer;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ResourceIds.coverImage;
      RoundCornerImageView imageLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      id = ResourceIds.sideImage;
      RoundCornerImageView imageRight = ViewBindings.findChildViewById(rootView, id);
      if (imageRight == null) {
        break missingId;
      }

      id = ResourceIds.headerText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.subHeaderText;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = ResourceIds.actionButton;
      RoundCornerButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // ResourceIds.titleText goes to textMessage, not to the titleText field, so keep this
      // pairing in mind when ids change.
      id = ResourceIds.titleText;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = ResourceIds.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.okText;
      TextView okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = ResourceIds.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ResourceIds.separatorLine;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = ResourceIds.optionGroup;
      RadioGroup optionGroup = ViewBindings.findChildViewById(rootView, id);
      if (optionGroup == null) {
        break missingId;
      }

      id = ResourceIds.labelText;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ResourceIds.inputText;
      CountPromptEditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = ResourceIds.infoText;
      TextView textPrompt = ViewBindings.findChildViewById(rootView, id);
      if (textPrompt == null) {
        break missingId;
      }

      id = ResourceIds.counterText;
      TextView counterText = ViewBindings.findChildViewById(rootView, id);
      if (counterText == null) {
        break missingId;
      }

      id = ResourceIds.dividerView;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.footerLayout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ResourceIds.cancelText;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The arguments are positional and many share the TextView type, so a swapped pair still
      // compiles. The order must match the constructor's parameter list exactly.
      return new EditorDialogBinding(rootView, imageTop, container, imageLeft, imageRight,
          titleText, textTitle, confirmButton, textMessage, contentLayout, okButton, hintText,
          separator, optionGroup, label, inputText, textPrompt, counterText, divider,
          footerLayout, cancelButton);
    }
    // Example: if the first four lookups succeed and ResourceIds.headerText is absent, id still
    // equals headerText here. getResourceName then gives its full name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * 将布局加载到 parent 中，再从 parent 绑定控件。
   * @param inflater inflater
   * @param parent parent
   * @return {@link EditorDialogBinding } instance.
   */
  public static EditorDialogBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Fails fast with a NullPointerException labelled parent, before anything is inflated, because
    // bind must search inside parent.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root, this overload attaches the inflated views to parent instead of
    // returning a detached tree.
    inflater.inflate(LayoutIds.editorDialog, parent);
    // Binding runs against parent, not against the inflated layout root, so the lookups also see
    // any views parent already contained.
    return bind(parent);
  }
}
