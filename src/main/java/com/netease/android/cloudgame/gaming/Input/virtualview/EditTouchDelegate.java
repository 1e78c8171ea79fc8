/*
 * Moves key views in the on-screen layout editor by finger drag and reports taps and drag phases
 * to a ClickAction callback. onTouchDrag is the entry point for every touch event. It first feeds
 * a lazily built GestureDetector. It then records start margins and pointer positions on DOWN,
 * shifts the view's FrameLayout margins by raw screen deltas on MOVE, and ends the drag on UP,
 * CANCEL or OUTSIDE. Each default move also rewrites the bound item's ratio coordinates and
 * carries any attached wheel parts by the same applied delta. An optional DragCallback can take
 * over a move or observe it afterwards.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.utils.ScreenUtils;

import java.util.Collection;

public final class EditTouchDelegate {
    private final KeyMappingItem item;
    private final TouchViewCallbacks.ClickAction callback;
    /**
     * Distance in px, from 10dp, that the margins must move away from their DOWN values before
     * onDragStart is reported.
     */
    private final int touchSlop;
    /**
     * View under the current gesture. It is set on DOWN, cleared on UP, CANCEL or OUTSIDE, and
     * read by the tap handler to decide whether a tap is reported.
     */
    private View pressedView;

    /**
     * Margins at DOWN, compared with the current margins on each MOVE to test the slop.
     */
    private int startLeft;
    private int startTop;
    /**
     * Raw screen position of the previous event. Screen coordinates do not shift while the view
     * moves under the finger, so the per-move delta does not feed back on the drag itself.
     */
    private float lastRawX = 0f;
    private float lastRawY = 0f;
    /**
     * Touch position inside the view at DOWN, passed to onViewMoved when the gesture turns out to
     * be a single tap.
     */
    private float downX = 0f;
    private float downY = 0f;

    private GestureDetector gestureDetector;
    private final DragCallback dragListener;

    EditTouchDelegate(KeyMappingItem item, TouchViewCallbacks.ClickAction callback) {
        this(item, callback, null);
    }

    EditTouchDelegate(KeyMappingItem item, TouchViewCallbacks.ClickAction callback,
                      DragCallback dragCallback) {
        this.touchSlop = ScreenUtils.dpToPx(10);
        this.item = item;
        this.callback = callback;
        this.dragListener = dragCallback;
    }

    /**
     * Shifts every part of a wheel container by the given delta; any other kind of view is left
     * alone.
     */
    public static void moveParts(View view, float dx, float dy) {
        if (!(view instanceof TouchViewCallbacks.WheelContainer)) {
            return;
        }

        final Collection<TouchViewCallbacks.WheelPartView> parts = ((TouchViewCallbacks.WheelContainer) view).getKeyWheelPartAbles();
        for (TouchViewCallbacks.WheelPartView part : parts) {
            movePart(part, dx, dy);
        }
    }

    /**
     * The detector is built on first use and sees every event, including the DOWN that starts a
     * drag. Only single taps lead to a callback; the other listener methods ignore their events.
     */
    private void handleGesture(MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // parts attached to a wheel are not reported as taps
                    if (pressedView != null
                            && callback != null
                            && (!(pressedView instanceof TouchViewCallbacks.WheelPartView) || ((TouchViewCallbacks.WheelPartView) pressedView).getParentWheel() == null)) {
                        callback.onViewMoved(pressedView, downX, downY);
                    }
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }
        gestureDetector.onTouchEvent(event);
    }

    /**
     * Puts a part's margins at (x, y) after clamping through ViewUtils, then stores the clamped
     * margins in the part's item as ratio coordinates of the view's current size. Views whose
     * layout params carry no margins are skipped.
     */
    public static void setPartPosition(TouchViewCallbacks.WheelPartView part, int x, int y) {
        View view = part.getView();
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = ViewUtils.clampLeft(view, x);
        params.topMargin = ViewUtils.clampTop(view, y);
        KeyMappingItem key = part.get();
        if (key != null) {
            key.x = ViewUtils.xToRatio(params.leftMargin, view.getWidth());
            key.y = ViewUtils.yToRatio(params.topMargin, view.getHeight());
        }
    }

    /**
     * Adds the delta to a part's current margins, truncating toward zero, so leftMargin 100 with
     * dx 3.7 becomes 103. Unlike setPartPosition, this requires FrameLayout params.
     */
    public static void movePart(TouchViewCallbacks.WheelPartView part, float dx, float dy) {
        View view = part.getView();
        if (!(view.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        setPartPosition(part, (int) (params.leftMargin + dx), (int) (params.topMargin + dy));
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture. The view's layout
     * params must be FrameLayout.LayoutParams, since both DOWN and MOVE cast them.
     */
    final boolean onTouchDrag(View v, MotionEvent event) {
        // Runs before the switch so that on UP the tap handler still sees pressedView, which the
        // UP case then clears.
        handleGesture(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedView = v;
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                startTop = params.topMargin;
                startLeft = params.leftMargin;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                pressedView = null;
                if (callback != null) {
                    callback.onDragEnd(v);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final float rawX = event.getRawX();
                final float rawY = event.getRawY();
                final float screenDx = rawX - lastRawX;
                final float screenDy = rawY - lastRawY;
                lastRawX = rawX;
                lastRawY = rawY;

                final DragCallback listener = this.dragListener;
                // A listener returning true consumes the move and the default margin update is
                // skipped. The slop test and the move callback below still run.
                boolean handled = listener != null && listener.interceptDrag(v, screenDx, screenDy);
                if (!handled) {
                    dragView(v, screenDx, screenDy);
                }

                final FrameLayout.LayoutParams to = (FrameLayout.LayoutParams) v.getLayoutParams();
                // Checked on every MOVE, so once the margins are past the slop, onDragStart is
                // reported again with each further move. With a 20px slop, leftMargin going from
                // 100 to 125 differs by 25 and triggers it.
                if (Math.abs(startTop - to.topMargin) > touchSlop
                        || Math.abs(startLeft - to.leftMargin) > touchSlop) {
                    if (callback != null) {
                        callback.onDragStart(v);
                    }
                }

                if (callback != null) {
                    callback.onDragMove(v);
                }
                break;
        }
        return true;
    }

    /**
     * Moves the view by the delta, clamping its new margins through ViewUtils. It saves them in
     * the item as ratios of the view's size, then applies the params.
     */
    void dragView(View v, float dx, float dy) {
        FrameLayout.LayoutParams to = (FrameLayout.LayoutParams) v.getLayoutParams();
        int lastTop = to.topMargin;
        int lastLeft = to.leftMargin;
        int controlH = v.getHeight();
        int controlW = v.getWidth();

        to.topMargin = ViewUtils.clampTop(v, (int) (lastTop + dy));
        to.leftMargin = ViewUtils.clampLeft(v, (int) (lastLeft + dx));
        if (item != null) {
            item.x = ViewUtils.xToRatio(to.leftMargin, controlW);
            item.y = ViewUtils.yToRatio(to.topMargin, controlH);
        }

        v.setLayoutParams(to);

        // The delta is recomputed from the margins actually applied, after truncation and
        // clamping, so parts and the listener move exactly as far as the view did. For example,
        // lastLeft 50 with dx 4.6 gives margin 54, and the passed-on dx is 4 if clamping keeps 54.
        dx = to.leftMargin - lastLeft;
        dy = to.topMargin - lastTop;
        EditTouchDelegate.moveParts(v, dx, dy);

        DragCallback listener = this.dragListener;
        if (listener != null) {
            listener.onDragged(v, dx, dy);
        }
    }

    /**
     * interceptDrag is asked first on every MOVE; only when it returns false does dragView run,
     * which then reports its applied delta through onDragged.
     */
    public interface DragCallback {
        /**
         * @param screenDx horizontal delta: 屏幕坐标(px)
         * @param screenDy vertical delta: 屏幕坐标(px)
         * @return true if consumed. Return false to perform default behaviour {@link EditTouchDelegate#dragView}
         */
        boolean interceptDrag(View v, float screenDx, float screenDy);

        /**
         * @param dx horizontal delta: layout parent坐标系(px).
         * @param dy vertical delta: layout parent坐标系(px).
         */
        void onDragged(View v, float dx, float dy);
    }
}
