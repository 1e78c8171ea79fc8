/*
 * Wraps a layout whose root is itself a single TextView, so binding needs no child lookups and
 * both fields point at the same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.LayoutIds;

import java.util.Objects;

public final class SingleTextBinding {
   public final TextView rootView;
   private final TextView textView;

   private SingleTextBinding(TextView textView, TextView rootView) {
      this.textView = textView;
      this.rootView = rootView;
   }

   public static SingleTextBinding bind(View view) {
      // A null view fails here with a NullPointerException whose message is rootView, and a view
      // that is not a TextView fails on the cast below.
      Objects.requireNonNull(view, "rootView");
      TextView textView = (TextView)view;
      return new SingleTextBinding(textView, textView);
   }

   public static SingleTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(LayoutIds.singleText, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   public TextView getRootView() {
      return this.textView;
   }
}
