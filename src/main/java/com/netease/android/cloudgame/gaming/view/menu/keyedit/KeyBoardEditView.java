/*
 * Hosts the key-layout editing toolbar and the property panel for one selected virtual key, and
 * turns their clicks and edits into calls on a KeyEditDelegate. The outer view owns the toolbar
 * buttons and a vertical scroll that animates the toolbar open and shut. The inner KeyEditPanel
 * shows the selected key's name, type, scale, send-order or half-screen choice, and joystick
 * display mode, and writes each edit straight into that key's KeyMappingItem. After each write it
 * re-applies the item to the key view and calls delegate.onDataChanged. Most handlers first call
 * hideInput so the soft keyboard never stays open across actions.
 */
package com.netease.android.cloudgame.gaming.view.menu.keyedit;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import app.gaming.keymap.VirtualKeySpinnerAdapter;
import keyboard.KeyboardUtils;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;
import app.resources.StringArrayIds;
import app.resources.ViewIds;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.virtualview.TouchViewCallbacks;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.SpanUtils;

/**
 * Selection comes in from outside through selectKeyView, and edits go out through the delegate set
 * with setDelegate; every delegate call waits until setDelegate has run.
 */
public final class KeyBoardEditView extends FrameLayout {
    /**
     * Expand button; it is read in selectKeyView only to check that the constructor found it.
     */
    private View anchorView;

    private KeyEditPanel editPanel;
    private TextView planText;

    /**
     * Toggled by the expand button; when true, the view is scrolled down to the expand button's
     * top edge.
     */
    private boolean expanded = false;
    /**
     * Kept so that a new scroll animation can cancel one still running instead of both driving
     * scrollY.
     */
    private ObjectAnimator scrollAnimator = null;
    /**
     * Stays null until setDelegate; the toolbar handlers below skip the call while it is null.
     */
    private KeyEditDelegate delegate = null;

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is sized by
     * hand to 13.3dp square and placed on the left; a null view is ignored.
     */
    private static void applyIcon(TextView textView, int resId) {
        if (textView == null) {
            return;
        }
        Drawable drawable = textView.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, ScreenUtils.dpToPx(13.3f), ScreenUtils.dpToPx(13.3f));
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    public KeyBoardEditView(@NonNull Context context) {
        this(context, null);
    }

    public KeyBoardEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @SuppressLint("ClickableViewAccessibility")
    public KeyBoardEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view, so every findViewById below, including the ones
        // in KeyEditPanel, searches that inflated tree.
        LayoutInflater.from(context).inflate(LayoutRes.keyboardEditLayout, this);

        this.findViewById(ViewIds.saveButton).setOnClickListener(this::onSaveClick);

        TextView cancelButton = findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(this::onCancelClick);
        applyIcon(cancelButton, DrawableIds.switchIcon);

        TextView confirmButton = findViewById(ViewIds.confirmButton);
        confirmButton.setOnClickListener(this::onConfirmClick);
        applyIcon(confirmButton, DrawableIds.switchIcon);

        anchorView = this.findViewById(ViewIds.expandButton);
        anchorView.setOnClickListener(this::onExpandClick);

        planText = this.findViewById(ViewIds.planTextView);
        planText.setOnClickListener(this::onResetClick);

        this.findViewById(ViewIds.addButton).setOnClickListener(this::onAddClick);

