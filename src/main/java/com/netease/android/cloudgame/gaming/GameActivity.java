/*
 * Hosts a cloud game session: a full-screen ConstraintLayout holding an NWebView page and the view
 * of an RtcClient stream controller. The static launch methods either start the landscape or
 * portrait subclass directly or, when the native mobile config is on, fetch the user's info and
 * hand a valid running game to MobileActivity. Lifecycle callbacks forward pause, resume, back
 * presses, activity results and keyboard focus to the page and the controller, and post pause and
 * resume events on the global bus. Rotation switches portrait rendering and updates the ratio, and
 * new intents reload the page only when the URL changes or the stream is down.
 */
package com.netease.android.cloudgame.gaming;

import android.annotation.SuppressLint;
import com.netease.android.cloudgame.network.ApiUrls;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.activityresult.ApplicationHolder;
import app.contract.GamePauseEvent;
import app.contract.GameResumeEvent;
import app.contract.PresenterProvider;
import app.contract.UserInfoService;
import cutout.CutoutManager;
import keyboard.KeyboardUtils;
import app.gameview.RtcClient;
import logging.Logger;
import app.report.ReportServiceHolder;
import app.res2.ServiceLocator;
import app.resources.NativeMobileConfig;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.CGRtcConfig;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.PipController;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.export.activity.PipBaseActivity;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.FullscreenWatcher;
import com.netease.android.cloudgame.utils.GameLaunchHelper;
import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.NotchScreenHelper;

import java.util.HashMap;

public class GameActivity extends PipBaseActivity implements KeyboardUtils.LifecycleListener, GameSession.SurfaceHolder2 {

    private static final String TAG = "GameActivity";
    /**
     * The last URL handed to the page; onNewIntent compares it with the incoming one to avoid
     * reloading the same page.
     */
    private String currentUrl = null;

    private NWebView webView;
    protected RtcClient gameController;
    /**
     * The widest right edge the layout listener has seen so far; it starts at 0 and never
     * decreases.
     */
    private int maxWidth = 0;
    private NotchScreenHelper webViewHelper;
    /**
     * The value -1 matches no Configuration orientation, so the first configuration change is
     * always handled.
     */
    private int lastOrientation = -1;
    private FullscreenWatcher fullscreenWatcher = new FullscreenWatcher();
    /**
     * Read once when the activity is constructed; it controls whether the fullscreen watcher is
     * attached and detached.
     */
    private boolean immersiveEnabled = GamingPlugin.Companion.getInstance().isCompatCutoutEnabled();

    /**
     * This does nothing until the web view exists, which is why onCreate calls it only after
     * building the view.
     */
    private void setupLayoutListener() {
        if (webView == null) {
            return;
        }

        webView.addOnLayoutChangeListener(this::onLayoutChanged);
    }

