/*
 * Runs the in-game menu for a cloud game session. It listens on the global event bus, builds the
 * menu layout on the first ball tap, and shows or hides the menu while keeping the floating ball
 * in step. onAttach registers for events and starts a chain of remote fetches: the consume
 * activity, then the step activities (consume, then charge), then PC menu resources and the
 * sec-kill entry. Their results land in the inner view holder and on the ball. The holder owns the
 * built views, the tab selection, the resource list and the web views opened from it, and it reads
 * and writes outer fields such as menuResources, activeMenuResource and consumeInfo. onDetach must
 * be paired with onAttach so the bus and room listeners are removed.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.report.ReportServiceHolder;
import app.device.IndependentConfig;
import app.device.CustomizeSettingsConfig;
import app.contract.PresenterProvider;
import app.contract.RoomApi;
import app.contract.RoomStatusListener;
import app.contract.UserInfoService;
import app.gameevent.BallMenuData;
import app.gameevent.NetStatusTipsEvent;
import app.gameevent.TypedToggle;
import app.gift.GiftPackApi;
import app.res2.ServiceLocator;
import logging.Logger;
import app.report.ReportServiceHolder;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService;
import com.netease.android.cloudgame.api.present.model.GiftPackRemind;
import com.netease.android.cloudgame.api.push.data.ResponsePlayingPopupTime;
import com.netease.android.cloudgame.api.push.data.ResponseRunPageNotice;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.utils.EnhanceWebView;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.core.GameQuitUtil;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.GamingSettingsManager;
import com.netease.android.cloudgame.gaming.core.PipController;
import com.netease.android.cloudgame.gaming.core.RtcQualityReporter;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.data.MenuResourceResp;
import com.netease.android.cloudgame.gaming.data.MenuWelfareTipEvent;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.service.GamingService;
import com.netease.android.cloudgame.gaming.view.GameMenuTimerLayout;
import com.netease.android.cloudgame.gaming.view.adapter.MenuResourceAdapter;
import com.netease.android.cloudgame.gaming.view.notify.ExpireNotice;
import com.netease.android.cloudgame.gaming.view.notify.GamingTimeNotifier;
import com.netease.android.cloudgame.gaming.view.notify.LoadingPromptHandler;
import com.netease.android.cloudgame.gaming.view.notify.TopToastHandler;
import com.netease.android.cloudgame.image.ImageLoader;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.StepActivityInfo;
import com.netease.android.cloudgame.plugin.export.data.DakaActivityInfo;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp;
import com.netease.android.cloudgame.plugin.export.data.SecKillInfo;
import com.netease.android.cloudgame.plugin.export.data.TipDisplayUtils;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus;
import com.netease.android.cloudgame.rtc.utils.MicUtils;
import com.netease.android.cloudgame.utils.Callback;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.NotchUtils;
import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.TimeUtils;
import com.netease.android.cloudgame.utils.ViewUtils;
import com.netease.android.cloudgame.utils.WebViewLauncher;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.PcPaymentHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

public final class MenuHandler {

  //当前窗口
  private final FrameLayout rootContainer;
  //游戏内菜单
  private FrameLayout contentContainer;
  /**
   * Null until the first ball tap builds the layout in initView. getVisibility treats null as
   * GONE, and the handlers below check it before touching any child view.
   */
  private View menuView;
  /**
   * Created by the first non-empty onLoadHtml and reused for every later HTML event; it stays in
   * rootContainer once added.
   */
  private EnhanceWebView htmlWebView;
  /**
   * Created once by onPushMessage and added to rootContainer; each later push reloads it and
   * brings it to the front.
   */
  private NWebView playingPopupWebView;
  /**
   * Full-screen page for activity URLs. It is created together with closeView on the first
   * showActivityWebView call that has a non-empty token, and closing it only hides and clears it
   * so it can be reused.
   */
  private NWebView activityWebView;
  /**
   * Close button shown with activityWebView. onWebResult hides it when the page posts result
   * "200", leaving the page open.
   */
  private ImageView closeView;
  /**
   * Holds pages for menu resources whose jump type is not "inner_res". It lives inside
   * contentContainer, and hideResourceView sets it GONE when another tab is chosen.
   */
  private GameMenuResourceLayout menuResourceLayout;
  /**
   * Built on the first welfare-tab click and added to contentContainer whenever it has no parent.
   * setMenuVisible(GONE) detaches it, so it is re-added on the next show.
   */
  private GameMenuWelfareCenterLayout welfareCenterLayout = null;
  //悬浮球
  private final BallView.FloatingHandler floatingHandler;
  /**
   * Resolved from the constructor's context; supplies the request (game code, user id, quality),
   * the stats, the reporter and the render state used throughout.
   */
  private final GameSession gameSession;
  /**
   * Registered as a room-status listener in onAttach and removed in onDetach. Its view fields stay
   * null until initView has called initViews.
   */
  private final MenuViewHolder viewHolder = new MenuViewHolder();

  /**
   * The controls below are looked up in initView and are null before the menu is built; update
   * skips each null one.
   */
  private MenuSwitchView soundSwitch;
  private MenuSwitchView highFpsSwitch;
  private MenuSwitchView hangupSwitch;
  private MenuSwitchView liveCreateSwitch;
  /**
   * Shown only while hangupSwitch is checked and the game allows hang-up; update also requires
   * that the live-create entry isn't hidden.
   */
  private MenuSwitchView hangupLayout;
  private MenuSwitchView pcSwitch;
  /**
   * Looked up from the inflated container rather than menuView; each ball-tap open sets it to GONE
   * or VISIBLE from shouldHideLiveCreate.
   */
  private MenuSwitchView extraSwitch;
  private MenuSeekBarView volumeSeekBar;
  private MenuSeekBarView sensitivitySeekBar;
  private MenuKeyBoardMouseMode keyboardMouseMode;
  private MenuQualityView qualityView;
  private KeySelectorView keySelector;
  private PlanSelectorView planSelector;

  /**
   * Only ever turned on: onUserInfoUpdate ORs it with each response's VIP flag, so one true
   * response keeps it true.
   */
  private boolean pcVip = false;
  /**
   * Set in onAttach. shouldHideLiveCreate calls it without a null check, so update, initView and
   * the ball-tap path rely on onAttach having run first.
   */
  private RoomApi liveRoomController = null;
  private PcPaymentHandler paymentHandler = null;
  /**
   * Result of fetchActivityStatus. It gates the activity entry icon in initViews, the playing
   * popup, and whether a forced open clears the ball's cloud-vip mark.
   */
  private DakaActivityInfo consumeInfo = null;
  /**
   * Last list from the ball resource request. It is kept even while the list view doesn't exist,
   * so initViews can show it once the menu is built.
   */
  private List<MenuResourceResp> menuResources = null;
  /**
   * Resource whose page is open in the content area. While it is set, showDefaultTab reselects it
   * in the list instead of a tab.
   */
  private MenuResourceResp activeMenuResource = null;
  /**
   * Set when a forced ball tap opens the menu and never cleared here; refreshFloatingBall reads
   * it.
   */
  private boolean openedByForce = false;
  /**
   * Set only on a successful resource fetch. After that, fetchMenuResources does nothing; a failed
   * fetch leaves it false so a later call may try again.
   */
  private boolean menuResourceLoaded = false;
  private Boolean hideLive;
  /**
   * Coin-only flag from the latest GameInfo, passed to the timer layout on every timer refresh.
   */
  private boolean gameInfoFlag = false;
  /**
   * Copied from the latest settings whose game info is present; otherwise it keeps its previous
   * value.
   */
  private boolean canHangup = false;
  /**
   * The three welfare tips arrive separately through onMenuWelfare. Null means that kind hasn't
   * arrived yet; empty means it arrived with no text.
   */
  private String acquireGiftPackTip;
  private String joinActivityTip;
  private String expireGiftPackTip;
  /**
   * Limits the acquire/join tip to once per handler, and tells onFuliTabClick whether to record
   * the day it was seen.
   */
  private boolean welfareTipShown;

  /**
   * The argument becomes rootContainer; contentContainer is looked up later inside the inflated
   * menu.
   */
  MenuHandler(FrameLayout contentContainer, Context context) {
    this.rootContainer = contentContainer;
    floatingHandler = new BallView.FloatingHandler();
    gameSession = RunningContexts.getRunningContext(context);
  }

  /**
   * Registers on the bus first so that answers to the fetches started below are received. The room
   * controller is fetched before the stats observer is added, and subscribeConsume starts the
   * fetch chain last.
   */
  final void onAttach() {
    EventBuses.globalBus.register(this);
    refreshFloatingBall();
    liveRoomController = ServiceLocator.getService(PresenterProvider.class).getPresenterConfig();
    liveRoomController.addStatusListener(viewHolder);
    // observe may call update at once (settings already loaded), and update reads the room.
    gameSession.getStats().observe(gameSession, this::update);
    // Every render-state change goes to updateFloatingBall, which hides the ball or re-attaches
    // it.
    gameSession.getRenderState().setListener(
        this::updateFloatingBall);
    subscribeConsume();
  }

  /**
   * Undoes onAttach. Without isDestroy the ball is kept for a later attach, and any payment still
   * in progress is cancelled.
   */
  final void onDetach(boolean isDestroy) {
    EventBuses.globalBus.unregister(this);
    // Removes every observer on stats, including the one initView adds.
    gameSession.getStats().removeObservers();
    if (isDestroy) {
      floatingHandler.destroy();
    }
    if (liveRoomController != null) {
      liveRoomController.removeStatusListener(viewHolder);
    }
    if (paymentHandler != null) {
      paymentHandler.cancelPayment();
    }
  }

  /**
   * Static accessors over the private preference file "gaming_keyboard_shortcut". With a null
   * context, setters write nothing and getters return a fixed value: false for most, null for the
   * welfare-show time and clicked set.
   */
  public static final class GamingPrefs {

    /**
     * Process-wide cache of "menu_new". It is filled by the first read that has a context and kept
     * in step by clearMenuNew.
     */
    private static Boolean menuNewCache;

    public static boolean isHighFps(Context context) {
      return context != null && context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).getBoolean("high_fps", false);
    }

    public static void setHighFps(Context context, boolean on) {
      if (context == null) {
        return;
      }
      context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).edit().putBoolean("high_fps", on).apply();
    }

    public static boolean isKeyNameShow(Context context) {
      return context != null && context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).getBoolean("key_name_show", true);
    }

    public static void setKeyNameShow(Context context, boolean on) {
      if (context == null) {
        return;
      }
      context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).edit().putBoolean("key_name_show", on).apply();
    }

    /**
     * Unlike the other getters, both a null context and a missing key read as muted.
     */
    public static boolean isMicrophoneMute(Context context) {
      return context == null || context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).getBoolean("microphone_mute", true);
    }

    public static void setMicrophoneMute(Context context, boolean on) {
      if (context == null) {
        return;
      }
      context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).edit().putBoolean("microphone_mute", on).apply();
    }

    public static boolean isHideFloatingBall(Context context) {
      return context != null && context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).getBoolean("hide_floating_ball", false);
    }

    public static void setHideFloatingBall(Context context, boolean on) {
      if (context == null) {
        return;
      }
      context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).edit().putBoolean("hide_floating_ball", on).apply();
    }

    public static boolean isGuideFastMode(Context context) {
      return context != null && context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).getBoolean("guide_fast_mode", false);
    }

    /**
     * One-way flag: it only ever stores true, so once set it can't be reset here.
     */
    public static void setGuideFastMode(Context context) {
      if (context == null) {
        return;
      }
      context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).edit().putBoolean("guide_fast_mode", true).apply();
    }

    /**
     * New-badge flags for the map tool and sheet music default to true until their setter stores
     * false.
     */
    public static boolean isMapToolNew(Context context) {
      return context != null && context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).getBoolean("map_tool_new", true);
    }

    public static void setMapToolNew(Context context, boolean isShow) {
      if (context == null) {
        return;
      }
      context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).edit().putBoolean("map_tool_new", isShow).apply();
    }

    public static boolean isSheetMusicNew(Context context) {
      return context != null && context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).getBoolean("sheet_music_new", true);
    }

    public static void setSheetMusicNew(Context context, boolean isShow) {
      if (context == null) {
        return;
      }
      context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).edit().putBoolean("sheet_music_new", isShow).apply();
    }

    /**
     * Returns the cached value when there is one. With no cache and no context it returns false
     * without caching, so a later call with a context still reads the file.
     */
    public static boolean isMenuNew(Context context) {

      Boolean cache = menuNewCache;
      if (cache != null) {
        return cache;
      }
      if (context == null) {
        return false;
      }
      menuNewCache = context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).getBoolean("menu_new", true);
      return menuNewCache;
    }

    /**
     * Skips the write when the cache already holds false. Otherwise it sets the cache first, so
     * isMenuNew returns false at once, before apply reaches disk.
     */
    public static void clearMenuNew(Context context) {
      if (context == null) {
        return;
      }
      if (menuNewCache != null && !menuNewCache) {
        return;
      }
      menuNewCache = false;
      context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).edit().putBoolean("menu_new", false).apply();
    }

    /**
     * Defaults to true; clearCustomClicked can only set it to false.
     */
    public static boolean isCustomClicked(Context context) {
      return context != null && context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).getBoolean("custom_clicked", true);
    }

    public static void clearCustomClicked(Context context) {
      if (context == null) {
        return;
      }
      context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).edit().putBoolean("custom_clicked", false).apply();
    }

    /**
     * Stores the current wall-clock millis. onMenuWelfare compares this with TimeUtils.isSameDay
     * to allow the acquire/join tip at most once per day after a visit.
     */
    public static void saveMenuWelfareShow(Context context) {
      if (context == null) {
        return;
      }
      context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).edit().putLong("menu_welfare_show", System.currentTimeMillis())
          .apply();
    }

    /**
     * Returns 0 when nothing has been saved yet.
     */
    public static Long getMenuWelfareShow(Context context) {
      if (context == null) {
        return null;
      }
      return context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE).getLong("menu_welfare_show", 0L);
    }

    /**
     * Returns null when nothing is stored yet. showResourceList then treats every resource as
     * unclicked, while onResourceClick's search then finds no unclicked resource.
     */
    public static Set<String> getMenuResourceClicked(Context context) {
      if (context == null) {
        return null;
      }
      return context.getSharedPreferences("gaming_keyboard_shortcut",
          Context.MODE_PRIVATE)
          .getStringSet("menu_resource_clicked", null);
    }

    /**
     * Ignores a null context and an empty id. It writes synchronously with commit, and only when
     * the id isn't already in the set, so a repeated click causes no write.
     */
    public static void addMenuResourceClicked(Context context, String resourceId) {
      if (context == null || TextUtils.isEmpty(resourceId)) {
        return;
      }

      Set<String> set = getMenuResourceClicked(context);
      if (set == null) {
        set = new HashSet<>();
      }
      // 必须 new，否则不写入文件
      Set<String> newSet = new HashSet<>(set);
      if (newSet.add(resourceId)) {
        context.getSharedPreferences("gaming_keyboard_shortcut",
            Context.MODE_PRIVATE)
            .edit()
            .putStringSet("menu_resource_clicked", newSet)
            .commit();
      }
    }
  }

  /**
   * Applies a settings response from the stats observer. Each built control refreshes itself, then
   * the input settings go into static fields and bus events that the input layer reads.
   */
  private void update(CommonSettingResponse response) {

    if (soundSwitch != null) {
      soundSwitch.update(response);
    }
    if (highFpsSwitch != null) {
      highFpsSwitch.update(response);
    }
    if (hangupSwitch != null) {
      hangupSwitch.update(response);
    }
    if (liveCreateSwitch != null) {
      liveCreateSwitch.update(response);
    }
    if (pcSwitch != null) {
      pcSwitch.update(response);
    }
    if (volumeSeekBar != null) {
      volumeSeekBar.update(response);
    }
    if (sensitivitySeekBar != null) {
      sensitivitySeekBar.update(response);
    }
    if (keyboardMouseMode != null) {
      keyboardMouseMode.update();
    }
    com.netease.android.cloudgame.gaming.Input.ViewUtils.mouseSensitivity = response.getMouseSensitivity();
    // Key transparency arrives as a progress value and is turned into an alpha by progress2Alpha
    // before it is posted.
    EventBuses.globalBus.post(new InputView.AlphaValue(CommonSettingResponse.progress2Alpha(response.keyTransparency)));
    EventBuses.globalBus.post(new InputView.KeyNameVisibility(GamingPrefs.isKeyNameShow(rootContainer.getContext())));
    com.netease.android.cloudgame.gaming.Input.ViewUtils.hapticFeedback = response.isHapticFeedback();
    // Only switches the network tips on; a false value posts nothing and leaves them as they were.
    if (response.showNetwork) {
      EventBuses.globalBus.post(new NetStatusTipsEvent(true));
    }
    EventBuses.globalBus.post(new InputView.InputConfig(gameSession.getStats().getKeyBoardType(),
        gameSession.getStats().getMouseType()));
    // While the user hosts or is on mic in a live room, the live-create switch is hidden.
    // Otherwise the gaming mic is unmuted whenever mic use is allowed.
    boolean hideLiveCreate = viewHolder.shouldHideLiveCreate();
    if (hideLiveCreate) {
      if (liveCreateSwitch != null) {
        liveCreateSwitch.setVisibility(View.GONE);
      }
    }

    if (!hideLiveCreate) {
      if (MicUtils.isMicAllowedForGaming(rootContainer.getContext())) {
        MicUtils.setMicMutedGaming(rootContainer.getContext(), false);
      }
    }

    // Example: game info present with canHangUp false gives GONE, even when hangupSwitch is
    // checked.
    if (response.game != null) {
      canHangup = response.game.canHangUp;
      if (hangupSwitch != null && hangupLayout != null) {
        hangupLayout.setVisibility(
            hangupSwitch.isChecked() && canHangup && !viewHolder.shouldHideLiveCreate() ? View.VISIBLE
                : View.GONE);
      }
    }
  }

  /**
   * Reports GONE before the menu is built.
   */
  public final int getVisibility() {
    return menuView == null ? View.GONE : menuView.getVisibility();
  }

  /**
   * Showing reports a summary and impression events; any other value reports stats and refreshes
   * the session. The reporting runs even when menuView is still null.
   */
  public final void setVisibility(int visibility) {
    if (menuView != null) {
      menuView.setVisibility(visibility);
    }
    if (visibility == View.VISIBLE) {
      if (gameSession != null) {
        gameSession.getReporter().reportSummary(viewHolder);
      }
      if (menuResources != null && !menuResources.isEmpty()) {
        if (gameSession != null && gameSession.getRequest() != null
          && gameSession.getRequest().gameCode != null) {
          // Ids and jump links are collected in the same order, so index i of both lists refers to
          // the same resource in the single impression event.
          List<String> ids = new ArrayList<>();
          List<String> jumpLinks = new ArrayList<>();
          for (MenuResourceResp res : menuResources) {
            ids.add(res.getResourceId());
            jumpLinks.add(res.getMenuResourceJumpLink());
          }
          Map<String, Object> paramsActivity = new HashMap<>();
          paramsActivity.put("game_code", gameSession.getRequest().gameCode);
          paramsActivity.put("resource_id", ids);
          paramsActivity.put("jump_link", jumpLinks);
          ReportServiceHolder.INSTANCE.getReportService().report("view_ball_activity", paramsActivity);
        }
      }
      if (gameSession != null && gameSession.getRequest() != null
        && gameSession.getRequest().gameCode != null) {
        // The welfare impression is sent only when the welfare tab was already selected.
        // setMenuVisible calls this before showDefaultTab, so the selection is the one left from
        // the previous open.
        if (viewHolder.selectedView != null) {
          if (viewHolder.selectedView == viewHolder.fuliTab) {
            Map<String, Object> params = new HashMap<>();
            params.put("game_code", gameSession.getRequest().gameCode);
            ReportServiceHolder.INSTANCE.getReportService().report("show_run_fuli", params);
          }
        }
      }
    } else {
      if (gameSession != null) {
        gameSession.getReporter().reportStats(viewHolder);
        gameSession.refresh();
      }
    }
  }

  /**
   * Showing restores the last tab through showDefaultTab. Any non-visible value re-attaches the
   * ball, but only GONE detaches the welfare center, so INVISIBLE keeps it in place.
   */
  public void setMenuVisible(int visible) {
    setVisibility(visible);
    if (visible == View.VISIBLE) {
      viewHolder.showDefaultTab();
    }
    if (visible != View.VISIBLE) {
      refreshFloatingBall();
    }
    if (visible == View.GONE) {
      if (welfareCenterLayout != null) {
        ExtFunctionsKt.removeFromParent(welfareCenterLayout);
      }
    }
  }

  /**
   * When nothing is rendering, the ball hides. While the menu is open, the ball stays hidden until
   * the menu closes. Otherwise the ball is attached again.
   */
  private void updateFloatingBall(boolean toViewRunning) {
    if (!toViewRunning) {
      floatingHandler.hideView();
      return;
    }
    if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
      return;
    }
    floatingHandler.attachTo(rootContainer);
  }

  /**
   * Sets the promo badge from the menu-new flag. The cloud-vip mark is cleared only after a forced
   * open while the consume activity is enabled; otherwise it keeps what onConsumeInfo set.
   */
  private void refreshFloatingBall() {
    floatingHandler.attachTo(rootContainer);
    floatingHandler.setPromoBadge(GamingPrefs.isMenuNew(rootContainer.getContext()));
    if (consumeInfo != null && consumeInfo.isEnabled() && openedByForce) {
      floatingHandler.setShowCloudVip(false);
    }
  }

  /**
   * First link of the fetch chain; without a game code nothing below it is fetched.
   */
  private void subscribeConsume() {
    if (gameSession.getRequest() != null && gameSession.getRequest().gameCode != null) {
      IndependentConfig.INSTANCE.fetchActivityStatus(gameSession.getRequest().gameCode,
          (show, info) -> onConsumeInfo(show, info));
    }
  }

  /**
   * Missing or disabled info gives an empty tip key. When the tip should show, a loading-prompt
   * timeout callback opens the popup later, and tipShown is passed on so the step tips don't also
   * appear. The step activities, PC resources and sec-kill entry are then fetched.
   */
  private void onConsumeInfo(boolean show, DakaActivityInfo info) {
    consumeInfo = info;
    String tipKey = info != null && info.isEnabled() ? info.getTipKey() : "";
    floatingHandler.setShowCloudVip(show);
    boolean tipShown = false;
    if (TipDisplayUtils.shouldShow(tipKey, show) && info != null && info.isEnabled()) {
      EventBuses.globalBus.post(new LoadingPromptHandler.TimeoutCallback(
          () -> viewHolder.showPlayingPopupIfNeeded()));
      tipShown = true;
    }
    requestStepActivity("consume", tipShown, null);
    fetchPcMenuResources();
    fetchSecKillInfo();
  }

  /**
   * The answer goes to setSecKillInfo, which skips the same instance and otherwise rebinds the
   * icon.
   */
  private void fetchSecKillInfo() {
    if (gameSession.getRequest() != null && gameSession.getRequest().gameCode != null) {
      IndependentConfig.INSTANCE.fetchSecKillEntry(gameSession.getRequest().gameCode,
          viewHolder::setSecKillInfo);
    }
  }

  // "consume" is requested first; its result decides whether the "charge" tip may still show
  private void requestStepActivity(String type, boolean tipShown, Boolean stepTipShown) {
    // For consume, the tip is allowed unless the activity tip was shown. For charge, it is allowed
    // only when neither the activity tip nor the consume step tip was shown, and a null
    // stepTipShown blocks it. Example: tipShown false and consume step tip shown gives charge
    // allowTip false.
    if (gameSession.getRequest() != null && gameSession.getRequest().gameCode != null) {
      boolean allowTip;
      if ("consume".equals(type)) {
        allowTip = !tipShown;
      } else if (!tipShown && stepTipShown != null && !stepTipShown) {
        allowTip = true;
      } else {
        allowTip = false;
      }
      // A copy is needed because allowTip is assigned in branches and so can't be captured by the
      // lambda.
      boolean finalAllowTip = allowTip;
      IndependentConfig.INSTANCE.fetchStepActivity(gameSession.getRequest().gameCode, type, allowTip,
          (show, info) -> onStepActivity(type, finalAllowTip, tipShown, show, info));
    }
  }

  /**
   * Stores the info for its type, which rebinds that icon. A tip is scheduled only when it is
   * allowed and TipDisplayUtils agrees. Only a consume result requests charge, passing its own
   * outcome, so the chain ends after charge.
   */
  private void onStepActivity(String type, boolean allowTip, boolean tipShown, boolean show,
      StepActivityInfo info) {
    if ("consume".equals(type)) {
      viewHolder.setConsumeInfo(info);
    } else {
      viewHolder.setChargeInfo(info);
    }
    boolean stepTipShown = false;
    if (info != null && allowTip && TipDisplayUtils.shouldShow(info.getTipKey(), show)) {
      EventBuses.globalBus.post(new LoadingPromptHandler.TimeoutCallback(
          () -> viewHolder.showStepActivity(type)));
      stepTipShown = true;
    }
    if ("consume".equals(type)) {
      requestStepActivity("charge", tipShown, stepTipShown);
    }
  }

  /**
   * Only for PC requests. It asks the timer notifier for game info, answered through onGameInfo,
   * and then fetches the ball resources.
   */
  private void fetchPcMenuResources() {
    if (gameSession.getRequest() != null && gameSession.getRequest().gameCode != null
        && gameSession.getRequest().pc) {
      EventBuses.globalBus.post(new GamingTimeNotifier.SyncGameInfoEvent(this::onGameInfo));
      fetchMenuResources(gameSession.getRequest().gameCode);
    }
  }

  /**
   * GET of the ball resources for the game code. Success stores and shows the list through
   * showResourceList; failure is only logged.
   */
  private void fetchMenuResources(String gameCode) {
    if (gameCode != null && !menuResourceLoaded) {
      new SimpleHttp.GetRequest<List<MenuResourceResp>>(
          ApiUrls.buildUrl("/api/v2/ball_res?game_code=%s", gameCode)) {
        {
          successCallback = list -> {
            menuResourceLoaded = true;
            Logger.i("MenuHandler", "fetch menu resource success, resource size = " + list.size());
            viewHolder.showResourceList(list);
          };
          errorCallback = (code, msg) -> Logger.i("MenuHandler",
              "fetch menu resource fail, code = " + code + ", msg = " + msg);
        }
      }.send();
    }
  }

  /**
   * Inflates the menu at index 0 of rootContainer, so overlays added later (selectors, web views,
   * close button) draw above it. It then finds the controls, observes stats so they receive the
   * current settings, and preloads quit-dialog data.
   */
  private void initView() {
    View menuContainer = LayoutInflater.from(rootContainer.getContext())
        .inflate(LayoutRes.game_menu, rootContainer, false);
    rootContainer.addView(menuContainer, 0);
    menuView = rootContainer.findViewById(ViewIds.menu_root);
    contentContainer = rootContainer.findViewById(ViewIds.menu_content);
    menuView.setOnClickListener(this::onCloseClick);
    // initViews runs before the control lookups below and returns early by itself if menuView is
    // null.
    viewHolder.initViews();
    if (menuView == null) {
      return;
    }
    soundSwitch = menuView.findViewById(ViewIds.menu_sound_switch);
    highFpsSwitch = menuView.findViewById(ViewIds.menu_high_fps_switch);
    hangupSwitch = menuView.findViewById(ViewIds.menu_hangup_switch);
    hangupLayout = menuView.findViewById(ViewIds.menu_hangup_layout);
    pcSwitch = menuView.findViewById(ViewIds.menu_pc_switch);
    volumeSeekBar = menuView.findViewById(ViewIds.menu_volume_seek);
    sensitivitySeekBar = menuView.findViewById(ViewIds.menu_sensitivity_seek);
    keyboardMouseMode = menuView.findViewById(ViewIds.menu_keyboard_mouse_mode);
    // Both views get a back reference to this handler.
    keyboardMouseMode.setHandle(this);
    qualityView = menuView.findViewById(ViewIds.menu_quality);
    qualityView.setHandle(this);

    liveCreateSwitch = menuView.findViewById(ViewIds.menu_live_create_switch);
    if (viewHolder.shouldHideLiveCreate()) {
      liveCreateSwitch.setVisibility(View.GONE);
    }
    extraSwitch = menuContainer.findViewById(ViewIds.menu_extra_switch);

    gameSession.getStats().observe(gameSession, this::update);
    // What the quit dialog shows (resource tips, download prompt, recommended games) is fetched
    // when the menu is first built, only when a request is present.
    if (gameSession.getRequest() != null) {
      ServiceLocator.getService("gaming", GamingService.class).getRunningGameViewModel()
          .fetchQuitResource(gameSession.getRequest().gameCode);
      ServiceLocator.getService("gaming", GamingService.class).getRunningGameViewModel()
          .fetchStartDownloadConfig(gameSession.getRequest().gameCode);
      ServiceLocator.getService("gaming", GamingService.class).getRunningGameViewModel()
          .fetchQuitRecommendList(gameSession.getRequest().gameCode);
    }
  }


  /**
   * A tap on the menu root, outside its controls, closes the menu.
   */
  private void onCloseClick(View view) {
    setMenuVisible(View.GONE);
  }


  /**
   * The first open builds the views. Each open asks the timer notifier for fresh trial-time and
   * user info, answered through onTrialRemain and onUserInfo. A forced open also clears the
   * menu-new flag and tracks the tap.
   */
  @Subscribe("on_ball_tap")
  final void onBallTap(BallView.MenuBallEvent evt) {
    if (evt.show) {
      if (menuView == null) {
        initView();
      }
      setMenuVisible(View.VISIBLE);
      // fetch fresh info when menu open
      EventBuses.globalBus.post(new GamingTimeNotifier.SyncTrialRemainEvent(this::onTrialRemain));
      EventBuses.globalBus.post(new GamingTimeNotifier.SyncUserInfoEvent(this::onUserInfo));
      floatingHandler.hideView();
      if (evt.force) {
        openedByForce = true;
        GamingPrefs.clearMenuNew(rootContainer.getContext());
        ReportServiceHolder.getInstance().track("floating", null);
      }
      if (extraSwitch != null) {
        extraSwitch.setVisibility(viewHolder.shouldHideLiveCreate() ? View.GONE : View.VISIBLE);
      }
    } else {
      setMenuVisible(View.GONE);
    }
  }

  @Subscribe("on_user_info")
  final void onUserInfo(UserInfoResponse t) {
    viewHolder.onUserInfoUpdate(t);
  }

  @Subscribe("on_trial_remain")
  final void onTrialRemain(TrialGameRemainResp t) {
    viewHolder.onTrialRemainUpdate(t);
  }

  /**
   * The selector is created once and added above the menu; later requests reuse it.
   */
  @Subscribe("on select key")
  public void onSelectKey(KeySelectorView.RequestParams requestParams) {
    if (keySelector == null) {
      keySelector = new KeySelectorView(rootContainer.getContext());
      rootContainer.addView(keySelector);
    }
    if (keySelector != null) {
      keySelector.show(requestParams);
    }
  }

  /**
   * Created and added once, like the key selector; refresh events before its creation are ignored
   * by onPlanRefresh.
   */
  @Subscribe("on select plan")
  public void onSelectPlan(PlanSelectorView.SelectorArgs selectorArgs) {
    if (planSelector == null) {
      planSelector = new PlanSelectorView(rootContainer.getContext());
      rootContainer.addView(planSelector);
    }
    if (planSelector != null) {
      planSelector.show(selectorArgs);
    }
  }

  @Subscribe("request select plan refresh")
  public void onPlanRefresh(PlanSelectorView.RefreshEvent refreshEvent) {
    if (planSelector != null) {
      planSelector.onRefreshEvent(refreshEvent);
    }
  }

  /**
   * Empty HTML is ignored, so no web view is created for it.
   */
  @Subscribe("on load html")
  public void onLoadHtml(HtmlEvent htmlEvent) {
    if (TextUtils.isEmpty(htmlEvent.html)) {
      return;
    }
    if (htmlWebView == null) {
      htmlWebView = new EnhanceWebView(rootContainer.getContext());
      rootContainer.addView(htmlWebView);
    }
    htmlWebView.loadHtml(htmlEvent.html);
  }

  /**
   * Carries HTML text to onLoadHtml; its constructor is package-private.
   */
  public static final class HtmlEvent {

    private final String html;

    HtmlEvent(String html) {
      this.html = html;
    }
  }

  /**
   * Invalid pushes are dropped. The account name, platform "2" and current millis are appended to
   * the pushed URL; parse or load failures are logged and the push is lost.
   */
  @Subscribe("on push message")
  public void onPushMessage(ResponsePlayingPopupTime responsePlayingPopupTime) {
    if (responsePlayingPopupTime.isInValidData()) {
      return;
    }
    if (playingPopupWebView == null) {
      playingPopupWebView = new NWebView(rootContainer.getContext());
      playingPopupWebView.get().setSyncState(false);
      playingPopupWebView.get().resetLayer();
      rootContainer.addView(playingPopupWebView);
    }
    try {
      Uri uri = Uri.parse(responsePlayingPopupTime.url);
      Uri.Builder builder = uri.buildUpon();
      builder.appendQueryParameter("uid",
          ServiceLocator.getService(UserInfoService.class).getAccountName());
      builder.appendQueryParameter("platform", "2");
      builder.appendQueryParameter("t", String.valueOf(System.currentTimeMillis()));
      playingPopupWebView.get().loadUrl(builder.toString());
      playingPopupWebView.bringToFront();
    } catch (Exception e) {
      Logger.e(e);
    }
  }

  /**
   * Ignored until the menu has been built.
   */
  @Subscribe("on quality change")
  public void onQualityChange(QualityEvent event) {
    if (qualityView != null) {
      qualityView.updateSelection(event.quality);
    }
  }

  public static final class QualityEvent {

    public final String quality;

    public QualityEvent(String quality) {
      this.quality = quality;
    }

  }

  /**
   * One payment handler is created and reused. Its result is reported through reportPayment, and
   * onDetach cancels it.
   */
  @Subscribe("on_payment")
  public void onPayment(PaymentEvent event) {
    if (paymentHandler == null) {
      paymentHandler = new PcPaymentHandler();
    }
    paymentHandler.handlePayRequest(event.orderInfo, rootContainer.getContext(), this::reportPayment);
  }

  @Subscribe("on_game_info")
  public void onGameInfo(GameInfo info) {
    gameInfoFlag = info.isCoinOnly();
  }

  /**
   * Opens the resource whose id matches the event and reports a finish-toast click. It stops at
   * the first match and does nothing without a game code, with no loaded resources, or with a null
   * id.
   */
  @Subscribe("on_open_menu_resource")
  public void onOpenMenuResource(MobileMenuHandler.OpenMenuResourceEvent event) {
    if (gameSession.getRequest() == null
        || gameSession.getRequest().gameCode == null) {
      return;
    }
    if (menuResources == null || menuResources.isEmpty()) {
      return;
    }
    for (MenuResourceResp resource : menuResources) {
      if (event.resourceId == null || !event.resourceId.equals(resource.getResourceId())) {
        continue;
      }
      viewHolder.openResourceFromList(resource);
      Map<String, Object> params = new HashMap<>();
      params.put("game_code", gameSession.getRequest().gameCode);
      params.put("resource_id", resource.getResourceId());
      params.put("jump_link", resource.getMenuResourceJumpLink());
      ReportServiceHolder.INSTANCE.getReportService()
          .report("click_ball_activity_finish_toast", params);
      return;
    }
  }

  /**
   * Uses the same matching as onOpenMenuResource, but only reports the toast impression.
   */
  @Subscribe("on_finish_activity_top_toast_show")
  public void onFinishActivityToastShow(MobileMenuHandler.FinishActivityToastEvent event) {
    if (gameSession.getRequest() == null
        || gameSession.getRequest().gameCode == null) {
      return;
    }
    if (menuResources == null || menuResources.isEmpty()) {
      return;
    }
    for (MenuResourceResp resource : menuResources) {
      if (event.resourceId == null || !event.resourceId.equals(resource.getResourceId())) {
        continue;
      }
      Map<String, Object> params = new HashMap<>();
      params.put("game_code", gameSession.getRequest().gameCode);
      params.put("resource_id", resource.getResourceId());
      params.put("jump_link", resource.getMenuResourceJumpLink());
      ReportServiceHolder.INSTANCE.getReportService()
          .report("view_ball_activity_finish_toast", params);
      return;
    }
  }

  /**
   * An expire tip wins and is shown on every event while it is set. Otherwise the acquire/join tip
   * needs both values to have arrived, not the same day as the last recorded visit, and no earlier
   * show. Acquire is preferred and join is used when acquire is empty. Example: acquire "" and
   * join "X" shows "X".
   */
  @Subscribe("on_menu_welfare")
  public void onMenuWelfare(MenuWelfareTipEvent event) {
    if (rootContainer.getContext() == null) {
      return;
    }
    switch (event.getType()) {
      case acquireGiftPack:
        acquireGiftPackTip = event.getTip();
        break;
      case joinActivity:
        joinActivityTip = event.getTip();
        break;
      case expireGiftPack:
        expireGiftPackTip = event.getTip();
        break;
    }
    if (!TextUtils.isEmpty(expireGiftPackTip)) {
      if (viewHolder.tipText != null) {
        viewHolder.tipText.setVisibility(View.VISIBLE);
        viewHolder.tipText.setText(expireGiftPackTip);
      }
      floatingHandler.setBallData(
          new BallMenuData(expireGiftPackTip, event.getPayload()));
    } else if (acquireGiftPackTip != null && joinActivityTip != null
        && !TimeUtils.isSameDay(System.currentTimeMillis(), GamingPrefs.getMenuWelfareShow(
        rootContainer.getContext()))) {
      if (acquireGiftPackTip.isEmpty() && joinActivityTip.isEmpty()) {
        return;
      }
      if (welfareTipShown) {
        return;
      }
      welfareTipShown = true;
      String menuTip = acquireGiftPackTip.isEmpty() ? joinActivityTip : acquireGiftPackTip;
      if (viewHolder.tipText != null) {
        viewHolder.tipText.setVisibility(View.VISIBLE);
        viewHolder.tipText.setText(menuTip);
      }
      floatingHandler.setBallData(new BallMenuData(menuTip, event.getPayload()));
    }
  }

  /**
   * Empty URLs are ignored; others open in the activity page once a token arrives.
   */
  @Subscribe("on_show_menu_activity")
  public void onShowMenuActivity(MobileMenuHandler.ShowMenuActivityEvent event) {
    if (TextUtils.isEmpty(event.getUrl())) {
      return;
    }
    viewHolder.openPlayingUrl(event.getUrl());
  }


  /**
   * Only "sec_kill_activity" notices become a top toast, and the duration is narrowed to int. The
   * show callback and the click share one params map; the click opens the notice link in the
   * activity page.
   */
  @Subscribe("on_run_page_notice")
  void onRunPageNotice(ResponseRunPageNotice responseRunPageNotice) {
    if ("sec_kill_activity".equals(responseRunPageNotice.getType())) {
      Map<String, Object> params = new HashMap<>();
      if (gameSession.getRequest() != null) {
        params.put("game_code", gameSession.getRequest().gameCode);
      }
      params.put("notice_id", responseRunPageNotice.getId());
      EventBuses.globalBus
          .post(new TopToastHandler.ToastEvent(responseRunPageNotice.getText(),
              (int) responseRunPageNotice.getDurationMs(), responseRunPageNotice.getIcon(),
              responseRunPageNotice.getBackground(), (Unit unit) -> {
            ReportServiceHolder.INSTANCE.getReportService().report("seckill_run_page_notice_show", params);
            return null;
          }, (View v) -> {
            viewHolder.openPlayingUrl(
                responseRunPageNotice.getLink());
            ReportServiceHolder.INSTANCE.getReportService().report("seckill_run_page_notice_click", params);
          }));
    }
  }

  //上报充值
  private void reportPayment(String result) {
    gameSession.sendSignal("134", result);
  }

  /**
   * Only toggles of type 3 are handled. hangupLayout shows when the toggle is on and the game
   * allows hang-up; the live-create condition used by update isn't checked here.
   */
  @Subscribe("MenuSwitchChange")
  public void onMenuSwitchChange(TypedToggle typedToggle) {
    int type = typedToggle.getType();
    boolean checked = typedToggle.isEnabled();
    Logger.d("MenuHandler", "type %d, checked %s, canHangup %s", type, checked, canHangup);
    if (type == 3 && hangupLayout != null) {
      hangupLayout.setVisibility(!checked || !canHangup ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * The holder argument isn't read; the event only triggers a refresh of the built mode view.
   */
  @Subscribe("MenuKeyBoardMouseMode_UpdateView")
  public void onKeyBoardMouseUpdate(
      MenuKeyBoardMouseMode.Holder holder) {
    if (keyboardMouseMode != null) {
      keyboardMouseMode.update();
    }
  }

  /**
   * The order info is handed unchanged to PcPaymentHandler.handlePayRequest.
   */
  public static final class PaymentEvent {

    private final String orderInfo;

    public PaymentEvent(String orderInfo) {
      this.orderInfo = orderInfo;
    }
  }

  /**
   * Holds the built menu's views and per-menu state, and reads and writes outer fields directly.
   * It also receives room-status changes and network snapshots.
   */
  private final class MenuViewHolder implements
      RtcQualityReporter.NetInfoListener,
      RoomStatusListener {

    private TextView infoText;
    private TextView userIdText;
    private View scrollHint;
    private View defaultTab;
    private View fuliTab;
    private View fuliArea;
    private View faqTab;
    private View hintGroup;
    private View extraGroup;
    private View lineGroup;
    private View quitTab;
    private RecyclerView resourceList;
    private ScrollView scrollView;
    private ImageView consumeIcon;
    private ImageView chargeIcon;
    private TextView tipText;

    private GameMenuTimerLayout timerLayout;
    /**
     * The single tab marked selected; setSelectedButton keeps at most one tab selected.
     */
    private View selectedView;
    /**
     * Step-activity results for consume and charge; each one drives its icon through
     * bindActionIcon.
     */
    private StepActivityInfo consumeResp = null;
    private StepActivityInfo chargeResp = null;

    private SecKillInfo secKillResp = null;
    private ImageView secKillIcon;
    /**
     * One callback shared by the page's hide callback, the back key, load errors and the close
     * button, so every path closes the activity page the same way.
     */
    private final Callback closeAction = this::onCloseWebView;

    /**
     * Latest user info and trial time. Either update passes both to the timer, so the timer always
     * sees the newest pair.
     */
    private UserInfoResponse userInfo = null;
    private TrialGameRemainResp trialRemain = null;

    /**
     * Looks up the views and sets their listeners. Resources loaded before the menu was built are
     * shown here. The notch inset is added to the entry column's width and as left padding on each
     * entry.
     */
    private void initViews() {
      if (menuView == null) {
        return;
      }
      infoText = menuView.findViewById(ViewIds.menu_net_info);
      ViewGroup menuEntryContainer = menuView.findViewById(ViewIds.menu_entry_container);
      defaultTab = menuView.findViewById(ViewIds.menu_default_tab);
      faqTab = menuView.findViewById(ViewIds.menu_faq_tab);
      scrollView = menuView.findViewById(ViewIds.menu_scroll);
      View keyBoardTab = menuView.findViewById(ViewIds.menu_keyboard_tab);
      View quitView = menuView.findViewById(ViewIds.menu_quit);
      quitTab = menuView.findViewById(ViewIds.menu_quit_tab);
      View liveCreateTab = menuView.findViewById(ViewIds.menu_live_create);
      View faqView = menuView.findViewById(ViewIds.menu_faq);
      View smallPlay = menuView.findViewById(ViewIds.menu_small_play);
      resourceList = menuView.findViewById(ViewIds.menu_resource_list);
      hintGroup = menuView.findViewById(ViewIds.menu_hint_group);
      extraGroup = menuView.findViewById(ViewIds.menu_extra_group);
      lineGroup = menuView.findViewById(ViewIds.menu_line);
      ImageView activityView = menuView.findViewById(ViewIds.menu_activity_entry);

      keyBoardTab.setOnClickListener(this::onKeyboardSimpleClick);
      scrollHint = menuView.findViewById(ViewIds.menu_scroll_hint);
      quitView.setOnClickListener(this::onQuitClick);
      if (quitTab != null) {
        quitTab.setOnClickListener(this::onQuitGameClick);
      }
      liveCreateTab.setOnClickListener(this::onLiveCreateClick);
      faqView.setOnClickListener(this::onFaqClick);

      smallPlay.setOnClickListener(this::onSmallPlayClick);
      // The picture-in-picture entry is visible only where PipController reports it available.
      smallPlay.setVisibility(PipController.isPipAvailable(smallPlay)
          ? View.VISIBLE : View.GONE);

      // A fresh menu starts on the default tab with no active resource.
      if (defaultTab != null) {
        activeMenuResource = null;
        setSelectedButton(defaultTab);
        defaultTab.setOnClickListener(this::onResourceTabClick);
      }
      if (this.resourceList != null) {
        MenuResourceAdapter adapter = new MenuResourceAdapter(rootContainer.getContext());
        // Vertical scrolling is disabled for the list, so the enclosing ScrollView does all the
        // scrolling.
        LinearLayoutManager layoutManager =
            new LinearLayoutManager(rootContainer.getContext()) {
              @Override
              public boolean canScrollVertically() {
                return false;
              }
            };
        adapter.setOnResourceClick(this::onResourceSelect);
        this.resourceList.setAdapter(adapter);
        this.resourceList.setLayoutManager(layoutManager);
        this.resourceList.setItemAnimator(null);
        if (menuResources != null) {
          showResourceList(menuResources);
        }
      }
      fuliArea = menuView.findViewById(ViewIds.menu_fuli_area);
      fuliTab = menuView.findViewById(ViewIds.menu_fuli_tab);
      tipText = menuView.findViewById(ViewIds.menu_fuli_tip);
      if (fuliTab != null) {
        ExtFunctionsKt.setDebouncedClickListener(fuliTab, (View v) -> onFuliTabClick(v));
        // The gift-pack reminder is fetched only when the welfare tab exists; an expire reminder
        // returns through checkExpireGiftPack.
        if (gameSession.getRequest() != null) {
          ServiceLocator.getService("present", GiftPackApi.class)
              .getGiftPackRemind(gameSession.getRequest().gameCode, this::checkExpireGiftPack);
        }
      }
      if (hintGroup != null) {
        lineGroup.setVisibility(View.GONE);
        hintGroup.setVisibility(View.GONE);
      }

      // The activity icon reflects consumeInfo at build time; an enabled activity reported after
      // the menu is built doesn't add it.
      if (activityView != null && consumeInfo != null && consumeInfo.isEnabled()) {
        if (!TextUtils.isEmpty(CustomizeSettingsConfig.instance.getCommonActivityIconUrl())) {
          ImageLoader.INSTANCE.load(
              rootContainer.getContext(),
              activityView,
              CustomizeSettingsConfig.instance.getCommonActivityIconUrl()
          );
        }
        activityView.setVisibility(View.VISIBLE);
        activityView.setOnClickListener(this::onActivityEnterClick);
      }
      consumeIcon = menuView.findViewById(ViewIds.menu_consume_icon);
      chargeIcon = menuView.findViewById(ViewIds.menu_charge_icon);
      bindActionIcon("consume");
      bindActionIcon("charge");
      secKillIcon = menuView.findViewById(ViewIds.menu_sec_kill_icon);
      applySecKillView();
      // Example: an inset of 30 px on a 200 px column gives width 230, 30 px left padding on each
      // entry, and the line shifted by 20 dp plus 30 px.
      int offset = NotchUtils.getNotchInset(menuView);
      if (offset > 0 && menuEntryContainer.getLayoutParams() != null) {
        ViewGroup.LayoutParams params = menuEntryContainer.getLayoutParams();
        params.width = params.width + offset;
        menuEntryContainer.setLayoutParams(params);
        defaultTab.setPadding(offset, 0, 0, 0);
        if (resourceList != null) {
          resourceList.setPadding(offset, 0, 0, 0);
        }
        extraGroup.setPadding(offset, 0, 0, 0);
        lineGroup.setTranslationX(ScreenUtils.dpToPx(20) + offset);
        liveCreateTab.setPadding(offset, 0, 0, 0);
        keyBoardTab.setPadding(offset, 0, 0, 0);
        quitView.setPadding(offset, 0, 0, 0);
        if (scrollHint != null) {
          scrollHint.setPadding(offset, 0, 0, 0);
        }
        if (fuliArea != null) {
          fuliArea.setPadding(offset, 0, 0, 0);
        }
        faqView.setPadding(offset, 0, 0, 0);
        smallPlay.setPadding(offset, 0, 0, 0);
      }


      // Shows the request's user id first; onUserInfoUpdate later replaces it with the phone
      // field.
      userIdText = rootContainer.findViewById(ViewIds.menu_user_id);
      if (gameSession.getRequest() != null && userIdText != null) {
        userIdText.setText(rootContainer.getContext()
            .getString(StringRes.menu_user_id_format, gameSession.getRequest().userId));
      }

      // A timer tap posts an expire notice; onTrialRemainUpdate removes this listener for
      // time-limited trials.
      timerLayout = menuView.findViewById(ViewIds.menu_timer);
      timerLayout.setOnClickListener(this::onMenuPcClick);

      // Gamepad-only sessions hide the keyboard entry.
      if (gameSession.getRequest() != null && gameSession.getRequest().onlyGamePad) {
        keyBoardTab.setVisibility(View.GONE);
      }
    }

    /**
     * Hidden when there is no info or it is unavailable. Otherwise the icon URL is loaded with a
     * placeholder and a debounced click opens the sec-kill page.
     */
    private void applySecKillView() {
      if (secKillIcon == null) {
        return;
      }
      if (secKillResp == null || !secKillResp.isAvailable()) {
        secKillIcon.setVisibility(View.GONE);
        return;
      }
      secKillIcon.setVisibility(View.VISIBLE);
      if (!TextUtils.isEmpty(secKillResp.getIconUrl())) {
        ImageLoader.load(
            secKillIcon.getContext(),
            secKillIcon,
            secKillResp.getIconUrl(),
            DrawableIds.sec_kill_placeholder
        );
      }
      ExtFunctionsKt.setDebouncedClickListener(secKillIcon, this::onSecKillViewClick);
    }

    /**
     * Reachable only after applySecKillView has shown the icon with available info.
     */
    private void onSecKillViewClick(View v) {
      Logger.i("MenuHandler", "applySecKillActivityView, show activity: " + secKillResp.getUrl());
      openPlayingUrl(secKillResp.getUrl());
    }

    /**
     * Clears the previous tab and always marks the given view, even when it is already current.
     */
    private void setSelectedButton(View view) {
      if (view != selectedView) {
        if (selectedView != null) {
          selectedView.setSelected(false);
        }
        selectedView = view;
      }
      view.setSelected(true);
    }

    /**
     * Compares by reference, so a new object with the same content still rebinds.
     */
    public void setSecKillInfo(SecKillInfo info) {
      if (secKillResp == info) {
        return;
      }
      secKillResp = info;
      applySecKillView();
    }

    public void setChargeInfo(StepActivityInfo chargeResp) {
      if (this.chargeResp == chargeResp) {
        return;
      }
      this.chargeResp = chargeResp;
      bindActionIcon("charge");
    }

    public void setConsumeInfo(StepActivityInfo consumeResp) {
      if (this.consumeResp == consumeResp) {
        return;
      }
      this.consumeResp = consumeResp;
      bindActionIcon("consume");
    }

    private ImageView getActionIcon(String type) {
      if ("consume".equals(type)) {
        return consumeIcon;
      }
      return chargeIcon;
    }

    private StepActivityInfo getActionResp(String type) {
      if ("consume".equals(type)) {
        return consumeResp;
      }
      return chargeResp;
    }

    /**
     * Before the menu is built the icon is null and nothing happens; initViews binds both types
     * again once the icons exist. Without info the icon is hidden.
     */
    private void bindActionIcon(String type) {
      ImageView icon = getActionIcon(type);
      if (icon == null) {
        return;
      }
      StepActivityInfo displayResp = getActionResp(type);
      if (displayResp == null) {
        icon.setVisibility(View.GONE);
      } else {
        icon.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(displayResp.getIconUrl())) {
          ImageLoader.load(icon.getContext(), icon, displayResp.getIconUrl(),
              DrawableIds.action_icon_placeholder);
        }
        ExtFunctionsKt.setDebouncedClickListener(icon, (View v) -> onActionIconClick(type, v));
      }

    }

    private void onActionIconClick(String type, View v) {
      showStepActivity(type);
    }

    /**
     * Switches input to the simple keyboard with no mouse and closes the menu.
     */
    private void onKeyboardSimpleClick(View v) {
      EventBuses.globalBus
          .post(new InputView.InputConfig(InputView.KeyBoardType.SIMPLE_KEYBOARD,
              InputView.MouseType.NONE));
      setMenuVisible(View.GONE);
    }

    /**
     * Closes the menu before quitting so the menu isn't left open under the quit flow.
     */
    private void onQuitClick(View v) {
      setMenuVisible(View.GONE);
      GameQuitUtil.quit(gameSession, ViewUtils.getActivity(v));
    }

    /**
     * Example: view height 400, scrolled 100, content 600 gives 500 < 600, so the hint stays; at a
     * scroll of 200 it hides.
     */
    private void onScrollViewDone(View child) {
      scrollHint.setVisibility(
          scrollView.getHeight() + scrollView.getScrollY() < child.getHeight()
              ? View.VISIBLE : View.GONE);
    }

    // shows the scroll hint while the menu content is taller than the scroll view
    private void observeScrollHint() {
      // The first child's measured height is needed, so this waits for one layout pass, removes
      // itself, sets the hint, and then follows scroll changes.
      if (scrollView == null || scrollHint == null) {
        return;
      }
      View child = scrollView.getChildAt(0);
      if (child == null) {
        return;
      }
      scrollView.getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              scrollHint.setVisibility(scrollView.getHeight() < child.getHeight() ? View.VISIBLE
                  : View.GONE);
              scrollView.getViewTreeObserver()
                  .addOnScrollChangedListener(() -> onScrollViewDone(child));
            }
          });
    }

    /**
     * Time-limited trials make the timer unclickable; the timer then redraws with the stored user
     * info.
     */
    private void onTrialRemainUpdate(TrialGameRemainResp t) {
      Logger.i("MenuHandler", "onTrialGameInfoUpdate");
      if (t != null && t.isLimitTime() && timerLayout != null) {
        timerLayout.setOnClickListener(null);
      }
      trialRemain = t;
      if (timerLayout != null) {
        timerLayout.updatePcTimer(gameInfoFlag, userInfo, trialRemain);
      }
    }

    /**
     * hideLive is true when the playing game disallows live control or carries the tag "nolive";
     * both live-create controls are then hidden. A null response skips all of this but still
     * replaces userInfo and redraws the timer.
     */
    private void onUserInfoUpdate(UserInfoResponse t) {
      Logger.i("MenuHandler", "onUserInfoUpdate");
      if (t != null) {
        hideLive = t.gamePlaying != null && (!t.gamePlaying.liveCanControl
            || (t.gamePlaying.gameTags != null && t.gamePlaying.gameTags.contains("nolive")));
        if (hideLive && menuView != null) {
          if (liveCreateSwitch != null) {
            liveCreateSwitch.setVisibility(View.GONE);
          }
          View liveCreateTab = menuView.findViewById(ViewIds.menu_live_create);
          if (liveCreateTab != null) {
            liveCreateTab.setVisibility(View.GONE);
          }
        }

        pcVip = pcVip || t.isPcVip();
        if (userIdText != null && androidx.core.view.ViewCompat.isAttachedToWindow(userIdText)) {
          userIdText.setText(userIdText.getContext()
              .getString(StringRes.menu_user_id_format, t.phone));
        }
        if (t.gamePlaying != null && !TextUtils.isEmpty(t.gamePlaying.playId)) {
          gameSession.getReporter().reportEvent(t.gamePlaying.playId);
        }

        // The quality selection follows the request, and the request quality is saved as the
        // existing play quality only when none is stored.
        if (gameSession.getRequest() != null && qualityView != null) {
          qualityView.updateSelection(gameSession.getRequest().quality);
          String existPlayQuality = GamingSettingsManager.getExistPlayQuality("", true, false);
          if (TextUtils.isEmpty(existPlayQuality)) {
            GamingSettingsManager.saveExistPlayQuality(gameSession.getRequest().quality, true, false);
          }
        }
      }

      userInfo = t;
      if (timerLayout != null) {
        timerLayout.updatePcTimer(gameInfoFlag, userInfo, trialRemain);
      }
    }


    /**
     * Closes the menu, enters picture-in-picture with a 16:9 aspect, and tracks the click with the
     * game code or "".
     */
    private void onSmallPlayClick(View v) {
      setMenuVisible(View.GONE);
      PipController.enterPip(v, new Point(16, 9));
      ReportServiceHolder.getInstance().trackWithGameCode("smallplay_click",
          gameSession.getRequest() == null ? ""
              : gameSession.getRequest().gameCode);
    }

    /**
     * Consumes the back key only on key-up while the activity page is visible; every other key
     * passes through.
     */
    private boolean onKeyBack(View view, int keyCode, KeyEvent event) {
      if (activityWebView != null && activityWebView.getVisibility() == View.VISIBLE
          && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        Logger.i("MenuHandler", "close by KEYCODE_BACK");
        closeAction.call();
        return true;
      }
      return false;
    }

    /**
     * Only state value 2 closes the page, and only while it is visible.
     */
    private void onWebLoadError(Integer error) {
      if (error == 2 && activityWebView != null
          && activityWebView.getVisibility() == View.VISIBLE) {
        Logger.i("MenuHandler", "close by loading error");
        closeAction.call();
      }
    }

    /**
     * Adapter callback in Kotlin form; the null return satisfies the Unit type.
     */
    private Unit onResourceSelect(MenuResourceResp resource) {
      onResourceClick(resource);
      return null;
    }

    /**
     * Marks the resource clicked and reports it. An open-activity resource becomes active and the
     * tab is unselected. After opening, the ball gets the first resource still unclicked, or null
     * once all are clicked.
     */
    private void onResourceClick(MenuResourceResp resource) {
      GamingPrefs.addMenuResourceClicked(rootContainer.getContext(), resource.getResourceId());
      if (gameSession.getRequest() != null && gameSession.getRequest().gameCode != null) {
        Map<String, Object> params = new HashMap<>();
        params.put("game_code", gameSession.getRequest().gameCode);
        params.put("resource_id", resource.getResourceId());
        params.put("jump_link", resource.getMenuResourceJumpLink());
        ReportServiceHolder.INSTANCE.getReportService().report("click_ball_activity", params);
      }
      if (getSelectedButton() != null && resource.isOpenActivityJumpType()) {
        activeMenuResource = resource;
        getSelectedButton().setSelected(false);
      }
      openMenuResource(resource);
      Set<String> clicked = GamingPrefs.getMenuResourceClicked(rootContainer.getContext());
      MenuResourceResp firstUnclicked = null;
      if (menuResources != null) {
        for (MenuResourceResp item : menuResources) {
          if (clicked == null || item.getResourceId() == null
              || clicked.contains(item.getResourceId())) {
            continue;
          }
          firstUnclicked = item;
          break;
        }
      }
      floatingHandler.setMenuResource(firstUnclicked);
    }


    /**
     * Result "200" hides the close button and is consumed; any other result returns false.
     */
    private boolean onWebResult(String result, String data) {
      if ("200".equals(result)) {
        closeView.setVisibility(View.GONE);
        return true;
      }
      return false;
    }

    /**
     * Room type 1 hides the entry for a host or speaker; other rooms hide it for a host or anyone
     * on mic. With no room the entry stays visible.
     */
    private boolean shouldHideLiveCreate() {
      boolean hideLiveCreate = false;
      GetRoomResp room = liveRoomController.getRoomInfo();
      if (room != null) {
        if (room.getRoomType() == 1) {
          hideLiveCreate = liveRoomController.getRoomStatus() == LiveRoomStatus.HOST
              || liveRoomController.getRoomStatus() == LiveRoomStatus.SPEAKER;
        } else {
          hideLiveCreate = liveRoomController.getRoomStatus() == LiveRoomStatus.HOST
              || liveRoomController.isOnMic();
        }
        Logger.d(MenuViewHolder.class.getCanonicalName(), "roomType:%s, hideLiveCreate:%s",
            room.getRoomType(), hideLiveCreate);
      }
      return hideLiveCreate;
    }

    /**
     * Opens the consume popup when enabled and tracks the click with source and activity URL.
     */
    private void onActivityEnterClick(View view) {
      showPlayingPopupIfNeeded();
      HashMap<String, String> extras = new HashMap<>();
      if (gameSession.getRequest() != null) {
        extras.put("source", "app");
        extras.put("activity_add", consumeInfo.getUrl());
      }
      ReportServiceHolder.getInstance().trackWithParams("activityenter_click", extras);
    }

    private void onMenuPcClick(View v) {
      EventBuses.globalBus.post(new ExpireNotice("menu_pc"));
    }

    private void onQuitGameClick(View view) {
      setMenuVisible(View.GONE);
      GameQuitUtil.quit(gameSession, ViewUtils.getActivity(view));
    }

    /**
     * The live room is created only from an Activity context; the menu closes either way.
     */
    private void onLiveCreateClick(View view) {
      setMenuVisible(View.GONE);
      if (view.getContext() instanceof Activity) {
        ServiceLocator.getService("livegame", ILiveGameService.class)
            .tryCreateLiveRoom((Activity) view.getContext(), null, false, null, "run");
      }
    }

    /**
     * Opens the FAQ route, then closes the menu.
     */
    private void onFaqClick(View view) {
      WebViewLauncher.openFormattedUrl(view.getContext(), "#/faq");
      setMenuVisible(View.GONE);
    }

    /**
     * Drops the active resource, list selection and resource page, then returns to the default
     * tab.
     */
    private void onResourceTabClick(View view) {
      activeMenuResource = null;
      clearResourceSelection();
      hideResourceView();
      setSelectedButton(defaultTab);
      showDefaultTab();
    }

    /**
     * The first expire-type reminder is posted back to the bus as a welfare event, which
     * onMenuWelfare handles; a null tip becomes empty.
     */
    private void checkExpireGiftPack(List<GiftPackRemind> list) {
      GiftPackRemind expireGiftPack = kotlin.collections.CollectionsKt.firstOrNull(list, this::isExpireGiftPack);
      if (expireGiftPack != null) {
        EventBuses.globalBus.post(
            new MenuWelfareTipEvent(MenuWelfareTipEvent.Type.expireGiftPack,
                ExtFunctionsKt.getOrEmptyIfNull(expireGiftPack.getTip())));
      }
    }

    private Boolean isExpireGiftPack(GiftPackRemind remind) {
      return GiftPackRemind.Type.expire.name().equals(remind.getType());
    }

    /**
     * Shows the welfare center and hides the tip. The day is recorded only if the tip was shown,
     * which blocks the acquire/join tip until another day. The expire tip is cleared locally and
     * marked viewed remotely, so it no longer wins in onMenuWelfare.
     */
    private void onFuliTabClick(View v) {
      activeMenuResource = null;
      showWelfareCenter();
      clearResourceSelection();
      hideResourceView();
      setSelectedButton(v);
      if (tipText != null) {
        tipText.setVisibility(View.GONE);
      }
      if (welfareTipShown) {
        GamingPrefs.saveMenuWelfareShow(rootContainer.getContext());
      }
      floatingHandler.setBallData(null);
      if (gameSession.getRequest() != null && !TextUtils.isEmpty(gameSession.getRequest()
          .gameCode)) {
        Map<String, Object> params = new HashMap<>();
        params.put("game_code", gameSession.getRequest().gameCode);
        ReportServiceHolder.INSTANCE.getReportService().report("click_run_fuli_tab", params);
        ReportServiceHolder.INSTANCE.getReportService().report("show_run_fuli", params);
      }
      if (expireGiftPackTip != null) {
        expireGiftPackTip = null;
        ServiceLocator.getService("present", GiftPackApi.class).postViewGiftPackRemind(
            1, GiftPackRemind.Type.expire.name(), null, null);
      }
    }

    private View getSelectedButton() {
      return selectedView;
    }

    /**
     * Only a MenuResourceAdapter is cleared; any other adapter is left alone.
     */
    private void clearResourceSelection() {
      if (resourceList != null && resourceList.getAdapter() instanceof MenuResourceAdapter) {
        ((MenuResourceAdapter) resourceList.getAdapter()).clearSelection();
      }
    }

    private void hideResourceView() {
      if (menuResourceLayout != null && menuResourceLayout.getVisibility() != View.GONE) {
        menuResourceLayout.setVisibility(View.GONE);
      }
    }

    /**
     * Stores the list even before the view exists. Unclicked resources are collected for one
     * red-dot report, and the first one gets a 5-second toast and goes to the ball. Example:
     * stored {a} and list a, b, c gives a toast for b and a red dot for b and c.
     */
    private void showResourceList(List<MenuResourceResp> resp) {
      menuResources = resp;
      if (resourceList == null) {
        return;
      }

      boolean toastShown = false;
      Set<String> clicked = GamingPrefs.getMenuResourceClicked(rootContainer.getContext());
      List<String> ids = new ArrayList<>();
      List<String> jumpLinks = new ArrayList<>();
      for (MenuResourceResp res : resp) {
        if (clicked != null
            && (res.getResourceId() == null || clicked.contains(res.getResourceId()))) {
          continue;
        }
        // only the first unclicked resource gets a toast
        if (!toastShown) {
          toastShown = true;
          Map<String, Object> params = new HashMap<>();
          if (gameSession.getRequest() != null && gameSession.getRequest().gameCode != null) {
            params.put("game_code", gameSession.getRequest().gameCode);
            params.put("resource_id", res.getResourceId());
            params.put("jump_link", res.getMenuResourceJumpLink());
            ReportServiceHolder.INSTANCE.getReportService().report("view_ball_activity_toast", params);
          }
          floatingHandler.setMenuResource(res);
          EventBuses.globalBus.post(
              new TopToastHandler.ToastItem(res.getMenResourceDesc(),
                  5000, rootContainer.getResources()
                  .getString(StringRes.menu_resource_toast_action),
                  v -> onToastClick(res, params, v)));
        }
        ids.add(res.getResourceId());
        jumpLinks.add(res.getMenuResourceJumpLink());
      }
      if (gameSession.getRequest() != null
          && gameSession.getRequest().gameCode != null && !ids.isEmpty() && !jumpLinks.isEmpty()) {
        Map<String, Object> params = new HashMap<>();
        params.put("game_code", gameSession.getRequest().gameCode);
        params.put("resource_id", ids);
        params.put("jump_link", jumpLinks);
        ReportServiceHolder.INSTANCE.getReportService().report("view_ball_activity_red_dot", params);
      }
      if (resourceList.getAdapter() instanceof MenuResourceAdapter) {
        ((MenuResourceAdapter) resourceList.getAdapter()).setItems(resp);
        resourceList.getAdapter().notifyDataSetChanged();
      }
      observeScrollHint();
    }

    /**
     * params stays empty when there was no game code, and then the click isn't reported.
     */
    private void onToastClick(MenuResourceResp res, Map<String, Object> params, View v) {
      openResourceFromList(res);
      if (!params.isEmpty()) {
        ReportServiceHolder.INSTANCE.getReportService().report("click_ball_activity_toast", params);
      }
    }

    /**
     * Hides and clears the page but keeps the view for the next activity URL.
     */
    private void onCloseWebView() {
      Logger.i("MenuHandler", "close activity webview");
      if (activityWebView != null) {
        activityWebView.setVisibility(View.GONE);
        activityWebView.get().clearPage();
        activityWebView.clearFocus();
      }
      if (closeView != null) {
        closeView.setVisibility(View.GONE);
      }
    }

    private void onCloseViewClick(View v) {
      Logger.i("MenuHandler", "close by close view");
      closeAction.call();
    }

    /**
     * Needs the content container and a game code. The layout is added at index 0 only when
     * detached, and brought to the front on every call.
     */
    private void showWelfareCenter() {
      if (contentContainer == null || rootContainer.getContext() == null || gameSession.getRequest() == null || TextUtils.isEmpty(gameSession.getRequest().gameCode)) {
        return;
      }
      if (welfareCenterLayout == null) {
        welfareCenterLayout = new GameMenuWelfareCenterLayout(rootContainer.getContext());
      }
      if (welfareCenterLayout.getParent() == null) {
        welfareCenterLayout.setRuntimeRequest(gameSession.getRequest());
        contentContainer.addView(welfareCenterLayout, 0);
      }
      welfareCenterLayout.bringToFront();
    }

    /**
     * Runs from the token callback; an empty token shows nothing. from and source are always
     * added, but the token only for the API host. The page and close button are then shown, the
     * result filter is set, and the menu is hidden.
     */
    private void showActivityWebView(String url, String token) {
      if (!TextUtils.isEmpty(token)) {
        if (activityWebView == null) {
          activityWebView = new NWebView(rootContainer.getContext());
          activityWebView.get().setSyncState(false);
          activityWebView.get().resetLayer();
          activityWebView.get().setHideCallback(closeAction);
          activityWebView.setUnhandledKeyListener(this::onKeyBack);
          activityWebView.get().setStateCallback(this::onWebLoadError);
          rootContainer.addView(activityWebView);
        }
        if (closeView == null) {
          closeView = new ImageView(rootContainer.getContext());
          closeView.setImageResource(DrawableIds.icon_close);
          FrameLayout.LayoutParams params =
              new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
          params.gravity = Gravity.TOP | Gravity.END;
          params.topMargin = ScreenUtils.dpToPx(16);
          params.setMarginEnd(ScreenUtils.dpToPx(16));
          closeView.setOnClickListener(this::onCloseViewClick);
          rootContainer.addView(closeView, params);
        }
        try {
          Uri uri = Uri.parse(url);
          Uri.Builder builder = uri.buildUpon();
          builder.appendQueryParameter("from", "run");
          builder.appendQueryParameter("source", "run_page");
          if (isApiHost(uri)) {
            builder.appendQueryParameter("token", token);
          }
          activityWebView.setVisibility(View.VISIBLE);
          activityWebView.get().loadUrl(builder.toString());
          activityWebView.bringToFront();
          closeView.setVisibility(View.VISIBLE);
          closeView.bringToFront();
          activityWebView.get().setMessageFilter(this::onWebResult);
          setMenuVisible(View.GONE);
        } catch (Exception e) {
          Logger.e(e);
        }
      }
    }

    /**
     * Matches the host case-insensitively and the scheme exactly; a base URL without a host never
     * matches.
     */
    private boolean isApiHost(Uri uri) {
      Uri base = Uri.parse(ApiUrls.current.baseUrl);
      return base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
          && TextUtils.equals(base.getScheme(), uri.getScheme());
    }

    /**
     * Opens the menu at the given resource, and for open-activity types highlights it in the list.
     */
    private void openResourceFromList(MenuResourceResp resource) {
      if (resourceList == null) {
        return;
      }
      floatingHandler.hideView();
      setMenuVisible(View.VISIBLE);
      onResourceClick(resource);
      if (resource.isOpenActivityJumpType()
          && resourceList.getAdapter() instanceof MenuResourceAdapter) {
        activeMenuResource = resource;
        ((MenuResourceAdapter) resourceList.getAdapter()).selectResource(resource);
      }
    }

    /**
     * Restores the selection on reopen: the active resource wins, then the welfare tab, otherwise
     * the default tab with FAQ brought forward. It does nothing before the menu is built.
     */
    public void showDefaultTab() {
      if (defaultTab == null || faqTab == null || hintGroup == null) {
        return;
      }
      defaultTab.setSelected(true);
      if (activeMenuResource != null) {
        defaultTab.setSelected(false);
        if (resourceList != null && resourceList.getAdapter() instanceof MenuResourceAdapter) {
          ((MenuResourceAdapter) resourceList.getAdapter()).selectResource(activeMenuResource);
        }
      } else if (getSelectedButton() == fuliTab) {
        defaultTab.setSelected(false);
        if (fuliTab != null) {
          setSelectedButton(fuliTab);
          showWelfareCenter();
        }
      } else {
        setSelectedButton(defaultTab);
        if (faqTab != null) {
          faqTab.bringToFront();
        }
      }
      faqTab.setVisibility(View.VISIBLE);
    }

    /**
     * "inner_res" links go to the plugin link handler. Other links load in menuResourceLayout,
     * created on first use. Links under the API base URL wait for a token, and the rest load at
     * once.
     */
    private void openMenuResource(MenuResourceResp resource) {
      if (contentContainer == null) {
        return;
      }
      if (resource.getMenuResourceJumpLink() == null
          || resource.getMenuResourceJumpLink().isEmpty()) {
        return;
      }
      if ("inner_res".equals(resource.getMenuResourceJumpType())) {
        ServiceLocator.getService(IPluginLink.class)
            .openLink(rootContainer.getContext(), resource.getMenuResourceJumpLink());
        return;
      }
      String link = resource.getMenuResourceJumpLink();
      if (TextUtils.isEmpty(link)) {
        return;
      }
      if (menuResourceLayout == null) {
        menuResourceLayout = new GameMenuResourceLayout(rootContainer.getContext());
        menuResourceLayout.getWebView().get().setLayerHardware(
            CGApp.INSTANCE.getResources().getColor(ColorRes.menu_web_background));
        menuResourceLayout.getWebView().get().setSyncState(false);
        Callback closeWeb = this::closeActivityWebView;
        menuResourceLayout.getWebView().get().setHideCallback(closeWeb);
        menuResourceLayout.getWebView().get().setStateCallback(error -> onWebLoadError(closeWeb, error));
        ExtFunctionsKt.setDebouncedClickListener(menuResourceLayout.getActionBtn(), (View v) -> onActionBtnClick(link, v));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(menuResourceLayout, params);
      }
      if (gameSession.getRequest() != null && gameSession.getRequest().gameCode != null) {
        Map<String, Object> params = new HashMap<>();
        params.put("game_code", gameSession.getRequest().gameCode);
        params.put("resource_id", resource.getResourceId());
        params.put("jump_link", resource.getMenuResourceJumpLink());
        ReportServiceHolder.INSTANCE.getReportService().report("view_ball_activity_page", params);
      }
      if (link.startsWith(ApiUrls.current.baseUrl)) {
        ServiceLocator.getService(UserInfoService.class)
            .addTokenCallback(token -> showResourceWebView(link, token));
      } else {
        if (menuResourceLayout.getVisibility() != View.VISIBLE) {
          menuResourceLayout.setVisibility(View.VISIBLE);
        }
        if (menuResourceLayout.getWebView().getVisibility() != View.VISIBLE) {
          menuResourceLayout.getWebView().setVisibility(View.VISIBLE);
        }
        menuResourceLayout.bringToFront();
        menuResourceLayout.getWebView().get().loadUrl(link);
      }
    }

    /**
     * Adds from "ball", the source and the token; an empty token loads nothing, and exceptions are
     * dropped silently.
     */
    private void showResourceWebView(String link, String token) {
      try {
        if (!TextUtils.isEmpty(token)) {
          Uri uri = Uri.parse(link);
          Uri.Builder builder = uri.buildUpon();
          builder.appendQueryParameter("from", "ball");
          builder.appendQueryParameter("source", "run_page");
          builder.appendQueryParameter("token", token);
          if (menuResourceLayout.getVisibility() != View.VISIBLE) {
            menuResourceLayout.setVisibility(View.VISIBLE);
          }
          if (menuResourceLayout.getWebView().getVisibility() != View.VISIBLE) {
            menuResourceLayout.getWebView().setVisibility(View.VISIBLE);
          }
          menuResourceLayout.bringToFront();
          menuResourceLayout.getWebView().get().loadUrl(builder.toString());
        }
      } catch (Exception e) {

      }
    }

    /**
     * Acts only on the active resource when it is an open-activity type. Links under the API base
     * URL get a token first, and others open directly.
     */
    private void onActionBtnClick(String link, View v) {
      if (activeMenuResource == null || rootContainer.getContext() == null) {
        return;
      }
      if (!activeMenuResource.isOpenActivityJumpType()) {
        return;
      }
      String jumpLink = activeMenuResource.getMenuResourceJumpLink();
      if (TextUtils.isEmpty(jumpLink)) {
        return;
      }
      if (jumpLink.startsWith(ApiUrls.current.baseUrl)) {
        ServiceLocator.getService(UserInfoService.class)
            .addTokenCallback(token -> openPluginLinkWithToken(link, jumpLink, token));
      } else {
        ServiceLocator.getService(IPluginLink.class)
            .openLink(rootContainer.getContext(), jumpLink);
      }
    }

    /**
     * An empty token opens nothing; parse or open failures are dropped.
     */
    private void openPluginLinkWithToken(String link, String jumpLink, String token) {
      try {
        if (!TextUtils.isEmpty(token)) {
          Uri uri = Uri.parse(jumpLink);
          Uri.Builder builder = uri.buildUpon();
          builder.appendQueryParameter("from", "ball");
          builder.appendQueryParameter("token", token);
          ServiceLocator.getService(IPluginLink.class)
              .openLink(rootContainer.getContext(), builder.toString());
        }
      } catch (Exception e) {

      }
    }

    /**
     * Clears the page and the list selection, then re-highlights the current tab and brings it or
     * FAQ forward.
     */
    private void closeActivityWebView() {
      Logger.i("MenuHandler", "close activity webview");
      menuResourceLayout.getWebView().clear();
      menuResourceLayout.getWebView().clearFocus();
      clearResourceSelection();
      activeMenuResource = null;
      if (getSelectedButton() != null) {
        getSelectedButton().setSelected(true);
        if (getSelectedButton() == defaultTab
            && faqTab != null) {
          faqTab.bringToFront();
        }
        if (getSelectedButton() == fuliTab) {
          fuliTab.bringToFront();
        }
      }
    }

    /**
     * On state 2 with the layout visible, it hides the layout, shows a load-error toast and runs
     * the given close callback.
     */
    private void onWebLoadError(Callback close, Integer error) {
      if (error == 2 && menuResourceLayout != null
          && menuResourceLayout.getVisibility() == View.VISIBLE) {
        Logger.i("MenuHandler", "close by loading error");
        menuResourceLayout.setVisibility(View.GONE);
        ToastUtils.showToastRes(StringRes.web_load_error);
        close.call();
      }
    }

    private void showPlayingPopupIfNeeded() {
      if (consumeInfo != null && consumeInfo.isEnabled()) {
        openPlayingUrl(consumeInfo.getUrl());
      }
    }

    /**
     * The URL opens only after the token callback fires; an empty URL does nothing.
     */
    private void openPlayingUrl(String url) {
      if (TextUtils.isEmpty(url)) {
        return;
      }
      ServiceLocator.getService(UserInfoService.class)
          .addTokenCallback(token -> showActivityWebView(url, token));
    }

    /**
     * Missing or unavailable info opens nothing.
     */
    private void showStepActivity(String type) {
      StepActivityInfo displayResp = getActionResp(type);
      Logger.d("MenuHandler", "showStepActivity, type = %s, resp = %s", type,
          displayResp);
      if (displayResp == null || !displayResp.isAvailable()) {
        return;
      }
      openPlayingUrl(displayResp.getUrl());
    }

    @Override
    public void onRoomStatusChanged(LiveRoomStatus status, LiveRoomStatus prev) {

    }

    /**
     * Binds region info only while the text view and root are attached and the menu is visible, so
     * snapshots arriving while it is hidden are skipped.
     */
    @Override
    public final void onSnapshot(RtcQualityReporter.NetInfoDisplay info) {
      boolean show = infoText != null && androidx.core.view.ViewCompat.isAttachedToWindow(infoText) &&
          MenuHandler.this.getVisibility() == View.VISIBLE
          && androidx.core.view.ViewCompat.isAttachedToWindow(rootContainer);

      if (show) {
        info.bindRegion(gameSession.getRequest(), infoText);
      }
    }
  }
}
