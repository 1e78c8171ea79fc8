/*
 * Shows one on-screen button that sends a list of sub-keys to the game session when touched. In
 * edit mode the button is dragged or clicked instead. On touch down, each sub-key is posted to the
 * view's handler with a growing delay. In send-in-order mode each key is tapped in turn; otherwise
 * keys are held, and type 5 or 6 keys are re-pressed on a timer. On touch up, held keys are
 * released in reverse order and the timers are stopped through the shared pendingRunnables map.
 * Selecting the button shows a hint below it that names the sub-keys.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.InputSender;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.resources.DrawableIds;
import app.resources.ResourceIdsPrimary;

import java.util.HashMap;

final class CombineKeyView extends FrameLayout implements TouchViewCallbacks.KeyItemView, View.OnTouchListener {

    private TouchViewCallbacks.ClickAction clickListener = null;
    private EditTouchDelegate touchHelper;
    private boolean editMode = false;
    private KeyMappingItem mappingItem;

    private final TextView label;
    private final GameSession controller;
    /**
     * Repeating press tasks for sub-keys of type 5 or 6, keyed by sub-key. The map is created
     * lazily by repeatTask, loses entries one by one in cancelPending, and is cleared on detach.
     */
    private HashMap<KeyMappingItem, Runnable> pendingRunnables;
    private TextView hintView;
    /**
     * elapsedRealtime of the last ACTION_DOWN, used on release to tell whether all the staggered
     * presses have been posted yet.
     */
    private long pressTime = 0;

    public CombineKeyView(Context context) {
        this(context, null);
    }

    public CombineKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombineKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = new AppCompatTextView(context);
        label.setTextColor(0xFFFFFFFF);
        label.setGravity(Gravity.CENTER);
        addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundResource(DrawableIds.combineKeyBackground);
        setOnTouchListener(this);
        controller = RunningContexts.getRunningContext(context);
    }

    /**
     * Sub-keys of type 5 or 6 get a repeating press instead of a single held press; a null item
     * counts as neither.
     */
    private boolean isComboKey(KeyMappingItem item) {
        if (item == null) {
            return false;
        }
        int type = item.type();
        return type == 5 || type == 6;
    }

    /**
     * Stops a repeating press by removing its task from the map and from the handler queue, so no
     * further presses are posted. Does nothing if no task is stored for the item.
     */
    private void cancelPending(KeyMappingItem item) {
        if (pendingRunnables != null) {
            Runnable runnable = pendingRunnables.remove(item);
            if (runnable != null) {
                removeCallbacks(runnable);
            }
        }
    }

    private void releaseAfterDelay(KeyMappingItem item) {
        InputSender.releaseItem(item, controller);
    }

    /**
     * One tap for send-in-order mode: press now and release 32 ms later, which is shorter than the
     * 128 ms gap to the next key, so taps do not overlap.
     */
    private void pressThenRelease(KeyMappingItem subItem) {
        InputSender.pressItem(subItem, controller);
        postDelayed(() -> releaseAfterDelay(subItem), 32L);
    }

    private void pressKey(KeyMappingItem subItem) {
        InputSender.pressItem(subItem, controller);
    }

    private void releaseKey(KeyMappingItem subItem) {
        InputSender.releaseItem(subItem, controller);
    }

    /**
     * Key sending for normal mode. Returns true for down, move and release actions so the gesture
     * keeps arriving here; any other action returns false.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            pressTime = SystemClock.elapsedRealtime();
            view.setPressed(true);
            ViewUtils.setPressedAlpha(label, true);
            ViewUtils.touchFeedback(view);
            // Visual and touch feedback is shown even when there are no sub-keys; only the sending
            // is skipped.
            if (mappingItem == null || mappingItem.keys == null || mappingItem.keys.isEmpty()) {
                break;
            }
            // sendInOrder: each key is pressed and released one after another
            int interval = mappingItem.isSendInOrder() ? 16 * 8 : 16;
            // Example with three keys: in send-in-order mode taps start at 0, 128 and 256 ms;
            // otherwise presses start at 0, 16 and 32 ms.
            for (int i = 0; i < mappingItem.keys.size(); i++) {
                KeyMappingItem subItem = mappingItem.keys.get(i);
                Runnable runnable;
                if (mappingItem.isSendInOrder()) {
                    runnable = () -> pressThenRelease(subItem);
                } else {
                    if (isComboKey(subItem)) {
                        // these keys are sent again and again until the touch is released
                        runnable = repeatTask(subItem);
                    } else {
                        // other keys press and hold...
                        runnable = () -> pressKey(subItem);
                    }
                }
                // Delays count from this touch down, and queued presses are not cancelled if the
                // finger lifts early, so the release path has to wait for them.
                postDelayed(runnable, i * interval);
            }
            break;
          case MotionEvent.ACTION_MOVE:
            break;
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_OUTSIDE:
            view.setPressed(false);
            ViewUtils.setPressedAlpha(label, false);
            // Send-in-order taps release themselves, so nothing is left to release here.
            if (mappingItem == null || mappingItem.keys == null || mappingItem.keys.isEmpty() || mappingItem.isSendInOrder()) {
                break;
            }
            int size = mappingItem.keys.size();
            long delay = SystemClock.elapsedRealtime() - pressTime;
            // If the finger lifts before the last press is due at 16*(size-1) ms, every release is
            // pushed back by 16*size ms so it lands after its press. Example: three keys lifted 20
            // ms after down give offset 48, so keys 0, 1 and 2 are released at 80, 64 and 48 ms;
            // lifted at 100 ms, the offset is 0 and the releases come at 32, 16 and 0 ms.
            int offset = delay <= 16 * (size - 1) ? 16 * size : 0;
            for (int i = 0; i < size; i++) {
                KeyMappingItem subItem = mappingItem.keys.get(i);
                Runnable runnable;
                // Type 5 or 6 keys stop repeating instead of being released; every other key gets
                // a release, last pressed first.
                if (isComboKey(subItem)) {
                    runnable = cancelTask(subItem);
                } else {
                    runnable = () -> releaseKey(subItem);
                }
                postDelayed(runnable, (size - 1 - i) * 16 + offset);
            }
            break;
          default:
            return false;
        }
        return true;
    }

    /**
     * Hides the hint when deselected. When selected, it creates the hint on first use and
     * refreshes its text from the item; a null item while selected leaves the hint as it was.
     */
    private void setHintVisible(KeyMappingItem item, boolean selected) {
        if (!selected) {
            if (hintView != null) {
                hintView.setVisibility(View.GONE);
            }
        } else if (item != null) {
            TextView hint = ensureHint();
            hint.setVisibility(View.VISIBLE);
            hint.setText(buildLabel(item));
        }
    }

    /**
     * Hint label whose measured width is never limited by the parent's measure spec; ensureHint
     * centres it under the button.
     */
    private static class UnlimitedWidthTextView extends AppCompatTextView {
        public UnlimitedWidthTextView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 使用 UNSPECIFIED 让文本自由决定宽度
            super.onMeasure(MeasureSpec.UNSPECIFIED, heightMeasureSpec);
        }
    }

    /**
     * Adds a 40 dp square button to the parent at the spot given by the item's x and y. The pivot
     * is set at its centre so later scaling keeps the centre in place; bind must still be called
     * to attach the item.
     */
    public static CombineKeyView create(FrameLayout parent, KeyMappingItem item) {
        int size = ViewUtils.dpToPx(40);
        CombineKeyView v = new CombineKeyView(parent.getContext());
        LayoutParams lp = new LayoutParams(size, size);
        lp.topMargin = ViewUtils.toTopMargin(item.y, size);
        lp.leftMargin = ViewUtils.toLeftMargin(item.x, size);
        parent.addView(v, lp);
        float center = size / 2.0F;
        v.setPivotX(center);
        v.setPivotY(center);
        return v;
    }

    /**
     * Joins the display names of the sub-keys with "+", giving an empty string when there are
     * none.
     */
    private String buildLabel(KeyMappingItem item) {
        if (item == null || item.keys == null || item.keys.isEmpty()) {
            return "";
        }
        return kotlin.collections.CollectionsKt.joinToString(item.keys, "+", "", "", -1, "", InputViewUtils::getKeyName);
    }

    /**
     * Created once and reused. The negative bottom margin of half its height makes the hint
     * straddle the button's lower edge.
     */
    private TextView ensureHint() {
        if (hintView == null) {
            int height = ViewUtils.dpToPx(14.3F);
            hintView = new UnlimitedWidthTextView(getContext());
            int paddingH = ViewUtils.dpToPx(4.3F);
            hintView.setPadding(paddingH, 0, paddingH, 0);
            hintView.setGravity(Gravity.CENTER);
            hintView.setTextColor(0xFFE7E7E7);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0F);
            hintView.setBackgroundResource(DrawableIds.combineKeyHintBackground);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
            lp.bottomMargin = -height / 2;
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            addView(hintView, lp);
        }
        return hintView;
    }

    /**
     * Returns the stored repeating task for this sub-key if there is one. Otherwise it makes a
     * task that presses the key and posts itself again every 368 ms until cancelPending or detach
     * removes it. Items the map treats as equal share one task.
     */
    private Runnable repeatTask(KeyMappingItem subItem) {
        if (pendingRunnables == null) {
            pendingRunnables = new HashMap<>(2);
        }
        Runnable ret = pendingRunnables.get(subItem);
        if (ret == null) {
            ret = new Runnable() {
                @Override
                public void run() {
                    InputSender.pressItem(subItem, controller);
                    postDelayed(this, 368L);
                }
            };
            pendingRunnables.put(subItem, ret);
        }
        return ret;
    }

    /**
     * Wrapped in a runnable so the stop can be delayed in step with the releases of the other
     * keys.
     */
    private Runnable cancelTask(KeyMappingItem subItem) {
        return () -> cancelPending(subItem);
    }

    /**
     * setEdit reads clickListener and setScale writes into mappingItem, so both fields are
     * assigned before those calls.
     */
    @Override
    public final CombineKeyView bind(KeyMappingItem dataItem, boolean isEdit, TouchViewCallbacks.ClickAction action) {
        this.mappingItem = dataItem;
        this.clickListener = action;
        this.touchHelper = new EditTouchDelegate(dataItem, action);
        applyItem(dataItem);
        setEdit(isEdit);
        setScale(dataItem.scale);
        return this;
    }

    @Override
    public final KeyMappingItem get() {
        return mappingItem;
    }

    @Override
    public final boolean applyItem(KeyMappingItem dataItem) {
        // Only items of type 15 are accepted; returning false leaves the view unchanged.
        if (!dataItem.oneOfType(15)) {
            return false;
        }
        if (TextUtils.isEmpty(dataItem.display)) {
            // An empty display text falls back to the default combine-key string resource.
            label.setText(ResourceIdsPrimary.gs_virtual_custom_combine_key);
        } else {
            label.setText(dataItem.display);
        }
        ViewUtils.setPressedAlpha(label, false);
        setHintVisible(dataItem, isSelected());
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingRunnables != null && !pendingRunnables.isEmpty()) {
            for (Runnable runnable : pendingRunnables.values()) {
                removeCallbacks(runnable);
            }
            pendingRunnables.clear();
        }
    }

    /**
     * In edit mode, touches go to the drag delegate; otherwise they send keys.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (editMode && touchHelper != null) {
            return touchHelper.onTouchDrag(view, event);
        }
        return handleTouch(view, event);
    }

    @Override
    public final void setEdit(boolean edit) {
        editMode = edit;
        OnClickListener listener = null;
        if (edit && clickListener != null) {
            listener = clickListener::onClick;
        }
        super.setOnClickListener(listener);
    }

    @Override
    public void setScale(int scale) {
        InputViewUtils.applyScale(this, scale);
        if (mappingItem != null) {
            mappingItem.scale = scale;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setHintVisible(mappingItem, selected);
    }

}
