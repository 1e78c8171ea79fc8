package com.netease.android.cloudgame.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.activityresult.ApplicationHolder;
import app.activityresult.PermissionPlugin;
import app.ad.NoAdPlugin;
import app.res2.ServiceLocator;
import location.LocationModule;
import push.PushPlugin;
import resources.R;
import sdk.SdkInitializer;

/**
 * The full-screen web page (job 18): opened by its route with a "Url", it shows the page in the
 * shared web view, asking the page to offer its own close button; without a "Url" it closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class WebViewFullScreenActivityTest {

    @Before
    public void registerPlugins() {
        // as the app registers them: the shared web view follows sign-outs ("account"), the page's
        // push stream attaches to "push", its abilities ask "ad", a view that leaves stops "location",
        // which asks "permission"
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.INSTANCE.register("ad", NoAdPlugin.class);
        ServiceLocator.INSTANCE.register("permission", PermissionPlugin.class);
        ServiceLocator.INSTANCE.register("location", LocationModule.class);
    }

    @After
    public void unregisterPlugins() {
        ServiceLocator.INSTANCE.unregister("account"); // it leaves the push service as it goes
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("push");
        ServiceLocator.INSTANCE.unregister("ad");
        ServiceLocator.INSTANCE.unregister("location");
        ServiceLocator.INSTANCE.unregister("permission");
    }

    @Test
    public void routeOpensThePageFullScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInitializer.init(app);
        ARouter.getInstance().build("/libgaming/WebViewFullScreenActivity")
                .withString("Url", "http://127.0.0.1:8686/h5/#/faq").navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewFullScreenActivity.class.getName(), intent.getComponent().getClassName());

        WebViewFullScreenActivity activity = Robolectric.buildActivity(WebViewFullScreenActivity.class, intent).setup().get();
        FrameLayout container = activity.findViewById(R.id.webViewContainer);
        NWebView page = (NWebView) container.getChildAt(0);
        assertEquals("http://127.0.0.1:8686/h5/?close=ncg#/faq", shadowOf(page.getWebView()).getLastLoadedUrl());

        Intent noUrl = new Intent(app, WebViewFullScreenActivity.class);
        assertTrue(Robolectric.buildActivity(WebViewFullScreenActivity.class, noUrl).setup().get().isFinishing());
    }

    @Test
    public void pageReturnedToStillOpensGamesInTheGameScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInitializer.init(app);
        Intent intent = new Intent(app, WebViewFullScreenActivity.class).putExtra("Url", "http://localhost:8686/h5/#/faq");
        ActivityController<WebViewFullScreenActivity> first = Robolectric.buildActivity(WebViewFullScreenActivity.class, intent).setup().pause();
        // a second full-screen page borrows the shared web view, then closes
        Robolectric.buildActivity(WebViewFullScreenActivity.class, intent).setup().pause().stop().destroy();
        first.resume();
        NWebView page = (NWebView) ((FrameLayout) first.get().findViewById(R.id.webViewContainer)).getChildAt(0);
        shadowOf(page.getWebView()).getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), "http://localhost:8686/h5/run.html");
        assertTrue(first.get().isFinishing());
    }
}
