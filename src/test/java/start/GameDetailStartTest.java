package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServerRule;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.plugin.account.view.RealNameDialog;
import com.netease.android.cloudgame.plugin.game.activity.GameDetailActivity;
import com.netease.android.cloudgame.plugin.game.dialog.GameOpenWechatNotifyDialog;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** The game detail page, opened from a game picked on the main screen's Game tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class GameDetailStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** Job 90: the detail page shows the game as the server describes it. */
    @Test
    public void gamePickedOnGameTabOpensItsDetailPage() throws Exception {
        Map<String, Object> game = server.state().putGame("g1", "星海远征", "mobile");
        game.put("tag_code", "xinghai");
        game.put("introduction", "一段关于星海的冒险");
        game.put("developer", "星海工作室");
        View page = detailPage("g1", "星海远征");
        waitFor(() -> !shown(page, "一段关于星海的冒险").isEmpty());
        assertFalse(shown(page, "一段关于星海的冒险").isEmpty()); // the detail tab's introduction
        assertFalse(shown(page, "星海远征").isEmpty()); // the header's title
        assertEquals(1, shown(page, "星海工作室").size()); // the developer line
    }

    /** Job 93: a game under reservation is reserved from its detail page's button, which then offers WeChat notice. */
    @Test
    public void gameUnderReservationIsReservedFromItsDetailPage() throws Exception {
        Map<String, Object> game = server.state().putGame("r1", "远航计划", "mobile");
        game.put("reservation_status", "under_reservation");
        game.put("whitelist_only", true); // only testers play it yet
        game.put("whitelist_tags", Collections.singletonList("tester"));
        server.state().putSetting("wechat", "reserve_to_wechat_novip", "免费领取##开服第一时间通知你##去关注");
        View page = detailPage("r1", "远航计划");
        String uid = server.signIn("13800138093");

        ViewGroup button = page.findViewById(R.id.frameContainer);
        button.getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameOpenWechatNotifyDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof GameOpenWechatNotifyDialog);
        assertTrue(offer.isShowing());
        assertEquals(Collections.singleton(uid), server.state().reservations.get("r1"));
        assertFalse(shown(offer.getWindow().getDecorView(), "开服第一时间通知你").isEmpty());
    }

    /**
     * Job 29: a game that needs the player's real name, started from its detail page, first asks a player not yet
     * verified for name and ID; the server takes them and the start goes on to its confirmation.
     */
    @Test
    public void gameNeedingRealNameAsksForItBeforeItStarts() throws Exception {
        server.state().putGame("n1", "实名游戏", "mobile").put("need_realname", true);
        View page = detailPage("n1", "实名游戏");
        String uid = server.signIn("13800138029");
        server.state().accountByUid(uid).freeTimeLeft = 60;

        ((ViewGroup) page.findViewById(R.id.frameContainer)).getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof RealNameDialog);
        ((EditText) form.findViewById(R.id.nameEdt)).setText("张三");
        ((EditText) form.findViewById(R.id.idCardEdt)).setText("11010519491231002X");
        form.findViewById(R.id.authBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        assertTrue(server.state().accountByUid(uid).realNamed);
    }

    /** Starts the app to its main screen and opens the detail page of the game its Game tab shows in a row. */
    private View detailPage(String gameCode, String name) throws Exception {
        server.state().putRecommendation(null, "model1", "本周热门", gameCode);
        Activity main = process.startToMain();
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(0)); // the Game tab
        waitFor(() -> gameCard(main.getWindow().getDecorView(), name) != null);
        gameCard(main.getWindow().getDecorView(), name).performClick();
        Activity detail = process.follow(shadowOf(main).getNextStartedActivity());
        assertTrue(detail instanceof GameDetailActivity);
        return detail.getWindow().getDecorView();
    }

    /** Runs the main looper until done holds, for up to 30 seconds (the main screen loads several pages first). */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            server.idleUntil(done);
        }
    }

    /** The shown text views whose text holds the given text, once the page is laid out. */
    private static ArrayList<View> shown(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(v -> !(v instanceof TextView) || v.getVisibility() != View.VISIBLE);
        return views;
    }

    /** The clickable card around the game's name in the Game tab's recommendation rows (not the search bar's hint). */
    private static View gameCard(View root, String name) {
        for (View view : shown(root, name)) {
            View card = view;
            while (card.getParent() instanceof View && !card.hasOnClickListeners()) {
                card = (View) card.getParent();
            }
            for (View v = card; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof RecyclerView) {
                    return card;
                }
            }
        }
        return null;
    }
}
