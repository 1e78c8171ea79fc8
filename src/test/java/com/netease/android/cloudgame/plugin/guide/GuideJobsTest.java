package com.netease.android.cloudgame.plugin.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.contract.UserInfoService;
import app.res2.PluginBase;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.commonui.view.ViewPagerLoopAdapter;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.UserGuideItem;
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService;
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService.GuideType;
import com.netease.android.cloudgame.plugin.guide.dialog.UserGuideDialog;
import com.netease.android.cloudgame.plugin.guide.service.GuideService;

import guide.GuidePlugin;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServerRule;

/** Job 139: the guide plugin shows a guide type's pages from the server once, then not again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GuideJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The account plugin's UserInfoService that the guide service hooks into; here it does nothing. */
    public static final class Accounts extends PluginBase {
        @Override
        public void install() {
            // The proxy's handler returns null for every method.
            registerService(UserInfoService.class, Proxy.newProxyInstance(UserInfoService.class.getClassLoader(),
                    new Class<?>[]{UserInfoService.class}, (proxy, method, args) -> null));
        }

        @Override
        public void uninstall() {
        }
    }

    @Before
    public void plugins() {
        ServiceLocator.INSTANCE.register("account", Accounts.class);
        ServiceLocator.INSTANCE.register("guide", GuidePlugin.class);
    }

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("guide");
        ServiceLocator.INSTANCE.unregister("account");
    }

    /**
     * Builds one guide page whose keys keep the order id, title, desc, image; desc wraps the title
     * in bold HTML tags.
     */
    private static Map<String, Object> page(String id, String title) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("id", id);
        page.put("title", title);
        page.put("desc", "<b>" + title + "</b>");
        page.put("image", "");
        return page;
    }

    @Test
    public void guidePagesShowInADialogOnce() throws Exception {
        // Pages with ids 7 and 8 are stored under the type_growth enum name, the key this test's
        // server state uses for the growth guides.
        server.state().userGuides.put(GuideType.type_growth.name(), Arrays.asList(page("7", "成长等级"), page("8", "成长奖励")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGuideService service = ServiceLocator.getService("guide", IGuideService.class);

        service.showGuideOfType(activity, GuideType.type_growth);
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UserGuideDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("成长体系指南", ((TextView) dialog.findViewById(guide.id.guide_note)).getText().toString());
        // The adapter's real count must match the two pages put on the server.
        assertEquals(2, ((ViewPagerLoopAdapter) ((ViewPager) dialog.findViewById(guide.id.view_pager)).getAdapter()).getRealCount());

        // The same pages again are not offered; new ones are.
        AtomicReference<List<UserGuideItem>> again = new AtomicReference<>();
        ((GuideService) service).fetchUserGuide(GuideType.type_growth, again::set);
        // server.await waits until the callback sets the list; an empty list shows that pages 7
        // and 8 are not offered a second time.
        server.await(again);
        assertEquals(0, again.get().size());
        // A list with the new id 9 replaces the old pages, and since 9 was never shown, the next
        // fetch returns it.
        server.state().userGuides.put(GuideType.type_growth.name(), new ArrayList<>(Arrays.asList(page("9", "新成长"))));
        AtomicReference<List<UserGuideItem>> changed = new AtomicReference<>();
        ((GuideService) service).fetchUserGuide(GuideType.type_growth, changed::set);
        server.await(changed);
        // The returned item's id is compared as the string "9" that was put in the page map.
        assertEquals("9", changed.get().get(0).id);
    }
}
