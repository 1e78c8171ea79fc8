package com.netease.android.cloudgame.plugin.livegame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServerRule;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.atomic.AtomicReference;

import liveimpl.LiveGameRoomApiImpl;
import start.AppProcessRule;

/**
 * Job 78: a room card of the Live tab opens the room screen (route "/livegame/LiveRoomActivity"), which
 * is built with its header, chat and chat bar for the room the server joined the viewer to.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class LiveRoomActivityTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void roomCardOpensTheRoomWithItsHeaderAndMembers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main.findViewById(R.id.enhance_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main = process.follow(shadowOf(main).getNextStartedActivity());

        server.signIn("13800138251");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        new LiveGameRoomApiImpl().createLiveRoom("三号房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        server.signIn("13800138252");
        process.signIn(server);

        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(2));
        View root = main.getWindow().getDecorView();
        server.idleUntil(() -> roomCard(root) != null);
        AppProcessRule.tap(root, roomCard(root));
        Activity start = main;
        AtomicReference<Intent> opened = new AtomicReference<>();
        server.idleUntil(() -> {
            for (Intent started; opened.get() == null && (started = shadowOf(start).getNextStartedActivity()) != null; ) {
                if (LiveRoomActivity.class.getName().equals(started.getComponent().getClassName())) {
                    opened.set(started);
                }
            }
            return opened.get() != null;
        });
        Intent next = opened.get();
        assertEquals(created.get().getRoomId(), next.getStringExtra("Room_Id"));

        Activity room = process.follow(next);
        // the screen is built from its route: header (viewer button) over the video, chat and chat bar
        assertTrue(room.findViewById(R.id.viewer_count) instanceof TextView);
        assertTrue(room.findViewById(R.id.chatBar).isShown());
        // the header shows the room the server joined the viewer to
        TextView roomName = room.findViewById(R.id.action_bar_title);
        server.idleUntil(() -> "三号房".contentEquals(roomName.getText()));
        assertEquals("三号房", roomName.getText().toString());
        AppProcessRule.checkScreen(room.getWindow().getDecorView());
    }

    /** The first room card of the first room list in the tree, once it is laid out. */
    private static View roomCard(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        RecyclerView list = AppProcessRule.findList(root, RoomInfoListAdapter.class);
        if (list == null || list.getChildCount() == 0) {
            return null;
        }
        return list.getChildAt(0);
    }

}
