/*
 * Drives the permission plugin through ServiceLocator. A request for a permission that is not yet
 * granted starts PermissionActivity and hands nothing back until that activity gets its result.
 * The test then repeats the request for the granted permission and checks the separate
 * per-permission state that unregisterGame changes for RECORD_AUDIO. The plugin is registered by
 * name at the start and unregistered at the end.
 */
package app.activityresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import app.contract.GameRegistry;
import app.contract.RoomController;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.enhance.utils.PermissionActivity;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 13: one runtime permission asked through the "permission" plugin and its trampoline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class PermissionPluginTest {

    @Test
    public void missingPermissionGoesThroughTrampolineAndHandsBackTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering under the name permission makes the GameRegistry fetched next come from
        // PermissionPlugin.
        ServiceLocator.INSTANCE.register("permission", PermissionPlugin.class);
        GameRegistry registry = ServiceLocator.getService(GameRegistry.class);
        assertFalse(registry.isGameRegistered(Manifest.permission.CAMERA));

        List<RoomController> results = new ArrayList<>();
        // The callback is not called yet. Instead, the request leaves a started intent behind in
        // the shadow application.
        registry.registerGame(Manifest.permission.CAMERA, null, results::add, null);
        assertTrue(results.isEmpty());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());

        // The activity is built from the exact intent the plugin started, so it receives whatever
        // the plugin put in that intent.
        ActivityController<PermissionActivity> trampoline = Robolectric.buildActivity(PermissionActivity.class, started).setup();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // This uses request code 1 and grant result 0, which is PackageManager.PERMISSION_GRANTED,
        // after the shadow has already granted CAMERA.
        trampoline.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(1, results.size());
        assertTrue(results.get(0).isReady());
        assertTrue(registry.isGameRegistered(Manifest.permission.CAMERA));

        // An already granted permission answers at once.
        registry.registerGame(Manifest.permission.CAMERA, null, results::add, null);
        // The repeated request adds its result directly, with no activity step in between, which
        // brings the count to two.
        assertEquals(2, results.size());

        // "Never ask again" is kept per permission.
        assertFalse(registry.isGameInstalled(Manifest.permission.RECORD_AUDIO));
        registry.unregisterGame(Manifest.permission.RECORD_AUDIO);
        // After unregisterGame, the query for RECORD_AUDIO turns from false to true.
        assertTrue(registry.isGameInstalled(Manifest.permission.RECORD_AUDIO));
        ServiceLocator.INSTANCE.unregister("permission");
    }
}
