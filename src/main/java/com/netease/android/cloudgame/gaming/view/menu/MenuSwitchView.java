/*
 * A menu row with a title, a description, an animated switch and an optional prompt link, whose
 * behaviour is picked by an integer type read from layout attributes (default 1). The type decides
 * where the switch state comes from: the private update() reads local preferences or mic
 * availability during construction, and update(CommonSettingResponse) copies server settings in.
 * Every toggle first posts a TypedToggle on the global bus, then onSwitchChanged applies the
 * type's own effect through session stats, preferences, bus events, toasts and reports. Type 8 on
 * a PC request replaces normal toggling with a hangup settings dialog. Type 10 listens on the
 * global bus only while attached.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.dialog.DialogHelper;
import com.netease.android.cloudgame.commonui.view.AnimSwitchButton;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.Input.InputController;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.ZoomController;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.view.dialog.HangupSettingDialog;
import com.netease.android.cloudgame.rtc.utils.MicUtils;
import com.netease.android.cloudgame.utils.ConfirmResult;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.ViewUtils;

import app.activityresult.ApplicationHolder;
import app.contract.GameRegistry;
import app.contract.RoomController;
import app.gameevent.NetStatusTipsEvent;
import app.gameevent.TypedToggle;
import app.report.ReportServiceHolder;
import app.resources.LayoutAttrIds;
import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;
import app.res2.ServiceLocator;
import app.toast.ToastUtils;

import java.util.HashMap;

public final class MenuSwitchView extends LinearLayout {
    private TextView descriptionView;
    private AnimSwitchButton switchButton = null;
    private int type;
    private View promptView;

    public MenuSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The type is set before the attributes are read, so a view without custom_type behaves as
        // type 1.
        type = 1;

        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        String title = "";
        String description = "";

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, LayoutAttrIds.GamingSwitchView);
            if (a != null) {
                // getInt falls back to the current type, so the default of 1 survives a missing
                // attribute; the two getString calls can return null when the attribute is absent.
                type = a.getInt(LayoutAttrIds.GamingSwitchView_custom_type, type);
                title = a.getString(LayoutAttrIds.GamingSwitchView_switch_title);
                description = a.getString(LayoutAttrIds.GamingSwitchView_switch_description);
                // The TypedArray is recycled only after all three values have been read out of it.
                a.recycle();
            }
        }
        LayoutInflater.from(context).inflate(LayoutRes.menu_switch_view, this, true);
        // The session is looked up once and captured by the listeners below, so every later toggle
        // acts on this session.
        final GameSession gameSession = RunningContexts.getRunningContext(context);

        TextView titleView = findViewById(ViewIds.gaming_menu_switch_title);
        titleView.setText(title);
        descriptionView = findViewById(ViewIds.gaming_menu_switch_description);
        descriptionView.setText(description);
        switchButton = findViewById(ViewIds.gaming_menu_switch_button);
        switchButton.setOnCheckedChangeListener((switchButton, isChecked, animated) -> onSwitchChanged(gameSession, switchButton, isChecked, animated));
        promptView = findViewById(ViewIds.gaming_menu_switch_prompt);
        // The prompt's tag is filled in by update(CommonSettingResponse) for type 3 only; for
        // other types a click finds no String tag and posts nothing.
        promptView.setOnClickListener(v -> dispatchTagClick(v));
        // hangup
        if (type == 8 && gameSession.getRequest() != null && gameSession.getRequest().pc) {
            // PC only
            switchButton.setOnTouchListener((v, event) -> onHangupTouch(gameSession, v, event));
        }

        // Seeds the switch for types 4, 5 and 7 from local preferences and sets the row's
        // visibility for type 6; other types keep their state until update(CommonSettingResponse)
        // is called.
        update();
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only type 10 registers, and onDetachedFromWindow unregisters under the same check, so
        // registration and removal stay paired.
        if (type == 10) {
            EventBuses.globalBus.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (type == 10) {
            EventBuses.globalBus.unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Subscribe("enable_pinch_to_zoom")
    public void onEnablePinchToZoom(ZoomController.ZoomSwitchEvent event) {
        // Only type 10 reacts. Turning pinch-to-zoom on forces this switch off and disables it.
        // Turning it off re-enables the switch but leaves it unchecked.
        if (type != 10) {
            return;
        }
        if (event.getEnabled()) {
            switchButton.setChecked(false);
            switchButton.setEnabled(false);
        } else {
            switchButton.setEnabled(true);
        }
    }

    public void setChecked(Boolean checked) {
        switchButton.setChecked(checked);
    }

    /**
     * Types 1, 2, 3, 6 and 10 take their state from the server setting; types 4, 5, 7, 8 and 9
     * ignore the response.
     */
    public final void update(CommonSettingResponse commonSetting) {
        switch (type) {
            case 1:
                if (switchButton != null) {
                    switchButton.setChecked(commonSetting.showNetwork);
                }
                break;
            case 2:
                if (switchButton != null) {
                    switchButton.setChecked(commonSetting.isHapticFeedback());
                }
                break;
            case 3:
                if (switchButton != null) {
                    switchButton.setChecked(commonSetting.isAllowHaltBackend());
                }
                // The prompt text is kept as the view's tag for dispatchTagClick. An empty or null
                // prompt hides the link with INVISIBLE, so it still takes its space in the row.
                if (promptView != null && getContext() != null) {
                    final GameSession gameSession = RunningContexts.getRunningContext(getContext());
                    String prompt = gameSession.getStats().settings.getAllowHaltPrompt();
                    promptView.setTag(prompt);
                    promptView.setVisibility(TextUtils.isEmpty(prompt) ? INVISIBLE : VISIBLE);
                }
                break;
            case 6:
                // The mic row is only refreshed while visible; update() hides it when MicUtils has
                // no engine, and then this branch does nothing.
                if (getVisibility() == VISIBLE && switchButton != null) {
                    switchButton.setChecked(MicUtils.isMicAllowedForGaming(getContext()));
                }
                break;
            case 10:
                if (switchButton != null) {
                    // Comparing first means setChecked only runs when the server value differs
                    // from what the switch shows.
                    if (commonSetting.enableTwoFingerSlide != switchButton.isChecked()) {
                        switchButton.setChecked(commonSetting.enableTwoFingerSlide);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Types 4, 5 and 7 read device-local preferences. Type 6 only sets visibility, and
     * update(CommonSettingResponse) later fills in its checked state.
     */
    private void update() {
        if (type == 4) {
            boolean highFps = MenuHandler.GamingPrefs.isHighFps(getContext());
            if (switchButton != null) {
                switchButton.setChecked(highFps);
            }
            if (descriptionView != null) {
                // The description is shown only while high fps is on; onSwitchChanged keeps it in
                // step after each toggle.
                descriptionView.setVisibility(highFps ? VISIBLE : GONE);
            }
        } else if (type == 5) {
            if (switchButton != null) {
                switchButton.setChecked(MenuHandler.GamingPrefs.isKeyNameShow(getContext()));
            }
        } else if (type == 6) {
            setVisibility(MicUtils.getEngine(getContext()) != null ? VISIBLE : GONE);
        } else if (type == 7) {
            if (switchButton != null) {
                switchButton.setChecked(MenuHandler.GamingPrefs.isHideFloatingBall(getContext()));
            }
        }
    }

    /**
     * Several cases act only when animated is true: types 5 and 7 report only then, types 6, 7 and
     * 9 do all their work only then, and type 10 saves to the session stats only then.
     */
    private void onSwitchChanged(GameSession gameSession, AnimSwitchButton switchButton, boolean isChecked, boolean animated) {
        if (switchButton.getContext() == null) {
            return;
        }

        // The TypedToggle is posted before any type check. It therefore also goes out for a
        // high-fps toggle that case 4 then rolls back.
        EventBuses.globalBus.post(new TypedToggle(type, isChecked));

        switch (type) {
            case 1:
                EventBuses.globalBus.post(new NetStatusTipsEvent(isChecked));
                gameSession.getStats().setShowNetwork(gameSession, isChecked, animated);
                break;
            case 2:
                // Sets a static flag on the input package's ViewUtils, so the new haptic choice
                // reaches input code at once, in addition to being stored in the session stats.
                com.netease.android.cloudgame.gaming.Input.ViewUtils.hapticFeedback = isChecked;
                gameSession.getStats().setHapticFeedback(gameSession, isChecked);
                break;
            case 3:
                gameSession.getStats().setAllowHaltBackend(gameSession, isChecked);
                ToastUtils.showToastRes(isChecked ? ResourceIdsPrimary.dialog_allow_bg_running_success : ResourceIdsPrimary.dialog_allow_bg_running_fail);
                break;
            case 4:
                // On a device without high-fps support the switch is unchecked later through post,
                // not inside this listener. The return skips the description, the session value
                // and the saved preference.
                if (isChecked && !DevicesUtils.isHighFpsSupported()) {
                    ToastUtils.showToastRes(ResourceIdsPrimary.switch_fps_unsupported);
                    post(() -> uncheckSwitch());
                    return;
                }
                descriptionView.setVisibility(isChecked ? VISIBLE : GONE);
                // The session gets 60 when checked and 30 otherwise.
                gameSession.setRotation(isChecked ? 60 : 30);
                MenuHandler.GamingPrefs.setHighFps(getContext(), isChecked);
                break;
            case 5:
                EventBuses.globalBus.post(new InputView.KeyNameVisibility(isChecked));
                MenuHandler.GamingPrefs.setKeyNameShow(getContext(), isChecked);
                if (animated) {
                    HashMap<String, Object> m = new HashMap<>();
                    m.put("show", isChecked);
                    ApplicationHolder.getReportService().track("key_name_switch", m);
                }
                break;
            case 6:
                if (animated) {
                    // close is the inverse of the switch: unchecking the row mutes the microphone.
                    boolean close = !isChecked;
                    // If the direct mute or unmute fails, the permission flow runs through
                    // GameRegistry: requestRecordAudioPermission asks the user, and
                    // handleMicPermission tries the change again. The return skips the toast and
                    // report here, because that callback does them itself when it succeeds.
                    if (!MicUtils.setMicMutedGaming(getContext(), close)) {
                        Activity activity = ViewUtils.getActivity(this);
                        GameRegistry gameService = ServiceLocator.getService(GameRegistry.class);
                        gameService.registerGame(Manifest.permission.RECORD_AUDIO, val -> requestRecordAudioPermission(activity, val),
                                val -> handleMicPermission(close, gameSession, val), activity);
                        return;
                    }
                    ToastUtils.showToastRes(close ? ResourceIdsPrimary.tip_close_micro_phone : ResourceIdsPrimary.tip_open_micro_phone);
                    reportMicrophoneState(gameSession, close);
                }
                break;
            case 7:
                if (animated) {
                    EventBuses.globalBus.post(new BallView.BallFlagEvent(isChecked));
                    MenuHandler.GamingPrefs.setHideFloatingBall(getContext(), isChecked);
                    HashMap<String, Object> values = new HashMap<>();
                    // game_code is added only when the session has a request, so the report may go
                    // out with an empty map.
                    if (gameSession.getRequest() != null) {
                        values.put("game_code", gameSession.getRequest().gameCode);
                    }
                    ApplicationHolder.getReportService().report(isChecked ? "floating_ball_hide" : "floating_ball_show", values);
                }
                break;
            case 9:
                if (animated) {
                    EventBuses.globalBus.post(new ZoomController.ZoomSwitchEvent(isChecked));
                    HashMap<String, Object> values = new HashMap<>();
                    if (gameSession.getRequest() != null) {
                        values.put("game_code", gameSession.getRequest().gameCode);
                    }
                    ReportServiceHolder.INSTANCE.getService().report(isChecked ? "gaming_zoom_switch_on" : "gaming_zoom_switch_off", values);
                }
                break;
            case 10:
                // The description and the TwoFingerSlipEvent follow every change, but only changes
                // with animated true are saved to the session stats.
                descriptionView.setVisibility(isChecked ? VISIBLE : GONE);
                if (animated) {
                    gameSession.getStats().setTwoFingerSlide(gameSession, isChecked);
                }
                EventBuses.globalBus.post(new InputController.TwoFingerSlipEvent(isChecked));
                break;
            default:
                break;
        }
    }

    private void uncheckSwitch() {
        switchButton.setChecked(false);
    }

    /**
     * Posts an HtmlEvent with the prompt text stored as the tag; views whose tag is not a String
     * are ignored.
     */
    private static void dispatchTagClick(View view) {
        if (view.getTag() instanceof String) {
            EventBuses.globalBus.post(new MenuHandler.HtmlEvent((String) view.getTag()));
        }
    }

    /**
     * Always returns true, so the switch never toggles from touch. On finger up or cancel it
     * reports the click and opens the hangup settings dialog for the current game code. It is
     * installed only after initView found a non-null PC request, which the getRequest() calls rely
     * on.
     */
    private static boolean onHangupTouch(GameSession gameSession, View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            HashMap<String, Object> values = new HashMap<>();
            values.put("gamecode", gameSession.getRequest().gameCode);
            ReportServiceHolder.INSTANCE.getService().report("onhook_click", values);

            new HangupSettingDialog(gameSession.getRequest().gameCode, ViewUtils.getActivity(v)).show();
        }
        // return true prevent click event
        return true;
    }

    /**
     * Without an activity the step resolves as allowed and shows no dialog. Otherwise a
     * non-cancelable dialog resolves on allow and rejects with null on deny.
     */
    private static void requestRecordAudioPermission(Activity activity, ConfirmResult result) {
        if (activity == null) {
            result.resolve(true);
            return;
        }
        DialogHelper.INSTANCE.createDialog(activity, ResourceIdsPrimary.permission_dialog_title, ResourceIdsPrimary.permission_dialog_content, view -> onPermissionAllowed(result, view), view -> onPermissionDenied(result, view))
                .cancelable(false).show();
    }

    private static void onPermissionAllowed(ConfirmResult result, View view) {
        result.resolve(true);
    }

    private static void onPermissionDenied(ConfirmResult result, View view) {
        result.reject(null);
    }

    /**
     * When room.isReady() is true it retries the mic change and toasts and reports only if the
     * retry succeeds. Otherwise it shows the no-permission toast and unchecks the switch through
     * post.
     */
    private void handleMicPermission(boolean close, GameSession gameSession, RoomController room) {
        if (room.isReady()) {
            if (MicUtils.setMicMutedGaming(getContext(), close)) {
                ToastUtils.showToastRes(close ? ResourceIdsPrimary.tip_close_micro_phone : ResourceIdsPrimary.tip_open_micro_phone);
                reportMicrophoneState(gameSession, close);
            }
        } else {
            ToastUtils.showIconToastRes(ResourceIdsPrimary.no_microphone_permission);
            post(() -> clearSwitch());
        }
    }

    private void clearSwitch() {
        switchButton.setChecked(false);
    }

    /**
     * With no session request the event is tracked with an empty game-code label.
     */
    private void reportMicrophoneState(GameSession gameSession, boolean close) {
        String action = close ? "microphone_off" : "microphone_on";
        String label = gameSession.getRequest() != null ? gameSession.getRequest().gameCode : "";
        ApplicationHolder.getReportService().trackWithGameCode(action, label);
    }
}
