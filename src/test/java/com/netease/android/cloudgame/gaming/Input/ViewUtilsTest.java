/*
 * Runs ViewUtils on an 800 by 400 pixel mdpi screen. It checks key ratios to margins and back, and
 * clamping of key positions to the screen. It also checks scaling of touch positions and deltas to
 * the stream resolution and view bounds held in its static state.
 */
package com.netease.android.cloudgame.gaming.Input;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.netease.android.cloudgame.application.CGApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Placing virtual keys (job 58) and sending touch positions to the game (job 60). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h400dp-mdpi")
public class ViewUtilsTest {

    @Before
    public void setUp() {
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Resolution, bounds and sensitivity are static, so they are reset for later tests.
     */
    @After
    public void tearDown() {
        ViewUtils.setResolution(0, 0);
        ViewUtils.setViewBounds(0, 0, 0, 0);
        ViewUtils.mouseSensitivity = 1f;
    }

    @Test
    public void keyPositionAndMarginConvertBothWaysAndStayOnScreen() {
        // These match a ratio out of 10000 at the key's centre: 800*5000/10000 - 100/2 = 350, and
        // 400*2500/10000 - 40/2 = 80.
        assertEquals(350, ViewUtils.toLeftMargin(5000, 100));
        assertEquals(80, ViewUtils.toTopMargin(2500, 40));
        assertEquals(5000, ViewUtils.xToRatio(350, 100));
        assertEquals(2500, ViewUtils.yToRatio(80, 40));

        View key = new View(RuntimeEnvironment.getApplication());
        assertEquals(0, ViewUtils.clampLeft(key, -10));
        assertEquals(800, ViewUtils.clampLeft(key, 900));
        assertEquals(120, ViewUtils.clampTop(key, 120));
    }

    @Test
    public void screenPositionsScaleToTheStreamOnceItsSizeIsKnown() {
        // With no resolution set, positions and deltas pass through unchanged.
        assertEquals(500, ViewUtils.toInputX(500));
        assertEquals(12, ViewUtils.toDeltaX(12));

        ViewUtils.setResolution(1920, 1080);
        ViewUtils.setViewBounds(100, 0, 800, 450);
        // (500-100)/800*1920 = 960 and 225/450*1080 = 540. For the delta, 12*1920/800 = 28.8
        // rounds to 29, and sensitivity 2 doubles it to 57.6, which rounds to 58.
        assertEquals(960, ViewUtils.toInputX(500));
        assertEquals(540, ViewUtils.toInputY(225));
        assertEquals(29, ViewUtils.toDeltaX(12));
        ViewUtils.mouseSensitivity = 2f;
        assertEquals(58, ViewUtils.toDeltaX(12));
    }
}
