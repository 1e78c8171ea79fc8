/*
 * Binds a RoundCornerConstraintLayout root whose layout must contain an overlay view, a guideline,
 * title, subtitle, description and footer texts, an action button, an icon image and a
 * RecyclerView. inflate builds the roundCornerLayout detached from the parent, adds it only when
 * asked, and passes it to bind. bind checks the children one at a time in a fixed order and builds
 * the binding only when all nine are found; the first miss ends the search.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

public final class RoundCornerLayoutBinding {
   public final Button actionButton;
   public final TextView descriptionText;
   public final TextView footerText;
   public final RecyclerView itemList;
   public final View overlayView;
   private final RoundCornerConstraintLayout rootView;
   public final TextView subtitleText;
   public final TextView titleText;

   private RoundCornerLayoutBinding(RoundCornerConstraintLayout rootView, View overlayView, Guideline guideline, TextView titleText, Button actionButton, ImageView iconImage, TextView subtitleText, TextView descriptionText, TextView footerText, RecyclerView itemList) {
      this.rootView = rootView;
      this.overlayView = overlayView;
      this.titleText = titleText;
      this.actionButton = actionButton;
      this.subtitleText = subtitleText;
      this.descriptionText = descriptionText;
      this.footerText = footerText;
      this.itemList = itemList;
   }

   /**
    * Each lookup searches only below the given view, and id is overwritten before each lookup, so
    * it always names the child being checked.
    */
   public static RoundCornerLayoutBinding bind(View view) {
      int id = ViewIds.overlayView;
      View overlayView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
      if (overlayView != null) {
         id = ViewIds.guideline;
         Guideline guideline = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
         if (guideline != null) {
            id = ViewIds.titleText;
            TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (titleText != null) {
               id = ViewIds.actionButton;
               Button actionButton = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
               if (actionButton != null) {
                  id = ViewIds.iconImage;
                  ImageView iconImage = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                  if (iconImage != null) {
                     id = ViewIds.subtitleText;
                     TextView subtitleText = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                     if (subtitleText != null) {
                        id = ViewIds.descriptionText;
                        TextView descriptionText = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                        if (descriptionText != null) {
                           id = ViewIds.footerText;
                           TextView footerText = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                           if (footerText != null) {
                              id = ViewIds.itemList;
                              RecyclerView itemList = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                              if (itemList != null) {
                                 // The cast assumes the given view is itself the
                                 // RoundCornerConstraintLayout root; any other root type fails
                                 // here with a ClassCastException instead of the missing-view
                                 // error.
                                 return new RoundCornerLayoutBinding((RoundCornerConstraintLayout)view, overlayView, guideline, titleText, actionButton, iconImage, subtitleText, descriptionText, footerText, itemList);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached when any lookup returns null. For example, if overlay, guideline and title are
      // found but actionButton is not, id holds actionButton's id and the message gives its
      // resource name.
      throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
   }

   public static RoundCornerLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflating with attachToParent false still lets the parent supply layout params, and
      // attaching is done by hand below so the binding wraps the inflated root and not the parent.
      // A null parent works only while attachToParent is false.
      View view = inflater.inflate(LayoutIds.roundCornerLayout, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   public RoundCornerConstraintLayout getRootView() {
      return this.rootView;
   }
}
