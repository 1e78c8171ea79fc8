/*
 * Inflates the login screen and looks up its card, its start button, its close icon and its two
 * sign-in rows, all in the constructor. Each row is wrapped in a MiniGameLoginItemBinding, whose
 * bind then finds that row's icon, text and select views.
 */
package minigamebinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import com.netease.android.cloudgame.api.minigame.view.RoundCornerCard;
import com.netease.android.cloudpc.R;

/** View binding for the mini game login screen (layout mini_game_select_login). */
public final class MiniGameSelectLoginBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final RoundCornerCard content;
    @NonNull public final MiniGameLoginItemBinding wechat;
    @NonNull public final MiniGameLoginItemBinding qq;
    @NonNull public final Button start;
    @NonNull public final ImageView close;

    private MiniGameSelectLoginBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        this.content = rootView.requireViewById(R.id.content);
        // Both rows contain the same child ids, so each row's lookup runs inside that row's own
        // view to keep the two apart.
        this.wechat = MiniGameLoginItemBinding.bind(rootView.requireViewById(R.id.wechat));
        this.qq = MiniGameLoginItemBinding.bind(rootView.requireViewById(R.id.qq));
        this.start = rootView.requireViewById(R.id.start);
        this.close = rootView.requireViewById(R.id.close);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MiniGameSelectLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root is not added anywhere, and the
        // caller must attach getRoot itself. The cast requires the layout's root to be a
        // FrameLayout.
        return new MiniGameSelectLoginBinding((FrameLayout) inflater.inflate(R.layout.mini_game_select_login, null, false));
    }
}
