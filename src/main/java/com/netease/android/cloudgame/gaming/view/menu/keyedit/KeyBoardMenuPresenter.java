/*
 * Acts as both the keyboard menu strategy and the KeyBoardEditView delegate for one joystick and
 * keyboard pad. When the pad's key mapping has an available selected plan, opening the menu shows
 * a plan list, and reset, save and add go through plan dialogs and saves. Otherwise every call is
 * forwarded to a KeyBoardEditHelper. handleKey records which of these modes applies, so later
 * calls depend on it having run.
 */
package com.netease.android.cloudgame.gaming.view.menu.keyedit;

import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.PlanSelectorView;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;

import app.activityresult.ApplicationHolder;
import app.gaming.keymap.KeyControlStrategy;
import app.keymapping.KeyMappingController;
import app.resources.ResourceIdsPrimary;

import java.util.ArrayList;

/**
 * Plan-list events arrive through planListener, and edit-view events arrive through the
 * KeyEditDelegate methods below.
 */
public final class KeyBoardMenuPresenter extends KeyControlStrategy implements KeyBoardEditView.KeyEditDelegate {
    private final VirtualKeyMouseJoyPadView joyPadView;
    private final KeyBoardEditHelper editor;
    /**
     * Set in handleKey from isSelectedAvailable and false until then; it decides whether reset,
     * save, add and attachTo use the plan path.
     */
    private boolean planEnabled;


    public KeyBoardMenuPresenter(VirtualKeyMouseJoyPadView joyPadView) {
        this.joyPadView = joyPadView;
        editor = new KeyBoardEditHelper(joyPadView);
    }

    /**
     * Each plan-list callback switches the pad's edit mode and, for some, reloads the key items.
     */
    public final PlanSelectorView.PlanActionListener planListener = new PlanSelectorView.PlanActionListener() {
        @Override
        public void onClear() {
            // Clearing installs an empty key list and enters edit mode, so the user starts a
            // layout from nothing.
            joyPadView.setKeyMappingItems(new ArrayList<>(), false);
            joyPadView.setEditMode(true);
        }

        @Override
        public void onConfirm() {
            joyPadView.setEditMode(false);
            // Leaving edit mode always returns to the plan list.
            PlanSelectorView.showPlanList(planListener, joyPadView.status);
        }

        @Override
        public void onSelect(String id) {
            // The selected id is updated before fetching so that fetchMappings loads the newly
            // chosen plan.
            joyPadView.getKeyMapping().updateSelectedId(id);
            joyPadView.getKeyMapping().fetchMappings(keys -> applyLoaded(keys));
        }

        private void applyLoaded(ArrayList keys) {
            joyPadView.setKeyMappingItems(keys, false);
        }

        @Override
        public void onApply(String id) {
            joyPadView.setEditMode(true);
        }

        @Override
        public void onDismiss() {
            joyPadView.setEditMode(false);
        }
    };


    @Override
    public final void onReset() {
        // With plans on, a confirm dialog is shown. Its confirm button runs onToggleClick and its
        // other button does nothing.
        if (planEnabled) {
            new NoticeView.NoticeBuilder(
                    ApplicationHolder.getContext().getString(ResourceIdsPrimary.restoreDefaultTitle),
                    ApplicationHolder.getContext().getString(ResourceIdsPrimary.restoreDefaultMessage),
                    "",
                    ApplicationHolder.getContext().getString(ResourceIdsPrimary.dialogConfirmText),
                    view -> onToggleClick(view),
                    view -> onDiscardClick(view))
                    .publish();
        } else {
            editor.onReset();
        }
    }

    @Override
    public final void onSave() {
        if (planEnabled) {
            // While editing, a dialog offers discard-and-exit, which refetches and returns to the
            // list, or save-and-exit, which goes through showSaveDialog. When not editing, it
            // refetches and returns straight to the list.
            if (editor.editModeEnabled) {
                new NoticeView.NoticeBuilder(
                        ApplicationHolder.getContext().getString(ResourceIdsPrimary.exitEditTitle))
                        .setSecondaryTextWithListener(ApplicationHolder.getContext().getString(ResourceIdsPrimary.discardAndExit),
                                view -> onAddPlanClick(view))
                        .setPrimaryTextWithListener(ApplicationHolder.getContext().getString(ResourceIdsPrimary.saveAndExit),
                                view -> onClearClick(view))
                        .publish();
            } else {
                // onConfirm runs right after fetchMappings is called; the fetched list is applied
                // whenever its callback runs.
                joyPadView.getKeyMapping().fetchMappings(this::applyKeyList);
                planListener.onConfirm();
            }
        } else {
            editor.onSave();
        }
    }

    /**
     * Runs for the discard-and-exit button: it reloads the stored mappings, dropping in-memory
     * edits, and leaves edit mode.
     */
    private void onAddPlanClick(View view) {
        joyPadView.getKeyMapping().fetchMappings(this::applyKeyListNoSave);
        planListener.onConfirm();
    }

