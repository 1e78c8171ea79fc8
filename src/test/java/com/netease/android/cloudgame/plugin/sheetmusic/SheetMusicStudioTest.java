/*
 * Checks that the nsh studio view records a pressed key into a sheet and saves it as a draft whose
 * notes hold that key. The @Before method registers the account, report and sheetmusic plugins,
 * and the @After method unregisters them in reverse, so each test starts with the same registry.
 * recordKeyAndSave signs in and hosts the view in an activity. It then clicks and touches through
 * a recording and waits for the toast that follows the save. Last, it reads the sheet back through
 * the registered ScoreHistoryService and flattens the notes of every beat into one list.
 */
package com.netease.android.cloudgame.plugin.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.activityresult.ApplicationHolder;
import app.plugin.spi.ContextPluginComponent;
import app.res2.PluginBase;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService;
import com.netease.android.cloudgame.plugin.sheetmusic.service.SheetMusicGamingService;
import com.netease.android.cloudgame.plugin.sheetmusic.view.NSHSheetMusicStudioView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import model.BeatItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;

import appserver.AppServerRule;
import sheetmusic.ResourceIds;
import videorecord.VideoRecordJobsTest;

/**
 * Job 119: in the "nsh" studio (here on the application's context) a recording takes the pressed key
 * into the beat under the cursor, and saving stores the sheet as a draft.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SheetMusicStudioTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The services SheetMusicPlugin registers under "sheetmusic" that the studio uses. */
    public static final class SheetMusic extends PluginBase {
        @Override
        public void install() {
            // The ScoreHistoryService registered here is the one recordKeyAndSave later asks for,
            // under "sheetmusic" and its class, to read the saved draft back.
            registerService(ScoreHistoryService.class, new ScoreHistoryService());
            registerService(ContextPluginComponent.class, new SheetMusicGamingService());
        }

        @Override
        public void uninstall() {
            cleanService();
        }
    }

    @Before
    public void plugins() {
        // Set before any plugin is registered, so code reached during registration or the test
        // sees the Robolectric application.
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("account", VideoRecordJobsTest.Accounts.class); // the size setting
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("sheetmusic", SheetMusic.class);
    }

    @After
    public void tearDown() {
        // Unregistered in the reverse of the registration order in plugins().
        ServiceLocator.INSTANCE.unregister("sheetmusic");
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("account");
    }

    /** The "nsh" sheets' studio (36 keys) takes the steps of the "gy" one (PlayScreenStartTest) with its own views. */
    @Test
    public void nshStudioSavesItsRecordedKey() throws InterruptedException {
        // Built on the application context; recordKeyAndSave attaches it to an activity later.
        NSHSheetMusicStudioView studio = new NSHSheetMusicStudioView(RuntimeEnvironment.getApplication(), null, null);
        // The touch goes to child index 2 of the key container, the third key, and the expected
        // draft holds note 3, so the note number is the child index plus one.
        assertEquals(List.of(3), recordKeyAndSave(studio, ResourceIds.key_container, ResourceIds.info_view, ResourceIds.note_label));
    }

    /** Starts recording, presses key 3, finishes and saves; the notes of the saved draft. */
    private List<Integer> recordKeyAndSave(View studio, int keysId, int actionId, int saveId) throws InterruptedException {
        // The sign-in comes first, so the save and the later getSheetMusic call run for this
        // account.
        server.signIn("13800000119");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(studio);
        // Runs the work posted to the main looper while the view attached, before any click
        // reaches it.
        shadowOf(Looper.getMainLooper()).idle();

        // The same action view both starts and finishes recording, so it is clicked twice, around
        // the key press.
        studio.findViewById(actionId).performClick(); // start recording
        ViewGroup keys = studio.findViewById(keysId);
        // Only ACTION_DOWN is sent, at (1, 1) with time 0 and no meta state, so the note is taken
        // when the key is pressed, with no release.
        keys.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // key 3
        studio.findViewById(actionId).performClick(); // finish recording
        studio.findViewById(saveId).performClick(); // save

        // The save completes asynchronously, and the toast it raises is the only signal the test
        // waits on before it reads the draft.
        server.idleUntil(() -> ShadowToast.getLatestToast() != null); // the saved tip
        AtomicReference<model.SheetMusic> saved = new AtomicReference<>();
        // Asks for the sheet with id "1", the id this test expects the draft saved above to get;
        // the error callback is null.
        ServiceLocator.getService("sheetmusic", ScoreHistoryService.class)
                .getSheetMusic("1", sheet -> { saved.set(sheet); return Unit.INSTANCE; }, null);
        // Blocks until the callback has filled the reference.
        server.await(saved);
        List<Integer> notes = new ArrayList<>();
        for (BeatItem beat : saved.get().getNotes()) {
            // A beat may carry null notes; such beats add nothing to the list.
            if (beat.getNotes() != null) {
                notes.addAll(beat.getNotes());
            }
        }
        return notes;
    }
}
