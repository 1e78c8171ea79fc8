/*
 * Holds the contracts shared by on-screen key views and the editor hosting them, plus a factory
 * that turns a key mapping item into a bound view. createView picks a view class by the item's
 * numeric type, sets key-name visibility on Detachable views and then binds item, edit flag and
 * callback. The ClickAction callback carries events the other way: views and their drag delegate
 * report clicks, drags and taps through it, and ask it for sibling part views and insert
 * positions.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import java.util.Collection;

public final class TouchViewCallbacks {

    /**
     * Several type codes share one view class, and codes without a case, such as 9 or 14, leave
     * the view null so the method returns null. A type-16 wheel is inserted at the index the
     * callback gives for WheelKeyView children, so cb must be non-null for that type. Detachable
     * views show their key name only when autoCreated is set. The result is whatever bind returns.
     */
    public static KeyItemView createView(FrameLayout layout, KeyMappingItem item, boolean isEdit,
                                         boolean autoCreated, ClickAction cb) {
        KeyItemView view = null;
        switch (item.type()) {
            case 0:
                view = KeyView.create(layout, item);
                break;

            case 1:
            case 7:
                view = KeyBallView.create(layout, item);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                view = MouseView.create(layout, item);
                break;

            case 8:
                view = KeyControlView.Companion.createView(layout, item);
                break;

            case 10:
                view = JoyPadView.create(layout, item);
                break;

            case 11:
            case 13:
                view = JoyPadBallView.create(layout, item);
                break;

            case 12:
                view = DPadView.create(layout, item);
                break;

            case 15:
                view = CombineKeyView.create(layout, item);
                break;

            case 16:
                view = WheelKeyView.create(layout, item, cb.getChildIndex(WheelKeyView.class));
                break;

            case 17:
            case 18:
                view = KeyDPadView.create(layout, item);
                break;
        }

        if (view instanceof Detachable) {
            ((Detachable) view).setKeyNameVisible(autoCreated);
        }

        return view == null ? null : view.bind(item, isEdit, cb);
    }

    /**
     * In WheelKeyView, bind stores the item and callback and returns the view itself, and
     * applyItem returns false for an item of another type.
     */
    public interface KeyItemView {

        KeyItemView bind(KeyMappingItem item, boolean isEdit, ClickAction cb);

        boolean applyItem(KeyMappingItem item);

        KeyMappingItem get();

        void setScale(int scale);

        void setEdit(boolean edit);
    }

    /**
     * A key view that gathers part views around it; EditTouchDelegate moves every part from
     * getKeyWheelPartAbles when the container is dragged.
     */
    public interface WheelContainer extends KeyItemView {

        View getView();

        boolean canAddPart();

        boolean isCreated();

        void setCreated(boolean created);

        void addPart(WheelPartView part, boolean drag);

        void removePart(WheelPartView part);

        void selectPartAt(float x, float y);

        void reorderPart(WheelPartView part, int rootX, int rootY);

        void placePart(WheelPartView part);

        boolean hasSelectedPart();

        void onPartDeselected(WheelPartView part);

        Collection<WheelPartView> getKeyWheelPartAbles();
    }

    /**
     * getParentWheel returns null for a part that is not attached, and only such parts have their
     * single taps reported by EditTouchDelegate.
     */
    public interface WheelPartView extends KeyItemView {
        WheelContainer getParentWheel();

        void detach();

        void setPartSelected(boolean selected);

        View getView();

        void attachTo(WheelContainer to, boolean select);
    }

    /**
     * Items handled by the HalfScreenDelegate that ClickAction supplies.
     */
    public interface HalfScreenAware {
        View getView();

        KeyMappingItem get();

        void dispatchTouch(MotionEvent event);

        void notifyUpdated();
    }

    public interface HalfScreenDelegate {
        void updateHalfScreenItem(HalfScreenAware part);

        void removeItem(HalfScreenAware part);

        void setSelectedItem(HalfScreenAware part, boolean selected);
    }

    public interface Detachable {
        void setKeyNameVisible(boolean visible);
    }

    /** A key that shows only while a listener wants it. */
    public interface KeyViewContract extends KeyItemView {
        View getView();

        void attachListener(VisibilityListener listener, boolean shouldVisible);

        VisibilityListener getListener();

        void clearListener();

        void setVisibleIfAttached(boolean visible);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(View view);
    }

    /** A key the editor shows but does not let change. */
    public interface ReadOnlyKeyItemView extends KeyItemView {
        boolean isReadOnly();
    }

    /**
     * onDragMove follows every drag MOVE, onDragStart follows each MOVE past the slop, and
     * onDragEnd follows each UP, CANCEL or OUTSIDE. onViewMoved reports a single tap with the
     * touch point inside the view. findPart lets WheelKeyView look up the part view for each key
     * on entering edit mode. getChildIndex gives the insert position used by createView.
     */
    public interface ClickAction {
        void onClick(View view);

        void onDragStart(View view);

        void onDragMove(View view);

        void onDragEnd(View view);

        void onViewMoved(View view, float x, float y);

        void onViewTouch(View view, MotionEvent event);

        KeyItemView findPart(KeyMappingItem item);

        int getChildIndex(Class<? extends View> type);

        HalfScreenDelegate getHalfScreenDelegate();

    }
}
