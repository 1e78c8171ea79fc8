package start;

import static start.AppProcessRule.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import appserver.AppServer;
import appserver.AppServerRule;
import appserver.GameGateway;
import appserver.SheetMusicPaths;
import appserver.State;

import app.contract.GameLauncher;
import app.contract.ViewController;
import app.login.LoginStore;
import app.res2.ServiceLocator;
import app.resources.ViewIds;

import com.netease.android.cloudgame.gaming.Input.virtualview.TouchViewCallbacks;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.adapter.MenuResourceAdapter;
import com.netease.android.cloudgame.gaming.view.menu.GameMenuWelfareCenterLayout;
import com.netease.android.cloudgame.gaming.view.menu.MenuView;
import com.netease.android.cloudgame.gaming.view.menu.keyedit.KeyBoardEditView;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.sheetmusic.dialog.SheetMusicScoreResultDialog;
import com.netease.android.cloudgame.plugin.sheetmusic.dialog.SheetMusicShareGroupDialog;
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicPerformView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSettingView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSquareItemView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSquarePanelView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicStudioView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicToolView;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import maptool.MapToolService;
import model.SheetMusic;

/**
 * The jobs of a running game's play screen, reached as the app reaches them: the app starts, the
 * player signs in and starts a game, confirms it where asked, and the game's play screen opens on its gateway.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class PlayScreenStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** Starts the app, signs in and starts the game; the play screen the game opens. */
    private Activity play(String gameCode, String type, String phone) throws Exception {
        server.state().putGame(gameCode, "游戏" + gameCode, type);
        Activity home = process.startToMain();
        State.Account account = server.state().accountByUid(server.signIn(phone));
        account.freeTimeLeft = 60; // free time (none unless given: the check in front of the game stays)
        account.pcFreeTimeLeft = 60;
        ServiceLocator.getService(GameLauncher.class).startGame((AppCompatActivity) home, gameCode, "test", null);
        // (a PC game whose billing the signed-in account's cache does not hold starts without the confirm)
        Intent next = null;
        long end = System.currentTimeMillis() + 30_000; // the start steps wait a second between tries
        while (next == null && System.currentTimeMillis() < end) {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof GameConfirmDialog && latest.isShowing()) {
                AppProcessRule.tap(latest.getWindow().getDecorView(), latest.findViewById(R.id.primaryButton));
            }
            Intent started = shadowOf(home).getNextStartedActivity();
            if (started != null && started.hasExtra("request")) { // screens asked for before the game started pass
                next = started;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return process.open(next);
    }

    /** Lets the play screen's clock run (its frames and delayed steps) until done, at most ten seconds. */
    private static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * A finger on the play screen's floating ball opens its menu (past the first game's guide), once the game's
     * settings have answered: a menu built while they are still on their way asks for them again, and that later
     * answer would set the keyboard and mouse chosen in it back.
     */
    private static View openMenu(Activity play) throws InterruptedException {
        runUntil(() -> RunningContexts.getRunningContext(play).getStats().isActive());
        View root = play.getWindow().getDecorView();
        BallView ball = find(root, BallView.class);
        assertNotNull(ball);
        passGuide(root);
        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, ball);
        return root;
    }

    /**
     * The open menu, which lies over the game as a dialog does: a finger can't reach the game under it, so the check
     * looks at the menu alone.
     */
    static View menu(View root) {
        return find(root, MenuView.class);
    }

    /** A first game lays its one-time guide over the play screen; a finger taps through its steps. */
    static void passGuide(View root) {
        for (int step = 0; step < 5; step++) {
            View guide = shownGuide(root);
            if (guide == null) {
                return;
            }
            AppProcessRule.tap(root, guide);
        }
    }

    private static View shownGuide(View view) {
        if (view.isShown() && view.getClass().getSimpleName().equals("MFrameLayout")) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownGuide(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A virtual key of the overlay of the given view kind ("KeyView" a key, "JoyPadView" a pad button). */
    private static View findKey(View view, String kind) {
        if (view instanceof TouchViewCallbacks.KeyItemView && kind.equals(view.getClass().getSimpleName())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findKey(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Jobs 56 (PC) and 63: the ball opens the PC menu, whose welfare tab opens the welfare centre. */
    @Test
    public void pcBallOpensTheMenuAndItsWelfareCentre() throws Exception {
        server.state().hotActivities.put("p1", new ArrayList<>(List.of(AppServer.obj("title", "签到领时长", "link", "https://example.invalid/act"))));
        server.state().addGiftPack("k1", "p1", "新手礼包", 3);
        View root = openMenu(play("p1", "pc", "13800138561"));
        // the centre's sections each with content, over the settings page it is brought in front of
        server.state().account("86", "13800138561").coupons.add(AppServer.obj("id", "c1", "name", "满30减5", "use_type", "reduce", "reduce", 500, "end_time", 0));
        assertEquals(View.VISIBLE, root.findViewById(R.id.menu_root).getVisibility());
        TextView user = root.findViewById(R.id.menu_user_id); // the user's info, fetched as the menu opens
        server.idleUntil(() -> user.getText().toString().endsWith("13800138561"));
        AppProcessRule.checkScreen(menu(root));
        AppProcessRule.tap(root, root.findViewById(R.id.menu_fuli_tab));
        View welfare = find(root, GameMenuWelfareCenterLayout.class);
        assertNotNull(welfare);
        server.idleUntil(() -> welfare.findViewById(R.id.tab_page_search_bar).getVisibility() == View.GONE); // its tabs
        AppProcessRule.checkScreen(menu(root));
    }

    /** Jobs 56 (mobile) and 57: the ball opens the quality menu of a mobile game; middle, once the game took it, is selected. */
    @Test
    public void mobileBallOpensTheQualityMenuAndSwitchesToMiddle() throws Exception {
        Activity play = play("m1", "mobile", "13800138562");
        View root = openMenu(play);
        View middle = root.findViewById(R.id.quality_middle);
        assertEquals(View.VISIBLE, ((View) middle.getParent().getParent()).getVisibility());
        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, middle);
        server.idleUntil(middle::isSelected);
        assertEquals(play.getString(R.string.tip_set_quality_success), toastText());
    }

    /** Job 57 on a PC game: low in the menu's quality row, once the game took it, is selected. */
    @Test
    public void pcMenuSwitchesQualityToLow() throws Exception {
        Activity play = play("p9", "pc", "13800138573");
        View root = openMenu(play);
        View low = root.findViewById(R.id.menu_quality).findViewById(R.id.low);
        AppProcessRule.tap(root, low);
        server.idleUntil(low::isSelected);
        assertEquals(play.getString(R.string.qualitySwitchSuccess), toastText());
    }

    /**
     * Job 57, blu-ray on a PC game as an unpaid account: the menu's quality row offers membership in a notice with its
     * two choices instead of switching; "not now" closes it and the quality stays.
     */
    @Test
    public void pcMenuOffersMembershipForBluray() throws Exception {
        Activity play = play("p10", "pc", "13800138575");
        View root = openMenu(play);
        View bluray = root.findViewById(R.id.menu_quality).findViewById(R.id.bluray);
        AppProcessRule.tap(root, bluray);
        server.idleUntil(() -> root.findViewById(R.id.notice_container) != null
                && root.findViewById(R.id.notice_container).getVisibility() == View.VISIBLE);
        View notice = root.findViewById(R.id.notice_container);
        assertEquals("成为会员即可享受蓝光极致画质。", ((TextView) notice.findViewById(R.id.notice_content)).getText().toString());
        assertEquals("立即切换", ((TextView) notice.findViewById(R.id.notice_primary)).getText().toString());
        assertEquals("暂不", ((TextView) notice.findViewById(R.id.notice_secondary)).getText().toString());
        AppProcessRule.checkScreen(notice); // the notice lies over the game and its menu
        AppProcessRule.tap(root, notice.findViewById(R.id.notice_secondary));
        assertEquals(View.GONE, notice.getVisibility());
        assertFalse(bluray.isSelected());
    }

    /** The text of the toast last shown (the app's toasts carry their own view). */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Job 58: the menu's key-mouse mode lays the game's keys over the picture; a tapped key goes to the game. */
    @Test
    public void keyMouseModeShowsTheGamesKeysAndATapReachesTheGame() throws Exception {
        server.state().defaultKeyMappings.put("p2", List.of(AppServer.obj("name", "默认", "type", 0,
                "key_mapping", AppServer.obj("keyArray", List.of(AppServer.obj("name", "Space", "x", 2000, "y", 7000))))));
        View root = openMenu(play("p2", "pc", "13800138563"));
        AppProcessRule.tap(root, root.findViewById(R.id.keyMouse));
        View[] key = new View[1];
        runUntil(() -> (key[0] = findKey(root, "KeyView")) != null);
        assertNotNull(key[0]);
        AppProcessRule.checkScreen(root);
        int sent = GameGateway.inputs("p2").size();
        AppProcessRule.tap(root, key[0]);
        runUntil(() -> GameGateway.inputs("p2").size() > sent);
        assertTrue(GameGateway.inputs("p2").size() > sent);
    }

    /** Job 58: a pad button of the game's keys, tapped over the picture, reaches the game as its own button (B is 1). */
    @Test
    public void keyMouseModePadButtonReachesTheGameAsItsButton() throws Exception {
        server.state().defaultKeyMappings.put("p11", List.of(AppServer.obj("name", "默认", "type", 0,
                "key_mapping", AppServer.obj("keyArray", List.of(AppServer.obj("name", "button_b", "x", 2000, "y", 7000))))));
        View root = openMenu(play("p11", "pc", "13800138576"));
        AppProcessRule.tap(root, root.findViewById(R.id.keyMouse));
        View[] button = new View[1];
        runUntil(() -> (button[0] = findKey(root, "JoyPadView")) != null);
        assertNotNull(button[0]);
        AppProcessRule.tap(root, button[0]);
        runUntil(() -> GameGateway.inputs("p11").stream().anyMatch(cmd -> cmd.startsWith("114 0 0 ")));
        assertTrue(GameGateway.inputs("p11").toString(), GameGateway.inputs("p11").stream().anyMatch(cmd -> cmd.startsWith("112 0 0 1 ")));
    }

    /** Job 62: the menu's keyboard, switched to the local keyboard, sends typed text to the game. */
    @Test
    public void localKeyboardSendsTypedTextToTheGame() throws Exception {
        View root = openMenu(play("p3", "pc", "13800138564"));
        AppProcessRule.tap(root, root.findViewById(R.id.menu_keyboard_tab));
        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, root.findViewById(R.id.textPadSwitchLocal));
        ((EditText) root.findViewById(R.id.inputFieldId)).append("你好");
        server.idleUntil(() -> GameGateway.inputs("p3").stream().anyMatch(cmd -> cmd.startsWith("135 5L2g5aW9 "))); // base64 of the text
        assertTrue(GameGateway.inputs("p3").stream().anyMatch(cmd -> cmd.startsWith("135 5L2g5aW9 ")));
    }

    /**
     * Job 61: a gamepad's buttons reach the game as pad buttons. A player on a gamepad has the window out of touch
     * mode, where the play screen's input view takes the key focus.
     */
    @Test
    public void gamepadButtonsReachTheGame() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Activity play = play("p4", "pc", "13800138565");
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(7).setName("手柄")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(now, now, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD);
            ((ShadowInputEvent) Shadow.extract(key)).setDevice(pad); // the device the event came from
            play.dispatchKeyEvent(key);
        }
        runUntil(() -> GameGateway.inputs("p4").stream().anyMatch(cmd -> cmd.startsWith("114 0 0 0 ")));
        assertTrue(GameGateway.inputs("p4").stream().anyMatch(cmd -> cmd.startsWith("112 0 0 0 "))); // button 0 down
        assertTrue(GameGateway.inputs("p4").stream().anyMatch(cmd -> cmd.startsWith("114 0 0 0 "))); // and up
    }

    /** Job 59: the menu's custom keys open the key editor over the game. */
    @Test
    public void customKeysOpenTheKeyEditorOverTheGame() throws Exception {
        View root = openMenu(play("p6", "pc", "13800138569"));
        AppProcessRule.tap(root, root.findViewById(R.id.diyKeyMouse));
        KeyBoardEditView[] editor = new KeyBoardEditView[1];
        runUntil(() -> (editor[0] = find(root, KeyBoardEditView.class)) != null);
        assertEquals(View.VISIBLE, editor[0].getVisibility());
        AppProcessRule.checkScreen(root);
    }

    /** Job 60: in the menu's moving-mouse mode a drag over the picture moves the game's mouse (relative moves). */
    @Test
    public void movingMouseFollowsADragOverThePicture() throws Exception {
        Activity play = play("p7", "pc", "13800138570");
        View root = openMenu(play);
        View input = root.findViewById(R.id.inputView);
        AppProcessRule.tap(root, root.findViewById(R.id.moveMouse));
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 140, 130, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 140, 130, 0));
        runUntil(() -> GameGateway.inputs("p7").stream().anyMatch(cmd -> cmd.startsWith("102 0 ")));
        assertTrue(GameGateway.inputs("p7").toString(), GameGateway.inputs("p7").stream().anyMatch(cmd -> cmd.startsWith("102 0 "))); // a relative move
    }

    /**
     * Job 60, touch mouse and zoom: the menu's zoom switch lets a pinch zoom the picture (its reset tip shows), and
     * in touch-mouse mode (chosen in the menu, stored on the server) a one-finger drag still moves the game's mouse.
     */
    @Test
    public void pinchZoomsThePictureAndTouchMouseFollowsADrag() throws Exception {
        Activity play = play("p8", "pc", "13800138574");
        View root = openMenu(play);
        ArrayList<View> titles = new ArrayList<>();
        root.findViewsWithText(titles, play.getString(R.string.menu_switch_zoom), View.FIND_VIEWS_WITH_TEXT);
        AppProcessRule.tap(root, ((View) titles.get(0).getParent()).findViewById(R.id.gaming_menu_switch_button));
        AppProcessRule.tap(root, root.findViewById(R.id.touchMouse));
        shadowOf(Looper.getMainLooper()).idle();
        server.idleUntil(() -> String.valueOf(server.state().accountByUid(LoginStore.getInstance().getUid())
                .commonSettings.get("p8")).contains("mouse_mode=1"));

        View input = root.findViewById(R.id.inputView);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 110, 200, 0));
        for (int spread = 0; spread <= 60; spread += 20) { // the second finger goes down, then both move apart
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 110 - spread;
            at[1].x = 210 + spread;
            at[0].y = at[1].y = 200;
            int action = spread == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            input.dispatchTouchEvent(MotionEvent.obtain(now, now + spread + 10, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        input.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_CANCEL, 50, 200, 0));
        View tip = root.findViewById(R.id.single_text_message_text);
        assertEquals(View.VISIBLE, ((View) tip.getParent()).getVisibility());

        int sent = GameGateway.inputs("p8").size();
        now = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 140, 130, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 140, 130, 0));
        runUntil(() -> GameGateway.inputs("p8").stream().skip(sent).anyMatch(cmd -> cmd.startsWith("102 ")));
        assertTrue(GameGateway.inputs("p8").toString(), GameGateway.inputs("p8").stream().skip(sent).anyMatch(cmd -> cmd.startsWith("102 ")));
    }

    /** Job 64: the PC menu lists the game's resources from the server. */
    @Test
    public void pcMenuListsTheGamesResources() throws Exception {
        server.state().menuResources.put("p5", List.of(AppServer.obj("resource_id", "r1", "title", "活动中心",
                "jump_type", "activity", "jump_link", ApiUrls.current.baseUrl + "/h5/act", "desc", "新活动")));
        View root = openMenu(play("p5", "pc", "13800138568"));
        RecyclerView list = AppProcessRule.findList(root, MenuResourceAdapter.class);
        runUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("活动中心", ((MenuResourceAdapter) list.getAdapter()).getDataList().get(0).getMenuResourceTitle());
        AppProcessRule.checkScreen(menu(root));
    }

    /** Job 117 in a game: the sheet tool's stand-in in the play screen puts the tool, on its square, over the game. */
    @Test
    public void sheetMusicToolOpensOverTheGame() throws Exception {
        SheetMusicToolView tool = sheetTool(play("m2", "mobile", "13800138566"));
        assertNotNull(tool);
        assertEquals(View.VISIBLE, find(tool, SheetMusicSquarePanelView.class).getVisibility());
        AppProcessRule.checkScreen(tool);
    }

    /**
     * Job 119 in a game: the square's compose button opens the studio over the game, finishing the edit opens the sheet's
     * settings page and its back button returns, a key recorded there is saved as the user's draft, and the draft, edited
     * again from the square, is published with a name and an option.
     */
    @Test
    public void studioOverTheGameSavesARecordedKey() throws Exception {
        Activity play = play("m4", "mobile", "13800138571");
        process.signIn(server); // the app's account, whose own sheets the square lets it edit
        SheetMusicToolView tool = sheetTool(play);
        AppProcessRule.tap(play.getWindow().getDecorView(), tool.findViewById(R.id.playerActionButton)); // a finger's tap on the compose button
        SheetMusicStudioView studio = find(tool, SheetMusicStudioView.class);
        View root = play.getWindow().getDecorView();
        AppProcessRule.checkScreen(tool);
        ShadowChoreographer.setPaused(true); // frames come as the clock goes, not all at once: the recording runs at its tempo
        recordingTap(root, studio.findViewById(R.id.hintText)); // start recording
        AppProcessRule.checkScreen(tool);
        recordingTap(root, ((ViewGroup) studio.findViewById(R.id.keyContainer)).getChildAt(2)); // key 3
        recordingTap(root, studio.findViewById(R.id.hintText)); // finish recording
        ShadowChoreographer.setPaused(false);
        AppProcessRule.checkScreen(tool);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the button takes one tap each half second
        AppProcessRule.tap(root, studio.findViewById(R.id.hintText)); // finish editing: the sheet's settings page
        SheetMusicSettingView setting = find(tool, SheetMusicSettingView.class);
        assertNotNull(setting);
        AppProcessRule.checkScreen(tool);
        AppProcessRule.tap(root, setting.findViewById(R.id.topImage)); // back to the studio
        assertEquals(View.VISIBLE, studio.getVisibility());
        ShadowToast.reset();
        AppProcessRule.tap(root, studio.findViewById(R.id.leftText)); // save
        server.idleUntil(() -> ShadowToast.getLatestToast() != null); // the saved tip
        AtomicReference<SheetMusic> saved = new AtomicReference<>();
        ServiceLocator.getService("sheetmusic", ScoreHistoryService.class).getSheetMusic("1", sheet -> { saved.set(sheet); return Unit.INSTANCE; }, null);
        server.await(saved);
        assertEquals(List.of(3), saved.get().getNoteItems().get(0).getNotes());

        // The draft, edited again from the square's 我的 tab, is published from its settings page with a name and an option.
        server.state().putSetting("piano_key_gy", "privacy_agreement", "发布即同意乐谱发布协议");
        ArrayList<View> mine = new ArrayList<>();
        tool.findViewsWithText(mine, play.getString(R.string.mineTitle), View.FIND_VIEWS_WITH_TEXT);
        AppProcessRule.tap(root, mine.get(0));
        server.idleUntil(() -> find(tool, SheetMusicSquareItemView.class) != null);
        root.draw(new Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888))); // a frame: the pager's scroll to the tab ends as it draws
        AppProcessRule.checkScreen(tool);
        AppProcessRule.tap(root, find(tool, SheetMusicSquareItemView.class).findViewById(R.id.scoreText)); // edit
        View draft = find(tool, SheetMusicStudioView.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppProcessRule.tap(root, draft.findViewById(R.id.hintText)); // finish editing
        SheetMusicSettingView publish = find(tool, SheetMusicSettingView.class);
        ((EditText) publish.findViewById(R.id.inputText)).setText("小曲");
        AppProcessRule.tap(root, ((ViewGroup) publish.findViewById(R.id.optionGroup)).getChildAt(1)); // the second option
        AppProcessRule.checkScreen(tool);
        AppProcessRule.tap(root, publish.findViewById(R.id.counterText)); // 发布
        server.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); // the publish agreement
        Dialog agreement = ShadowDialog.getLatestDialog();
        AppProcessRule.checkScreen(agreement.getWindow().getDecorView());
        AppProcessRule.tap(agreement.getWindow().getDecorView(), agreement.findViewById(R.id.primaryButton));
        server.idleUntil(() -> find(tool, SheetMusicSettingView.class) == null); // published: the tool is back on its square
        AtomicReference<SheetMusic> published = new AtomicReference<>();
        ServiceLocator.getService("sheetmusic", ScoreHistoryService.class).getSheetMusic("1", sheet -> { published.set(sheet); return Unit.INSTANCE; }, null);
        server.await(published);
        assertEquals(1, published.get().getStatus());
        assertEquals("小曲", published.get().getName());
        assertEquals(Integer.valueOf(1), published.get().getSelectedOptionId());
    }

    /** A finger's tap while the choreographer waits for the clock: the click comes with the next frame. */
    private static void recordingTap(View root, View view) {
        AppProcessRule.tap(root, view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Job 120 in a game: a sheet performed for a score over the game ends in its score result; sharing it posts to the square and offers the groups. */
    @Test
    public void scoredPerformanceShowsItsResultAndShares() throws Exception {
        SheetMusicPaths.publish(server.state(), "u-other", "小星星", "[{\"index\":0,\"notes\":[1]}]");
        server.state().putSetting("piano_key_gy", "score_model_switch", "1"); // the tool's settings offer scoring
        SheetMusicToolView tool = sheetTool(play("m5", "mobile", "13800138572"));
        View root = tool.getRootView();
        server.idleUntil(() -> find(tool, SheetMusicSquareItemView.class) != null);
        AppProcessRule.checkScreen(tool);
        AppProcessRule.tap(root, find(tool, SheetMusicSquareItemView.class).findViewById(R.id.detailText));
        View perform = find(tool, SheetMusicPerformView.class);
        AppProcessRule.checkScreen(tool);
        AppProcessRule.tap(root, perform.findViewById(R.id.auto_play_switch)); // perform for a score
        AppProcessRule.checkScreen(tool);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof SheetMusicScoreResultDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof SheetMusicScoreResultDialog);
        View shown = result.getWindow().getDecorView();
        AppProcessRule.checkScreen(shown);
        AppProcessRule.tap(shown, result.findViewById(R.id.optionCheck)); // share to the square
        assertTrue(((CompoundButton) result.findViewById(R.id.optionCheck)).isChecked());
        AppProcessRule.tap(shown, result.findViewById(R.id.confirmButton));
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SheetMusicShareGroupDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SheetMusicShareGroupDialog);
        AppProcessRule.checkScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The sheet tool over the play screen, on its square, as the game's host shows it. */
    private static SheetMusicToolView sheetTool(Activity play) {
        ServiceLocator.getService(ViewController.class).onViewReset();
        shadowOf(Looper.getMainLooper()).idle();
        return find(play.getWindow().getDecorView(), SheetMusicToolView.class);
    }

    /** Job 65: the map tool's panel opens over the game in the play screen's map entry, and its close button takes it away. */
    @Test
    public void mapToolPanelOpensOverTheGameAndCloses() throws Exception {
        View root = play("m3", "mobile", "13800138567").getWindow().getDecorView();
        ServiceLocator.getService("map_tool", MapToolService.class).showMapView(ApiUrls.current.baseUrl + "/h5/map");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(root.findViewById(R.id.mapContainer));
        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, root.findViewById(R.id.closeButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(root.findViewById(R.id.mapContainer));
    }

    /** Job 56: blu-ray that the game refuses leaves the mobile game's quality as it was. */
    @Test
    public void mobileQualityTheGameRefusesIsNotKept() throws Exception {
        Activity play = play("m16", "mobile", "13800138616");
        server.state().game("m16").put("params", AppServer.obj("is_support_bluray", true)); // the game offers blu-ray
        View root = openMenu(play);
        AppProcessRule.tap(root, root.findViewById(R.id.quality_bluray));
        String failed = play.getString(R.string.tip_set_quality_fail);
        ArrayList<View> shown = new ArrayList<>(); // the failure toast's text, once shown
        server.idleUntil(() -> {
            shadowOf(play.getApplication()).getShownToasts().forEach(t -> t.getView().findViewsWithText(shown, failed, View.FIND_VIEWS_WITH_TEXT));
            return !shown.isEmpty();
        });
        assertFalse(shown.isEmpty());
        assertNotEquals("bluray", RunningContexts.getRunningContext(play).getRequest().quality);
    }

    /** A mobile game not marked full-screen keeps the system bars hidden over its top and bottom overlays. */
    @Test
    public void mobileGameKeepsTheBarsHiddenOverItsOverlays() throws Exception {
        Activity play = play("m17", "mobile", "13800138617");
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(hidden, play.findViewById(ViewIds.topOverlayView).getSystemUiVisibility() & hidden);
        assertEquals(hidden, play.findViewById(ViewIds.bottomOverlayView).getSystemUiVisibility() & hidden);
    }
}