        // The panel is built last because its constructor looks up views in this inflated tree and
        // ends by showing the empty-selection state.
        editPanel = new KeyEditPanel(this);
    }

    private void onSaveClick(View view) {
        editPanel.hideInput();

        if (delegate != null) delegate.onSave();
    }

    private void onCancelClick(View view) {
        editPanel.hideInput();

        if (delegate != null) delegate.setEditing(false);
    }

    private void onConfirmClick(View view) {
        editPanel.hideInput();

        if (delegate != null) delegate.setEditing(true);
    }

    /**
     * Each click flips the state, marks the button selected to match, and animates the scroll
     * either to the button's top (expanded) or back to 0 (collapsed).
     */
    private void onExpandClick(View v) {
        editPanel.hideInput();

        expanded = !expanded;

        v.setSelected(expanded);

        animateScrollY(expanded ? v.getTop() : 0);
    }

    private void onResetClick(View view) {
        editPanel.hideInput();

        if (delegate != null) delegate.onReset();
    }

    private void onAddClick(View view) {
        editPanel.hideInput();

        if (delegate != null) delegate.onAdd();
    }

    /**
     * Animates the scrollY property through its setter over 200ms; starting a new animation first
     * cancels the previous one, so rapid toggles end at the last target.
     */
    private void animateScrollY(int targetY) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        scrollAnimator = ObjectAnimator.ofInt(this, "scrollY", targetY);
        scrollAnimator.setDuration(200);
        scrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scrollAnimator.start();
    }

    /**
     * 供外部选中控件时调用
     */
    public final void selectKeyView(@Nullable View view) {
        // Passing null clears the selection and shows the hint text instead of the edit fields.
        editPanel.selectView(view);

        // While expanded, the scroll jumps with no animation to one of two fixed dp offsets, one
        // for a selected view and one for none.
        if (expanded && anchorView != null) {
            setScrollY(ScreenUtils.dpToPx(view == null ? 91 : 102));
        }
    }

    public final void setDelegate(KeyEditDelegate delegate) {
        this.delegate = delegate;
    }


    /**
     * The editPanel null check matters only if this is called before the constructor has built the
     * panel.
     */
    public void setKeyboardType(@NonNull InputView.KeyBoardType type) {
        if (editPanel != null) editPanel.setTitleAnim(type == InputView.KeyBoardType.KEY_MOUSE);
    }

    public final void setMultiPlan(boolean multiPlan) {
        planText.setText(multiPlan ? ResourceIdsPrimary.multiPlanButtonText : ResourceIdsPrimary.singlePlanButtonText);
    }

    /**
     * 编辑面板
     * 管理编辑框的操作界面，包括编辑按键名称、切换普通键或是lock键、调整大小等
     */

    private final class KeyEditPanel {

        /**
         * Shown when nothing editable is selected, and hidden together with textContainer shown
         * otherwise.
         */
        private final TextView hintView;
        private final LinearLayout textContainer;
        private EditText nameEdit;
        private View extraView;
        private RadioGroup typeGroup;
        private RadioButton mouseMoveButton;
        private SeekBar scaleSeekBar;
        private TextView scaleText;

        private TextView titleView;
        private AppCompatSpinner modeSpinner;

        /**
         * Any selected view, even one that is not a key; the delete and copy actions forward this
         * view.
         */
        private View selectedView;
        /**
         * Only set when the selected view is a KeyItemView, otherwise null; every listener returns
         * early while it is null.
         */
        private TouchViewCallbacks.KeyItemView selectedKey = null;
        private ArrayAdapter<String> sendOrderAdapter = null;
        private ArrayAdapter<String> fullDisplayAdapter = null;

        private final TextView orderLabel;
        private final AppCompatSpinner orderSpinner;

        private KeyEditPanel(View parent) {
            hintView = parent.findViewById(ViewIds.hintView);
            textContainer = parent.findViewById(ViewIds.textContainer);

            nameEdit = parent.findViewById(ViewIds.nameEdit);
            extraView = parent.findViewById(ViewIds.removeButton);

            typeGroup = parent.findViewById(ViewIds.typeGroup);
            mouseMoveButton = parent.findViewById(ViewIds.mouseMoveButton);
            // Each RadioButton child gets the radio icon on its left; children that are not
            // RadioButtons are skipped.
            typeGroup.setOnCheckedChangeListener(this::onTypeChecked);
            for (int i = 0; i < typeGroup.getChildCount(); i++) {
                View v = typeGroup.getChildAt(i);
                if (v instanceof RadioButton) {
                    applyIcon((RadioButton) v, DrawableIds.radioIcon);
                }
            }

            parent.findViewById(ViewIds.addPanelButton).setOnClickListener(this::onAddClickPanel);
            extraView.setOnClickListener(this::onRemoveClickPanel);

            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable e) {
                    if (selectedKey == null) {
                        return;
                    }
                    KeyMappingItem item = selectedKey.get();
                    if (item == null) {
                        return;
                    }
                    // Both sides are normalised to non-null strings so that a null display and an
                    // empty field count as the same name.
                    String display = ExtFunctionsKt.getOrEmptyIfNull(item.display);
                    String nextName = ExtFunctionsKt.getOrEmptyIfNull(String.valueOf(e));
                    boolean nameChanged = !nextName.equals(display);
                    item.display = nextName;

                    selectedKey.applyItem(item);

                    // The item is updated and re-applied on every text change, but the
                    // name-modified flag and onKeyNameChanged fire only when the text really
                    // differs. onKeyNameChanged receives the name as it was before this change.
                    delegate.onDataChanged();

                    // 只有发生变化才标签
                    if (nameChanged) {
                        item.addLocalStateModifyName();
                        delegate.onKeyNameChanged(item, display);
                    }
                }
            });
            applyIcon(nameEdit, DrawableIds.editIcon);

            scaleSeekBar = parent.findViewById(ViewIds.scaleSeekBar);
            scaleText = parent.findViewById(ViewIds.scaleText);
            scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedKey == null) {
                        return;
                    }
                    // The bar maps to scale 1..10 by integer division by 10. Example: progress 57
                    // gives 5, progress 5 gives 0 which clamps to 1, progress 150 gives 15 which
                    // clamps to 10.
                    int clamped = Math.min(10, Math.max(1, progress / 10));

                    selectedKey.setScale(clamped);
                    delegate.onDataChanged();
                    if (scaleText != null) {
                        scaleText.setText(String.valueOf(clamped));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            orderLabel = parent.findViewById(ViewIds.orderLabel);
            orderSpinner = parent.findViewById(ViewIds.orderSpinner);
            orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (selectedKey == null || selectedKey.get() == null || orderSpinner.getVisibility() == View.GONE) {
                        return;
                    }
                    KeyMappingItem item = selectedKey.get();
                    int originState = item.state;
                    if (InputViewUtils.isSendOrderable(item)) {
                        // For send order, index 0 means default state and any other index means
                        // send in order.
                        if (position == 0) {
                            item.setStateDefault();
                        } else {
                            item.setSendInOrder();
                        }
                    } else if (InputViewUtils.isJoystickKey(item)) {
                        // 0x30 为半屏状态位
                        int nowValue = originState & 0x30;
                        // Index 1 maps to bit 16 and index 2 to bit 32, both inside the 0x30 mask;
                        // index 0 maps to 0, which clears the half-screen bits.
                        int selectState = toStateBits(position);
                        boolean isSelectHalfScreen = position == 1 || position == 2;
                        // The change is applied when there is no delegate, when the bits already
                        // match, when the user picks index 0, or when onPlanSwitch agrees. A
                        // refusal is possible only when the user picks a different left or right
                        // half with a delegate present.
                        if (delegate == null
                                || nowValue == selectState
                                || !isSelectHalfScreen
                                || delegate.onPlanSwitch(position == 1)) {
                            // Only the half-screen bits are replaced. Example: state 0x13 with
                            // index 2 gives (0x13 & ~0x30) | 0x20 = 0x23. Choosing a half turns
                            // full display off, so the mode spinner is then refreshed.
                            item.state = (originState & (~0x30)) | selectState;
                            if (isSelectHalfScreen) {
                                item.setJoystickFullDisplay(false);
                            }
                            updateFullDisplayMode(item);
                        } else {
                            // On refusal the spinner is set back to the index matching the item's
                            // current bits, a toast names the half that could not be chosen, and
                            // nothing is marked modified.
                            int halfIndex = getHalfScreenIndex(item);
                            orderSpinner.setSelection(halfIndex);
                            ToastUtils.showIconToast(getResources().getString(ResourceIdsPrimary.halfScreenSwitchFailed, getResources().getString(position == 1 ? ResourceIdsPrimary.leftHalfScreen : ResourceIdsPrimary.rightHalfScreen)));
                            return;
                        }
                    }

                    // The item is marked modified and pushed back only when the state int actually
                    // changed, so picking the current option does nothing.
                    if (originState != item.state) {
                        item.addLocalStateModifyState();
                        selectedKey.applyItem(item);
                        delegate.onDataChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            initModeSpinner(parent);

            selectView(null);
        }

        private void initModeSpinner(View parent) {
            titleView = parent.findViewById(ViewIds.titleView);

            modeSpinner = parent.findViewById(ViewIds.modeSpinner);
            modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (selectedKey == null || selectedKey.get() == null || modeSpinner.getVisibility() == View.GONE) {
                        return;
                    }
                    KeyMappingItem item = selectedKey.get();
                    int originState = item.state;
                    item.setJoystickFullDisplay(InputViewUtils.isJoystickKey(item) && position == 0);
                    if (originState != item.state) {
                        item.addLocalStateModifyState();
                        selectedKey.applyItem(item);
                        delegate.onDataChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // 下标 1 为左半屏，2 为右半屏
        private int toStateBits(int index) {
            // Index 1 maps to 16 and index 2 to 32; any other index maps to 0.
            if (index == 1) {
                return 16;
            } else if (index == 2) {
                return 32;
            }
            return 0;
        }

        /**
         * Shows the display-mode spinner and its title only for joystick keys. It refills the
         * options from resources each time and selects 0 for full display or 1 otherwise, matching
         * the index rule in the mode listener.
         */
        private void updateFullDisplayMode(KeyMappingItem item) {
            boolean visible = InputViewUtils.isJoystickKey(item);
            modeSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                return;
            }

            // The adapter is created and attached once, then cleared and refilled on each call.
            if (fullDisplayAdapter == null) {
                fullDisplayAdapter = new VirtualKeySpinnerAdapter(modeSpinner);
                modeSpinner.setAdapter(fullDisplayAdapter);
            }

            fullDisplayAdapter.clear();
            titleView.setText(ResourceIdsPrimary.joystickDisplayTitle);
            fullDisplayAdapter.addAll(KeyBoardEditView.this.getResources().getStringArray(StringArrayIds.joystickDisplayOptions));
            modeSpinner.setSelection(item.isJoystickFullDisplay() ? 0 : 1);
        }

        /**
         * Inverse of toStateBits: left half maps to 1, right half to 2, neither to 0. Left is
         * checked first.
         */
        private int getHalfScreenIndex(KeyMappingItem item) {
            return item.isLeftHalfScreen() ? 1 : item.isRightHalfScreen() ? 2 : 0;
        }

        /**
         * Focus is cleared after hiding the keyboard so that the name field does not keep the
         * cursor.
         */
        private void hideInput() {
            KeyboardUtils.hideKeyboard(nameEdit);
            nameEdit.clearFocus();
        }

        /**
         * Writes the chosen type into the item, then re-applies it. This also runs from
         * typeGroup.check in bindKey, and returns early while the group is hidden, so normal-only
         * keys are not rewritten. An id matching none of the three buttons still re-applies the
         * item and reports a change.
         */
        private void onTypeChecked(RadioGroup group, int checkedId) {
            if (selectedKey == null || selectedKey.get() == null || typeGroup.getVisibility() == View.GONE) {
                return;
            }
            KeyMappingItem item = selectedKey.get();

            if (checkedId == ViewIds.normalKeyButton) {
                item.setNormalKey();
            } else if (checkedId == ViewIds.lockButton) {
                item.setLock();
            } else if (checkedId == ViewIds.mouseMoveButton) {
                item.setMouseMove();
            }
            selectedKey.applyItem(item);
            delegate.onDataChanged();
        }

        /**
         * Handles the panel's add button by passing the selected view to delegate.onDeleteKey.
         */
        private void onAddClickPanel(View v) {
            hideInput();
            delegate.onDeleteKey(selectedView);
        }

        /**
         * Handles extraView, which is looked up by the remove-button id, by passing the selected
         * view to delegate.onCopyKey.
         */
        private void onRemoveClickPanel(View v) {
            hideInput();
            delegate.onCopyKey(selectedView);
        }

        /**
         * Only the IME Done action is consumed; other actions return false so the default handling
         * runs.
         */
        private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideInput();
                return true;
            }
            return false;
        }

        /**
         * Fills the panel from one key, or clears it for null. Visibility flags are worked out
         * first, and the field values are written only when a key is selected.
         */
        private void bindKey(TouchViewCallbacks.KeyItemView view) {
            selectedKey = view;
            // A key counts as selected only if it has an item and is not a read-only key item
            // view. sendSortAble and canEdit are still worked out for read-only keys and control
            // the name field and extraView.
            boolean selected = view != null && view.get() != null;
            boolean sendSortAble = view != null && InputViewUtils.isSendOrderable(view.get());
            boolean canEdit = view != null && InputViewUtils.isNameEditable(view.get());

            if (selected && view instanceof TouchViewCallbacks.ReadOnlyKeyItemView) {
                selected = !((TouchViewCallbacks.ReadOnlyKeyItemView) view).isReadOnly();
            }

            hintView.setVisibility(selected ? View.GONE : View.VISIBLE);
            textContainer.setVisibility(selected ? View.VISIBLE : View.GONE);

            nameEdit.setVisibility(canEdit ? View.VISIBLE : View.GONE);
            extraView.setVisibility(sendSortAble ? View.VISIBLE : View.GONE);
            // The keyboard is hidden whenever the name cannot be typed into, so it does not stay
            // open on a field that has just been hidden.
            if (!selected || !canEdit) {
                hideInput();
            }
            if (!selected) {
                return;
            }

            // Normal-only keys hide the whole type group, and lockable keys hide just the
            // mouse-move choice.
            boolean isOrderKey = InputViewUtils.isNormalOnly(view.get());
            boolean isConstKey = InputViewUtils.isLockable(view.get());
            typeGroup.setVisibility(isOrderKey ? View.GONE : View.VISIBLE);
            mouseMoveButton.setVisibility(isConstKey ? View.GONE : View.VISIBLE);
            KeyMappingItem item = view.get();
            // Type button choice: a normal key picks normal, a lock key picks lock, and any other
            // key picks normal if lockable, or else mouse move. Because check fires onTypeChecked,
            // a lockable key that is neither normal nor lock is written back as normal.
            int typeId = item.isNormalKey() ? ViewIds.normalKeyButton :
                    item.isLock() ? ViewIds.lockButton : isConstKey ? ViewIds.normalKeyButton : ViewIds.mouseMoveButton;
            typeGroup.check(typeId);

            nameEdit.setHint(sendSortAble ? ResourceIdsPrimary.sendOrderNameHint : ResourceIdsPrimary.keyNameHint);
            // The text watcher also fires here; see afterTextChanged for why this does not count
            // as a rename.
            nameEdit.setText(item.display);
            if (canEdit) {
                // The cursor is placed at the end of the text only when the field is editable.
                nameEdit.setSelection(nameEdit.getText().length());
            }

            nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            nameEdit.setOnEditorActionListener(this::onEditorAction);

            // Scale s becomes progress s*10 so that the seek bar listener's division by 10 maps it
            // back to s. Example: scale 3 gives progress 30, which maps back to 3.
            scaleSeekBar.setProgress(item.scale * 10);
            scaleText.setText(String.valueOf(item.scale));

            updateOrderSpinner(sendSortAble, item);

            updateFullDisplayMode(item);
        }


        /**
         * The spinner is shown for send-orderable or joystick keys. When both apply, the joystick
         * half-screen options win, matching the order of checks in the spinner listener.
         */
        private void updateOrderSpinner(boolean sendSortAble, KeyMappingItem item) {
            boolean halfScreen = InputViewUtils.isJoystickKey(item);
            boolean showOrderSpinner = sendSortAble || halfScreen;
            orderSpinner.setVisibility(showOrderSpinner ? View.VISIBLE : View.GONE);
            orderLabel.setVisibility(showOrderSpinner ? View.VISIBLE : View.GONE);
            if (!showOrderSpinner) {
                return;
            }

            // The adapter is created once and reused; clear and addAll replace its options on each
            // bind.
            if (sendOrderAdapter == null) {
                sendOrderAdapter = new VirtualKeySpinnerAdapter(orderSpinner);
                orderSpinner.setAdapter(sendOrderAdapter);
            }
            sendOrderAdapter.clear();

            int titleRes;
            int arrayRes;
            int selectIndex;

            if (halfScreen) {
                titleRes = ResourceIdsPrimary.halfScreenTitle;
                arrayRes = StringArrayIds.halfScreenOptions;
                selectIndex = getHalfScreenIndex(item);
            } else {
                titleRes = ResourceIdsPrimary.sendOrderTitle;
                arrayRes = StringArrayIds.sendOrderOptions;
                selectIndex = item.isSendInOrder() ? 1 : 0;
            }

            orderLabel.setText(titleRes);
            sendOrderAdapter.addAll(KeyBoardEditView.this.getResources().getStringArray(arrayRes));
            orderSpinner.setSelection(selectIndex);
        }

        /**
         * Moves the selected highlight to the new view. Reselecting the same view keeps it
         * highlighted, because the old view is cleared only when it differs.
         */
        private void selectView(@Nullable View view) {
            if (selectedView != null && selectedView != view) {
                selectedView.setSelected(false);
            }
            selectedView = view;
            if (view != null) {
                view.setSelected(true);
            }

            // Views that are not key items, and null, both bind an empty panel while still keeping
            // the view in selectedView.
            if (view instanceof TouchViewCallbacks.KeyItemView) {
                bindKey((TouchViewCallbacks.KeyItemView) view);
            } else {
                bindKey(null);
            }
        }

        /**
         * Picks the key-and-mouse hint or the default hint, with two fixed highlighted spans.
         */
        private void setTitleAnim(boolean isAnim) {
            hintView.setText(SpanUtils.highlightSpans(
                    isAnim ? ResourceIdsPrimary.keyMouseEditHint : ResourceIdsPrimary.defaultEditHint,
                    new Point(0, 4),
                    new Point(13, 4)));
        }
    }

    /**
     * Receiver for every action of this view; KeyBoardEditView never changes key data beyond the
     * selected item.
     */
    public interface KeyEditDelegate {

        void setEditing(boolean edit);

        /**
         * Asked before a joystick moves to the left (true) or right (false) half; returning false
         * cancels the move and resets the spinner.
         */
        boolean onPlanSwitch(boolean isLeft);

        void onReset();

        void onSave();

        void onAdd();

        void onDeleteKey(View selectedView);

        void onCopyKey(View selectedView);

        /**
         * oldName is the display text before the edit, with null turned into an empty string.
         */
        void onKeyNameChanged(KeyMappingItem item,String oldName);

        void onDataChanged();
    }
}
