/*
 * A NativePayHandler is tied to a WebViewEx and receives JSON messages dispatched through
 * ErrorReporter's bridge, and its answers are read back from the script last handed to the web
 * view. lastReply first idles the main looper so that posted replies run. It then reads the last
 * evaluated JavaScript, or the last loaded URL when there is none, and parses the JSON between the
 * call's opening and closing quotes. The report plugin is registered once the view exists and is
 * removed after each test.
 */
package com.netease.android.cloudgame.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import app.bridge.ErrorReporter;
import app.res2.ServiceLocator;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

/**
 * The page's business messages (job 21): a "bus" message reaches the page's native handler, whose
 * answer comes back to the page through window.NCGJsBridge.onBusiness.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class BusinessChannelTest {
    @After
    public void unregisterPlugins() {
        ServiceLocator.INSTANCE.unregister("report");
    }

    /** The JSON the page was last handed through onBusiness. */
    private static JSONObject lastReply(WebViewEx web) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView shadow = shadowOf(web);
        // A reply may reach the web view through evaluateJavascript or through loadUrl, so both
        // places are checked.
        String js = shadow.getLastEvaluatedJavascript() != null ? shadow.getLastEvaluatedJavascript() : shadow.getLastLoadedUrl();
        assertTrue(js, js.contains("window.NCGJsBridge.onBusiness('"));
        // First "('" and last "')" bound the argument. For example, in
        // onBusiness('{"m":"getAbility",...}') the JSON object is taken whole even if it contains
        // quotes.
        return new JSONObject(js.substring(js.indexOf("('") + 2, js.lastIndexOf("')")));
    }

    @Test
    public void pageMessagesAreAnsweredThroughOnBusiness() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewEx web = new WebViewEx(activity);
        activity.setContentView(web);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class); // payments are reported
        // The handler is not kept in a variable; the dispatches below reach it only because
        // constructing it ties it to the web view.
        new NativePayHandler(web, "page");

        ErrorReporter.getInstance().getBridge().dispatch("{\"m\":\"getAbility\",\"p1\":\"ABILITY_SHARE\"}");
        JSONObject ability = lastReply(web);
        assertEquals("getAbility", ability.getString("m"));
        assertEquals("WXSession,WXTimeline,QQSession,QQZone", ability.getString("data"));

        ErrorReporter.getInstance().getBridge().dispatch("{\"m\":\"getAbility\",\"p1\":\"ABILITY_PAY\"}");
        // Asking for the pay ability answers with an empty data string.
        assertEquals("", lastReply(web).getString("data"));

        // No WeChat here: the H5 payment fails at once with code 11.
        ErrorReporter.getInstance().getBridge().dispatch("{\"m\":\"payH5\",\"p1\":\"pay-info\",\"p2\":\"order-1\"}");
        // The reply names the request through "m", and its failure code is in "code".
        JSONObject pay = lastReply(web);
        assertEquals("payH5", pay.getString("m"));
        assertEquals(11, pay.getInt("code"));
    }
}
