/*
 * Holds the icon, label and check-mark views of one sign-in row, which bind looks up once so
 * callers avoid repeated lookups.
 */
package minigamebinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.netease.android.cloudpc.R;

/** View binding for one sign-in choice of the mini game login screen (layout mini_game_login_item). */
public final class MiniGameLoginItemBinding {
    @NonNull private final View rootView;
    @NonNull public final ImageView icon;
    @NonNull public final TextView text;
    @NonNull public final ImageView select;

    private MiniGameLoginItemBinding(@NonNull View rootView, @NonNull ImageView icon, @NonNull TextView text, @NonNull ImageView select) {
        this.rootView = rootView;
        this.icon = icon;
        this.text = text;
        this.select = select;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MiniGameLoginItemBinding bind(@NonNull View rootView) {
        // requireViewById throws when an id is absent, so bind fails at once instead of returning
        // a binding with null views.
        return new MiniGameLoginItemBinding(rootView, rootView.requireViewById(R.id.icon),
                rootView.requireViewById(R.id.text), rootView.requireViewById(R.id.select));
    }
}
