/*
 * Binds an inflated daily free time dialog to its row, icon, text views and confirm button. bind
 * calls need once per view, and Java evaluates arguments left to right. So the first id not found,
 * starting from the row, throws a NullPointerException with its resource name, and later ids are
 * never looked up. No root view is kept; only the children are held.
 */
package app.binding3;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.R;

/** The views of the ultimate game daily free time dialog (layout ultimate_daily_free_time). */
public final class GameDetailBinding {
    @NonNull
    public final LinearLayout containerLayout;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView countText;
    @NonNull
    public final TextView priceText;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final Button confirmButton;

    private GameDetailBinding(LinearLayout containerLayout, ImageView avatarImage, TextView statusText,
            TextView titleText, TextView countText, TextView priceText, TextView timeText,
            TextView subtitleText, Button confirmButton) {
        this.containerLayout = containerLayout;
        this.avatarImage = avatarImage;
        this.statusText = statusText;
        this.titleText = titleText;
        this.countText = countText;
        this.priceText = priceText;
        this.timeText = timeText;
        this.subtitleText = subtitleText;
        this.confirmButton = confirmButton;
    }

    /**
     * T is inferred from the constructor parameter that each call fills, so a view of another
     * class fails with a ClassCastException at that argument.
     */
    private static <T extends View> T need(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }

    @NonNull
    public static GameDetailBinding bind(@NonNull View rootView) {
        // The row id goes to containerLayout, the name id to statusText and the icon id to
        // avatarImage, so field names and ids do not pair one to one.
        return new GameDetailBinding(need(rootView, R.id.ultimate_game_row), need(rootView, R.id.ultimate_game_icon),
                need(rootView, R.id.ultimate_game_name), need(rootView, R.id.ultimate_title),
                need(rootView, R.id.ultimate_count), need(rootView, R.id.ultimate_price),
                need(rootView, R.id.ultimate_time), need(rootView, R.id.ultimate_subtitle),
                need(rootView, R.id.ultimate_confirm));
    }
}
