package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.view.notify.GamingTimeNotifier;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

/**
 * The in-game menu of mobile (phone game) sessions: the floating ball opens a panel with the
 * quality selector; MobileMenuView drives it. Its preferences and events are shared with the
 * mobile session code.
 */
public final class MobileMenuHandler {

  private final FrameLayout rootContainer;
  private final BallView.FloatingHandler floatingHandler = new BallView.FloatingHandler();
  private final GameSession gameSession;
  private FrameLayout menuView;
  private MobileMenuQualityView qualityView;
  private boolean vertical = false;
  private String quality;

  MobileMenuHandler(FrameLayout container, Context context) {
    this.rootContainer = container;
    gameSession = RunningContexts.getRunningContext(context);
  }

  final void onAttach() {
    EventBuses.globalBus.register(this);
    floatingHandler.attachTo(rootContainer);
    gameSession.getRenderState().setListener(this::updateFloatingBall);
    if (gameSession.getRequest() != null) {
      quality = gameSession.getRequest().quality;
    }
  }

  final void onDetach(boolean isDestroy) {
    EventBuses.globalBus.unregister(this);
    if (isDestroy) {
      floatingHandler.destroy();
    }
  }

  final void updateOrientation(boolean vertical) {
    this.vertical = vertical;
    if (qualityView != null) {
      qualityView.setOrientation(vertical);
    }
  }

  /**
   * Any state but VISIBLE brings the floating ball back.
   */
  public final void setMenuVisibility(int visibility) {
    if (menuView != null) {
      menuView.setVisibility(visibility);
    }
    if (visibility != View.VISIBLE) {
      floatingHandler.attachTo(rootContainer);
    }
  }

  private void updateFloatingBall(boolean toViewRunning) {
    if (!toViewRunning) {
      floatingHandler.hideView();
    } else if (menuView == null || menuView.getVisibility() != View.VISIBLE) {
      floatingHandler.attachTo(rootContainer);
    }
  }

  /**
   * The panel is built on the first open; a tap outside the quality buttons closes it.
   */
  private void initView() {
    Context context = rootContainer.getContext();
    menuView = new FrameLayout(context);
    menuView.setOnClickListener(v -> setMenuVisibility(View.GONE));
    qualityView = new MobileMenuQualityView(context, null);
    qualityView.setHandle(this);
    qualityView.setOrientation(vertical);
    qualityView.updateSelection(quality);
    menuView.addView(qualityView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    rootContainer.addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Subscribe("on_ball_tap")
  final void onBallTap(BallView.MenuBallEvent evt) {
    if (!evt.show) {
      setMenuVisibility(View.GONE);
      return;
    }
    if (menuView == null) {
      initView();
    }
    setMenuVisibility(View.VISIBLE);
    menuView.bringToFront();
    floatingHandler.hideView();
    EventBuses.globalBus.post(new GamingTimeNotifier.SyncUserInfoEvent(this::onUserInfo));
  }

  private void onUserInfo(UserInfoResponse info) {
    if (info != null && qualityView != null) {
      qualityView.setIsVip(info.isVip());
    }
  }

  @Subscribe("on_mobile_resolution")
  final void onResolution(MobileResolutionEvent event) {
    quality = event.quality;
    if (qualityView != null) {
      qualityView.updateSelection(event.quality);
    }
  }

  /**
   * Every key lives in the one "mobile_gaming" preferences file. Setters do nothing on a null
   * context.
   */
  public static final class MobileGamingPrefs {

    private static final String FILE = "mobile_gaming";

    /**
     * A null context counts as muted, and the stored default is also muted.
     */
    public static boolean isMicrophoneMute(Context context) {
      return context == null || context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
          .getBoolean("microphone_mute", true);
    }

    public static void setMicrophoneMute(Context context, boolean mute) {
      if (context != null) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
            .putBoolean("microphone_mute", mute).apply();
      }
    }

    /**
     * Whether the floating ball hides itself while the player touches the game.
     */
    public static boolean isShown(Context context) {
      return context != null && context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
          .getBoolean("hide_floating_ball", false);
    }

    public static boolean isHighFps(Context context) {
      return context != null && context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
          .getBoolean("high_fps", false);
    }

    /**
     * The player's choice; the session still checks that the device can decode 60 fps.
     */
    public static boolean isHighFpsEnabled(Context context) {
      return isHighFps(context);
    }

  }

  /**
   * The stream's resolution was reported: the first flag is true when the codec does not allow
   * it, the second when the stream runs at 30 fps.
   */
  public static final class SocketConnectedEvent {

    public final boolean notAllowed;
    public final boolean lowFps;

    public SocketConnectedEvent(boolean notAllowed, boolean lowFps) {
      this.notAllowed = notAllowed;
      this.lowFps = lowFps;
    }
  }

  /**
   * The quality the cloud now streams at.
   */
  public static final class MobileResolutionEvent {

    public final String quality;

    public MobileResolutionEvent(String quality) {
      this.quality = quality;
    }
  }

  /**
   * Opens the menu resource with this id.
   */
  public static final class OpenMenuResourceEvent {

    public final String resourceId;

    public OpenMenuResourceEvent(String resourceId) {
      this.resourceId = resourceId;
    }
  }

  /**
   * A menu resource's finish toast was shown.
   */
  public static final class FinishActivityToastEvent {

    public final String resourceId;

    public FinishActivityToastEvent(String resourceId) {
      this.resourceId = resourceId;
    }
  }

  /**
   * Opens an activity page from the menu.
   */
  public static final class ShowMenuActivityEvent {

    private final String url;

    public ShowMenuActivityEvent(String url) {
      this.url = url;
    }

    public String getUrl() {
      return url;
    }
  }
}
