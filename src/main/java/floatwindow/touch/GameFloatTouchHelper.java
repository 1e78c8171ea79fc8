/*
 * Manages the FloatTouchDelegate objects attached to a ScorePanelBinding's views. The refresh
 * method releases any existing delegates and builds three new ones: one for the controls layout,
 * one for the bottom layout, and one for the panel root covering seven child views. The clear
 * method only releases them. The delegate list is the only shared state, so repeated refresh calls
 * keep it at three entries.
 */
package floatwindow.touch;

import android.view.View;
import android.widget.LinearLayout;

import app.sheetmusic.binding.ScorePanelBinding;

import com.netease.android.cloudgame.floatwindow.touch.FloatTouchDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class GameFloatTouchHelper {
    private final List<FloatTouchDelegate> touchDelegates;

    private final ScorePanelBinding owner;

    public GameFloatTouchHelper(ScorePanelBinding binding) {
        this.owner = binding;
        this.touchDelegates = new ArrayList<>();
    }

    /**
     * Each delegate gets the topmost view of whatever hierarchy the panel root is in when this
     * runs. Each layout is passed as both target and sole view.
     */
    private final void createDelegates() {
        View rootView = this.owner.getRoot().getRootView();
        LinearLayout controlsLayout = this.owner.controlsLayout;
        FloatTouchDelegate controlsDelegate = new FloatTouchDelegate(rootView, false, controlsLayout, controlsLayout);
        this.touchDelegates.add(controlsDelegate);
        LinearLayout bottomLayout = this.owner.bottomLayout;
        FloatTouchDelegate bottomDelegate = new FloatTouchDelegate(rootView, false, bottomLayout, bottomLayout);

        this.touchDelegates.add(bottomDelegate);

        ScorePanelBinding binding = this.owner;

        View[] viewArray = new View[]{
                binding.listContainer,
                binding.divider,
                binding.progressContainer,
                binding.separator,
                binding.playIcon,
                binding.iconView,
                binding.autoPlaySwitch
        };

        // Arrays.copyOf with length 7 yields a same-length copy holding all seven views listed
        // above.
        FloatTouchDelegate panelDelegate = new FloatTouchDelegate(rootView, false, this.owner.getRoot(), Arrays.copyOf(viewArray, 7));
        this.touchDelegates.add(panelDelegate);
    }

    private final void releaseDelegates() {
        Iterator<FloatTouchDelegate> iterator = this.touchDelegates.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            iterator.next().release();
        }
        // Emptying the list after release lets the next createDelegates start from zero instead of
        // adding to stale entries.
        this.touchDelegates.clear();
    }

    public final void refresh() {
        releaseDelegates();
        createDelegates();
    }

    public final void clear() {
        releaseDelegates();
    }
}
