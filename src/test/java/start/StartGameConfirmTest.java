package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import appserver.AppServerRule;

import app.contract.GameLauncher;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 39 and 38: a game started from the main screen asks the player to confirm, naming the game, then opens its play screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class StartGameConfirmTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void startedGameAsksForConfirmation() throws Exception {
        server.state().putGame("m1", "手机游戏", "mobile");
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen.findViewById(R.id.enhance_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = process.follow(shadowOf(screen).getNextStartedActivity());
        // the account holds mobile free time (none unless given: the check in front of the game stays)
        server.state().accountByUid(server.signIn("13800138441")).freeTimeLeft = 60;

        ServiceLocator.getService(GameLauncher.class).startGame((AppCompatActivity) screen, "m1", "test", null);
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof GameConfirmDialog);
        assertTrue(confirm.isShowing());
        assertEquals("手机游戏", ((TextView) confirm.findViewById(R.id.messageText)).getText().toString());
        AppProcessRule.checkScreen(confirm.getWindow().getDecorView());

        // confirmed: the network test and server selection (job 40) get the ticket that opens the play screen
        Activity home = screen;
        while (shadowOf(home).getNextStartedActivity() != null) { } // screens asked for before the game started
        AppProcessRule.tap(confirm.getWindow().getDecorView(), confirm.findViewById(R.id.primaryButton));
        long end = System.currentTimeMillis() + 30_000; // the start steps wait a second between tries
        String starting = app.getString(R.string.check_starting_game, "手机游戏");
        TextView progress = null; // the start's progress names the game while the ticket is asked for
        while ((progress == null || !starting.contentEquals(progress.getText())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            progress = ShadowDialog.getLatestDialog().findViewById(R.id.progressSubTitle);
        }
        assertEquals(starting, progress.getText().toString());
        Spanned shown = (Spanned) progress.getText(); // the highlight falls on the game's name
        assertEquals(starting.indexOf("手机游戏"), shown.getSpanStart(shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0]));
        AppProcessRule.checkScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Intent[] next = new Intent[1];
        while ((next[0] = shadowOf(home).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(MobileActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
