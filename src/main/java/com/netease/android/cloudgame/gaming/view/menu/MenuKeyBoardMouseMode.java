/*
 * Menu panel that lets the player pick a keyboard layout (key-mouse, gamepad, their DIY variants,
 * or mouse only) and a mouse mode (none, touch, move). Each click goes through setKeyBoardType or
 * setMouseType. Those methods store the choice in the session stats, broadcast an
 * InputView.InputConfig on the global bus, repaint the selected buttons and close the menu through
 * the MenuHandler given to setHandle. The two type fields are the state that refreshSelectedState
 * reads. update() reloads them from the session stats and must run before the panel can show
 * stored values. Game-pad-only sessions get the key-mouse and mouse entries disabled again on
 * every refresh.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;

import app.activityresult.ApplicationHolder;
import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;
import app.toast.ToastUtils;

import java.util.HashMap;

public final class MenuKeyBoardMouseMode extends LinearLayout {

    /**
     * These defaults, KEY_MOUSE and NONE, are used until update() copies the stored types from the
     * session stats.
     */
    private InputView.KeyBoardType keyBoardType = InputView.KeyBoardType.KEY_MOUSE;
    private InputView.MouseType mouseType = InputView.MouseType.NONE;

    private View touchMouseView;
    private View moveMouseView;
    private View noneMouseView;
    private View keyMouseView;
    private View diyKeyMouseView;
    private View joyPadView;
    private View diyJoyPadView;
    private View onlyMouseView;
    private View mousePromptView;
    private View keyPromptView;
    private View newBadgeView;
    private View moveMouseSettingView;
    /**
     * Null until setHandle is called, so every use is guarded; without a handler a choice still
     * applies but the menu stays open.
     */
    private MenuHandler handler;
    /**
     * Resolved from the view's context in initView, before inflation; every click path uses it
     * without a null check.
     */
    private GameSession gameSession;

    public MenuKeyBoardMouseMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuKeyBoardMouseMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Binds the layout-mode buttons, so each listed ViewIds entry must exist in the inflated
     * layout or setting its listener throws. The new badge is looked up only when the
     * custom-clicked pref is set. Otherwise newBadgeView stays null, and setKeyBoardType then
     * skips clearing it.
     */
    private void initModeButtons() {
        keyMouseView = findViewById(ViewIds.keyMouse);
        keyMouseView.setOnClickListener(this::onKeyMouseClick);
        diyKeyMouseView = findViewById(ViewIds.diyKeyMouse);
        diyKeyMouseView.setOnClickListener(this::onDiyKeyMouseClick);
        joyPadView = findViewById(ViewIds.joyPad);
        joyPadView.setOnClickListener(this::onJoyPadClick);
        diyJoyPadView = findViewById(ViewIds.diyJoyPad);
        diyJoyPadView.setOnClickListener(this::onDiyJoyPadClick);
        onlyMouseView = findViewById(ViewIds.onlyMouse);
        onlyMouseView.setOnClickListener(this::onOnlyMouseClick);
        keyPromptView = findViewById(ViewIds.keyPrompt);
        keyPromptView.setOnClickListener(MenuKeyBoardMouseMode::onKeyPromptClick);
        boolean isCustomClicked = MenuHandler.GamingPrefs.isCustomClicked(getContext());
        if (isCustomClicked) {
            newBadgeView = findViewById(ViewIds.newBadge);
            newBadgeView.setVisibility(VISIBLE);
        }
    }

    /**
     * Binds the mouse-mode buttons and the mouse prompt; the prompt uses the static handler, which
     * reads the URL that update() stores in its tag.
     */
    private void initMouseButtons() {
        noneMouseView = findViewById(ViewIds.noneMouse);
        noneMouseView.setOnClickListener(this::onNoneMouseClick);
        touchMouseView = findViewById(ViewIds.touchMouse);
        touchMouseView.setOnClickListener(this::onTouchMouseClick);
        moveMouseView = findViewById(ViewIds.moveMouse);
        moveMouseView.setOnClickListener(this::onMoveMouseClick);
        mousePromptView = findViewById(ViewIds.mousePrompt);
        mousePromptView.setOnClickListener(MenuKeyBoardMouseMode::onMousePromptClick);
    }

    /**
     * locked is true only for the DIY entries. A locked choice hides the menu through
     * setVisibility instead of setMenuVisible, shows no toast, and dismisses the new badge. The
     * stats are saved before the broadcast, and the selection is refreshed after the field
     * changes.
     */
    private void setKeyBoardType(InputView.KeyBoardType keyBoardType, boolean locked) {
        this.keyBoardType = keyBoardType;
        gameSession.getStats().setKeyBoardType(gameSession, keyBoardType);
        // The event always carries the current mouse type alongside the new layout, so receivers
        // get the full pair, plus the locked flag that only the DIY clicks set.
        EventBuses.globalBus.post(new InputView.InputConfig(this.keyBoardType, this.mouseType, locked));
        refreshSelectedState();
        if (locked) {
            if (handler != null) {
                handler.setVisibility(GONE);
            }
        } else {
            if (handler != null) {
                handler.setMenuVisible(GONE);
            }
        }
        // Example: a plain gamepad click (JOY_PAD, false) closes the menu and shows the gamepad
        // toast, while the DIY gamepad click (JOY_PAD, true) hides the handler view and shows
        // nothing; without this guard DIY clicks would toast too, since they reuse the same types.
        if (!locked) {
            if (InputView.KeyBoardType.ONLY_MOUSE.equals(keyBoardType)) {
                ToastUtils.showToastRes(ResourceIdsPrimary.toastOnlyMouse);
            }
            if (InputView.KeyBoardType.KEY_MOUSE.equals(keyBoardType)) {
                ToastUtils.showToastRes(ResourceIdsPrimary.toastKeyMouse);
            }
            if (InputView.KeyBoardType.JOY_PAD.equals(keyBoardType)) {
                ToastUtils.showToastRes(ResourceIdsPrimary.toastJoyPad);
            }
        }
        // Besides hiding the badge, the pref flag is cleared through clearCustomClicked, which is
        // the flag initModeButtons checks before showing the badge.
        if (locked && newBadgeView != null) {
            newBadgeView.setVisibility(GONE);
            MenuHandler.GamingPrefs.clearCustomClicked(getContext());
        }
    }

    /**
     * Mouse-mode counterpart of setKeyBoardType with no locked case: it always closes the menu
     * through setMenuVisible and always toasts the chosen mode. The InputConfig here is built with
     * the two-argument constructor, so no locked flag is passed.
     */
    private void setMouseType(InputView.MouseType mouseType) {
        this.mouseType = mouseType;
        gameSession.getStats().setMouseType(gameSession, mouseType);
        EventBuses.globalBus.post(new InputView.InputConfig(this.keyBoardType, this.mouseType));
        refreshSelectedState();
        if (handler != null) {
            handler.setMenuVisible(GONE);
        }
        if (InputView.MouseType.NONE.equals(mouseType)) {
            ToastUtils.showToastRes(ResourceIdsPrimary.toastMouseNone);
        }
        if (InputView.MouseType.TOUCH_MOUSE.equals(mouseType)) {
            ToastUtils.showToastRes(ResourceIdsPrimary.toastTouchMouse);
        }
        if (InputView.MouseType.MOVE_MOUSE.equals(mouseType)) {
            ToastUtils.showToastRes(ResourceIdsPrimary.toastMoveMouse);
        }
        // Move mouse also posts a guide event through NewBeingHandler after its toast.
        if (InputView.MouseType.MOVE_MOUSE.equals(mouseType)) {
            NewBeingHandler.postGuideEvent(2);
        }
    }

    private void onKeyMouseClick(View v) {
        setKeyBoardType(InputView.KeyBoardType.KEY_MOUSE, false);
    }

    /**
     * Reports the click before switching; game_code is added only when the session has a request,
     * so the event can go out with an empty map. The layout itself is plain KEY_MOUSE, marked
     * locked.
     */
    private void onDiyKeyMouseClick(View v) {
        HashMap<String, Object> param = new HashMap<>();
        if (gameSession.getRequest() != null) {
            param.put("game_code", gameSession.getRequest().gameCode);
        }
        ApplicationHolder.getReportService().trackEvent("diykey_click", param);
        setKeyBoardType(InputView.KeyBoardType.KEY_MOUSE, true);
    }

    private void onJoyPadClick(View v) {
        setKeyBoardType(InputView.KeyBoardType.JOY_PAD, false);
    }

    /**
     * Same flow as the DIY key-mouse click, with its own event name and JOY_PAD as the layout.
     */
    private void onDiyJoyPadClick(View v) {
        HashMap<String, Object> param = new HashMap<>();
        if (gameSession.getRequest() != null) {
            param.put("game_code", gameSession.getRequest().gameCode);
        }
        ApplicationHolder.getReportService().trackEvent("diygamepad_click", param);
        setKeyBoardType(InputView.KeyBoardType.JOY_PAD, true);
    }

    private void onOnlyMouseClick(View v) {
        setKeyBoardType(InputView.KeyBoardType.ONLY_MOUSE, false);
    }

    private void onNoneMouseClick(View v) {
        setMouseType(InputView.MouseType.NONE);
    }

    private void onTouchMouseClick(View v) {
        setMouseType(InputView.MouseType.TOUCH_MOUSE);
    }

    private void onMoveMouseClick(View v) {
        setMouseType(InputView.MouseType.MOVE_MOUSE);
    }

    /**
     * The tag holds the prompt URL set by update(); while the tag is not a String, such as before
     * update() runs, the click does nothing.
     */
    private static void onKeyPromptClick(View v) {
        if (v.getTag() instanceof String) {
            EventBuses.globalBus.post(new MenuHandler.HtmlEvent((String) v.getTag()));
        }
    }

    /**
     * Same as onKeyPromptClick, for the mouse prompt's tag.
     */
    private static void onMousePromptClick(View v) {
        if (v.getTag() instanceof String) {
            EventBuses.globalBus.post(new MenuHandler.HtmlEvent((String) v.getTag()));
        }
    }

    /**
     * Acts only when all three mouse views exist and the session request is flagged onlyGamePad.
     * It then disables touch and move mouse and both key-mouse entries, and hides the move-mouse
     * setting. The none-mouse, gamepad and mouse-only entries keep their enabled state.
     */
    private void disableForGamePadOnly() {
        if (noneMouseView == null || moveMouseView == null || touchMouseView == null || gameSession.getRequest() == null || !gameSession.getRequest().onlyGamePad) {
            return;
        }
        if (touchMouseView != null) {
            touchMouseView.setEnabled(false);
        }
        if (moveMouseView != null) {
            moveMouseView.setEnabled(false);
        }
        if (moveMouseSettingView != null) {
            moveMouseSettingView.setVisibility(View.GONE);
        }
        if (keyMouseView != null) {
            keyMouseView.setEnabled(false);
        }
        if (diyKeyMouseView != null) {
            diyKeyMouseView.setEnabled(false);
        }
    }

    /**
     * Repaints the selection from the two type fields. Each DIY entry is selected together with
     * its plain counterpart because both map to the same type: with KEY_MOUSE, keyMouse and
     * diyKeyMouse are both selected. A missing mouse view stops it before the layout buttons and
     * the game-pad-only pass.
     */
    private void refreshSelectedState() {
        gameSession.setMuted(!InputView.MouseType.NONE.equals(mouseType));
        if (touchMouseView == null || moveMouseView == null || noneMouseView == null) {
            return;
        }
        touchMouseView.setSelected(InputView.MouseType.TOUCH_MOUSE.equals(mouseType));
        moveMouseView.setSelected(InputView.MouseType.MOVE_MOUSE.equals(mouseType));
        // The move-mouse setting follows MOVE_MOUSE here; disableForGamePadOnly runs last so it
        // can hide the setting again for game-pad-only sessions.
        if (moveMouseSettingView != null) {
            moveMouseSettingView.setVisibility(InputView.MouseType.MOVE_MOUSE.equals(mouseType) ? VISIBLE : GONE);
        }
        noneMouseView.setSelected(InputView.MouseType.NONE.equals(mouseType));
        if (onlyMouseView == null || keyMouseView == null || diyKeyMouseView == null || joyPadView == null || diyJoyPadView == null) {
            return;
        }
        onlyMouseView.setSelected(InputView.KeyBoardType.ONLY_MOUSE.equals(keyBoardType));
        keyMouseView.setSelected(InputView.KeyBoardType.KEY_MOUSE.equals(keyBoardType));
        diyKeyMouseView.setSelected(InputView.KeyBoardType.KEY_MOUSE.equals(keyBoardType));
        joyPadView.setSelected(InputView.KeyBoardType.JOY_PAD.equals(keyBoardType));
        diyJoyPadView.setSelected(InputView.KeyBoardType.JOY_PAD.equals(keyBoardType));
        disableForGamePadOnly();
    }

    public static class Holder {

    }

    /**
     * Inflation must come before the findViewById calls in the init helpers. This runs from the
     * constructor, so the views exist before setHandle or update is used.
     */
    public final void initView(Context context) {
        gameSession = RunningContexts.getRunningContext(context);
        LayoutInflater.from(context).inflate(LayoutRes.keyboardMouseMode, this);
        initModeButtons();
        moveMouseSettingView = findViewById(ViewIds.moveMouseSetting);
        initMouseButtons();
    }

    public final void setHandle(MenuHandler handle) {
        this.handler = handle;
    }

    /**
     * Pulls the stored types and prompt URLs from the session stats, then repaints. Each prompt
     * button is made INVISIBLE when its URL is empty, so it keeps its space in the layout.
     */
    public final void update() {
        this.keyBoardType = gameSession.getStats().getKeyBoardType();
        this.mouseType = gameSession.getStats().getMouseType();
        if (keyPromptView != null) {
            String url = gameSession.getStats().settings.getKeyPrompt();
            keyPromptView.setTag(url);
            keyPromptView.setVisibility(TextUtils.isEmpty(url) ? View.INVISIBLE : View.VISIBLE);
        }
        if (mousePromptView != null) {
            String url = gameSession.getStats().settings.getMousePrompt();
            mousePromptView.setTag(url);
            mousePromptView.setVisibility(TextUtils.isEmpty(url) ? View.INVISIBLE : View.VISIBLE);
        }
        // game-pad-only games cannot use the key/mouse layout
        if (gameSession.getRequest() != null && gameSession.getRequest().onlyGamePad && keyBoardType == InputView.KeyBoardType.KEY_MOUSE) {
            // The override changes only the local fields: nothing is written to the stats or
            // posted, so the stored type stays KEY_MOUSE until the user picks again.
            keyBoardType = InputView.KeyBoardType.JOY_PAD;
            mouseType = InputView.MouseType.NONE;
        }
        refreshSelectedState();
    }
}
