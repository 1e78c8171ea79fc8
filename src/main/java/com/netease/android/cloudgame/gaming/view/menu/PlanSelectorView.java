/*
 * Shows a key-mapping plan panel during a game session in one of three modes: picking from a grid
 * of plans, listing plans without the add tile, or naming and saving a plan. Static helpers post
 * SelectorArgs or RefreshEvent on the global event bus. show stores the args, inflates the layout
 * once, sets which panels are visible, and then either fetches the plan list from the session
 * decoder or prefills the name editor. Fetched lists pass through applyResponse, which resolves
 * the selected plan and keeps the decoder's id, the adapter and selectedPlanId in step. Taps,
 * deletes and saves report back through the listener held in args.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.Input.virtualview.KeyControlView;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.SpanUtils;

import app.activityresult.ApplicationHolder;
import app.keymapping.KeyMappingController;
import app.resources.LayoutRes;
import resources.StringIds;
import app.resources.ViewIds;
import app.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 通用方案选择器
 * <p/>
 * 支持展示模式和编辑模式
 */
public class PlanSelectorView extends FrameLayout {
    // ==================== 事件和模式 ====================
    static final class RefreshEvent {}


    /**
     * Callbacks carried in SelectorArgs; onSelect receives a plan id, or an empty string after a
     * delete, and onApply receives the adapter's selected id.
     */
    public interface PlanActionListener {
        // 选择方案时触发
        void onSelect(@Nullable String planId);
        // 应用方案时触发
        void onApply(@NonNull String selectedId);
        // 取消操作时触发
        void onDismiss();

        void onClear();

        void onConfirm();
    }

    /**
     * Both MODE_SELECT and MODE_PLAN_LIST count as select modes in isSelectMode, but show makes
     * the delete button visible only for MODE_SELECT.
     */
    private static final int MODE_SELECT = 1;  // 选择方案模式
    private static final int MODE_ADD = 2;      // 添加/编辑方案模式
    private static final int MODE_PLAN_LIST = 3; // 方案列表模式
    // ==================== UI 组件 ==========
    private RecyclerView recycler;
    private LinearLayout container;
    private TextView deleteButton;
    private EditText input;
    private TextView errorView;
    private FrameLayout editorPanel;
    // ==================== 状态 ====================
    private PlanAdapter adapter;
    /**
     * Set by show; isSelectMode and the adapter's getItemCount read its type without a null check,
     * so show must run before either.
     */
    private SelectorArgs args;

    /**
     * Stays null until first assigned, which show in MODE_ADD takes as the cue to use the
     * adapter's selection; an empty string means no plan.
     */
    private String selectedPlanId;
    /**
     * Name of the plan when it was selected or opened for editing; onSaveClick compares it with
     * the typed name.
     */
    private String originalName = "";

    /**
     * Assigned from the session only in select modes of show; until then delete, refresh and id
     * sync skip it.
     */
    private KeyMappingController planStore;
    /**
     * Plan last resolved by applyResponse or tapped; its type drives updateDeleteVisibility and it
     * names the plan in the delete prompt.
     */
    private KeyMappingResponse selected;

    // ==================== 初始化检测 ====================
    private boolean inflated = false;

    public PlanSelectorView(@NonNull Context context) {
        super(context);
    }

    /**
     * Reports changekey_click with the plan's display name, and adds game_code only when the
     * session has a request.
     */
    private void trackChangeKey(KeyMappingResponse keyMappingResponse) {
        GameSession running = RunningContexts.getRunningContext(getContext());

        HashMap<String, String> eventParams = new HashMap<>();
        if (running.getRequest() != null) {
            eventParams.put("game_code", running.getRequest().gameCode);
        }
        eventParams.put("name", keyMappingResponse.getDisplayName());
        ApplicationHolder.getReportService().trackEvent("changekey_click", eventParams);
    }

    /**
     * show calls this on each select-mode opening; game_code is added only when a request exists.
     */
    private void trackChooseShow() {
        GameSession running = RunningContexts.getRunningContext(getContext());

        HashMap<String, String> eventParams = new HashMap<>();
        if (running.getRequest() != null) {
            eventParams.put("game_code", running.getRequest().gameCode);
        }
        ApplicationHolder.getReportService().trackEvent("choosekey_show", eventParams);
    }

