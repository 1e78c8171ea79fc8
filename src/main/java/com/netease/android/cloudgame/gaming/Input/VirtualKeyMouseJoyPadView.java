/*
 * Lays out virtual key views over the game for key-and-mouse or gamepad mode, built from key
 * mappings fetched through the session decoder. Global bus events set its visibility and edit
 * mode, reload the keys, and hide or restore keys. A MouseFrameLayout child takes mouse touches
 * and swaps its touch listener when edit mode changes; key views are further children, all
 * replaced whenever mappings are applied. Selecting and editing keys goes through a
 * KeyControlStrategy created on the first visible request, and a half-screen delegate orders child
 * drawing. loadKeyMappings and setEditMode fetch only while initialized is false, and each fetch
 * they or a reload start sets it.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.Input.virtualview.HalfScreenDelegateImpl;
import com.netease.android.cloudgame.gaming.Input.virtualview.KeyControlView;
import com.netease.android.cloudgame.gaming.Input.virtualview.TouchViewCallbacks;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.SpanUtils;

import app.activityresult.ApplicationHolder;
import app.gaming.keymap.KeyControlStrategy;
import app.keymapping.KeyMappingController;
import app.resources.DrawableIds;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public final class VirtualKeyMouseJoyPadView extends FrameLayout
        implements TouchViewCallbacks.ClickAction {
    public final InputView.KeyBoardType keyBoardType;
    /**
     * KEYBOARD for the key-mouse type and GAME_PAD for any other type; passed to the decoder and
     * the key selector.
     */
    public final KeySelectorView.Status status;
    public ArrayList<KeyMappingItem> keyMappingItems = new ArrayList<>();
    /**
     * Last accepted value from setAlpha, within 0..1; applied only outside edit mode.
     */
    private float alpha = 1.0F;
    private boolean editMode = false;
    private InputView.InputConfig inputConfig = null;
    private final TouchHandler touchHandler = new TouchHandler(this);
    private HalfScreenDelegateImpl halfScreenDelegate;
    private final KeyNameStore keyNameStore = new KeyNameStore(ExtFunctionsKt.getString(ResourceIdsPrimary.defaultKeyName));
    /**
     * Stays null until the first visible input request; the null checks cover calls made before
     * that.
     */
    private KeyControlStrategy keyControlStrategy = null;
    /**
     * 是否显示Key的名字
     */
    private boolean keyNameVisible = true;
    /**
     * 是否已获取过一次按键配置
     */
    private boolean initialized = false;

    public static class KeyReloadEvent {
        public final boolean edit;

        public KeyReloadEvent(boolean edit) {
            this.edit = edit;
        }
    }

    /**
     * Keeps two touch listeners and installs one at a time. touchListener is whatever was last set
     * through setOnTouchListener, and mouseTouchListener is the edit-mode handler. Because the
     * override records the outside listener, leaving edit mode can put it back.
     */
    private static final class MouseFrameLayout extends FrameLayout {
        public View.OnTouchListener touchListener;
        public View.OnTouchListener mouseTouchListener;

        public MouseFrameLayout(Context context) {
            super(context);
        }

        /**
         * Edit mode installs the mouse listener; normal mode reinstalls the recorded outside
         * listener, which may be null.
         */
        @SuppressLint("ClickableViewAccessibility")
        private void applyTouchListener(boolean isEdit) {
            super.setOnTouchListener(isEdit ? mouseTouchListener : touchListener);
        }

        private void setMouseTouchListener(OnTouchListener mouseTouchListener) {
            this.mouseTouchListener = mouseTouchListener;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void setOnTouchListener(OnTouchListener l) {
            touchListener = l;
            super.setOnTouchListener(l);
        }

        static void setTouchMode(MouseFrameLayout layout, boolean isEdit) {
            layout.applyTouchListener(isEdit);
        }

        static void setMouseListener(MouseFrameLayout layout, View.OnTouchListener listener) {
            layout.setMouseTouchListener(listener);
        }
    }

    /**
     * Adds itself to the parent before creating the mouse layer, so the mouse layer becomes this
     * view's first child. Child drawing order is enabled before the half-screen delegate is
     * created, and getChildDrawingOrder then defers to that delegate.
     */
    @SuppressLint("ClickableViewAccessibility")
    VirtualKeyMouseJoyPadView(InputView parent, InputView.KeyBoardType type) {
        super(parent.getContext());
        setBackgroundResource(DrawableIds.overlayBackground);
        setClipChildren(false);
        keyBoardType = type;
        status = InputView.KeyBoardType.KEY_MOUSE.equals(type) ? KeySelectorView.Status.KEYBOARD
                : KeySelectorView.Status.GAME_PAD;
        parent.addView(this, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ));
        mouseLayout = new MouseFrameLayout(parent.getContext());
        mouseLayout.setBackgroundResource(DrawableIds.overlayBackground);
        MouseFrameLayout.setMouseListener(mouseLayout, (v, event) -> onMouseTouch(v, event));
        addView(mouseLayout, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ));
        // add HalfScreen
        setChildrenDrawingOrderEnabled(true);
        halfScreenDelegate = new HalfScreenDelegateImpl(this);
    }

    final void onPause() {
    }

    /**
     * Maps 0..1 onto 0.32..1 so the keys never vanish: 0 gives 0.32, 0.5 gives 0.66 and 1 stays 1.
     */
    private void applyAlpha(float value) {
        super.setAlpha(value * .68f + .32f);
    }

    /**
     * Ignored while hidden. Replaces all key views with freshly fetched mappings, in edit mode
     * when the event asks for it. It also marks the view initialized, so loadKeyMappings and
     * setEditMode will not fetch again.
     */
    @Subscribe("on_reload_keys")
    public void on(KeyReloadEvent event) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        getKeyMapping().fetchMappings(keyMappings -> applyReloadKeys(event, keyMappings));
        initialized = true;
    }

    /**
     * 重置所有按键的本地状态。
     */
    private void resetItemStates() {
        for (KeyMappingItem keyMappingItem : keyMappingItems) {
            keyMappingItem.resetLocalState();
        }
    }

    /**
     * Brings back the children that hideChildrenNotOfType tagged as hidden.
     */
    private void showHiddenChildren() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final Object r = child.getTag(ViewIds.hiddenKeyTag);
            if (r instanceof Boolean && ((Boolean) r)) {
                child.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only visible key views whose item is not of the given type are tagged and hidden, so keys
     * that were already gone are not brought back later by showHiddenChildren.
     */
    private void hideChildrenNotOfType(int type) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (!(child instanceof TouchViewCallbacks.KeyItemView)) {
                continue;
            }
            final TouchViewCallbacks.KeyItemView itemView = (TouchViewCallbacks.KeyItemView) child;
            if (!itemView.get().oneOfType(type)
                    && child.getVisibility() == VISIBLE) {
                child.setTag(ViewIds.hiddenKeyTag, true);
                child.setVisibility(GONE);
            }
        }
    }

    /**
     * Edit-mode handler on the mouse layer: a press on empty space clears the selected key, and
     * returning true claims the whole gesture.
     */
    private boolean onMouseTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (keyControlStrategy != null) {
                keyControlStrategy.bindView(null);
            }
        }
        return true;
    }

    private MouseFrameLayout mouseLayout;

    final void onResume() {
    }

    public final void selectView(View view) {
        if (keyControlStrategy != null) {
            keyControlStrategy.bindView(view);
        }
    }

    public void updateKeyName(KeyMappingItem item, String name) {
        this.keyNameStore.update(item, name);
    }

    /**
     * Returns the index of the first child that is not the mouse layer, not a half-screen delegate
     * and not of clazz, or -1 if there is none. Example: the children [mouse layer, key of clazz,
     * other view] give 2.
     */
    @Override
    public int getChildIndex(Class<? extends View> clazz) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof MouseFrameLayout
                    || child instanceof TouchViewCallbacks.HalfScreenDelegate) {
                continue;
            }
            if (!clazz.isInstance(child)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Key-mouse only. Moves the event to raw screen coordinates and passes it to the mouse layer's
     * outside touch listener, so touches on key views also reach that listener.
     */
    @Override
    public void onViewTouch(View v, MotionEvent event) {
        // only take effect when in key_mouse state.
        if (keyBoardType != InputView.KeyBoardType.KEY_MOUSE) {
            return;
        }

        if (mouseLayout != null
                && mouseLayout.touchListener != null) {
            event.setLocation(event.getRawX(), event.getRawY());
            mouseLayout.touchListener.onTouch(v, event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                event.recycle();
            }
        }
    }

    private void applyKeyList(boolean edit, ArrayList<KeyMappingItem> keyMappings) {
        setKeyMappingItems(keyMappings, edit);
    }

    private void applyReloadKeys(KeyReloadEvent event, ArrayList<KeyMappingItem> keyMappings) {
        setKeyMappingItems(keyMappings, event.edit);
    }

    /**
     * Looked up from the running context on every call rather than cached.
     */
    public KeyMappingController getKeyMapping() {
        return RunningContexts.getRunningContext(getContext()).getDecoder();
    }

    private void applyKeyListEdit(boolean edit, ArrayList<KeyMappingItem> keyMappings) {
        setKeyMappingItems(keyMappings, edit);
    }

    /**
     * 重新摆放虚拟按键。
     */
    public void setKeyMappingItems(ArrayList<KeyMappingItem> items, boolean applyHandler) {
        // A null list leaves the current keys untouched.
        if (items == null) {
            return;
        }
        keyMappingItems.clear();
        // Key views are collected first and removed afterwards, because removing them inside the
        // index loop would shift the later children and skip some. Only key views are removed; the
        // mouse layer and other children stay.
        final int count = getChildCount();
        final ArrayList<View> keys = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof TouchViewCallbacks.KeyItemView) {
                keys.add(child);
            }
        }
        for (View view : keys) {
            removeView(view);
        }

        // The selection is cleared because the selected view may have just been removed.
        if (keyControlStrategy != null) {
            keyControlStrategy.bindView(null);
        }
        // Each item has its local state reset and its name loaded before its view is created with
        // applyHandler passed to createView.
        keyMappingItems.addAll(items);
        resetItemStates();
        keyNameStore.load(keyMappingItems);
        for (KeyMappingItem item : items) {
            TouchViewCallbacks.createView(this, item, applyHandler, keyNameVisible, this);
        }
        // Half-screen mode follows applyHandler, which the callers pass as their edit flag.
        if (halfScreenDelegate != null) {
            halfScreenDelegate.setHalfScreenActive(applyHandler);
        }
    }

    @Override
    public TouchViewCallbacks.KeyItemView findPart(KeyMappingItem item) {
        return TouchViewCallbacks.createView(this, item, true, keyNameVisible, this);
    }

    @Override
    public void onViewMoved(View view, float x, float y) {
        touchHandler.move(view, x, y);
        onClick(view);
    }

    @Override
    public final void onDragMove(View view) {
        if (keyControlStrategy != null) {
            keyControlStrategy.setVisible(true);
        }
    }

    @Override
    public void onDragStart(View v) {
        touchHandler.down(v);
    }

    @Override
    public void onDragEnd(View v) {
        touchHandler.up(v);
    }

    /*
     * 由半屏代理转换子 View 的绘制顺序 */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (halfScreenDelegate != null) {
            return halfScreenDelegate.reorderChildIndex(this, childCount, i);
        }
        return super.getChildDrawingOrder(childCount, i);
    }

    @Override
    public TouchViewCallbacks.HalfScreenDelegate getHalfScreenDelegate() {
        return halfScreenDelegate;
    }

    final View getMouseView() {
        return mouseLayout;
    }

    @Subscribe("on_key_show_or_hide")
    public void on(KeyControlView.VisibilityEvent event) {

        // only take effect when in key_mouse state.
        if (keyBoardType != InputView.KeyBoardType.KEY_MOUSE) {
            return;
        }

        if (event.getVisible()) {
            showHiddenChildren();
        } else {
            hideChildrenNotOfType(8);
        }
    }

    @Subscribe("on_apply_key_board_change")
    public void on(InputView.InputRequest request) {
        inputConfig = request.config;
        boolean visible = keyBoardType.equals(request.getKeyBoardType());
        setVisibility(visible ? VISIBLE : GONE);
        if (!visible) {
            return;
        }
        boolean edit = request.config.locked;
        getKeyMapping().setRuntime(status, RunningContexts.getRunningContext(getContext()));
        if (keyControlStrategy == null) {
            keyControlStrategy = KeyControlStrategy.create(this, this);
        }
        if (!keyControlStrategy.handleKey(edit)) {
            setEditMode(edit);
        }
        KeyEditHelper.getHelper().refresh();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBuses.globalBus.register(this);
    }

    /**
     * Only key views can be selected; other views are ignored.
     */
    @Override
    public final void onClick(View v) {
        if (v instanceof TouchViewCallbacks.KeyItemView && keyControlStrategy != null) {
            keyControlStrategy.bindView(v);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        EventBuses.globalBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Values outside 0..1 are dropped. A valid value is stored even while hidden but applied only
     * while visible, and edit mode keeps full opacity, so a value stored while hidden first shows
     * at the next setEditMode.
     */
    @Override
    public final void setAlpha(float alpha) {
        if (alpha < 0.0F || alpha > 1.0f) {
            return;
        }

        this.alpha = alpha;
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        applyAlpha(editMode ? 1f : this.alpha);
    }

    /**
     * Opens the key selector for this status; a picked item is added through addKeyItem.
     */
    public final void showKeySelector(boolean combine) {
        KeySelectorView.postStatus(this::addKeyItem, status, combine);
    }

    /**
     * Non-key views are ignored. The item leaves the list, and the name store too if its name is
     * editable; then the view is removed and the selection cleared.
     */
    public final void removeItem(View v) {
        if (v instanceof TouchViewCallbacks.KeyItemView) {
            final KeyMappingItem item = ((TouchViewCallbacks.KeyItemView) v).get();
            keyMappingItems.remove(item);
            if (InputViewUtils.isNameEditable(item)) {
                keyNameStore.remove(item);
            }
            onDragMove(v);
            removeView(v);
            if (keyControlStrategy != null) {
                keyControlStrategy.bindView(null);
            }
        }
    }

    /**
     * v must be a key view, or the cast fails. The dialog title is the edit string with the key's
     * name highlighted, and the chosen item is applied through replaceItem.
     */
    public final void editItem(View v) {
        final TouchViewCallbacks.KeyItemView itemView = (TouchViewCallbacks.KeyItemView) v;
        // 原始数据
        final KeyMappingItem item = itemView.get();
        String keyName = InputViewUtils.getKeyName(item);
        SpannableStringBuilder title = SpanUtils.highlight(
                ApplicationHolder.getContext()
                        .getString(ResourceIdsPrimary.editKeyTitle, keyName),
                keyName);
        KeySelectorView.postRequestWithItem(
                newItem -> replaceItem(v, itemView, item, newItem),
                status,
                title,
                item.isCombine(), item);
    }

    /**
     * True when there is no half-screen delegate; otherwise the delegate decides from the add
     * flag.
     */
    public boolean checkHalfScreen(boolean add) {
        return halfScreenDelegate == null || halfScreenDelegate.isSideAvailable(add);
    }

    /**
     * Merges newItem into a copy of item and tries to apply it to the existing view. If the view
     * rejects it, the view is removed and findPart builds a new one for item. KeyEditHelper is
     * then attached to whichever view now represents item.
     */
    private void replaceItem(View v, TouchViewCallbacks.KeyItemView itemView, KeyMappingItem item, KeyMappingItem newItem) {
        Object target = v;
        onDragMove(v);
        // 生成的新的数据
        KeyMappingItem newItemItem = item.copy(newItem);
        if (!itemView.applyItem(newItemItem)) {
            removeView(v);
            target = findPart(item);
        }
        KeyEditHelper.attachItem(target, item);
    }


    /** A physical gamepad is in use: the on-screen pad gives way to it until the gamepad goes. */
    public final void onPhysicalGamePadUsed() {
        setVisibility(View.GONE);
    }

    /**
     * Undoes onPhysicalGamePadUsed.
     */
    public final void onPhysicalGamePadRemoved() {
        setVisibility(View.VISIBLE);
    }

    /** The keys stay in edit mode while a key plan is being chosen. */
    public final void setPlanSelecting(boolean selecting) {
        setEditMode(selecting);
    }

    /**
     * The flag is stored even while hidden, so key views built later use it; existing children are
     * updated only while visible.
     */
    public void setKeyNameVisible(boolean visible) {
        keyNameVisible = visible;
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof TouchViewCallbacks.Detachable) {
                ((TouchViewCallbacks.Detachable) child).setKeyNameVisible(keyNameVisible);
            }
        }
    }

    /**
     * Only the first call starts a fetch; later calls do nothing, whatever edit is.
     */
    public final void loadKeyMappings(boolean edit) {
        if (!initialized) {
            initialized = true;
            getKeyMapping().fetchMappings(keyMappings -> applyKeyList(edit, keyMappings));
        }
    }

    /**
     * The mouse layer's listener and the alpha switch first, then the strategy attaches in the new
     * mode. Leaving edit mode also hides the strategy's controls and posts a menu-ball event with
     * false.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setEditMode(boolean edit) {
        if (mouseLayout != null) {
            MouseFrameLayout.setTouchMode(mouseLayout, edit);
        }
        editMode = edit;
        applyAlpha(edit ? 1f : alpha);

        if (keyControlStrategy != null) {
            keyControlStrategy.attachTo(this, edit);
        }

        if (!edit) {
            if (keyControlStrategy != null) {
                keyControlStrategy.setVisible(false);
            }
            EventBuses.globalBus.post(new BallView.MenuBallEvent(false));
        }

        // Before any fetch there are no key views to switch, so the mappings are fetched and the
        // callback builds them in the requested mode. After that, the config's locked flag,
        // half-screen mode and each existing key view are switched directly.
        if (!initialized) {
            initialized = true;
            getKeyMapping().fetchMappings(keyMappings -> applyKeyListEdit(edit, keyMappings));
        } else {
            if (inputConfig != null) {
                inputConfig.locked = edit;
            }
            if (halfScreenDelegate != null) {
                halfScreenDelegate.setHalfScreenActive(edit);
            }
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child instanceof TouchViewCallbacks.KeyItemView) {
                    ((TouchViewCallbacks.KeyItemView) child).setEdit(edit);
                }
            }
        }
    }

    /**
     * Null returns null and changes nothing. Otherwise the item joins the list marked as locally
     * added, its name is stored if editable, a view is built for it and the strategy's controls
     * are shown.
     */
    public TouchViewCallbacks.KeyItemView addKeyItem(KeyMappingItem item) {
        if (item == null) {
            return null;
        }
        keyMappingItems.add(item);
        item.setLocalStateAdd();
        if (InputViewUtils.isNameEditable(item)) {
            keyNameStore.add(item);
        }
        final TouchViewCallbacks.KeyItemView itemView = findPart(item);
        if (itemView instanceof View) {
            onDragMove((View) itemView);
        }
        return itemView;
    }

}
