/*
 * Drives the app from its main screen into the audio room. A host creates a room of type 1 through
 * the API, then a viewer signs in on the server and hands that session to the app process. The app
 * opens the web URL and the test follows the started web activity. It feeds the page's live
 * command through the web view's alert hook, then waits for a LiveAudioRoomActivity intent
 * carrying the room id. After following that intent, it waits for the title and seat grid, then
 * checks seat 0 and the seat widths. findWebView and jsResult supply the web view and the alert's
 * answer handle.
 */
package com.netease.android.cloudgame.plugin.livegame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.widget.TextView;

import appserver.AppServerRule;

import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import app.res2.ServiceLocator;
import liveimpl.LiveGameRoomApiImpl;
import start.AppProcessRule;

/**
 * Job 83: a web page of the app asks for a live page of room type 1, which opens the audio room
 * (route "/livegame/LiveAudioRoomActivity"); the room joins the viewer and shows its title and seats.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class LiveAudioRoomActivityTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void webPageOpensTheAudioRoomWithItsTitleAndSeats() throws Exception {
        Activity main = process.startToMain();
        server.signIn("13800138261");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        new LiveGameRoomApiImpl().createLiveRoom("语音房", 1, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        // The host's room already exists, so from here on the viewer's session acts both on the
        // server and in the app.
        server.signIn("13800138262");
        process.signIn(server);

        String url = System.getProperty("cloudgame.server") + "/h5/live";
        ServiceLocator.get(IPluginLink.class).openLink(main, url);
        // follow creates the activity that openLink started from the main screen.
        Activity web = process.follow(shadowOf(main).getNextStartedActivity());
        assertEquals(WebViewFullScreenActivity.class, web.getClass());
        // the page sends its command as the injected bridge script does: an alert the web view hands on
        NWebView page = findWebView(web.getWindow().getDecorView());
        // ncg_action is itself a JSON string inside the outer object, which is why its quotes are
        // escaped twice.
        String command = "{\"ncg_handle\":\"page\",\"ncg_action\":\"{\\\"type\\\":\\\"live\\\",\\\"param\\\":"
                + "{\\\"room_id\\\":\\\"" + created.get().getRoomId() + "\\\",\\\"room_type\\\":1}}\"}";
        shadowOf(page.getWebView()).getWebChromeClient().onJsAlert(page.getWebView(), url, command, jsResult());
        AtomicReference<Intent> opened = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so compareAndSet keeps the first
        // non-null one and never overwrites it. A null result leaves the reference empty, so the
        // check is false and the wait goes on.
        server.idleUntil(() -> (opened.get() != null || opened.compareAndSet(null, shadowOf(web).getNextStartedActivity()))
                && opened.get() != null);
        assertEquals(LiveAudioRoomActivity.class.getName(), opened.get().getComponent().getClassName());
        assertEquals(created.get().getRoomId(), opened.get().getStringExtra("Room_Id"));

        Activity room = process.follow(opened.get());
        TextView title = room.findViewById(R.id.room_title);
        ViewGroup seats = room.findViewById(R.id.room_user_grid);
        // The title and seats come from the room's data, so the test idles until both are filled
        // in.
        server.idleUntil(() -> "语音房".contentEquals(title.getText()) && seats.getChildCount() > 0);
        // the host sits in seat 0
        assertNotEquals(room.getString(R.string.livegame_empty_seat), ((TextView) seats.getChildAt(0)).getText().toString());
        AppProcessRule.checkScreen(room.getWindow().getDecorView());
        // Each seat's width may differ from a quarter of the grid by at most 1 pixel.
        for (int i = 0; i < seats.getChildCount(); i++) { // four seats a row, each a quarter of it
            assertEquals(seats.getWidth() / 4f, seats.getChildAt(i).getWidth(), 1);
        }
    }

    /**
     * Depth-first search that returns the first NWebView in the tree, or null if there is none.
     */
    private static NWebView findWebView(android.view.View view) {
        if (view instanceof NWebView) {
            return (NWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NWebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The answer handle a web view gives an alert (its receiver is hidden API). */
    private static JsResult jsResult() throws ClassNotFoundException {
        // JsResult's only constructor takes this hidden interface, so it is loaded by name.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        // Every call on the proxy returns null, so confirming or cancelling the alert does
        // nothing.
        Object ignore = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        return ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(receiver, ignore));
    }
}