    /**
     * Posts a MODE_SELECT request, so the plan grid opens with the delete button rather than the
     * name editor.
     */
    public static void showAddPlan(PlanActionListener dismissListener, KeySelectorView.Status status) {
        EventBuses.globalBus.post(new SelectorArgs(dismissListener,
                status, MODE_SELECT));

    }

    /**
     * Posts MODE_PLAN_LIST, which shows the grid without the add tile and without the delete
     * button.
     */
    public static void showPlanList(PlanActionListener dismissListener, KeySelectorView.Status status) {
        EventBuses.globalBus.post(new SelectorArgs(dismissListener,
                status, MODE_PLAN_LIST));

    }

    /**
     * onRefreshEvent acts on this only while the panel is visible in a select mode.
     */
    public static void notifyRefresh() {
        EventBuses.globalBus.post(new RefreshEvent());

    }

    /**
     * Posts MODE_ADD with the key items that onSaveClick later passes to saveMappingByName.
     */
    public static void showPlanListWithItems(PlanActionListener dismissListener, KeySelectorView.Status status, ArrayList<KeyMappingItem> items) {
        EventBuses.globalBus.post(new SelectorArgs(dismissListener, status, MODE_ADD, items));
    }

    // ==================== 内部方法 ====================
    private boolean validateInput(String content) {
        // Returns true when the name is rejected; without the input and error views it returns
        // false and marks nothing.
        if (input == null || errorView == null) {
            return false;
        }

        // 验证方案名称是否合法
        String findIdByName = findIdByName(content);
        // A name fails when it is empty, longer than 14 chars, or used by a plan other than
        // selectedPlanId, so keeping a plan's own name passes.
        boolean empty = content.length() == 0;
        boolean more = content.length() > 14;
        boolean hasExist = !TextUtils.isEmpty(findIdByName)
                && !findIdByName.equals(selectedPlanId);

        boolean generalBad = empty || more || hasExist;
        input.setSelected(generalBad);
        errorView.setSelected(generalBad);
        // The too-long message wins over empty and exists, e.g. a 15-char duplicate name shows the
        // too-long text; when nothing fails, the illegal-name text is set but neither view is
        // selected.
        errorView.setText(more ? StringIds.keymap_name_too_long
                : empty ? StringIds.keymap_name_empty
                : hasExist ? StringIds.keymap_name_exist
                : StringIds.keymap_name_illegal);
        return generalBad;
    }

    private void resetInput() {
        input.setSelected(false);
        errorView.setSelected(false);
        errorView.setText("");

        // 光标移到末尾
        input.setSelection(input.getText().length());
    }

    private void updateDeleteVisibility() {
        if (deleteButton != null) {
            // Hidden for a plan of type 0 and in list mode, e.g. picking a type 0 plan in
            // MODE_SELECT hides the button.
            boolean hidden = (selected != null && selected.type == 0)
                    || (args != null && SelectorArgs.getType(args) == MODE_PLAN_LIST);
            deleteButton.setVisibility(hidden ? GONE : VISIBLE);
        }
    }

    /**
     * The add tile lands here: it clears the edited id and name, empties the input (which reruns
     * validation), hides the panel and fires onClear.
     */
    private void resetState() {
        selectedPlanId = "";
        originalName = "";
        input.setText("");
        hideSelf();

        if (args != null) {
            SelectorArgs.getListener(args).onClear();
        }
    }

    // ==================== 工具方法 ====================
    private boolean isChanged(String from, String to) {
        // Treats null and empty as equal: (null, "") gives false, ("", "a") gives true, ("a",
        // null) gives true.
        return TextUtils.isEmpty(from) ? !TextUtils.isEmpty(to) : !from.equals(to);
    }

    // ==================== 事件处理 ====================
    private void onCancelClick(View view) {
        // Cancel hides the panel without calling onApply, so the adapter's selection is not
        // applied.
        hideSelf();
        if (args != null) {
            SelectorArgs.getListener(args).onDismiss();
        }
    }

