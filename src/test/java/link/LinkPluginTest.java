/*
 * Registers LinkPlugin under "link" and looks it up through its IPluginLink interface. It then
 * opens page links under three schemes and reads each resulting start request from Robolectric's
 * application shadow.
 */
package link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.res2.ServiceLocator;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The link plugin opens the app's page links, under each of its schemes, on the main screen's tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LinkPluginTest {

    @Test
    public void pageLinksOpenTheMainScreenOnTheirTab() {
        Application app = RuntimeEnvironment.getApplication();
        // CGApp is initialised with the test application before the plugin is registered and used.
        CGApp.INSTANCE.init(app);
        ServiceLocator.INSTANCE.register("link", LinkPlugin.class);
        IPluginLink links = ServiceLocator.get(IPluginLink.class);

        links.openLink(app, "cloudgaming://topage?path=livegroup");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.netease.android.cloudgame.activity.MainActivity", intent.getComponent().getClassName());
        // The tab travels as the FragmentId ordinal; the -1 default makes a missing extra fail the
        // comparison instead of matching tab 0.
        assertEquals(FragmentId.LIVE.ordinal(), intent.getIntExtra("fragment_id", -1));
        assertEquals("livegroup", intent.getStringExtra("fragment_path"));

        // The second scheme reaches the same main screen, and path "gamepc" selects the GAME tab.
        links.openLink(app, "cloudgame://topage?path=gamepc");
        assertEquals(FragmentId.GAME.ordinal(), shadowOf(app).getNextStartedActivity().getIntExtra("fragment_id", -1));

        links.openLink(app, "market://topage?path=gamepc");
        // A link under an unknown scheme starts nothing, so the shadow has no next activity and
        // returns null.
        assertNull(shadowOf(app).getNextStartedActivity());
        ServiceLocator.INSTANCE.unregister("link");
    }
}
