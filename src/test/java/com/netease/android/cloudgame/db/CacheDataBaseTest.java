/*
 * Checks the per-user cache database held by the companion. There is one instance per user while
 * it is open, and a new instance after close still reads the saved rows. Rows are not shared
 * between users.
 */
package com.netease.android.cloudgame.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 144: each user's cache database, kept in its own file, outlives a close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CacheDataBaseTest {

    /**
     * The companion keeps the open database between calls, so it is closed after each test.
     */
    @After
    public void tearDown() {
        CacheDataBase.Companion.close();
    }

    @Test
    public void eachUserHasACacheThatOutlivesAClose() {
        Context context = RuntimeEnvironment.getApplication();
        CacheDataBase db = CacheDataBase.Companion.getOrCreate(context, "u1");
        db.getGameConfigDao().saveConfig("g1", "{\"coins\":1}");
        // A second save for g1 replaces the first, so the reopened database reads coins 2.
        db.getGameConfigDao().saveConfig("g1", "{\"coins\":2}");
        assertSame(db, CacheDataBase.Companion.getOrCreate(context, "u1"));

        CacheDataBase.Companion.close();
        CacheDataBase again = CacheDataBase.Companion.getOrCreate(context, "u1");
        assertNotSame(db, again);
        assertEquals("{\"coins\":2}", again.getGameConfigDao().getConfig("g1").getValue());

        CacheDataBase.Companion.close();
        CacheDataBase other = CacheDataBase.Companion.getOrCreate(context, "u2");
        // u2 gets its own file, so the g1 row saved for u1 is not found.
        assertNull(other.getGameConfigDao().getConfig("g1"));
    }
}
