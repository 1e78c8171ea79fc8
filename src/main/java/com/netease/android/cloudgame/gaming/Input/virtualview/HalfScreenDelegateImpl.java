/*
 * Splits the parent FrameLayout into two half-width overlay views, one for each side, so that a
 * registered half-screen key item can be summoned by touching anywhere on its side. Items join
 * through updateHalfScreenItem and leave through removeItem. On ACTION_DOWN a side view takes the
 * most recently registered item for that side, centres the item's view under the finger and
 * forwards the gesture to it in the item's own coordinates. When the gesture ends it snaps the
 * item back to its mapped position. While half-screen mode is active, the views stop taking
 * touches and instead dim the selected item's side with a label, and reorderChildIndex lifts that
 * side view and the selected item above the other children.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.SpanUtils;

import app.resources.ResourceIdsPrimary;

import java.util.ArrayList;

/**
 * 虚拟按键管理的半屏操作代理实现
 */
public class HalfScreenDelegateImpl implements TouchViewCallbacks.HalfScreenDelegate {
    /** 左侧半屏区域视图 */
    private final HalfScreenDelegateView leftView;
    /** 右侧半屏区域视图 */
    private final HalfScreenDelegateView rightView;
    /**
     * When true, the side views draw the selection hint and ignore touches. When false, they
     * handle touches. It starts false.
     */
    private boolean halfScreenActive = false;
    /** 半屏按键项列表 */
    private final ArrayList<TouchViewCallbacks.HalfScreenAware> halfScreenItems = new ArrayList<>();
    /** 用于触摸坐标转换的矩阵 */
    private final Matrix inverseMatrix = new Matrix();
    /** 当前选中的半屏按键项 */
    private TouchViewCallbacks.HalfScreenAware selectedItem;

    /**
     * 构造函数
     *
     * @param parent 父布局容器
     */
    public HalfScreenDelegateImpl(FrameLayout parent) {
        // The left view is added before the right one, so at construction the left view sits
        // directly before the right view among the parent's children.
        this.leftView = createView(parent, true);
        this.rightView = createView(parent, false);
    }

    /**
     * 创建半屏视图并添加到父布局
     *
     * @param parent 父布局容器
     * @param isLeft 是否为左侧半屏
     * @return 创建的半屏视图
     */
    private HalfScreenDelegateView createView(FrameLayout parent, boolean isLeft) {
        HalfScreenDelegateView view = new HalfScreenDelegateView(parent.getContext());
        HalfScreenSlot slot = view.slot;
        // The slot is built with isLeft true inside the view, so the side is overwritten here,
        // which is what gives the right view false.
        slot.isLeft = isLeft;

        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        // The WRAP_CONTENT width hands the view an AT_MOST spec, which onMeasure turns into
        // exactly half the parent's width. Gravity pins the view to the start or end edge.
        params.gravity = isLeft ? Gravity.START : Gravity.END;
        parent.addView(view, params);
        return view;
    }

    /**
     * 检查半屏按键是否被选中
     *
     * @return 如果半屏按键被选中返回true，否则返回false
     */
    private boolean isHalfScreenSelected() {
        // Every condition must hold: the mode is active, an item is selected, its mapping still
        // exists and is still a half-screen control, and its view is attached. Otherwise no hint
        // is drawn and the drawing order is left unchanged.
        return halfScreenActive && selectedItem != null
                && selectedItem.get() != null
                && selectedItem.get().isHalfScreenControl()
                && ViewCompat.isAttachedToWindow(selectedItem.getView());
    }

    /** 刷新左右半屏视图 */
    private void invalidateViews() {
        leftView.invalidate();
        rightView.invalidate();
    }

    @Override
    public void updateHalfScreenItem(TouchViewCallbacks.HalfScreenAware registerItem) {
        // An item whose mapping is null or is no longer a half-screen control is unregistered, so
        // switching the mode off on an item removes it from the set that can be summoned.
        final boolean add = registerItem.get() != null && registerItem.get().isHalfScreenControl();
        if (add) {
            addItem(registerItem);
        } else {
            removeItem(registerItem);
        }
    }

    @Override
    public void setSelectedItem(TouchViewCallbacks.HalfScreenAware item, boolean selected) {
        // A null item is ignored. Deselecting clears the selection only when it names the current
        // item, so a late deselect from another item leaves the current selection in place.
        if (item == null) {
            return;
        }
        if (selected) {
            selectedItem = item;
        } else {
            if (selectedItem == item) {
                selectedItem = null;
            }
        }
        invalidateViews();
    }

