/*
 * Hosts a full-size WebViewEx inside a frame layout and lets page script drive native features
 * through an inner controller. The controller installs a delegate on the web view that turns page
 * events into a loading, error or loaded state. That state toggles the loading and error views,
 * focus and a state callback. Script calls arrive through the "NCGHandler" and "NCGPush"
 * interfaces, plus "NCGGamepad" after initGamepad. Each call is posted to the web view's thread,
 * and results go back through postCallBridgeOneArg or the "onMessage" bridge function. Attaching
 * registers the script holder names; detaching releases helpers, drops callbacks and blanks the
 * page, and also destroys the web view when the view is not marked as shared.
 */
package com.netease.android.cloudgame.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.google.gson.Gson;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.webview.CompatWebView;
import com.netease.android.cloudgame.gaming.GameActivity;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse;
import com.netease.android.cloudgame.utils.ApkChannelUtil;
import com.netease.android.cloudgame.utils.ApkDigestUtils;
import com.netease.android.cloudgame.utils.Callback;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.DeviceInfoUtils;
import com.netease.android.cloudgame.utils.PayloadJson;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.HashUtils;
import com.netease.android.cloudgame.utils.ImageUtils;
import com.netease.android.cloudgame.utils.JsonUtil;
import com.netease.android.cloudgame.utils.LocalAccountService;
import com.netease.android.cloudgame.utils.ParamCallback;
import com.netease.android.cloudgame.utils.PrivacyUtils;
import com.netease.android.cloudgame.utils.ViewUtils;

import app.device.CustomizeSettingsConfig;

import app.contract.Overlay;
import app.contract.PresenterProvider;
import app.contract.SessionState;
import app.contract.UpgradeChecker;

import app.activityresult.ApplicationHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import logging.Logger;

import stats.EventStats;

import org.json.JSONException;
import org.json.JSONObject;

import app.plugin.spi.OverlayView;

import app.activity2.RoomActivityListener;

import app.resources.ResourceIdsPrimary;

import app.gameview.RtcClientApi;

import screenshot.ScreenshotSaver;

import app.res2.ServiceLocator;

import share.ShareResult;

import app.toast.ToastUtils;

import app.wechat.WechatAuthListener;

/**
 * A frame layout that owns one web view and one controller for its whole life; key and motion
 * events go to the controller's gamepad handling before normal view dispatch.
 */
@SuppressLint("AddJavascriptInterface")
public final class NWebView extends FrameLayout implements OverlayView {
  /**
   * The hash code keeps log lines from several instances apart.
   */
  private final String tag = "NWebView_" + hashCode();
  private final WebViewEx webView;
  /**
   * Shown over this view only while the controller is in the error state and syncState is on.
   */
  private final NetworkErrorView router = new NetworkErrorView();
  private final LoadingView progressHelper = new LoadingView();
  /**
   * Receives the page's invokeAsync calls; it is assigned after the controller is built, and the
   * controller checks it for null before use.
   */
  private final HandleInvokeAsync invokeHandler;
  private final NWebController controller;
  private View.OnKeyListener unhandledKeyListener;
  /**
   * When true, detaching only runs the controller's detach cleanup; when false, detaching also
   * destroys the web view and its script interfaces.
   */
  private boolean isShared;
  // url of the last finished page
  private String url;

  public NWebView(Context context) {
    this(context, null);
  }