    private static void onDiscardClick(View view) {
    }

    private void onClearClick(View view) {
        showSaveDialog();
    }

    private void applyKeyList(ArrayList keys) {
        joyPadView.setKeyMappingItems(keys, false);
    }

    private void applyKeyListNoSave(ArrayList keys) {
        joyPadView.setKeyMappingItems(keys, false);
    }

    @Override
    public boolean onPlanSwitch(boolean isLeft) {
        return editor.onPlanSwitch(isLeft);
    }

    @Override
    public final void onAdd() {
        if (planEnabled) {
            if (editor.editModeEnabled) {
                showSaveDialog();
            } else {
                planListener.onConfirm();
            }
        } else {
            editor.onAdd();
        }
    }

    /**
     * Selected type 1 reports a data change, then loads keys with false; any other type refetches
     * mappings. Both paths install the keys with true.
     */
    private void onToggleClick(View view) {
        if (joyPadView.getKeyMapping().getSelectedType() == 1) {
            onDataChanged();
            joyPadView.getKeyMapping().loadKeysWith(this::replaceKeyList, false);
        } else {
            joyPadView.getKeyMapping().fetchMappings(this::replaceKeyListFromTap);
        }
    }

    private void replaceKeyList(ArrayList keys) {
        joyPadView.setKeyMappingItems(keys, true);
    }

    private void replaceKeyListFromTap(ArrayList keys) {
        joyPadView.setKeyMappingItems(keys, true);
    }

    @Override
    public void onKeyNameChanged(KeyMappingItem item, String oldName) {
        editor.onKeyNameChanged(item, oldName);
    }

    @Override
    public final void setEditing(boolean edit) {
        editor.setEditing(edit);
    }

    @Override
    public void onDeleteKey(View view) {
        editor.onDeleteKey(view);
    }

    @Override
    public void onCopyKey(View view) {
        editor.onCopyKey(view);
    }

    @Override
    public void onDataChanged() {
        editor.onDataChanged();
    }

    private void onPlanSaved(KeyMappingController keyMapping, KeyMappingResponse.AllKeyMappingResponse response, String id) {
        keyMapping.updateSelectedId(id);
        PlanSelectorView.showPlanList(planListener, joyPadView.status);
    }

    private void onSaveClick(View view) {
        savePlan();
    }

    private static void onCancelClick(View view) {
    }

    /**
     * Type 0 is treated as an empty plan, which makes showSaveDialog ask before saving.
     */
    private boolean isEmptyPlan() {
        return joyPadView.getKeyMapping().getSelectedType() == 0;
    }

    /**
     * Saves the pad's current key list. Edit mode ends and the plan list is shown right away, and
     * onPlanSaved shows it again with the new selected id once the save callback runs.
     */
    private void savePlan() {
        KeyMappingController keyMapping = joyPadView.getKeyMapping();
        keyMapping.saveMappingList(joyPadView.keyMappingItems, (response, id) ->
                onPlanSaved(keyMapping, response, id)
        );

        joyPadView.setEditMode(false);
        PlanSelectorView.showPlanList(planListener, joyPadView.status);
    }

    private void showSaveDialog() {
        // For an empty plan the dialog is posted on the global event bus rather than published
        // directly; its confirm button saves and its cancel button does nothing.
        if (isEmptyPlan()) {
            EventBuses.globalBus.post(new NoticeView.NoticeBuilder(ApplicationHolder.getContext().getString(ResourceIdsPrimary.savePlanTitle),
                    ApplicationHolder.getContext().getString(ResourceIdsPrimary.savePlanMessage),
                    "",
                    ApplicationHolder.getContext().getString(ResourceIdsPrimary.dialogConfirmText),
                    view -> onSaveClick(view),
                    view -> onCancelClick(view)));
        } else {
            savePlan();
        }
    }

    /**
     * Refreshes planEnabled on each call. Opening with a plan available loads the mappings and
     * shows the plan list, and returns true without involving the editor; every other case,
     * including closing, goes to the editor.
     */
    @Override
    public boolean handleKey(boolean isOpen) {
        KeyMappingController keyMapping = joyPadView.getKeyMapping();
        planEnabled = keyMapping.isSelectedAvailable();

        if (isOpen && planEnabled) {
            joyPadView.loadKeyMappings(true);
            PlanSelectorView.showPlanList(planListener, joyPadView.status);
            return true;
        }
        return editor.handleKey(isOpen);
    }

    /**
     * Passes along planEnabled as last set by handleKey, so the edit view's mode matches the most
     * recent open or close.
     */
    @Override
    public void attachTo(FrameLayout container, boolean isLeft) {
        editor.showKeyBoardEditView(container, isLeft, this, planEnabled);
    }

    @Override
    public final void setVisible(boolean show) {
        editor.setVisible(show);
    }

    @Override
    public final void bindView(View view) {
        editor.bindView(view);
    }
}
