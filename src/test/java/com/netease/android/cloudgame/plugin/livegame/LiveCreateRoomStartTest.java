package com.netease.android.cloudgame.plugin.livegame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServerRule;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.plugin.game.adapter.GameRecyclerAdapter;
import com.netease.android.cloudgame.plugin.game.dialog.SelectGameDialog;
import com.netease.android.cloudgame.plugin.livegame.activity.LiveRoomActivity;
import com.netease.android.cloudgame.plugin.livegame.dialog.LiveRoomCreateDialog;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import app.contract.PresenterProvider;
import app.contract.RoomApi;
import app.res2.ServiceLocator;
import start.AppProcessRule;

/**
 * Job 79: the Live tab's create button asks for a game, then the room's name; the room is made on the
 * server with the user as its host, and its screen opens on it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class LiveCreateRoomStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void createButtonMakesARoomAndOpensItAsHost() throws Exception {
        server.state().putGame("g1", "原神", "mobile");
        Activity main = process.startToMain();
        String uid = server.signIn("13800138271");
        process.signIn(server);

        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(2));
        server.idleUntil(() -> main.findViewById(R.id.live_create_btn) != null);
        main.findViewById(R.id.live_create_btn).performClick();
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectGameDialog && gameList() != null);
        Dialog select = ShadowDialog.getLatestDialog();
        gameList().getChildAt(0).performClick();
        select.findViewById(R.id.confirmButton).performClick();

        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LiveRoomCreateDialog);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.room_name_edt)).setText("我的房间");
        create.findViewById(R.id.create_room_btn).performClick();
        AtomicReference<Intent> opened = new AtomicReference<>();
        server.idleUntil(() -> (opened.get() != null || opened.compareAndSet(null, shadowOf(main).getNextStartedActivity()))
                && opened.get() != null);
        assertEquals(LiveRoomActivity.class.getName(), opened.get().getComponent().getClassName());

        process.follow(opened.get());
        RoomApi room = ServiceLocator.get(PresenterProvider.class).getPresenterConfig();
        server.idleUntil(() -> room.getRoomInfo() != null);
        assertEquals(opened.get().getStringExtra("Room_Id"), room.getRoomInfo().roomId);
        assertEquals("我的房间", room.getRoomInfo().name);
        assertEquals("g1", room.getRoomInfo().gameCode);
        assertEquals(uid, room.getRoomInfo().hostUserId);
    }

    /** The select-game dialog's first game list, once it has games. */
    private static RecyclerView gameList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = AppProcessRule.findList(dialog.getWindow().getDecorView(), GameRecyclerAdapter.class);
        if (list == null) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getChildCount() > 0 ? list : null;
    }
}
