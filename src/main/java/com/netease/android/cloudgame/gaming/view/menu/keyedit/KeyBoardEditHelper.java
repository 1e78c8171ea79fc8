/*
 * Connects a key-mapping edit panel to a VirtualKeyMouseJoyPadView. Editing callbacks from
 * KeyBoardEditView go straight to the joypad view. Save, reset and add actions raise confirmation
 * notices, and their listeners reload, persist or discard the mapping list. The editModeEnabled
 * flag is set by onDataChanged or setVisible, and it decides whether onSave and onAdd prompt at
 * all or simply leave edit mode. The edit panel is created lazily by showKeyBoardEditView and
 * reused afterwards, so bindView and handleKey only affect its selection once it has been
 * attached.
 */
package com.netease.android.cloudgame.gaming.view.menu.keyedit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.menu.MenuView;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;

import app.activityresult.ApplicationHolder;
import app.gaming.keymap.KeyControlStrategy;
import app.resources.ResourceIdsPrimary;

import java.util.ArrayList;

public final class KeyBoardEditHelper extends KeyControlStrategy implements KeyBoardEditView.KeyEditDelegate {

    protected final VirtualKeyMouseJoyPadView joyPadView;
    /**
     * Stays null until showKeyBoardEditView first builds the panel, then is kept for the helper's
     * lifetime, which is why each use checks for null.
     */
    private KeyBoardEditView keyBoardEditView;

    /**
     * Set by onDataChanged and setVisible and read by onSave and onAdd; while it is false, those
     * two methods only call setEditMode(false) and show no notice.
     */
    public boolean editModeEnabled = false;

    public KeyBoardEditHelper(VirtualKeyMouseJoyPadView joyPadView) {
        this.joyPadView = joyPadView;
    }

    @Override
    public boolean onPlanSwitch(boolean newStatus) {
        return joyPadView.checkHalfScreen(newStatus);
    }

    @Override
    public void onKeyNameChanged(KeyMappingItem item, String last) {
        joyPadView.updateKeyName(item, last);
    }

    @Override
    public void onDeleteKey(View view) {
        joyPadView.removeItem(view);
    }

    @Override
    public void onCopyKey(View view) {
        joyPadView.editItem(view);
    }


    @Override
    public void onDataChanged() {
        editModeEnabled = true;
    }

    @Override
    public boolean handleKey(boolean b) {
        // Only a false argument has an effect, and it clears the current key selection; the method
        // returns false in every case, so the key is never reported as handled here.
        if (keyBoardEditView != null && !b) {
            keyBoardEditView.selectKeyView(null);
        }
        return false;
    }

    @Override
    public void attachTo(FrameLayout parent, boolean b) {
        // Passes this helper as its own delegate with multiPlan false; MenuKeyEditController calls
        // the same method with itself and true.
        showKeyBoardEditView(parent, b, this, false);
    }

    @Override
    public final void setEditing(boolean enabled) {
        joyPadView.showKeySelector(enabled);
    }

    @Override
    public final void setVisible(boolean visible) {
        // Writes the same flag that onDataChanged sets, so passing false makes the next onSave or
        // onAdd leave edit mode without a prompt.
        this.editModeEnabled = visible;
    }

    @Override
    public final void bindView(View view) {
        if (null != keyBoardEditView) {
            keyBoardEditView.selectKeyView(view);
        }
    }

    @Override
    public final void onSave() {
        if (!editModeEnabled) {
            joyPadView.setEditMode(false);
            return;
        }
        // This notice is posted on the global event bus, not published directly. One listener
        // discards the edit through resetKeyMapping. The other reloads keys from the remote source
        // and posts a MenuBallEvent.
        EventBuses.globalBus.post(new NoticeView.NoticeBuilder(ApplicationHolder.getContext().getString(ResourceIdsPrimary.cg_gaming_menu_key_maper_add_hint),
                ApplicationHolder.getContext().getString(ResourceIdsPrimary.cg_gaming_menu_key_plan_option_save_as),
                "",
                ApplicationHolder.getContext().getString(ResourceIdsPrimary.cg_gaming_menu_key_edit_save_option),
                this::onCancelClick,
                this::onAddClick));
    }

