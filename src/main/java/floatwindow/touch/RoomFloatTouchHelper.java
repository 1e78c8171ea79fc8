/*
 * Keeps FloatTouchDelegate objects for a SheetMusicPanelBinding2 panel. The createDelegates method
 * adds one delegate each for controlsLayout and bottomLayout, then one for the panel root over
 * seven child views; releaseDelegates releases each one and empties the list. Only refresh and
 * clear are public, so delegates exist from a refresh until the next refresh or clear.
 */
package floatwindow.touch;

import android.view.View;
import android.widget.LinearLayout;

import app.sheetmusic.binding.SheetMusicPanelBinding2;

import com.netease.android.cloudgame.floatwindow.touch.FloatTouchDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RoomFloatTouchHelper {
    private final List<FloatTouchDelegate> touchDelegates;
    private final SheetMusicPanelBinding2 owner;

    public RoomFloatTouchHelper(SheetMusicPanelBinding2 binding) {
        this.owner = binding;
        this.touchDelegates = new ArrayList<>();
    }

    /**
     * Running this without a prior release would add three more delegates beside the old ones. The
     * refresh method avoids that by releasing first.
     */
    private final void createDelegates() {
        View rootView = this.owner.getRoot().getRootView();
        LinearLayout controlsLayout = this.owner.controlsLayout;
        FloatTouchDelegate controlsDelegate = new FloatTouchDelegate(rootView, false, controlsLayout, controlsLayout);
        this.touchDelegates.add(controlsDelegate);
        LinearLayout bottomLayout = this.owner.bottomLayout;
        FloatTouchDelegate bottomDelegate = new FloatTouchDelegate(rootView, false, bottomLayout, bottomLayout);
        this.touchDelegates.add(bottomDelegate);

        SheetMusicPanelBinding2 binding = this.owner;


        View[] viewArray = new View[]{
                binding.listContainer,
                binding.divider,
                binding.progressContainer,
                binding.separator,
                binding.playIcon,
                binding.iconView,
                binding.autoPlaySwitch};

        FloatTouchDelegate panelDelegate = new FloatTouchDelegate(rootView, false, this.owner.getRoot(), Arrays.copyOf(viewArray, 7));
        this.touchDelegates.add(panelDelegate);
    }

    private final void releaseDelegates() {
        // The list is cleared only after the loop, since removing entries during the for-each
        // would throw ConcurrentModificationException.
        for (FloatTouchDelegate delegate : this.touchDelegates) {
            delegate.release();
        }
        this.touchDelegates.clear();
    }

    public final void refresh() {  // release -> create
        releaseDelegates();

        createDelegates();
    }

    public final void clear() {  //直接释放
        releaseDelegates();
    }
}