    private void applyImmersiveMode() {
        ScreenUtils.hideSystemUi(this);
    }

    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // For example, if the right edge is 1080 and a later layout reports 1000, then 1000 < 1080
        // and immersive mode is reapplied. Growing or equal widths only update the maximum.
        maxWidth = Math.max(maxWidth, right);
        if (right < maxWidth) {
            if (v != null) {
                v.post(this::applyImmersiveMode);
            }
        }
    }

    /**
     * There are three outcomes: a valid request for the playing game launches MobileActivity. A
     * playing game whose request is null or invalid reports with the URL and game code and then
     * shows a toast. No playing game reports with the URL alone and shows the same toast.
     */
    private static void launchFromUserInfo(final Activity activity, final String url, final UserInfoResponse response) {
        if (response.gamePlaying != null) {
            Logger.debug(TAG, "resp game", response.gamePlaying.gameCode);
            RuntimeRequest request = RuntimeRequest.create(response);
            if (request != null && request.isValid()) {
                MobileActivity.launchGame(activity, request);
            } else {
                HashMap extra = new HashMap<>();
                extra.put("url", url);
                extra.put("game_code", response.gamePlaying.gameCode);
                ReportServiceHolder.Companion.getInstance().report(2500, extra);
                ToastUtils.showIconToastRes(ResourceIdsPrimary.launch_not_access);
            }
        } else {
            HashMap extra = new HashMap<>();
            extra.put("url", url);
            ReportServiceHolder.Companion.getInstance().report(2500, extra);

            ToastUtils.showIconToastRes(ResourceIdsPrimary.launch_not_access);
        }
    }

    /**
     * Every user-info failure shows the same toast, whatever the code and message are.
     */
    private static void onLaunchFailed(int code, String msg) {
        ToastUtils.showIconToastRes(ResourceIdsPrimary.launch_not_access);
    }

    /**
     * Without a usable web view the activity ends; the finish override also runs lockPortrait
     * first.
     */
    private void onWebViewError() {
        finish();
    }

    public static void launchLandscape(final Activity activity, final String url) {
        launchGame(activity, url, "land");
    }

    /**
     * The orientation argument is used only on the direct path; the native mobile path decides
     * through the user-info callbacks instead.
     */
    public static void launchGame(final Activity activity, final String url, final String orientation) {
        Logger.info(TAG, " launch url %s", url);
        if (NativeMobileConfig.isNativeMobileEnabled()) {
            ServiceLocator.get(UserInfoService.class).getMyUserInfo(response -> launchFromUserInfo(activity, url, response),
                    (code, msg) -> onLaunchFailed(code, msg));
        } else {
            startGameActivity(activity, url, orientation);
        }
    }

    public static void startGameActivity(final Activity activity, final String url, final String orientation) {
        // Only "land", in any case, picks the landscape class; any other value, including null,
        // opens the portrait one.
        Intent intent = new Intent(activity, "land".equalsIgnoreCase(orientation) ? LandscapeGameActivity.class : PortraitGameActivity.class);
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }

    @Override
    public void onKeyboardChanged(boolean hasFocus, int displayId) {
        // The page is told about focus changes; displayId is not forwarded.
        if (webView != null) {
            webView.get().onKeyboardChange(hasFocus);
        }
    }

    /**
     * Forces portrait rendering with a fixed 16:9 ratio, overriding the ratio that rotation would
     * otherwise pick.
     */
    public void applyAspectRatio16x9() {
        if (gameController != null) {
            gameController.setRenderPortrait(true);
            gameController.setRatio("16:9");
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void lockPortrait() {
        // The request is made only on API 27 and above. An IllegalStateException from
        // setRequestedOrientation is swallowed, so finishing never fails because of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (IllegalStateException ignore) {

            }
        }
    }

    /** The page ended the game: the stream stops at once instead of with onDestroy. */
    public void onExit() {
        if (gameController != null) {
            gameController.stop();
        }
    }

    @Override
    public void finish() {
        // Portrait is requested before the activity finishes; PortraitGameActivity overrides
        // lockPortrait to skip this.
        lockPortrait();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share service always sees the result first. Then the page gets it, and super runs
        // only if the page reports that it did not handle it.
        ApplicationHolder.getShareService().onActivityResult(requestCode, resultCode, data);
        if (webView != null && webView.get().onActivityResult(requestCode, resultCode, data)) {
            // 正常Web传进来，由Web处理，否则继续默认逻辑
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(TAG, "onAttachedToWindow");
        // Attached only when immersiveEnabled is set, matching the detach in onDetachedFromWindow.
        if (immersiveEnabled) {
            fullscreenWatcher.attach(this, getWindow().getDecorView());
        }
    }

    @Override
    public void onBackPressed() {
        // The page may consume the back press only while the stream is connected; otherwise the
        // default back handling runs, which calls finish.
        if (gameController  != null && webView != null && gameController .isConnected()) {
            if (webView.get().handleBackPress()) {
                // 正常Web传进来，由Web处理，否则继续默认逻辑
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // While PiP is possible, rotation is ignored and lastOrientation is left unchanged, so the
        // next change is compared with the older value.
        if (getPipListener() != null && getPipListener().canEnterPip(this)) {
            // pip模式下，旋屏不做处理
            return;
        }

        // For example, a change to landscape (2) turns portrait rendering off and updates the
        // ratio. A repeated orientation does nothing, and an undefined one is only recorded.
        if (lastOrientation != newConfig.orientation) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (gameController  != null) {
                    gameController.setRenderPortrait(false);
                    gameController.updateRatio();
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (gameController  != null) {
                    gameController.setRenderPortrait(true);
                    gameController.updateRatio();
                }
            }
            lastOrientation = newConfig.orientation;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on during play and lets the volume keys control the music stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ScreenUtils.hideSystemUi(this);
        CutoutManager.setEnabled(this, false);

        ConstraintLayout rootLayout = new ConstraintLayout(this);
        addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // webview
        webView = new NWebView(this);
        // The web view is created and added first, because onNewIntent and setupLayoutListener
        // both return early while it is null.
        webView.setId(ViewIds.webViewId);
        // Handles the case where no web view can be provided.
        webView.setNoWebViewErrorHandler(this::onWebViewError);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(webView, lp);

        webViewHelper = NotchScreenHelper.createForNotch(this);

        // gameController
        gameController = new RtcClient();
        // The shared RTC config is initialised before the controller attaches its view, and its
        // layout listener is then bound to that view.
        CGRtcConfig.getInstance().init(null);

        View gameView = gameController.attachView(this, rootLayout);
        CGRtcConfig.getInstance().attachLayoutListener(gameView);

        // The controller is set as the page's JS handler and the gamepad framework is initialised
        // before the first URL is loaded.
        webView.get().setJsHandler(gameController);
        // 加载webview框架
        webView.get().initGamepad();
        // The launching intent goes through the same path as later intents, which loads the first
        // URL.
        onNewIntent(getIntent());
        setupLayoutListener();

        ServiceLocator.get(PresenterProvider.class).createPresenterView(this);

        setPipListener(new PipController());
        // System UI is hidden at once and again after a 300 ms delay.
        ScreenUtils.hideSystemUiDelayed(this, 300L);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onDestroy() {
        // The controller and the notch helper are released before super.onDestroy, while the
        // activity is still valid.
        if (gameController != null) {
            gameController.onDestroy();
        }
        if (webViewHelper != null) {
            webViewHelper.release();
        }

        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow");
        if (immersiveEnabled) {
            fullscreenWatcher.detach();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webView == null) {
            return;
        }

        // A missing or empty URL extra falls back to the web base URL.
        String url = intent.getStringExtra("URL");
        if (TextUtils.isEmpty(url)) {
            url = ApiUrls.getWebBaseUrl();
        }
        // The same URL is skipped only when the stream is connected or there is no controller; a
        // dropped stream on the same URL reloads the page.
        if (!TextUtils.isEmpty(currentUrl) && (gameController == null || gameController.isConnected()) && currentUrl.equals(url)) {
            // 相同的url不重新加载
            return;
        }

        if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equals(url)) {
            // When the page is switching to a different URL, the web view's current size becomes
            // the ratio, for example 1080 by 2340 gives "1080:2340". A zero width or height skips
            // this step.
            if (gameController != null && webView.getWidth() != 0 && webView.getHeight() != 0) {
                gameController.setRatio(webView.getWidth() + ":" + webView.getHeight());
            }
        }

        // The URL is recorded before loading, so a repeat intent for it is recognised next time.
        currentUrl = url;
        webView.get().loadUrl(url);
        GameLaunchHelper.INSTANCE.handleUrl(this, url);
    }

    @Override
    public void onPause() {
        // When PiP is possible, the controller, the page and the bus are left alone so the session
        // keeps running in the small window.
        if (getPipListener() != null && getPipListener().canEnterPip(this)) {
            // 如果支持画中画，直接调用super
            super.onPause();
        } else {
            if (gameController != null) {
                gameController.resumeSpeaker();
            }
            if (webView != null) {
                webView.get().onVisibilityHidden();
            }

            // Posted on the global bus, which requires the main thread; lifecycle callbacks run
            // there.
            EventBuses.globalBus.post(new GamePauseEvent());
            super.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        // The resume event is posted before super.onResume, unlike the pause event, which is
        // posted before super.onPause.
        EventBuses.globalBus.post(new GameResumeEvent());
        super.onResume();
        // The keyboard listener is added on every resume and removed in onStop.
        KeyboardUtils.addListener(this, this);

        if (gameController != null) {
            gameController.pauseSpeaker();
        }
        if (webView != null) {
            webView.get().onVisibilityShown();
        }

        ScreenUtils.hideSystemUi(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KeyboardUtils.removeListener(this, this);
    }

    /**
     * 横屏
     */
    public static class LandscapeGameActivity extends GameActivity {
        /**
         * Only calls super, so finishing a landscape game still requests portrait.
         */
        @Override
        public void lockPortrait() {
            super.lockPortrait();
        }
    }

    /**
     * 竖屏
     */
    public static class PortraitGameActivity extends GameActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The stream renders in portrait from creation rather than waiting for a rotation.
            super.onCreate(savedInstanceState);
            if (gameController != null) {
                gameController.setRenderPortrait(true);
            }
        }

        /**
         * Left empty so that finishing keeps the current orientation.
         */
        @Override
        public void lockPortrait() {
            // 不锁定屏幕方向
        }
    }

    /**
     * Gives GameSession the controller; it is null until onCreate has run.
     */
    @Override
    public RtcClient getSurfaceView() {
        return gameController;
    }
}
