/*
 * A Robolectric test that drives the app from its launch screen to the Live tab. It has the test
 * server create two rooms, each under a different signed-in account, and checks that the Live
 * tab's room list shows the second room's id before the first's. It then switches the Live tab's
 * header to its second tab and checks that every social tab title fits on one line. Room ids are
 * read by laying out the whole window at a fixed 1080×2000 size and reading the data of the
 * RoomInfoListAdapter's list.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServerRule;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter;
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import liveimpl.LiveGameRoomApiImpl;

/** Job 77: the main screen's Live tab opens on its party tab, whose first tab recommends the open rooms, newest first. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class LiveTabStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void liveTabRecommendsOpenRoomsNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppProcessRule.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.enhance_privacy_agree));
        // The next screen is the one the launch screen started after the privacy agree tap; every
        // later lookup searches this screen.
        screen = process.follow(shadowOf(screen).getNextStartedActivity());

        server.signIn("13800138231");
        // The rooms are made in this order, so the later one is expected first: [newer, older].
        String older = createRoom("一号房");
        server.signIn("13800138232");
        String newer = createRoom("二号房");

        TabLayout tabs = screen.findViewById(R.id.tab_footer);
        View root = screen.getWindow().getDecorView();
        AppProcessRule.tap(root, tabs.getTabAt(2).view);
        // roomIds gives an empty list until the list exists, so this wait ends only once both
        // rooms are bound.
        server.idleUntil(() -> roomIds(root).size() == 2);
        assertEquals(Arrays.asList(newer, older), roomIds(root));
        AppProcessRule.checkScreen(root);
        TabLayout live = screen.findViewById(R.id.live_tab);
        AppProcessRule.tap(root, live.getTabAt(1).view);
        AppProcessRule.checkScreen(root);
        TabLayout social = screen.findViewById(R.id.social_tab_header); // its titles show whole, each in one line
        for (int i = 0; i < social.getTabCount(); i++) {
            // Each tab's custom view holds its title in social_switch_btn; a line count of 1 means
            // the title neither wraps nor was cut to more lines.
            assertEquals(1, ((TextView) social.getTabAt(i).getCustomView().findViewById(R.id.social_switch_btn)).getLineCount());
        }
    }

    private String createRoom(String name) throws InterruptedException {
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        // The result arrives through callbacks: success stores the response in created, and a
        // failure goes to server::fail; server.await waits until created is set.
        new LiveGameRoomApiImpl().createLiveRoom(name, 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        return created.get().getRoomId();
    }

    /** The room ids of the first room list in the tree, once it is measured (a pager makes its pages then). */
    private static List<String> roomIds(View root) {
        // Measuring at an exact size and laying out makes the pager create its pages, so the room
        // list can be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        RecyclerView list = AppProcessRule.findList(root, RoomInfoListAdapter.class);
        List<String> ids = new ArrayList<>();
        // With no list yet, the method returns an empty list instead of failing, so callers can
        // poll it.
        if (list != null) {
            for (LiveGameRoom room : ((RoomInfoListAdapter) list.getAdapter()).getDataList()) {
                ids.add(room.roomId);
            }
        }
        return ids;
    }

}
