/*
 * Drives virtual keyboard editing when key plans can be switched. Editing callbacks from the panel
 * are forwarded to an owned KeyBoardEditHelper, while save, reset and add go through
 * PlanSelectorView and confirmation notices. The panel is attached with this controller as
 * delegate and multiPlan true, so panel events pass through here before reaching the helper.
 * planListener feeds plan choices back to the joypad: selecting a plan fetches its mappings,
 * clearing empties the list, and each action turns edit mode on or off.
 */
package com.netease.android.cloudgame.gaming.view.menu.keyedit;

import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.PlanSelectorView;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;

import app.activityresult.ApplicationHolder;
import app.gaming.keymap.KeyControlStrategy;
import app.resources.ResourceIdsPrimary;

import java.util.ArrayList;

/**
 * 虚拟键盘编辑
 */
public final class MenuKeyEditController extends KeyControlStrategy implements KeyBoardEditView.KeyEditDelegate {

    private final VirtualKeyMouseJoyPadView joyPadView;
    /**
     * Shares the same joyPadView; its editModeEnabled flag and panel are reached only through the
     * forwarding methods below.
     */
    private final KeyBoardEditHelper keyBoardEditHelper;

    public final PlanSelectorView.PlanActionListener planListener = new PlanSelectorView.PlanActionListener() {
        @Override
        public void onSelect(String plan) {
            joyPadView.getKeyMapping().updateSelectedId(plan);
            // The selected id is updated first so that fetchMappings loads the newly chosen plan;
            // the result replaces the items with the flag false.
            joyPadView.getKeyMapping().fetchMappings(MenuKeyEditController.this::updateKeyMapping);
        }

        @Override
        public void onDismiss() {
            joyPadView.setEditMode(false);
        }

        @Override
        public void onApply(String plan) {
            joyPadView.setEditMode(true);
        }

        @Override
        public void onClear() {
            // Replaces the items with a new empty list, then stays in edit mode so keys can be
            // added from scratch.
            joyPadView.setKeyMappingItems(new ArrayList<>(), false);
            joyPadView.setEditMode(true);
        }

        @Override
        public void onConfirm() {
            joyPadView.setEditMode(false);
            // Leaves edit mode and at once reopens the add-plan selector, so confirming returns to
            // plan selection.
            PlanSelectorView.showAddPlan(planListener, joyPadView.status);
        }
    };

    public MenuKeyEditController(VirtualKeyMouseJoyPadView joyPadView) {
        this.joyPadView = joyPadView;
        this.keyBoardEditHelper = new KeyBoardEditHelper(joyPadView);
    }


    @Override
    public boolean handleKey(boolean b) {
        // True marks the joypad as selecting a plan, opens the add-plan selector and reports the
        // key as consumed; false returns false without clearing the panel selection, unlike
        // KeyBoardEditHelper.handleKey.
        if (b) {
            joyPadView.setPlanSelecting(true);
            PlanSelectorView.showAddPlan(planListener, joyPadView.status);
            return true;
        }
        return false;
    }

    @Override
    public void attachTo(FrameLayout parent, boolean b) {
        keyBoardEditHelper.showKeyBoardEditView(parent, b, this, true);
    }


    @Override
    public boolean onPlanSwitch(boolean newStatus) {
        return keyBoardEditHelper.onPlanSwitch(newStatus);
    }

    @Override
    public void onKeyNameChanged(KeyMappingItem item, String last) {
        keyBoardEditHelper.onKeyNameChanged(item, last);
    }

    @Override
    public void onDeleteKey(View view) {
        keyBoardEditHelper.onDeleteKey(view);
    }

    @Override
    public void onCopyKey(View view) {
        keyBoardEditHelper.onCopyKey(view);
    }


    @Override
    public void onDataChanged() {
        keyBoardEditHelper.onDataChanged();
    }


    @Override
    public final void onSave() {
        // Unlike the helper's onSave, this prompt appears regardless of editModeEnabled; the close
        // option fetches the current plan's mappings and confirms, and the save-as option opens
        // the plan list with the current items.
        new NoticeView.NoticeBuilder(ApplicationHolder.getContext().getString(ResourceIdsPrimary.cg_gaming_menu_key_plan_option_save))
                .setSecondaryTextWithListener(ApplicationHolder.getContext().getString(ResourceIdsPrimary.common_close), this::onPlanClick)
                .setPrimaryTextWithListener(ApplicationHolder.getContext().getString(ResourceIdsPrimary.cg_gaming_menu_key_plan_option_save_as), this::showPlanSelector)
                .publish();
    }

    @Override
    public final void onReset() {
        new NoticeView.NoticeBuilder(ApplicationHolder.getContext().getString(ResourceIdsPrimary.cg_gaming_menu_key_plan_option_recover_confirm),
                ApplicationHolder.getContext().getString(ResourceIdsPrimary.common_save),
                "",
                ApplicationHolder.getContext().getString(ResourceIdsPrimary.common_cancel),
                this::onResetClick,
                MenuKeyEditController::ignoreClick).publish();
    }

    @Override
    public final void onAdd() {
        // Gives the plan list the current keyMappingItems, the same call that showPlanSelector
        // makes.
        PlanSelectorView.showPlanListWithItems(planListener,
                joyPadView.status,
                joyPadView.keyMappingItems);
    }

    private void onResetClick(View view) {
        // loadKeys here sets the items with true, while fetchMappings in updateKeyMapping uses
        // false, matching the helper's onSaveClick and applyKeyMapping.
        joyPadView.getKeyMapping().loadKeys(this::appendKeyMapping);
    }

    private static void ignoreClick(View view) {
    }

    private void onPlanClick(View view) {
        joyPadView.getKeyMapping().fetchMappings(this::updateKeyMapping);
        // Calls onConfirm right after starting fetchMappings, which leaves edit mode and reopens
        // the add-plan selector.
        planListener.onConfirm();
    }

    private void showPlanSelector(View view) {
        PlanSelectorView.showPlanListWithItems(planListener,
                joyPadView.status,
                joyPadView.keyMappingItems);
    }

    private void updateKeyMapping(ArrayList<KeyMappingItem> list) {
        joyPadView.setKeyMappingItems(list, false);
    }

    private void appendKeyMapping(ArrayList<KeyMappingItem> list) {
        joyPadView.setKeyMappingItems(list, true);
    }


    @Override
    public final void setEditing(boolean enabled) {
        keyBoardEditHelper.setEditing(enabled);
    }

    @Override
    public final void setVisible(boolean visible) {
        // The helper stores this value in its editModeEnabled flag and changes no view's
        // visibility.
        keyBoardEditHelper.setVisible(visible);
    }

    @Override
    public final void bindView(View view) {
        keyBoardEditHelper.bindView(view);
    }
}