    @Override
    public void removeItem(TouchViewCallbacks.HalfScreenAware item) {
        halfScreenItems.remove(item);
        // What the side views draw depends only on the selected item, so removing any other item
        // skips the repaint.
        if (item == selectedItem) {
            invalidateViews();
        }
    }

    /**
     * 添加半屏按键项
     *
     * @param item 要添加的半屏按键项
     */
    public void addItem(TouchViewCallbacks.HalfScreenAware item) {
        // Duplicate registrations are ignored, so each item appears at most once and keeps the
        // position of its first registration, which findItemOnSide relies on.
        if (!halfScreenItems.contains(item)) {
            halfScreenItems.add(item);
        }
        if (item == selectedItem) {
            invalidateViews();
        }
    }

    /**
     * 检查指定侧是否有可用空间添加半屏按键
     *
     * @param isLeft 是否检查左侧区域
     * @return 如果指定侧有可用空间返回true，否则返回false
     */
    public boolean isSideAvailable(boolean isLeft) {
        // A side counts as taken as soon as any registered item with a non-null mapping claims it.
        // Items with null mappings are skipped.
        for (TouchViewCallbacks.HalfScreenAware item : halfScreenItems) {
            KeyMappingItem keyItem = item.get();
            if (keyItem != null) {
                if (isLeft) {
                    if (keyItem.isLeftHalfScreen()) {
                        return false;
                    }
                } else {
                    if (keyItem.isRightHalfScreen()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 设置半屏代理状态，开启时绘制选中按键的半屏区域提示，且半屏视图不处理触摸
     *
     * @param active 是否开启
     */
    public void setHalfScreenActive(boolean active) {
        halfScreenActive = active;
        invalidateViews();
    }

    /**
     * 重新排序子视图索引以确保半屏视图在正确的位置
     *
     * @param parent 父视图组
     * @param childCount 子视图数量
     * @param index 当前索引
     * @return 重新排序后的索引
     */
    public int reorderChildIndex(ViewGroup parent, int childCount, int index) {
        // Without a valid selection, the natural drawing order is kept.
        if (!isHalfScreenSelected()) {
            return index;
        }
        // This maps each drawing position to a child index so that the selected side view is drawn
        // second to last, the selected item last, and the rest shift to fill the gaps. Example:
        // children [L0, R1, X2, T3, Y4] with the right side selected give halfIndex 1, targetIndex
        // 3 and childCount 5. The positions map 3→1, 4→3, 0→0, 1→2 and 2→4, so the draw order is
        // L, X, Y, R, T.
        int halfIndex = parent.indexOfChild(selectedItem.get().isLeftHalfScreen()
                ? leftView : rightView);
        // If either the side view or the item view is not a child of this parent, the index is
        // returned unchanged.
        if (halfIndex > -1) {
            if (index == (childCount - 2)) {
                return halfIndex;
            }
            int targetIndex = parent.indexOfChild(selectedItem.getView());
            if (targetIndex > -1) {
                if (index == (childCount - 1)) {
                    return targetIndex;
                } else {
                    // Positions from targetIndex-1 onward skip two slots (the lifted side view and
                    // item), and positions from halfIndex up to that point skip one (the lifted
                    // side view).
                    if (index >= (targetIndex - 1)) {
                        return index + 2;
                    }
                    if (index >= halfIndex) {
                        return index + 1;
                    }
                }
            }
        }
        return index;
    }

    /**
     * 半屏插槽数据类，用于存储半屏区域状态
     */
    private static class HalfScreenSlot {
        /** 当前在半屏区域持有的按键项 */
        public TouchViewCallbacks.HalfScreenAware heldItem;
        /** 是否为左侧半屏 */
        public boolean isLeft;

        /**
         * 构造函数
         *
         * @param isLeft 是否为左侧半屏
         */
        public HalfScreenSlot(boolean isLeft) {
            this.isLeft = isLeft;
        }
    }

    /**
     * 半屏操作视图，负责处理半屏区域的绘制和触摸交互
     */
    private class HalfScreenDelegateView extends View {
        /** 绘制背景暗色视图 */
        private final Paint dimPaint;
        /** 半屏插槽数据 */
        private final HalfScreenSlot slot = new HalfScreenSlot(true);
        /** 绘制文本paint */
        private final TextPaint textPaint;
        /** 提示文本 */
        private final SpannableStringBuilder labelText;

        /**
         * 构造函数
         *
         * @param context 上下文环境
         */
        public HalfScreenDelegateView(Context context) {
            this(context, null);
        }

        /**
         * 构造函数
         *
         * @param context 上下文环境
         * @param attrs 属性集合
         */
        public HalfScreenDelegateView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * 构造函数，完整参数版本
         *
         * @param context 上下文环境
         * @param attrs 属性集合
         * @param defStyleAttr 默认样式属性
         */
        public HalfScreenDelegateView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            // Half-transparent black (ARGB alpha 0x80), drawn over the whole side as a dimming
            // layer.
            dimPaint.setColor(0x80000000);
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(ScreenUtils.spToPx(11.3f));
            textPaint.setColor(0xFFFFFFFF);
            labelText = SpanUtils.buildSpanned(ResourceIdsPrimary.halfScreenLabel, 3, 9);
        }

        /**
         * Cached label layout. It is null until the first draw, and getLayout rebuilds it whenever
         * the view's width changes.
         */
        private Layout layout;

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The hint appears only on the view whose side matches the selected item. For example,
            // a right-half item has isLeftHalfScreen false, which matches the right slot's isLeft
            // false.
            if (isHalfScreenSelected()
                    && selectedItem.get().isLeftHalfScreen() == slot.isLeft) {
                canvas.drawRect(0f, 0f, getWidth(), getHeight(), dimPaint);
                // 绘制文本
                drawLabel(canvas);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int size = View.MeasureSpec.getSize(widthMeasureSpec);
            final int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            // Any EXACTLY or AT_MOST width becomes exactly half its size, so with a 2400 px parent
            // each side view measures 1200 px wide. An UNSPECIFIED width is passed through
            // untouched.
            if (mode != View.MeasureSpec.UNSPECIFIED) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        size / 2,
                        View.MeasureSpec.EXACTLY
                );
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false lets touches fall through to the views beneath while the mode is
            // active or nothing is registered. Any gesture in progress is cancelled first so the
            // held item is not left mid-drag.
            if (halfScreenActive || halfScreenItems.isEmpty()) {
                releaseHeld(slot);
                return false;
            }
            // Secondary pointer actions fall to default and return false, while every ACTION_MOVE
            // is forwarded whole to the held item.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return grabItem(slot, event);
                case MotionEvent.ACTION_MOVE:
                    return moveHeld(slot, event);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    return dropItem(slot, event);
                default:
                    return false;
            }
        }

        private void dispatchTouchToItem(TouchViewCallbacks.HalfScreenAware item, MotionEvent e) {
            final View view = item.getView();
            // 临时将事件坐标转换到按键视图的坐标系，分发后再还原
            final int dx = getLeft() - view.getLeft();
            final int dy = getTop() - view.getTop();
            e.offsetLocation(dx, dy);
            final Matrix matrix = view.getMatrix();
            // The item view's own matrix (for example its scale about the pivot) is inverted so
            // the event lands in the view's untransformed coordinates. The identity case skips
            // this work.
            final boolean hasTransform = !matrix.isIdentity();
            if (hasTransform) {
                matrix.invert(inverseMatrix);
                e.transform(inverseMatrix);
            }
            item.dispatchTouch(e);
            // The transform and the offset are undone in reverse order, so the caller gets its
            // MotionEvent back with the original coordinates.
            if (hasTransform) {
                e.transform(matrix);
            }
            e.offsetLocation(-dx, -dy);
        }

        private void drawLabel(Canvas canvas) {
            final Layout layout = getLayout();
            canvas.save();
            // Centres the label block vertically. Horizontal centring comes from ALIGN_CENTER
            // across the full view width.
            canvas.translate(0f, (getHeight() - layout.getHeight()) / 2f);
            layout.draw(canvas);
            canvas.restore();
        }

        /**
         * Scans from the end so the most recently registered item for the side wins. take true
         * selects left-half items and false selects right-half ones, skipping null mappings.
         * Returns null when the side has no item.
         */
        private TouchViewCallbacks.HalfScreenAware findItemOnSide(boolean take) {
            for (int i = halfScreenItems.size() - 1; i >= 0; i--) {
                final TouchViewCallbacks.HalfScreenAware item = halfScreenItems.get(i);
                final KeyMappingItem item1 = item.get();
                if (item1 != null) {
                    if (take && item1.isLeftHalfScreen()) {
                        return item;
                    } else if (!take && item1.isRightHalfScreen()) {
                        return item;
                    }
                }
            }
            return null;
        }

        private void releaseHeld(HalfScreenSlot slot) {
            if (slot.heldItem != null) {
                // Synthesizes a touchscreen ACTION_CANCEL at (0,0) so the held item ends its
                // gesture. The item is then snapped back, and the obtained event is recycled.
                final long eventTime = SystemClock.uptimeMillis();
                final MotionEvent e = MotionEvent.obtain(
                        eventTime,
                        eventTime,
                        MotionEvent.ACTION_CANCEL,
                        0,
                        0,
                        0);
                e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                slot.heldItem.dispatchTouch(e);
                clearHeld(slot);
                e.recycle();
            }
        }

        private boolean moveHeld(HalfScreenSlot slot, MotionEvent event) {
            // A move with no held item, for example after a DOWN that found nothing on this side,
            // is not consumed.
            if (slot.heldItem != null) {
                dispatchTouchToItem(slot.heldItem, event);
                return true;
            }
            return false;
        }

        private boolean grabItem(HalfScreenSlot slot, MotionEvent event) {
            // A second DOWN while an item is held is refused. The item is positioned before the
            // event is dispatched, so dispatchTouchToItem reads the item's new left and top and
            // the DOWN lands at the item's centre.
            if (slot.heldItem == null) {
                final TouchViewCallbacks.HalfScreenAware item = findItemOnSide(slot.isLeft);
                if (item != null) {
                    slot.heldItem = item;
                    positionItem(item, event);
                    dispatchTouchToItem(item, event);
                    return true;
                }
            }
            return false;
        }

        private Layout getLayout() {
            // The layout is rebuilt only when it is missing or its width no longer matches the
            // view's width.
            if (layout == null || layout.getWidth() != getWidth()) {
                layout = new DynamicLayout(
                        labelText,
                        textPaint,
                        getWidth(),
                        Layout.Alignment.ALIGN_CENTER,
                        1.15f,
                        0,
                        false);
            }
            return layout;
        }

        private void positionItem(TouchViewCallbacks.HalfScreenAware item, MotionEvent event) {
            final View view = item.getView();
            // Centres the item view on the touch point in parent coordinates. Example: a touch at
            // x 300 in a side view whose left is 1200, with a 300 px wide item, gives x = 300 +
            // 1200 - 150 = 1350.
            final int x = (int) (event.getX() + getLeft() - view.getWidth() / 2f);
            final int y = (int) (event.getY() + getTop() - view.getHeight() / 2f);
            // The offset calls move the view at once without waiting for a layout pass, and the
            // matching margins keep it in that place when the parent next lays out.
            view.offsetLeftAndRight(x - view.getLeft());
            view.offsetTopAndBottom(y - view.getTop());
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                view.setLayoutParams(layoutParams);
            }
            item.notifyUpdated();
        }

        private boolean dropItem(HalfScreenSlot slot, MotionEvent event) {
            if (slot.heldItem != null) {
                // The final event is forwarded before the slot is cleared, so the item receives
                // the UP or CANCEL before being snapped back.
                dispatchTouchToItem(slot.heldItem, event);
                clearHeld(slot);
                return true;
            }
            return false;
        }

        private void clearHeld(HalfScreenSlot slot) {
            if (slot.heldItem != null) {
                snapItemToPosition(slot.heldItem);
                slot.heldItem = null;
            }
        }

        private void snapItemToPosition(TouchViewCallbacks.HalfScreenAware item) {
            final View view = item.getView();
            KeyMappingItem mappingItem = item.get();
            // Margins are recomputed from the mapping's stored x and y through ViewUtils, just as
            // when the item was created, which undoes the temporary placement. notifyUpdated runs
            // even when the params are not margin params or the mapping is gone.
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                    && mappingItem != null) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = ViewUtils.toLeftMargin(mappingItem.x, view.getWidth());
                layoutParams.topMargin = ViewUtils.toTopMargin(mappingItem.y, view.getHeight());
                view.setLayoutParams(layoutParams);
            }
            item.notifyUpdated();
        }
    }
}