  public NWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The web view is created and added to fill the frame before the controller is built, because
   * the controller's constructor sets the delegate and script interfaces on it.
   */
  public NWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    webView = new WebViewEx(context);
    LayoutParams lp = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
    );

    addView(webView, lp);

    controller = new NWebController();
    invokeHandler = new HandleInvokeAsync(this);
  }

  public final NWebController get() {
    return controller;
  }

  public WebViewEx getWebView() {
    return webView;
  }

  /**
   * Releases the page and marks about:blank as the last finished url, so the next finished page
   * clears the history.
   */
  public void clear() {
    get().clearPage();
  }

  @Override
  public View getView() {
    return this;
  }

  /**
   * Puts back a hardware layer with a transparent background; the loaded page is left as it is.
   */
  @Override
  public void dismiss() {
    get().resetLayer();
  }

  /**
   * Loads the given string as a url through the controller, which also records it for reloads and
   * error matching.
   */
  @Override
  public void setTitle(String url) {
    get().loadUrl(url);
  }

  @Override
  public final boolean dispatchGenericMotionEvent(MotionEvent event) {
    // The gamepad handler sees the event first; if it consumes it, the normal dispatch never runs.
    return controller.dispatchGenericMotion(event) || super.dispatchGenericMotionEvent(event);
  }

  @Override
  public final boolean dispatchKeyEvent(KeyEvent event) {
    // Order is gamepad, then normal dispatch, then the optional unhandled-key listener, which is
    // asked only when neither earlier step consumed the key.
    return controller.dispatchKey(event) || super.dispatchKeyEvent(event)
        || (unhandledKeyListener != null && unhandledKeyListener.onKey(this, event.getKeyCode(), event));
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    Logger.infoFormat(tag, "attach, mWebView is shared %s", isShared);
    controller.onAttach();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Logger.infoFormat(tag, "detach, mWebView is shared %s", isShared);

    controller.onDetach();
    // The shared flag is read here at detach time, so it must be set before the view leaves its
    // window.
    if (!isShared) {
      controller.destroy();
    }
  }

  /**
   * Rebinds both this view and the inner web view, and finishActivity, pay, share and quit look up
   * their activity from this view's context.
   */
  public void setContext(Context context) {
    ExtFunctionsKt.setViewContext(this, context);
    ExtFunctionsKt.setViewContext(webView, context);
  }

  public void setIsShared(boolean isShared) {
    this.isShared = isShared;
  }

  public void setNoWebViewErrorHandler(Callback handler) {
    webView.setNoWebViewErrorHandler(handler);
  }

  @Override
  public void setProgressBackground(Drawable drawable) {
    progressHelper.setBackground(drawable);
  }

  public void setUnhandledKeyListener(View.OnKeyListener listener) {
    unhandledKeyListener = listener;
  }

  /**
   * Holds the page state, the script-facing methods and lazily created helpers; exactly one
   * instance is created, in the NWebView constructor.
   */
  public final class NWebController {
    private final PushMessageHandler jsBridge = new PushMessageHandler();
    /**
     * Created on the first bus call with the url known then, and reused for every later call.
     */
    private NativePayHandler busHandler;
    /**
     * Created only by initGamepad, so location requests of message type "1" do nothing before it
     * is called.
     */
    private LocationReporter pageHandler;
    private WebGamepadController gamepadHandler;
    // 1: loading, 2: error, 3: loaded
    private volatile int state = 1;
    /**
     * The url last passed to loadUrl or accepted as http(s) by the delegate; used by reloadUrl,
     * the error match and the bus handler.
     */
    private String url;
    /**
     * Created on the first device message of type "3" or "4", with whatever RTC bridge is set at
     * that moment.
     */
    private ConnectionMonitor pushHandler;
    private ScreenshotSaver screenshotHandler;
    private Callback backCallback;
    private Callback quitCallback;
    private Callback hideCallback;
    private ParamCallback<Boolean> fullscreenCallback;
    private ParamCallback<Integer> stateCallback;
    /**
     * When it matches a message, handleMessage drops that message.
     */
    private StringPairPredicate messageFilter;
    /**
     * When false, updateState and loadUrl leave the loading and error views alone, while
     * visibility, focus and the state callback still change.
     */
    private boolean syncState = true;
    private EventStats pickerHandler;
    private UrlInterceptor urlFilter;
    private UploadHandler uploadHandler;
    private RtcBridge jsHandler;
    /**
     * Built up front, unlike the other helpers, because destroy cancels its pending orientation
     * without a null check.
     */
    private OrientationHandler jsScheduler = new OrientationHandler();

    /**
     * Wires the delegate and the two base script interfaces once; the per-attach registrations
     * happen in onAttach.
     */
    private NWebController() {
      EmptyWebListener delegate = new EmptyWebListener() {
        // Set by an error on the current page and cleared when a new load begins, so the next
        // finish reports error rather than loaded.
        boolean hasError;

        // Runs as a new page begins: releases the gamepad handler if one exists, clears the error
        // flag and enters the loading state.
        @Override
        public void onReceivedIcon(CompatWebView view, String url, Bitmap icon) {
          if (gamepadHandler != null) {
            gamepadHandler.release();
          }

          if (ExtFunctionsKt.isHttpUrl(url)) {
            Logger.warn(tag, "onPageStarted", url);
          }

          hasError = false;
          updateState(1);
        }

        @Override
        public void onReceivedError(CompatWebView view, int errorCode, String description, String failingUrl) {
          Logger.error(tag, "onReceivedError", failingUrl, errorCode, description);
          if (!TextUtils.isEmpty(failingUrl) && (url.equals(failingUrl) || url.equals(failingUrl.replace("/?", "?")))) {
            hasError = true;
            updateState(2);
          }
        }

        @Override
        public boolean shouldOverrideUrl(String url) {
          // With no interceptor set, nothing is overridden here.
          return urlFilter != null && urlFilter.accept(url);
        }

        @Override
        public boolean handleUrlScheme(CompatWebView view, String urlStr) {
          Logger.info(tag, "shouldOverrideUrlLoading", urlStr);
          boolean localUrl = !TextUtils.isEmpty(urlStr) && (urlStr.startsWith("https://") || urlStr.startsWith("http://"));
          if (localUrl) {
            // Recorded so reloadUrl and the error match in onReceivedError use the latest
            // navigated url.
            url = urlStr;
          }

          if (!localUrl) {
            Logger.warn(tag, "invalid url,skipping", urlStr);
          }
          return !localUrl;
        }

        // Runs as a page finishes: reports error or loaded depending on hasError, then records the
        // page as the last finished url.
        @Override
        public void onPageStarted(CompatWebView view, String url) {
          if (ExtFunctionsKt.isHttpUrl(url)) {
            Logger.warnFormat(tag, "onPageFinished: %s,%s", url, NWebView.this.url);
          }

          updateState(hasError ? 2 : 3);
          // After clearPage the last url is about:blank, so the first page finished after a clear
          // drops the history left from before it.
          if ("about:blank".equals(NWebView.this.url)) {
            webView.clearHistory();
          }
          NWebView.this.url = url;
        }

        private void dispatchMessage(String handle, String action) {
          dispatchJs(handle, action);
        }

        @Override
        public void onEvent(String handle, String action) {
          // Posted to the web view's thread and skipped if the web view has left its window by
          // then.
          postRunnable(() -> dispatchMessage(handle, action));
        }

        @Override
        public void onShowCustomView(View view) {
          Logger.infoFormat(tag, "enter fullscreen %s", view);
          // Moves the fullscreen view from its old parent into this frame on the UI thread, gives
          // it a black background and tells the fullscreen callback.
          CGApp.INSTANCE.runOnUiThreadRunnable(() -> {
            ExtFunctionsKt.removeFromParent(view);
            view.setBackgroundColor(Color.BLACK);
            NWebView.this.addView(view);
            if (fullscreenCallback != null) {
              fullscreenCallback.call(true);
            }
          });
        }

        @Override
        public void onHideCustomView(View view) {
          Logger.infoFormat(tag, "exit fullscreen %s", view);
          // Removes the fullscreen view again; nothing here re-adds it anywhere.
          CGApp.INSTANCE.runOnUiThreadRunnable(() -> {
            ExtFunctionsKt.removeFromParent(view);
            view.setBackgroundColor(Color.TRANSPARENT);
            if (fullscreenCallback != null) {
              fullscreenCallback.call(false);
            }
          });
        }
      };

      webView.setDelegate(delegate);
      registerJsInterfaces();
    }

    private void registerJsInterfaces() {
      webView.addJavascriptInterface(this, "NCGHandler");
      webView.addJavascriptInterface(jsBridge, "NCGPush");
    }

    public final void setSyncState(boolean syncState) {
      this.syncState = syncState;
    }

    /**
     * Every state change from the delegate goes through here; the loading view shows only for 1
     * and the error view only for 2.
     */
    private void updateState(int state) {
      this.state = state;
      if (syncState) {
        progressHelper.showLoading(NWebView.this, state == 1);
        router.showError(NWebView.this, state == 2, this);
      }

      // The web view is hidden while in error, so the error view is what shows, and visible for
      // loading and loaded.
      webView.setVisibility(state == 2 ? GONE : VISIBLE);

      // The page gets focus only when it is not in error and this frame is visible; otherwise
      // focus is cleared.
      if (state != 2 && NWebView.this.getVisibility() == VISIBLE) {
        webView.requestFocus();
      } else {
        webView.clearFocus();
      }

      if (stateCallback != null) {
        stateCallback.call(state);
      }
    }

    /**
     * True only for a loaded page whose gamepad handler, created by initGamepad, exists and
     * reports ready.
     */
    public final boolean isGamepadActive() {
      return state == 3 && gamepadHandler != null && gamepadHandler.isReady();
    }

    /**
     * An empty handle is ignored, the RTC bridge gets the first chance, then "getDevInfo" and
     * "page" are handled here and any other handle is dropped.
     */
    private void dispatchJs(String handle, String action) {
      if (TextUtils.isEmpty(handle)) {
        return;
      }

      if (jsHandler != null && jsHandler.handleCommand(handle, action)) {
        return;
      }

      switch (handle) {
        case "getDevInfo": {
          JSONObject devInfo = new JSONObject();
          Context context = webView.getContext();

          try {
            devInfo.put("id", DevicesUtils.getDeviceId().trim());
            // The full device map is sent only after privacy consent, the basic info before it; a
            // JSON error leaves the object partly filled, and it is still sent.
            devInfo.put("device", new JSONObject(PrivacyUtils.isPrivacyAgreed(context)
                ? DeviceInfoUtils.getDeviceInfoMap()
                : DevicesUtils.getBasicDeviceInfo()));
          } catch (JSONException ignore) {
          }
          webView.postCallBridgeOneArg("onDevInfo", devInfo.toString());
          break;
        }
        case "page":
          PageRouter.handleNewPage(getContext(), webView, action);
          break;
      }
    }

    /**
     * Loads the controller's recorded url again; does nothing when none has been recorded.
     */
    final void reloadUrl() {
      if (!TextUtils.isEmpty(url)) {
        loadUrl(url);
      }
    }

    public final void setUrlFilter(UrlInterceptor urlFilter) {
      this.urlFilter = urlFilter;
    }

    /**
     * Called in onAttachWindow
     */
    public final void onAttach() {
      Logger.info(tag, "attach");
      // The push bridge is attached on every attach and detached on every detach.
      jsBridge.attachWebView(webView);
      webView.getJsHolder().register("only_pc");
      webView.getJsHolder().register("cg");
      webView.getJsHolder().register("notify");
      webView.getJsHolder().register("group");
      webView.getJsHolder().register("login_info");
      webView.getJsHolder().register("native_login");
      webView.getJsHolder().register("g_share");
      // "ad" is registered only while the session service reports stopped, and "native_main_ui"
      // only when the settings enable the native main activity; all other names are registered on
      // every attach.
      if (ServiceLocator.getService(SessionState.class).isStopped()) {
        webView.getJsHolder().register("ad");
      }
      webView.getJsHolder().register("profit");
      webView.getJsHolder().register("customer_service");
      webView.getJsHolder().register("start_control_game");
      if (CustomizeSettingsConfig.instance.getUseNativeMainActivity()) {
        webView.getJsHolder().register("native_main_ui");
      }
      webView.getJsHolder().register("jump_deep_link");
      webView.getJsHolder().register("game_detail_open_cloud_pc_or_mobile");
      webView.getJsHolder().register("sheet_music");
      webView.getJsHolder().register("new_broadcast");
      webView.getJsHolder().register("apk_decoder");
      webView.getJsHolder().register("broadcast_detail_ui");
      webView.getJsHolder().register("ad_log_params");
      webView.getJsHolder().register("device_info");
      webView.getJsHolder().register("ys_map");
      webView.getJsHolder().register("free_interval");
    }

    /**
     * The bridge is created once, then rebound to the web view with each new client.
     */
    public final void setJsHandler(RtcClientApi callback) {
      if (jsHandler == null) {
        jsHandler = new RtcBridge();
      }
      jsHandler.bind(webView, callback);
    }

    /**
     * Reports the web view's loaded flag, not whether it is attached to a window.
     */
    public final boolean isWebViewAttached() {
      return webView.isLoaded();
    }

    /**
     * Called in onDetachWindow
     */
    public final void onDetach() {
      // Undoes onAttach and stops page helpers; runs on every detach, shared or not.
      Logger.info(tag, "detach");
      jsBridge.detachWebView();
      // Clears the names registered in onAttach, so the next attach registers them afresh.
      webView.getJsHolder().clear();

      // Each helper is stopped only if it was ever created.
      if (gamepadHandler != null) {
        gamepadHandler.destroy();
      }

      if (pageHandler != null) {
        pageHandler.stop();
      }

      if (pickerHandler != null) {
        pickerHandler.cancel();
      }

      if (screenshotHandler != null) {
        screenshotHandler.cancelDownload();
      }

      if (pushHandler != null) {
        pushHandler.release();
      }

      // All callbacks are dropped, so owners must set them again after a new attach.
      progressHelper.removeLoading();
      quitCallback = null;
      hideCallback = null;
      fullscreenCallback = null;
      stateCallback = null;
      messageFilter = null;
      backCallback = null;

      // The page is blanked last, after every helper has been stopped.
      clearPage();
    }

    public void clearPage() {
      Logger.info(tag, "clean");
      webView.release();
      NWebView.this.url = "about:blank";
    }

    /**
     * Runs on detach only for a view not marked as shared; removes the script interfaces, destroys
     * the web view and cancels any pending orientation request.
     */
    public void destroy() {
      Logger.info(tag, "destroy");

      unregisterJsInterfaces();
      webView.destroy();
      jsScheduler.cancelPendingOrientation();
    }

    private void unregisterJsInterfaces() {
      webView.removeJavascriptInterface("NCGHandler");
      webView.removeJavascriptInterface("NCGPush");
      // "NCGGamepad" is removed even if initGamepad never added it.
      webView.removeJavascriptInterface("NCGGamepad");
    }

    public void reloadIfNeeded() {
      if (webView.isLoaded()) {
        webView.reload();
      }
    }

    /**
     * Entry point for script calls; the work runs later on the web view's thread, guarded by
     * runSafely.
     */
    void postRunnable(Runnable run) {
      postToUi(run);
    }

    private void postToUi(Runnable run) {
      // @JavascriptInterface methods are called on a WebView background thread, so posting moves
      // the work onto the web view's UI thread.
      webView.post(() -> runSafely(run));
    }

    /**
     * Skips the work when the web view has left its window by the time the post runs, and logs any
     * exception instead of throwing it.
     */
    private void runSafely(Runnable run) {
      if (!ViewCompat.isAttachedToWindow(webView)) {
        return;
      }

      try {
        run.run();
      } catch (Exception e) {
        Logger.error(tag, e);
      }
    }

    /**
     * All three layer methods set a hardware layer; they differ only in background: the given
     * color, transparent, or unchanged.
     */
    public final void setLayerHardware(int background) {
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      webView.setBackgroundColor(background);
    }

    public final void resetLayer() {
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public final void enableLayer() {
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Key and motion handling and location messages stay inert until this creates their handlers;
     * the gamepad handler is then reachable from script as NCGGamepad.
     */
    @SuppressLint("AddJavascriptInterface")
    public final void initGamepad() {
      webView.setBackgroundColor(Color.TRANSPARENT);
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

      // handle gamepad
      gamepadHandler = new WebGamepadController(webView);
      pageHandler = new LocationReporter();

      webView.addJavascriptInterface(gamepadHandler, "NCGGamepad");
    }

    public final boolean dispatchGenericMotion(MotionEvent event) {
      return gamepadHandler != null && gamepadHandler.onMotionEvent(event);
    }

    public final boolean dispatchKey(KeyEvent event) {
      return gamepadHandler != null && gamepadHandler.onKeyEvent(event);
    }

    @JavascriptInterface
    public final void exitGame(String msg) {
      Logger.infoFormat(tag, "exitGame %s", msg);
      postRunnable(this::finishActivity);
    }

    private void finishActivity() {
      Context context = NWebView.this.getContext();
      if (context instanceof Activity) {
        Activity activity = (Activity) context;
        // A second exit while the activity is already finishing is ignored, so onExit runs at most
        // once per finish.
        if (activity.isFinishing()) {
          Logger.debug(tag, "double request,skipping");
          return;
        }

        activity.finish();
        if (activity instanceof GameActivity) {
          ((GameActivity) activity).onExit();
        }
      }
    }

    @JavascriptInterface
    public final void hash(String text) {
      // The hash is computed on the web view's thread and returned to the page as "onHash".
      postRunnable(() -> handleHash(text));
    }

    private void handleHash(String text) {
      String hash = HashUtils.hash(text);
      webView.postCallBridgeOneArg("onHash", hash);
    }

    @JavascriptInterface
    public final void pay(final String payType, final String payInfo) {
      postRunnable(() -> startPay(payType, payInfo));
    }

    /**
     * Payment starts only when this view's context is an activity; the result goes to onPayResult
     * along with that activity.
     */
    private void startPay(String payType, String payInfo) {
      Context context = NWebView.this.getContext();
      if (!(context instanceof Activity)) {
        return;
      }

      final Activity payActivity = (Activity) context;
      ApplicationHolder.createPayment().pay(payActivity, payType, payInfo,
          (code, msg) -> onPayResult(payActivity, code, msg));
    }

    /**
     * The result is dropped when the activity is finishing, or the web view has left its window or
     * is not visible; otherwise the page gets "onPay" with code and msg.
     */
    private void onPayResult(final Activity payActivity, final int code, final String msg) {
      if (payActivity.isFinishing()) {
        return;
      }

      if (!ViewCompat.isAttachedToWindow(webView)) {
        return;
      }

      if (webView.getVisibility() != View.VISIBLE) {
        return;
      }

      JSONObject json = new JSONObject();
      try {
        json.put("code", code);
        json.put("msg", msg);
      } catch (JSONException ignore) {
      }
      webView.postCallBridgeOneArg("onPay", json.toString());
    }

    @JavascriptInterface
    public final void share(final String msg) {
      postRunnable(() -> shareContent(msg));
    }

    /**
     * Sharing needs an activity context that is not finishing; performShare then runs on that
     * activity's UI thread.
     */
    private void shareContent(String msg) {
      Context context = NWebView.this.getContext();
      if (!(context instanceof Activity)) {
        return;
      }

      final Activity shareActivity = (Activity) context;
      if (shareActivity.isFinishing()) {
        return;
      }

      shareActivity.runOnUiThread(() ->
          ApplicationHolder.getShareService().performShare(shareActivity, msg,
              new WebPayHandler(this, shareActivity)));
    }

    /**
     * Static entry into the private onShareResult for code that holds a controller reference.
     */
    public static void dispatchShareResult(NWebController self, final Activity shareActivity,
        final ShareResult data) {
      self.onShareResult(shareActivity, data);
    }

    /**
     * Same guards as onPayResult; the page gets "onShare" with the result's string form.
     */
    private void onShareResult(final Activity shareActivity, final ShareResult data) {
      if (shareActivity.isFinishing()) {
        return;
      }

      if (!ViewCompat.isAttachedToWindow(webView)) {
        return;
      }

      if (webView.getVisibility() != View.VISIBLE) {
        return;
      }

      webView.postCallBridgeOneArg("onShare", data.toString());
    }

    @JavascriptInterface
    public final void getState(final String value) {
      postRunnable(() -> handleGetState(value));
    }

    /**
     * Without an RTC bridge nothing happens; "o" adds the old stats listener, any other value the
     * new one.
     */
    private void handleGetState(String param) {
      if (jsHandler == null) {
        return;
      }
      if ("o".equals(param)) {
        jsHandler.addOldStatsListener();
      } else {
        jsHandler.addStatsListener();
      }
    }

    @JavascriptInterface
    public final void quit() {
      Logger.info(tag, "quit");
      postRunnable(this::quitApp);
    }

    /**
     * An already finishing activity ends the call here, and the quit callback is skipped; a
     * non-activity context skips the finish but still runs the callback.
     */
    private void quitApp() {
      Context context = NWebView.this.getContext();
      if (context instanceof Activity) {
        Activity quitActivity = (Activity) context;
        if (quitActivity.isFinishing()) {
          return;
        }

        quitActivity.finish();
      }

      if (quitCallback != null) {
        quitCallback.call();
      }
    }

    public void setBackCallback(Callback callback) {
      backCallback = callback;
    }

    public void setQuitCallback(Callback callback) {
      quitCallback = callback;
    }

    public void setHideCallback(Callback callback) {
      hideCallback = callback;
    }

    public void setFullscreenCallback(ParamCallback<Boolean> callback) {
      fullscreenCallback = callback;
    }

    public void setStateCallback(ParamCallback<Integer> callback) {
      stateCallback = callback;
    }

    public void setMessageFilter(StringPairPredicate filter) {
      messageFilter = filter;
    }

    @JavascriptInterface
    public final void invokeAsync(final String function, final String param, final int callbackId) {
      postRunnable(() -> handleInvokeAsync(function, param, callbackId));
    }

    /**
     * Forwards function, param and callback id to the view's invoke handler.
     */
    private void handleInvokeAsync(String function, String param, int callbackId) {
      if (invokeHandler != null) {
        invokeHandler.invokeAsync(function, param, callbackId);
      }
    }

    @JavascriptInterface
    public final void bus(String data) {
      postRunnable(() -> handleBus(data));
    }

    /**
     * The handler is built once with the url recorded at the first bus call; later loads do not
     * change the url it holds.
     */
    private void handleBus(String data) {
      if (busHandler == null) {
        busHandler = new NativePayHandler(webView, url);
      }

      busHandler.sendBusMessage(data);
    }

    @JavascriptInterface
    public final void message(String type, String value) {
      Logger.debug(tag, "js message: " + type + ", " + value);
      postToUi(() -> handleMessage(type, value));
    }

    /**
     * Dispatches on the type string; the filter can consume any type first, and unknown types and
     * "292" do nothing.
     */
    private void handleMessage(String type, String value) {
      if (messageFilter != null && messageFilter.matches(type, value)) {
        return;
      }

      // Type "1" needs the location reporter from initGamepad; the location returns through
      // "onMessage" as "location_info".
      if ("1".equals(type)) {
        if (pageHandler != null) {
          Activity activity = ViewUtils.getActivity(webView);
          pageHandler.requestLocation(activity, value, this::sendLocation);
        }
      } else if ("4".equals(type) || "3".equals(type)) {
        if (pushHandler == null) {
          pushHandler = new ConnectionMonitor(NWebView.this, jsHandler);
        }
        pushHandler.handleDeviceMessage(value);
      } else if ("286".equals(type)) {
        // The cached package hash is sent back as "apk_sha1".
        String sha1 = ApkDigestUtils.getCachedPackageHash(NWebView.this.getContext());
        sendMessage("apk_sha1", sha1);
      } else if ("2".equals(type)) {
        // Orientation requests go to the scheduler that destroy cancels.
        jsScheduler.requestOrientation(webView, value);
      } else if ("290".equals(type)) {
        // Hides this whole frame, not just the web view, then runs the hide callback.
        NWebView.this.setVisibility(View.GONE);
        if (hideCallback != null) {
          hideCallback.call();
        }
      } else if ("291".equals(type)) {
        // "291" starts a pick with reset true; "293" below starts one with reset false.
        startUpload(true);
      } else if ("293".equals(type)) {
        startUpload(false);
      } else if ("294".equals(type)) {
        // Cancels the current pick and marks it canceled; does nothing if no pick was ever
        // started.
        if (pickerHandler != null) {
          pickerHandler.cancel();
          pickerHandler.setCanceled(true);
        }
      } else if ("295".equals(type)) {
        takeScreenshot(value);
      } else if ("297".equals(type)) {
        bindThirdParty(value);
      } else if ("292".equals(type)) {
        // do nothing
      } else if ("285".equals(type)) {
        Context context = webView.getContext();
        // When upgrades are disabled, a toast is shown and no check runs.
        if (ApkChannelUtil.isUpgradeDisabled()) {
          ToastUtils.showToastResDuration(ResourceIdsPrimary.upgradeUnavailable, Toast.LENGTH_LONG);
          return;
        }

        if (context instanceof Activity) {
          String channel = ApkChannelUtil.getChannel();
          try {
            // A "channel" field in the JSON value replaces the default channel; a missing field or
            // bad JSON keeps the default.
            channel = new JSONObject(value).optString("channel", channel);
          } catch (Exception e) {
            e.printStackTrace();
          }

          UpgradeChecker upgradeTask = ServiceLocator.getService("upgrade", UpgradeChecker.class);
          // Runs only for an activity context; the response reaches the page as "onAppUpgrade"
          // with its Gson JSON.
          upgradeTask.checkUpgradeForChannel(channel, false, this::sendUpgrade);
        }
      } else if ("284".equals(type)) {
        PresenterProvider provider = ServiceLocator.getService(PresenterProvider.class);
        Overlay popup = provider.createPresenterView(webView.getContext());
        if (popup != null) {
          boolean animate = false;
          boolean showShareGuideline = false;
          try {
            // Missing keys or bad JSON leave both flags false.
            JSONObject jsonObject = new JSONObject(value);
            animate = jsonObject.optBoolean("share");
            showShareGuideline = jsonObject.optBoolean("realname");
          } catch (JSONException ignore) {
            // do nothing
          }
          // The "realname" flag is passed first and the "share" flag second; the callback sends
          // "cg_live_room_created" with an empty value.
          popup.animate(showShareGuideline, animate, this::sendRoomCreated);
        }
      }
    }

    /**
     * Dropped if the web view has left its window.
     */
    private void sendLocation(String location) {
      if (ViewCompat.isAttachedToWindow(webView)) {
        webView.postCallBridgeTwoArgs("onMessage", "location_info", location);
      }
    }

    private void sendUpgrade(UpgradeResponse response) {
      sendMessage("onAppUpgrade", new Gson().toJson(response));
    }

    private void sendRoomCreated() {
      sendMessage("cg_live_room_created", "");
    }

    /**
     * Every native-to-page message uses the "onMessage" bridge function with a type and a value.
     */
    public void sendMessage(String type, String value) {
      webView.postCallBridgeTwoArgs("onMessage", type, value);
    }

    /**
     * Reads "url" and "game_code" from the JSON value; bad JSON leaves both empty.
     */
    private void takeScreenshot(String userDefined) {
      Logger.debug(tag, "onWebMsgScreenShot: " + userDefined);

      if (screenshotHandler == null) {
        screenshotHandler = new ScreenshotSaver();
      }

      String gameCode = "";
      String requestUrl = "";
      try {
        JSONObject object = new JSONObject(userDefined);
        requestUrl = object.optString("url");
        gameCode = object.optString("game_code");
      } catch (JSONException ignore) {
      }

      if (requestUrl.contains("limit_reached")) {
        ToastUtils.showIconToastRes(ResourceIdsPrimary.screenshotLimitReached);
        ApplicationHolder.getReportService().userV2("screenshot_frequency", null);
      } else {
        screenshotHandler.saveScreenshot(requestUrl, gameCode, true);
      }
    }

    /**
     * The value names the platform, matched ignoring case; QQ binding also needs a BaseActivity
     * host.
     */
    private void bindThirdParty(String params) {
      if (TextUtils.isEmpty(params)) {
        Logger.error(tag, "error bind params");
        return;
      }

      if ("qq".equalsIgnoreCase(params)) {
        Activity act = ViewUtils.getActivity(NWebView.this);
        if (act instanceof BaseActivity) {
          RoomActivityListener listener = ServiceLocator.getService("qqsdk", RoomActivityListener.class);
          listener.onEnterRoom((BaseActivity) act, this::onQqBind, false);
        }
      } else if ("wechat".equalsIgnoreCase(params)) {
        WechatAuthListener listener = ServiceLocator.getService("wechatsdk", WechatAuthListener.class);
        listener.onAccountUpdated(this::onWechatBind, false);
      } else {
        Logger.error(tag, "unknown params: " + params);
      }
    }

    private void onQqBind(int resultCode, String openId, String other) {
      Logger.info(tag, "qq bind, result: " + resultCode);
      Map<String, Object> param = new HashMap<>();
      param.put("platform", "qq");
      // The result is 1 only for code 0; code -2 also shows a canceled toast, so -2 gives
      // {"platform":"qq","result":0} plus the toast.
      param.put("result", resultCode == 0 ? 1 : 0);
      if (!TextUtils.isEmpty(other)) {
        // QQ data goes through PayloadJson.convert, while the WeChat handler below passes its
        // string unchanged.
        param.put("data", PayloadJson.convert(other));
      }
      if (resultCode == -2) {
        ToastUtils.showToastText(ExtFunctionsKt.getResString(ResourceIdsPrimary.bindCanceled));
      }
      sendMessage("cg_third_party_bind_result", JsonUtil.toJson(param));
    }

    private void onWechatBind(int resultCode, String openId, String other) {
      Logger.info(tag, "wechat bind, result: " + resultCode);
      Map<String, Object> param = new HashMap<>();
      param.put("platform", "wechat");
      param.put("result", resultCode == 0 ? 1 : 0);
      if (!TextUtils.isEmpty(other)) {
        param.put("data", other);
      }
      if (resultCode == -2) {
        ToastUtils.showToastText(ExtFunctionsKt.getResString(ResourceIdsPrimary.bindCanceled));
      }
      sendMessage("cg_third_party_bind_result", JsonUtil.toJson(param));
    }

    private void startUpload(boolean reset) {
      // A new picker and upload handler are made together whenever either is missing, so the
      // upload handler is always built around the current picker.
      if (uploadHandler == null || pickerHandler == null) {
        pickerHandler = new EventStats();
        pickerHandler.setListener(this::onUploadResult);
        // The upload overlay goes into the web view's parent, which is this frame.
        uploadHandler = new UploadHandler((ViewGroup) webView.getParent(), pickerHandler, 20);
      }
      pickerHandler.pick(reset);
    }

    /**
     * The overlay is updated for every event, but the page hears only of a success with a
     * non-empty url, and only while the web view is attached.
     */
    private void onUploadResult(UploadHandler.UploadEvent event) {
      if (uploadHandler != null) {
        uploadHandler.update(event);
      }

      // 图片上传到服务器
      if (ViewCompat.isAttachedToWindow(webView)) {
        if (event.status == UploadHandler.UploadStatus.SUCCESS) {
          if (!TextUtils.isEmpty(event.url)) {
            sendMessage("cg_upload_image", event.url);
          }
        }
      }
    }

    /**
     * Answers the file chooser after compression: a missing file, or one over 5*1024*1024 =
     * 5,242,880 bytes, gives an empty result, otherwise the file's uri. Returns Unit for the
     * Kotlin callback.
     */
    private Unit onFileChosen(File file) {
      if (file != null && file.exists()) {
        if (file.length() > 5 * 1024 * 1024) {
          CharSequence chars = CGApp.INSTANCE.getResources().getText(ResourceIdsPrimary.imageTooLarge);
          ToastUtils.showToastTextUnchecked(chars.toString());
          webView.onFileChooserResult(new Uri[0]);
        } else {
          webView.onFileChooserResult(new Uri[]{Uri.fromFile(file)});
        }
      } else {
        webView.onFileChooserResult(new Uri[0]);
      }
      return Unit.INSTANCE;
    }

    public void onBack() {
      if (backCallback != null) {
        backCallback.call();
      }
    }

    /** Back goes to the page's back callback while it set one; true when it was taken. */
    public final boolean handleBackPress() {
      if (backCallback == null) {
        return false;
      }
      onBack();
      return true;
    }

    /**
     * While the keyboard shows, the gamepad handler blocks events; hiding it also sends the page
     * "cg_keyboard_hide".
     */
    public final void onKeyboardChange(boolean visible) {
      if (gamepadHandler != null) {
        gamepadHandler.setBlockEvent(visible);
      }
      if (!visible) {
        sendMessage("cg_keyboard_hide", "");
      }
    }

    public final void onVisibilityHidden() {
      sendMessage("visibilitychange", String.valueOf(false));
    }

    /**
     * Besides the message, showing refocuses and resumes the web view.
     */
    public final void onVisibilityShown() {
      sendMessage("visibilitychange", String.valueOf(true));
      webView.focusAndResume();
    }

    /**
     * Records the url for reloadUrl and error matching, and shows the loading view at once rather
     * than waiting for the page-start event.
     */
    public final void loadUrl(String url) {
      Logger.infoFormat(tag, "loadUrl %s", url);
      this.url = url;
      webView.loadUrl(url);
      if (syncState) {
        progressHelper.showLoading(NWebView.this, true);
      }
    }

    /**
     * Returns true when the result was consumed: always for request 10000, and for 10001 only when
     * a picker exists.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
      if (requestCode == 10000) {
        // A missing intent or any result other than OK counts as no selection and answers the
        // chooser with an empty array.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

        if (result != null) {
          try {
            String path = LocalAccountService.getUriPath(result);
            if (path != null) {
              File srcFile = new File(path);
              // Files over 20*1024*1024 = 20,971,520 bytes are refused before compression; smaller
              // ones are compressed with 2160 and 90, and onFileChosen checks the output against 5
              // MiB.
              if (srcFile.exists() && srcFile.length() > 20 * 1024 * 1024) {
                CharSequence chars = CGApp.INSTANCE.getResources().getText(ResourceIdsPrimary.fileTooLarge);
                ToastUtils.showToastTextUnchecked(chars.toString());
                webView.onFileChooserResult(new Uri[0]);
              } else {
                System.currentTimeMillis();
                ImageUtils.INSTANCE.autoCompressWithoutDebug(path, 2160, 90, this::onFileChosen);
              }
            } else {
              webView.onFileChooserResult(new Uri[0]);
            }
          } catch (Exception e) {
            Logger.error(tag, "getUriPath exception! " + e);
            CharSequence chars = CGApp.INSTANCE.getResources().getText(ResourceIdsPrimary.fileReadFailed);
            ToastUtils.showToastTextUnchecked(chars.toString());
            // A failure while reading the path shows a toast and answers the chooser with an empty
            // array.
            webView.onFileChooserResult(new Uri[0]);
          }
        } else {
          webView.onFileChooserResult(new Uri[0]);
        }

        return true;
      } else if (requestCode == 10001) {
        if (pickerHandler != null) {
          pickerHandler.onActivityResult(requestCode, resultCode, intent);
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Set through setUrlFilter; when accept returns true, the delegate's shouldOverrideUrl reports
   * the url as overridden.
   */
  public interface UrlInterceptor {
    boolean accept(String url);
  }
}
