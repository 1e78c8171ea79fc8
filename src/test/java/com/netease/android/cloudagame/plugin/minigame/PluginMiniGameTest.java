/*
 * Covers the QQ mini-game account and the mini-game caches. The first test initialises MMKV, signs
 * in and asks MiniGameService for the account info. It then runs the looper until the mini-game
 * MMKV holds a uid, which must equal the signed-in uid and come with a non-empty token.
 * PluginMiniGame.onPageHide must then clear that uid. The second test builds folders and a file
 * with set modification times under the mini-game directory and its cache directory. It checks
 * that refresh removes only the folders older than a day.
 */
package com.netease.android.cloudagame.plugin.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.android.cloudgame.api.minigame.QQMiniGameAccountMMKV;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.utils.StorageUtil;
import com.tencent.mmkv.MMKV;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import app.minigame.MiniGameService;
import appserver.AppServerRule;

/**
 * QQ mini games (job 137): the signed-in user's mini game account is kept for the mini games and
 * dropped on logout; the mini game caches lose the game folders untouched for more than a day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class PluginMiniGameTest {
    /**
     * Starts a fresh server per test and points the base URL at it, so signIn has somewhere to log
     * in.
     */
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Test
    public void accountIsKeptUntilLogout() throws Exception {
        MMKV.initialize(RuntimeEnvironment.getApplication()); // as the application does on start
        String uid = server.signIn("13800000137");
        MMKV kv = QQMiniGameAccountMMKV.getMmkv();
        new MiniGameService().requestAccountInfo();
        // The account info arrives asynchronously. idleUntil runs the main looper until the uid
        // key is non-empty or 10 seconds pass, and the assertion after it catches a timeout.
        server.idleUntil(() -> !kv.getString(QQMiniGameAccountMMKV.Key.uid.name(), "").isEmpty());
        assertEquals(uid, kv.getString(QQMiniGameAccountMMKV.Key.uid.name(), ""));
        assertFalse(kv.getString(QQMiniGameAccountMMKV.Key.token.name(), "").isEmpty());

        // onPageHide on a new PluginMiniGame instance clears the stored uid, so the read falls
        // back to the "" default.
        new PluginMiniGame().onPageHide();
        assertEquals("", kv.getString(QQMiniGameAccountMMKV.Key.uid.name(), ""));
    }

    @Test
    public void refreshDropsGameFoldersOlderThanADay() throws Exception {
        long now = System.currentTimeMillis();
        // 25 × 3,600,000 ms = 90,000,000 ms, which is past the one-day cut; the fresh folder's one
        // hour back is inside it. The cache directory gets an old folder too, so both roots are
        // checked.
        File old = folder(StorageUtil.getMiniGameDir(), "old", now - 25 * 3600_000L);
        File fresh = folder(StorageUtil.getMiniGameDir(), "fresh", now - 3600_000L);
        File oldCache = folder(StorageUtil.getMiniGameCacheDir(), "old", now - 25 * 3600_000L);
        // A plain file with an old time is kept: only folders are dropped.
        File oldFile = new File(StorageUtil.getMiniGameDir(), "old.txt");
        assertTrue(oldFile.createNewFile() && oldFile.setLastModified(now - 25 * 3600_000L));

        new PluginMiniGame().refresh();
        // The deletion is awaited by polling until both old folders are gone, up to 10 seconds,
        // before the checks run.
        server.idleUntil(() -> !old.exists() && !oldCache.exists());
        assertFalse(old.exists());
        assertFalse(oldCache.exists());
        assertTrue(fresh.exists());
        assertTrue(oldFile.exists());
    }

    /**
     * mkdirs must create the folder anew, so a leftover folder fails the test here. The time is
     * set last because creating game.js inside changes the folder's modification time.
     */
    private static File folder(File parent, String name, long modified) throws Exception {
        File dir = new File(parent, name);
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "game.js").createNewFile());
        assertTrue(dir.setLastModified(modified));
        return dir;
    }
}
