/*
 * Activity that shows a game stream in a HmcpVideoView and forwards its lifecycle, results and
 * user input to a SessionServiceImpl. get() creates that session on first use and then reuses it.
 * launch picks the portrait subclass or this class from the RuntimeRequest and passes the request
 * as the "PARAM" extra, which onCreate reads back. onCreate also decides whether the
 * FullscreenWatcher tracks the whole decor view or only selected views, and the attach, detach and
 * resume callbacks act on that choice.
 */
package com.netease.haima;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.haima.hmcp.widgets.HmcpVideoView;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.GamingPlugin;
import com.netease.android.cloudgame.gaming.core.GameQuitUtil;
import com.netease.android.cloudgame.gaming.core.PipController;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.export.activity.PipBaseActivity;
import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.FullscreenWatcher;
import com.netease.haima.core.SessionServiceImpl;

import java.io.Serializable;
import java.util.ArrayList;

import cutout.CutoutManager;

import logging.Logger;

import app.activityresult.ApplicationHolder;
import app.contract.GameResumeEvent;
import app.contract.Overlay;
import app.contract.PresenterProvider;
import app.res2.ServiceLocator;
import gaming.ButtonIds;
import gaming.LayoutIds;

public class HMPlayActivity extends PipBaseActivity implements RunningContexts.RunningContextProvider {
    private FullscreenWatcher displayHelper = new FullscreenWatcher();
    private SessionServiceImpl runtimeController;
    /**
     * Starts from the plugin's cutout-compat setting. When a RuntimeRequest is present, onCreate
     * replaces it with the opposite of isGameFullscreen before the window is attached.
     */
    private boolean useDecorViewLayout;

    /**
     * Separate activity class that launch chooses for portrait requests; it adds no behaviour.
     */
    public static final class HMPortPlayActivity extends HMPlayActivity {
    }

    public HMPlayActivity() {
        this.useDecorViewLayout = GamingPlugin.Companion.getInstance().isCompatCutoutEnabled();
    }

    public static void launch(Activity activity, RuntimeRequest runtimeRequest) {
        Class<? extends HMPlayActivity> cls;
        if (runtimeRequest.isPort) {
            cls = HMPortPlayActivity.class;
        } else {
            cls = HMPlayActivity.class;
        }
        Intent intent = new Intent(activity, cls);
        intent.putExtra("PARAM", runtimeRequest);
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Action 1 is ACTION_UP and 3 is ACTION_CANCEL, so each finished or aborted touch counts
        // as user input. The field is read directly so that input alone never creates a session.
        if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
            SessionServiceImpl haimaGameSession = this.runtimeController;
            if (haimaGameSession != null) {
                haimaGameSession.onUserInput();
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Releases the player before the activity finishes. This also runs when onCreate fails to read
     * the extra.
     */
    @Override
    public final void finish() {
        get().releasePlayer();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The share service sees the result first, then the framework, then the game session.
        ApplicationHolder.getShareService().onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
        get().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info("HMPlayActivity", "onAttachedToWindow");
        // Only gives toArray its element type.
        View[] viewArr = new View[0];
        // Decor mode watches the whole window. Otherwise the watcher gets the view viewIdFirst,
        // plus the selector overlay's view when the provider returns one.
        if (this.useDecorViewLayout) {
            this.displayHelper.attach(this, getWindow().getDecorView());
            return;
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(findViewById(ButtonIds.viewIdFirst));
        Overlay overlay = ServiceLocator.getService(PresenterProvider.class).createSelectorView(this, false);
        if (overlay != null && overlay.getView() != null) {
            arrayList.add(overlay.getView());
        }
        this.displayHelper.attach(this, (View[]) arrayList.toArray(viewArr));
    }

    @Override
    public final void onBackPressed() {
        // Does not call super; leaving the game is handed to GameQuitUtil with the current
        // session.
        GameQuitUtil.quitWithRuntime(this.runtimeController, this, false);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        boolean useDecorView;
        super.onCreate(bundle);
        // Keeps the screen on while the game runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtils.hideSystemUi(this);
        setContentView(LayoutIds.layoutId);
        get().attachView((HmcpVideoView) findViewById(ButtonIds.viewIdSecond), this);
        // If reading the extra throws, the activity finishes. A missing extra, or one of another
        // type, keeps the constructor's layout flag and skips the request setup.
        Serializable param = null;
        try {
            if (getIntent() != null) {
                param = getIntent().getSerializableExtra("PARAM");
            }
        } catch (Exception e) {
            Logger.error(e);
            finish();
            return;
        }
        if (param instanceof RuntimeRequest) {
            RuntimeRequest runtimeRequest = (RuntimeRequest) param;
            get().canSwitch(runtimeRequest);
            CutoutManager.setFullscreen(this, runtimeRequest.isGameFullscreen);
            Logger.info("HMPlayActivity", "is game fullscreen " + runtimeRequest.isGameFullscreen);
            // For example, isGameFullscreen false sets useDecorViewLayout true.
            if (!runtimeRequest.isGameFullscreen) {
                useDecorView = true;
            } else {
                useDecorView = false;
            }
            this.useDecorViewLayout = useDecorView;
        }
        setPipListener(new PipController());
        ScreenUtils.hideSystemUiDelayed(this, 300L);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
    }

    @Override
    protected final void onDestroy() {
        get().destroy();
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info("HMPlayActivity", "onDetachedFromWindow");
        if (this.useDecorViewLayout) {
            this.displayHelper.detach();
        }
    }

    @Override
    protected final void onPause() {
        // When picture-in-picture can be entered, the stream keeps its bitrate; otherwise the
        // bitrate is set to 0 before pausing.
        if (getPipListener() != null && getPipListener().canEnterPip(this)) {
            super.onPause();
            return;
        }
        get().setBitrate(0);
        super.onPause();
    }

    @Override
    protected final void onRestart() {
        get().restartPlayer();
        super.onRestart();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Posts GameResumeEvent before starting the session; the watcher is refreshed only in
        // decor mode.
        EventBuses.globalBus.post(new GameResumeEvent());
        get().start();
        if (this.useDecorViewLayout) {
            this.displayHelper.refresh();
        }
    }

    /**
     * The player is started before the framework's onStart and stopped before its onStop, and
     * onRestart restarts it first.
     */
    @Override
    protected final void onStart() {
        get().startPlayer();
        super.onStart();
    }

    @Override
    protected final void onStop() {
        get().stopPlayer();
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        SessionServiceImpl haimaGameSession = this.runtimeController;
        if (haimaGameSession != null) {
            haimaGameSession.onUserInput();
        }
    }

    /**
     * Lifecycle callbacks go through here, so the session exists from onCreate onward.
     */
    @Override
    public final SessionServiceImpl get() {
        if (this.runtimeController == null) {
            this.runtimeController = new SessionServiceImpl();
        }
        return this.runtimeController;
    }
}
