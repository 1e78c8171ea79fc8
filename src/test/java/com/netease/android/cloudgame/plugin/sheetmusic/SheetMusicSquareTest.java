/*
 * Publishes two sheets by another user on the local app server, shows a SheetMusicSquarePanelView
 * in a bare activity, and waits until exactly two SheetMusicSquareItemView views are found in the
 * panel's tree. It reuses SheetMusicHelperTest's plugin to register the sheet services and
 * unregisters both plugin keys afterwards.
 */
package com.netease.android.cloudgame.plugin.sheetmusic;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.activityresult.ApplicationHolder;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSquareItemView;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSquarePanelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import appserver.AppServerRule;
import appserver.SheetMusicPaths;

/** Job 117: the sheet tool's square panel opens on its recommend tab, which lists the published sheets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SheetMusicSquareTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Before
    public void plugins() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("sheetmusic", SheetMusicHelperTest.SheetMusic.class); // the same services
    }

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("sheetmusic");
        ServiceLocator.INSTANCE.unregister("report");
    }

    @Test
    public void recommendTabListsPublishedSheets() throws InterruptedException {
        server.signIn("13800000117");
        // Each published score has one beat with one note. The test checks only how many items
        // appear, not what they show.
        SheetMusicPaths.publish(server.state(), "u-other", "小星星", "[{\"index\":0,\"notes\":[1]}]");
        SheetMusicPaths.publish(server.state(), "u-other", "欢乐颂", "[{\"index\":0,\"notes\":[3]}]");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SheetMusicSquarePanelView panel = new SheetMusicSquarePanelView(activity, null);
        activity.setContentView(panel);
        // Called after setContentView, once the panel is attached to the activity window.
        panel.refreshEmptyState();

        List<SheetMusicSquareItemView> items = new ArrayList<>();
        // Each poll rebuilds the list from scratch because collect only appends; without clear,
        // items from earlier polls would be counted again.
        server.idleUntil(() -> {
            items.clear();
            collect(panel, items);
            return items.size() == 2;
        });
    }

    /**
     * Collects every SheetMusicSquareItemView in the tree in depth-first order. It does not look
     * inside an item once that item has been added.
     */
    private static void collect(View view, List<SheetMusicSquareItemView> out) {
        if (view instanceof SheetMusicSquareItemView) {
            out.add((SheetMusicSquareItemView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
