package app.gaming.keymap;

import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.menu.keyedit.KeyBoardMenuPresenter;
import com.netease.android.cloudgame.gaming.view.menu.keyedit.MenuKeyEditController;

/**
 * Common contract for the two key-editing implementations that create chooses between.
 */
public abstract class KeyControlStrategy {
    public abstract void bindView(View view);
    public abstract void attachTo(FrameLayout container, boolean isPcMode);
    public abstract void setVisible(boolean visible);
    public abstract boolean handleKey(boolean consumed);

    /**
     * The running context's request, looked up from the container's context, picks the
     * implementation: MenuKeyEditController on cloud PC (named key plans), otherwise
     * KeyBoardMenuPresenter. Both wrap the same pad. The choice is made once, so a later config
     * change does not affect this instance.
     */
    public static KeyControlStrategy create(FrameLayout viewGroup, VirtualKeyMouseJoyPadView pad) {
        KeyControlStrategy mKeyControlStrategy;
        RuntimeRequest request = RunningContexts.getRunningContext(viewGroup.getContext()).getRequest();
        if (request != null && request.isCloudPc()) {
            mKeyControlStrategy = (KeyControlStrategy)(new MenuKeyEditController(pad));
        } else {
            mKeyControlStrategy = (KeyControlStrategy)(new KeyBoardMenuPresenter(pad));
        }

        return mKeyControlStrategy;
    }
}
