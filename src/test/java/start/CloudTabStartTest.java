/*
 * Drives the app from launch to the main screen's Cloud tab against a fake app server and checks
 * which catalogue entries appear as cloud device cards. The test seeds the catalogue, follows the
 * launch screen, accepts the privacy prompt, signs in and taps the Cloud tab. It then idles the
 * server until names reads two cards. names measures and lays out the window at a fixed size
 * before reading the list, because a RecyclerView only creates its child views during layout.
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
import com.netease.android.cloudgame.activity.FragmentTabs;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment;
import com.netease.android.cloudgame.plugin.game.adapter.GameMainCloudAdapter;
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

/** Job 43: the main screen's Cloud tab shows a card for each cloud PC of the catalogue, by name. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class CloudTabStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void cloudTabShowsTheCloudPcs() throws Exception {
        // Of the three seeded games, the two with cloud PC types are expected as cards, and the
        // mobile game g1 is expected to be absent.
        server.state().putGame("cloud_pc", "云电脑", "cloud_pc");
        server.state().putGame("g1", "手机游戏", "mobile");
        server.state().putGame("cloud_pc_high", "高配云电脑", "cloud_pc_high");
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppProcessRule.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.enhance_privacy_agree));
        // Accepting the privacy prompt starts the next screen, which is followed to reach the main
        // screen.
        screen = process.follow(shadowOf(screen).getNextStartedActivity());
        server.signIn("13800138431");

        TabLayout tabs = screen.findViewById(R.id.tab_footer);
        View root = screen.getWindow().getDecorView();
        // The Cloud tab's position is looked up through FragmentTabs instead of being a fixed
        // index.
        AppProcessRule.tap(root, tabs.getTabAt(FragmentTabs.INSTANCE.indexOf(AbstractMainUIFragment.FragmentId.CLOUD)).view);
        server.idleUntil(() -> names(root).size() == 2);
        assertEquals(Arrays.asList("云电脑", "高配云电脑"), names(root));
        AppProcessRule.checkScreen(root);
    }

    /** The names on the cloud device cards, once the tree is measured. */
    private static List<String> names(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        List<String> names = new ArrayList<>();
        RecyclerView list = AppProcessRule.findList(root, GameMainCloudAdapter.class);
        // list is null until the Cloud tab's adapter is in the tree, so the loop yields an empty
        // list and the wait above keeps idling.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name_text);
            // Child views without a name_text view are skipped, so they add no names.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

}
