/*
 * Binds a LinearLayout root that holds a RoundCornerImageView and a title TextView, either by
 * inflating the imageText layout or by wrapping an existing view. inflate always inflates
 * detached, attaches the view only when asked, and then hands it to bind, which looks up both
 * children and throws if either is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

public final class ImageTextBinding {
   public final RoundCornerImageView imageView;
   private final LinearLayout rootView;
   public final TextView titleText;

   private ImageTextBinding(LinearLayout rootView, RoundCornerImageView imageView, TextView titleText) {
      this.rootView = rootView;
      this.imageView = imageView;
      this.titleText = titleText;
   }

   public static ImageTextBinding bind(View view) {
      int id = ViewIds.imageView;
      RoundCornerImageView imageView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
      if (imageView != null) {
         id = ViewIds.imageTitle;
         TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
         if (titleText != null) {
            return new ImageTextBinding((LinearLayout)view, imageView, titleText);
         }
      }

      // id still holds the last id looked up, so the message names the first missing child: with
      // the image present but the title absent, it names imageTitle.
      throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
   }

   public static ImageTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(LayoutIds.imageText, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   public LinearLayout getRootView() {
      return this.rootView;
   }
}
