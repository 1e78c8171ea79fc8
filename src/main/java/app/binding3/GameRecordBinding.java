/*
 * Binds an inflated time-left dialog to its row, icon, six text views and start button, and holds
 * no root view. bind calls need once per id in constructor order. Because arguments are evaluated
 * left to right, the first id not found throws a NullPointerException naming its resource before
 * any later lookup runs.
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

/** The views of the ultimate game time-left dialogs (layout ultimate_game_free_time_left). */
public final class GameRecordBinding {
    @NonNull
    public final LinearLayout containerLayout;
    @NonNull
    public final ImageView iconImage;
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
    public final Button primaryButton;

    private GameRecordBinding(LinearLayout containerLayout, ImageView iconImage, TextView statusText,
            TextView titleText, TextView countText, TextView priceText, TextView timeText, TextView subtitleText,
            Button primaryButton) {
        this.containerLayout = containerLayout;
        this.iconImage = iconImage;
        this.statusText = statusText;
        this.titleText = titleText;
        this.countText = countText;
        this.priceText = priceText;
        this.timeText = timeText;
        this.subtitleText = subtitleText;
        this.primaryButton = primaryButton;
    }

    /**
     * T comes from the constructor parameter that each call fills, so the class check happens at
     * that argument, and a view of the wrong class throws a ClassCastException there.
     */
    private static <T extends View> T need(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }

    @NonNull
    public static GameRecordBinding bind(@NonNull View rootView) {
        // The start id feeds primaryButton and the name id feeds statusText, so the fields follow
        // constructor order, not the id names.
        return new GameRecordBinding(need(rootView, R.id.ultimate_left_row), need(rootView, R.id.ultimate_left_icon),
                need(rootView, R.id.ultimate_left_name), need(rootView, R.id.ultimate_left_title),
                need(rootView, R.id.ultimate_left_count), need(rootView, R.id.ultimate_left_price),
                need(rootView, R.id.ultimate_left_time),
                need(rootView, R.id.ultimate_left_subtitle), need(rootView, R.id.ultimate_left_start));
    }
}
