/*
 * Checks that a link set while the app is not ready waits, then opens once. A link plugin is
 * registered that records each link it is asked to open. Two pending links are set on the
 * RenderState singleton while the main screen is not alive. Nothing opens until rendering is
 * turned on and refresh runs, and then only the later link opens, once.
 */
package com.netease.android.cloudgame;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import app.res2.PluginBase;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** An outer link that comes before the main screen waits for it, and is opened once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenderStateTest {

    /**
     * Static, so the plugin instance, which ServiceLocator builds from the class, can record into
     * the list the test reads.
     */
    static final List<String> opened = new ArrayList<>();

    /**
     * Public and static with an implicit no-argument constructor, because it is registered by
     * class rather than by instance.
     */
    public static class Links extends PluginBase implements IPluginLink {
        @Override
        public void install() {
        }

        @Override
        public void uninstall() {
        }

        @Override
        public void openLink(Context context, String link) {
            opened.add(link);
        }
    }

    @Test
    public void pendingLinkWaitsForMainScreen() {
        // CGApp is initialised before the plugin is registered and before RenderState is used.
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("link", Links.class);
        RenderState state = RenderState.getInstance();
        state.setMainAlive(false);

        state.setPendingLink(Uri.parse("cloudgaming://old"));
        // The second pending link replaces the first, so only the liveparty link is opened later.
        state.setPendingLink(Uri.parse("cloudgaming://topage?path=liveparty"));
        // With neither the main screen alive nor rendering on, handling opens nothing and the link
        // stays pending.
        state.handlePendingLink();
        assertEquals(0, opened.size());

        // Here rendering is switched on while mainAlive stays false; that plus refresh is enough
        // to release the pending link.
        state.setRendering(true);
        state.refresh();
        state.handlePendingLink();
        // Exactly one entry means the link was opened once, even though both refresh and
        // handlePendingLink ran.
        assertEquals(List.of("cloudgaming://topage?path=liveparty"), opened);
        ServiceLocator.INSTANCE.unregister("link");
    }
}
