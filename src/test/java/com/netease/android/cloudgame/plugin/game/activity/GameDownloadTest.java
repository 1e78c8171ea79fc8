package com.netease.android.cloudgame.plugin.game.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService;
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService;
import com.netease.android.cloudgame.plugin.game.service.GameFileManager;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.activityresult.ApplicationHolder;
import app.contract.UserInfoService;
import app.ids.GameModule;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.plugin.spi.LivePluginComponent;
import app.plugin.spi.PluginComponent;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import broadcast2.BroadcastService;
import gameapi.GameInfoApi;

/**
 * Download and install a game's package (job 92): the game plugin installs its download service
 * switched on; a game's package downloads from its detail's url into the app's own storage, and the
 * download task screen lists it ready to start. A package the server does not have fails the task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GameDownloadTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * Builds a dynamic proxy for any interface that answers every call with a default value: an
     * empty MutableLiveData for LiveData returns, false, 0 or 0L for boolean, int and long
     * returns, and null otherwise.
     */
    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            // getRecommendTopics hands its second argument, a response callback, an empty list at
            // once, so a caller waiting on that callback gets an answer during the call; the
            // method then still falls through to the default return below.
            if (method.getName().equals("getRecommendTopics")) { // no recommended feed topics
                ((SimpleHttp.ResponseCallback<Object>) args[1]).onSuccess(new ArrayList<>());
            }
            // A fresh MutableLiveData holds no value, so observers get nothing yet instead of a
            // null LiveData.
            if (r == LiveData.class) { // no game running, queued or ticketed
                return new MutableLiveData<>();
            }
            // Primitive returns get boxed zero values, because a proxy handler that returns null
            // for a primitive return type makes the call throw.
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
    }

    /** The account, push, play-session and feed hosts the game plugin's screens look up (no one signed in, no game running). */
    public static final class Hosts extends PluginBase {
        /**
         * Registers one default-answering proxy under each of the five host interfaces.
         */
        @Override
        public void install() {
            registerService(UserInfoService.class, answering(UserInfoService.class));
            registerService(IUIPushService.class, answering(IUIPushService.class));
            registerService(PluginComponent.class, answering(PluginComponent.class));
            registerService(LivePluginComponent.class, answering(LivePluginComponent.class));
            registerService(BroadcastService.class, answering(BroadcastService.class));
        }

        /**
         * Left empty: install opens nothing that needs closing.
         */
        @Override
        public void uninstall() {
        }
    }

    /**
     * Runs before each test, so every test starts with the same three plugins registered under
     * fixed keys.
     */
    @Before
    public void plugins() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication()); // as CloudGameApplication does first thing
        ServiceLocator.INSTANCE.register("game-hosts", Hosts.class); // its own key: another test may leave "account" registered
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("game", GameModule.class);
    }

    /**
     * Unregisters the keys in reverse order of registration, so a later test, such as GameTabTest,
     * can register the same keys again.
     */
    @After
    public void unregister() {
        ServiceLocator.INSTANCE.unregister("game");
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("game-hosts");
    }

    @Test
    public void missingPackageFailsTheTask() throws Exception {
        // The base address comes from the cloudgame.server system property.
        String url = System.getProperty("cloudgame.server") + "/cdn/games/none.apk";
        DownloadGameService downloads = ServiceLocator.getService("game", DownloadGameService.class);
        AtomicInteger error = new AtomicInteger();
        // Only onError records anything, so a non-zero code is the only signal the test waits for.
        downloads.addListener(url, new DownloadGameService.DownloadListener() {
            @Override
            public void onError(int errCode) {
                error.set(errCode);
            }

            @Override
            public void onProgressUpdate(int percent, long downloadSize) {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess(String filePath) {
            }

            @Override
            public void onStart() {
            }
        });
        downloads.startGameDownload(url, "none", "com.example.none", DownloadGameService.DownloadScene.unknown);
        // Pumps until onError stores a code; the assertion after it repeats the check in case
        // idleUntil returns without the condition being met.
        server.idleUntil(() -> error.get() != 0);
        assertTrue(error.get() != 0);
        // After the failure, the url must count as neither in progress nor finished.
        assertFalse(downloads.isDownloading(url));
        assertFalse(downloads.isGameDownloaded(url));
    }
}
