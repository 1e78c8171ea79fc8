/*
 * Feeds scores to SheetMusicScoreDisplayView.updateScore, which returns the matching
 * ScoreCalculator band and updates the subtitle and content group in the view's binding. The first
 * test relies on the built-in bands. The second test writes a grade_text band list into the
 * cg_setting_piano_key_gy preferences before the panel is made, so that list is used instead.
 */
package com.netease.android.cloudgame.plugin.sheetmusic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.android.cloudgame.api.sheetmusic.view.SheetMusicScoreDisplayView;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import model.ScoreCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 120: the score panel shows a performance's score in the band of the sheet tool's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SheetMusicScoreTest {
    /**
     * Each call builds a new activity and panel, so the panel is created after any preference the
     * test wrote.
     */
    private static SheetMusicScoreDisplayView panel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        return new SheetMusicScoreDisplayView(activity);
    }

    @Test
    public void scoreShowsItsBuiltInBand() {
        SheetMusicScoreDisplayView view = panel();
        ScoreCalculator top = view.updateScore(86.0);
        // 86 is in both the first and the second band; the first one listed wins
        assertEquals("0", top.getLevelCode());
        assertEquals("顶级演奏家，舍我其谁", view.getBinding().subtitleText.getText().toString());
        assertEquals(View.VISIBLE, view.getBinding().contentGroup.getVisibility());

        // A score of 30 falls in band "2". That band has a different subtitle and hides the
        // content group, unlike the top band.
        assertEquals("2", view.updateScore(30.0).getLevelCode());
        assertEquals("手残党，多加练习", view.getBinding().subtitleText.getText().toString());
        assertEquals(View.GONE, view.getBinding().contentGroup.getVisibility());
    }

    @Test
    public void gradeSettingWinsAndAScoreOutsideEveryBandGetsItsOwn() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the band list is stored before panel() creates the view.
        app.getSharedPreferences("cg_setting_piano_key_gy", Context.MODE_PRIVATE).edit()
                .putString("grade_text", "[{\"min\":50,\"max\":100,\"text\":\"不错\",\"color\":\"1\"}]").commit();
        SheetMusicScoreDisplayView view = panel();
        assertEquals("1", view.updateScore(60.0).getLevelCode());
        assertEquals("不错", view.getBinding().subtitleText.getText().toString());

        // 120 lies outside the only configured band, 50 to 100. updateScore then returns a band
        // with no level code whose min and max both equal the score.
        ScoreCalculator none = view.updateScore(120.0);
        assertEquals(null, none.getLevelCode());
        assertEquals(120.0, none.getMin(), 0.0);
        assertEquals(120.0, none.getMax(), 0.0);
    }
}