    @Override
    public final void onReset() {
        // Unlike onSave, this skips the editModeEnabled check and publishes the notice directly;
        // the first listener reloads keys with loadKeys and sets them with the flag true, the
        // second does nothing.
        new NoticeView.NoticeBuilder(ApplicationHolder.getContext().getString(ResourceIdsPrimary.cg_gaming_menu_key_plan_option_recover_confirm_2),
                ApplicationHolder.getContext().getString(ResourceIdsPrimary.common_save),
                "",
                ApplicationHolder.getContext().getString(ResourceIdsPrimary.common_cancel),
                this::onSaveClick,
                KeyBoardEditHelper::ignoreConfirmClick).publish();
    }

    @Override
    public final void onAdd() {
        if (!editModeEnabled) {
            joyPadView.setEditMode(false);
            return;
        }

        EventBuses.globalBus.post(new NoticeView.NoticeBuilder(ApplicationHolder.getContext().getString(ResourceIdsPrimary.cg_gaming_menu_key_edit_close_hint1),
                ApplicationHolder.getContext().getString(ResourceIdsPrimary.cg_gaming_menu_key_edit_close_hint2),
                "",
                ApplicationHolder.getContext().getString(ResourceIdsPrimary.common_cancel),
                this::onCloseClick,
                KeyBoardEditHelper::ignoreCancelClick));

    }

    private void onCloseClick(View view) {
        resetKeyMapping();
    }

    private void onCancelClick(View view) {
        resetKeyMapping();
    }

    private static void ignoreCancelClick(View view) {
    }

    private void onAddClick(View view) {
        // applyKeyMapping runs when loadKeysFromRemote hands over the list, and then also leaves
        // edit mode; the MenuBallEvent is posted as soon as the request call returns.
        joyPadView.getKeyMapping().loadKeysFromRemote(this::applyKeyMapping);
        EventBuses.globalBus.post(new BallView.MenuBallEvent());
    }

    private void applyKeyMapping(ArrayList<KeyMappingItem> list) {
        joyPadView.setKeyMappingItems(list, false);
        joyPadView.setEditMode(false);
    }

    private void onSaveClick(View view) {
        joyPadView.getKeyMapping().loadKeys(this::refreshKeyMapping);
    }

    private static void ignoreConfirmClick(View view) {
    }

    private void refreshKeyMapping(ArrayList<KeyMappingItem> list) {
        joyPadView.setKeyMappingItems(list, true);
    }

    void resetKeyMapping() {
        // 放弃此次编辑
        joyPadView.getKeyMapping().saveMappingList(joyPadView.keyMappingItems, null);
        // Edit mode is left right after the save call, which is given a null callback, so nothing
        // waits on the save result.
        joyPadView.setEditMode(false);
    }

    public void showKeyBoardEditView(FrameLayout keyMappingLayout, boolean show, KeyBoardEditView.KeyEditDelegate keyEditDelegate, boolean multiPlan) {
        // The panel is built only on the first call that asks to show it; later calls reuse it, so
        // a different delegate, multiPlan value or keyboard type passed afterwards is not applied.
        if (show && keyBoardEditView == null) {
            // 优先加到同级的 MenuView 中，找不到时加到 keyMappingLayout
            ViewGroup targetView = keyMappingLayout;
            // Goes up two levels from keyMappingLayout and scans the grandparent's direct children
            // for the first MenuView; if there is no such child, or either ancestor is not a
            // ViewGroup, the panel goes into keyMappingLayout itself.
            if (keyMappingLayout.getParent() instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) keyMappingLayout.getParent();
                if (vg.getParent() instanceof ViewGroup) {
                    ViewGroup layout = (ViewGroup) vg.getParent();
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        if (layout.getChildAt(i) instanceof MenuView) {
                            targetView = (ViewGroup) layout.getChildAt(i);
                            break;
                        }
                    }
                }
            }

            keyBoardEditView = new KeyBoardEditView(keyMappingLayout.getContext());
            keyBoardEditView.setDelegate(keyEditDelegate);
            keyBoardEditView.setMultiPlan(multiPlan);
            keyBoardEditView.setKeyboardType(joyPadView.keyBoardType);
            // Index 0 makes the panel the first child of the target, so children added before or
            // after it draw above it.
            targetView.addView(keyBoardEditView, 0);
        }
        if (keyBoardEditView != null) {
            // Runs on every call, so showing and hiding toggle visibility on the same panel
            // instead of removing it.
            keyBoardEditView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (keyBoardEditView != null) {
            // 清除选中框
            keyBoardEditView.selectKeyView(null);
        }

    }

}