    // ==================== 数据管理 ====================
    private String findIdByName(String name) {
        // Both lookups scan the list linearly and return "" for a missing adapter, list or key, or
        // for no match, so callers test with TextUtils.isEmpty.
        if (adapter == null || adapter.responses == null || name == null) {
            return "";
        }

        for (KeyMappingResponse response : adapter.responses) {
            // If two plans share a name, the first in list order wins.
            if (name.equals(response.name)) {
                return response.id;
            }
        }
        return "";
    }

    private String findNameById(String id) {
        if (adapter == null || adapter.responses == null || id == null) {
            return "";
        }

        for (KeyMappingResponse response : adapter.responses) {
            if (id.equals(response.id)) {
                return response.name;
            }
        }
        return "";
    }

    private void hideSelf() {
        // Only hides; args, adapter and selection survive until the next show.
        setVisibility(GONE);
        hideKeyboard();
    }

    // ==================== 键盘管理 ====================
    private void hideKeyboard() {
        if (input != null) {
            InputMethodManager imm = (InputMethodManager) input.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the input's window token, so nothing happens before the layout has been
            // inflated.
            imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // ==================== UI 初始化 ====================

    private void initViews(Context context) {
        // Inflates into this FrameLayout; show guards this with inflated so it runs once.
        LayoutInflater.from(context).inflate(LayoutRes.layout_key_place_selector, this);

        // 设置标题
        TextView title = findViewById(ViewIds.title_select_place);
        title.setText(SpanUtils.highlightSpans(
                StringIds.keymapping_place_title,
                new Point(4, 6),
                new Point(11, 2)));

        // 设置按钮事件
        findViewById(ViewIds.iv_cancel_select).setOnClickListener(this::onCancelClick);
        findViewById(ViewIds.btn_cancel_select).setOnClickListener(this::onCancelClick);
        deleteButton = findViewById(ViewIds.btn_delete_place);
        deleteButton.setOnClickListener(this::delete);
        findViewById(ViewIds.btn_confirm_select).setOnClickListener(this::onConfirmSelection);

        // 获取容器
        container = findViewById(ViewIds.key_place_container);
        recycler = findViewById(ViewIds.recycler);
        // Six rows that scroll horizontally; the width of each tile comes from
        // PlanAdapter.itemWidth.
        recycler.setLayoutManager(new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.HORIZONTAL));

        editorPanel = findViewById(ViewIds.layout_input_panel);
        // Tapping the editor panel's background dismisses the keyboard.
        editorPanel.setOnClickListener(this::onKeyboardClick);

        // 设置输入相关
        findViewById(ViewIds.iv_close_panel).setOnClickListener(this::onCloseClick);
        View saveButton = findViewById(ViewIds.btn_save_place);
        errorView = findViewById(ViewIds.tv_input_tip);
        saveButton.setOnClickListener(this::onSaveClick);

        // 设置输入框监听
        input = findViewById(ViewIds.et_place_name);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including the setText calls in selectPlan, resetState and
                // show.
                validateInput(s.toString());
            }
        });

        inflated = true;
    }

    /**
     * Reads args directly, so show must set them first.
     */
    private boolean isSelectMode() {
        return SelectorArgs.getType(args) == MODE_SELECT
                || SelectorArgs.getType(args) == MODE_PLAN_LIST;
    }

    private void onDeleteConfirm(View view) {
        if (planStore != null) {
            // The list is rebuilt from the decoder's reply; onSelect("") below is called right
            // after the delete is issued, without waiting for that reply.
            planStore.delete(responses -> refreshList(responses));
        }
        if (args != null) {
            SelectorArgs.getListener(args).onSelect("");
        }
    }

    private void onKeyboardClick(View view) {
        hideKeyboard();
    }

    private void onCloseClick(View view) {
        // Applies the adapter's selection first; hideSelf still runs when onConfirmSelection
        // returned early because args or adapter were missing.
        onConfirmSelection(view);
        hideSelf();
    }

    public void onSaveClick(View view) {
        // A rejected name stops the save and leaves the error shown.
        if (validateInput(input.getText().toString())) {
            return;
        }
        // When an existing plan's name was edited, the id is cleared, so saveMappingByName
        // receives an empty id instead of the old plan's id.
        if (!TextUtils.isEmpty(originalName) && !originalName.equals(input.getText().toString())) {
            // 名称已修改时清空选中的方案 id
            selectedPlanId = "";
        }

        GameSession running = RunningContexts.getRunningContext(getContext());
        // Saves only when the session has a request; the callback feeds applyResponse, which drops
        // replies while the recycler is detached.
        if (running.getRequest() != null) {
            running.getDecoder().saveMappingByName(selectedPlanId, input.getText().toString(),
                    SelectorArgs.getItems(args),
                    (all, selectedId) -> {
                        applyResponse(all, selectedId);
                    });
        }
        // The panel hides and onConfirm fires as soon as the save is issued, not in its callback.
        hideSelf();
        if (args != null) {
            SelectorArgs.getListener(args).onConfirm();
        }
    }

    public void delete(View view) {
        // A missing adapter, or a selected plan of type -1, gets a toast instead of the prompt.
        if (adapter == null || adapter.isNoPlanSelected()) {
            ToastUtils.showToastText(getContext().getString(StringIds.keyplace_delete_not_select));
            return;
        }

        KeyMappingResponse response = selected;
        if (response == null) {
            return;
        }

        // Only the primary button leads to onDeleteConfirm; the secondary button closes the
        // prompt.
        new NoticeView.NoticeBuilder(String.format(Locale.US,
                "确定要删除键位方案“%s”吗？", response.name))
                .setSecondaryText("取消")
                .setPrimaryTextWithListener("确定", this::onDeleteConfirm)
                .publish();
    }

    /**
     * The adapter's onClick calls this before updating its own selectedId, so isChanged sees the
     * previous selection and the toast appears only when a different plan is picked.
     */
    public void selectPlan(KeyMappingResponse response) {
        selected = response;
        if (args != null) {
            SelectorArgs.getListener(args).onSelect(response.id);
        }
        updateDeleteVisibility();

        // 更新输入框
        input.setText(response.name);
        selectedPlanId = response.id;
        // A null name is stored as "", which onSaveClick treats as having no original name.
        originalName = response.name == null ? "" : response.name;

        if (adapter != null
                && isChanged(adapter.selectedId, response.id)) {
            ToastUtils.showToastText(getContext().getString(StringIds.keyplace_select_plan));
        }
        trackChangeKey(response);
    }

    public void onConfirmSelection(View view) {
        if (args != null && adapter != null) {
            // Sends the adapter's id to onApply, posts ShowAllKeyEvent and hides; before the
            // adapter exists it does nothing.
            SelectorArgs.getListener(args).onApply(adapter.selectedId);
            EventBuses.globalBus.post(new KeyControlView.ShowAllKeyEvent());
            hideSelf();
        }
    }

    private void applyResponse(KeyMappingResponse.AllKeyMappingResponse all, @Nullable String selectedId) {
        // Replies that arrive while the recycler is detached are dropped, leaving the adapter and
        // selection as they were.
        if (recycler == null || !androidx.core.view.ViewCompat.isAttachedToWindow(recycler)) {
            return; // 视图还未准备好
        }

        // 确定选中的方案
        if (all != null) {
            // getByIdOrDefault resolves the requested id, and the resolved plan's id then replaces
            // it; if nothing resolves, the requested id is kept, or "" if it was null.
            selected = all.getByIdOrDefault(selectedId);
        } else {
            selected = null;
        }

        if (selected != null) {
            selectedId = selected.id;
        }
        if (selectedId == null) {
            selectedId = "";
        }

        updateDeleteVisibility();

        // notify active ID changed
        if (planStore != null && isChanged(selectedId, planStore.getSelectedId())) {
            planStore.updateSelectedId(selectedId);
        }

        // 绑定适配器
        if (adapter == null) {
            // Created on the first reply and sized from the parent's current width; later replies
            // reuse it, and only that path also resets selectedPlanId.
            adapter = new PlanAdapter(all, selectedId, ((View) getParent()).getWidth());
            recycler.setAdapter(adapter);
        } else {
            // A null list is stored as is here, and getItemCount then shows only the add tile
            // outside list mode.
            adapter.responses = all;
            adapter.selectedId = selectedId;
            selectedPlanId = selectedId;
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshList(KeyMappingResponse.AllKeyMappingResponse response) {
        // Reapplies a list and keeps the decoder's current selection; with no decoder,
        // getByIdOrDefault decides.
        applyResponse(response, planStore == null ? null : planStore.getSelectedId());
    }

    public final void onRefreshEvent(RefreshEvent event) {
        // Ignores refreshes before any show, while hidden, or in MODE_ADD.
        if (args != null && getVisibility() == VISIBLE && isSelectMode()) {
            if (planStore != null) {
                planStore.fetchDefaultList(response -> refreshList(response));
            }
        }
    }

    public final void show(SelectorArgs args) {
        // Each call replaces args, so later callbacks go only to the newest listener.
        this.args = args;
        setVisibility(VISIBLE);

        if (!inflated) {
            initViews(getContext());
        }

        // MODE_SELECT shows the container, grid and delete button, MODE_PLAN_LIST shows the
        // container and grid, and MODE_ADD shows only the editor.
        container.setVisibility(isSelectMode() ? VISIBLE : GONE);
        recycler.setVisibility(isSelectMode() ? VISIBLE : GONE);
        editorPanel.setVisibility(SelectorArgs.getType(args) == MODE_ADD ?
                VISIBLE : GONE);
        deleteButton.setVisibility(SelectorArgs.getType(args) == MODE_SELECT ?
                VISIBLE : GONE);

        if (isSelectMode()) {
            GameSession running = RunningContexts.getRunningContext(getContext());
            // Reassigned from the session on every select-mode show; setRuntime gets the status
            // before the fetch is issued.
            planStore = running.getDecoder();
            planStore.setRuntime(SelectorArgs.getStatus(args), running);
            planStore.fetchDefaultList(response -> refreshList(response));
            trackChooseShow();
        } else if (SelectorArgs.getType(args) == MODE_ADD) {
            // Only a null id falls back to the adapter's selection; after resetState the id is "",
            // so the name lookup normally finds nothing.
            if (selectedPlanId == null && adapter != null) {
                selectedPlanId = adapter.selectedId;
            }
            originalName = findNameById(selectedPlanId);

            input.requestFocus();
            input.setText(originalName);

            InputMethodManager imm = (InputMethodManager) input.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

            // Runs after setText, so the error state set by validation of the prefilled name is
            // cleared and the cursor ends up after the name.
            resetInput();
        }
    }

    // ==================== 数据类 ====================
    static final class SelectorArgs {
        /**
         * Immutable request object; items stays null unless the four-argument constructor is used,
         * and in this code only showPlanListWithItems uses it.
         */
        private final PlanActionListener listener;
        private final KeySelectorView.Status status;
        private final int type;
        private final ArrayList<KeyMappingItem> items;

        SelectorArgs(PlanActionListener listener, KeySelectorView.Status status, int type) {
            this.listener = listener;
            this.status = status;
            this.type = type;
            this.items = null;
        }

        SelectorArgs(PlanActionListener listener, KeySelectorView.Status status, int type, ArrayList<KeyMappingItem> items) {
            this.listener = listener;
            this.status = status;
            this.type = type;
            this.items = items;
        }

        /**
         * The static accessors dereference args, so passing null throws NullPointerException.
         */
        static ArrayList<KeyMappingItem> getItems(SelectorArgs args) {
            return args.items;
        }

        static PlanActionListener getListener(SelectorArgs args) {
            return args.listener;
        }

        static KeySelectorView.Status getStatus(SelectorArgs args) {
            return args.status;
        }

        static int getType(SelectorArgs args) {
            return args.type;
        }
    }

    // ==================== 适配器 ====================

    private static final class KeyItemHolder extends RecyclerView.ViewHolder {

        /**
         * checkMark shows only on the selected plan; label carries the click listener and the plan
         * as its tag.
         */
        public final TextView checkMark;
        public final TextView label;

        public KeyItemHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.tv_place_name);
            checkMark = itemView.findViewById(ViewIds.iv_place_select);
        }
    }

    private static final class AddItemHolder extends RecyclerView.ViewHolder {

        public final TextView label;

        public AddItemHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.tv_place_name);
        }
    }

    private final class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {

        /**
         * Width of every tile, e.g. a 1000 px parent with 23 dp = 69 px gives (1000 - 69) / 3 =
         * 310 px; a parent that is not measured yet (width 0) gives 236 dp.
         */
        private final int itemWidth;

        /**
         * Shared with the outer view; applyResponse replaces it directly and may set it to null.
         */
        private @Nullable KeyMappingResponse.AllKeyMappingResponse responses;
        @NonNull
        private String selectedId;

        public PlanAdapter(
                KeyMappingResponse.AllKeyMappingResponse responses,
                @NonNull String selectedId, int containerWidth) {
            this.responses = responses == null ? new KeyMappingResponse.AllKeyMappingResponse() : responses;
            this.selectedId = selectedId;
            this.itemWidth = containerWidth <= 0 ? ScreenUtils.dpToPx(236)
                    : (containerWidth - ScreenUtils.dpToPx(23)) / 3;
        }


        // ========== 辅助方法 ==========

        private void setItemLayoutParams(View view) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each tile occupies one of the six rows instead of spanning all of them.
            lp.setFullSpan(false);
            view.setLayoutParams(lp);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root;
            // Type 1 is a plan tile and any other value is the add tile; both send taps to
            // onClick.
            if (viewType == 1) {
                root = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.item_key_place, parent, false);
                setItemLayoutParams(root);
                KeyItemHolder holder = new KeyItemHolder(root);
                holder.label.setOnClickListener(this);
                return holder;
            } else {
                // 添加新方案按钮
                root = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.item_key_place_add, parent, false);
                setItemLayoutParams(root);
                AddItemHolder holder = new AddItemHolder(root);
                holder.label.setOnClickListener(this);
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof KeyItemHolder && responses != null) {
                KeyMappingResponse response = responses.get(position);
                KeyItemHolder keyHolder = (KeyItemHolder) holder;

                // The check mark follows the adapter's selectedId, so a tap needs
                // notifyDataSetChanged to move it.
                boolean selected = ExtFunctionsKt.equalsNullSafe(response.id, selectedId);
                keyHolder.checkMark.setVisibility(selected ? VISIBLE : GONE);
                keyHolder.label.setSelected(selected);

                String displayName = response.getDisplayName();
                // An empty display name falls back to a generic label string.
                if (TextUtils.isEmpty(displayName)) {
                    keyHolder.label.setText(StringIds.keymap_name2);
                } else {
                    keyHolder.label.setText(displayName);
                }

                // onClick uses this tag to tell a plan tile from the add tile.
                keyHolder.label.setTag(response);
            } else if (holder instanceof AddItemHolder) {
                // 添加按钮无需绑定数据
            }
        }

        /**
         * True only when the selected id resolves to a plan of type -1; a missing list or an id
         * with no match gives false.
         */
        public boolean isNoPlanSelected() {
            if (responses == null) {
                return false;
            }

            KeyMappingResponse response = responses.getById(selectedId);
            return response != null && response.type == -1;
        }

        @Override
        public int getItemCount() {
            // List mode shows exactly the plans; other modes append one add tile, e.g. 3 plans
            // give 4 items and position 3 is the add tile.
            if (SelectorArgs.getType(args) == MODE_PLAN_LIST) {
                // 方案列表模式不显示"添加"按钮
                return responses == null ? 0 : responses.size();
            } else {
                return responses != null ? responses.size() + 1 : 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the plan list map to type 2, so the extra slot from getItemCount
            // renders as the add tile.
            if (responses != null && position < responses.size()) {
                return 1;
            }
            return 2;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof KeyMappingResponse) {
                // 点击了已有方案
                KeyMappingResponse response = (KeyMappingResponse) v.getTag();
                selectPlan(response);
                // Set after selectPlan so that its toast check still compares against the previous
                // id.
                selectedId = response.id;
                notifyDataSetChanged();
            } else {
                // 点击了添加新方案
                resetState();
            }
        }
    }
}
