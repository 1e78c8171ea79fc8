/*
 * Tests the "location" plugin's one-shot request. Robolectric's LocationManager shadow supplies
 * the fixes, and its application shadow grants or denies fine location. setUp registers the
 * report, permission and location plugins in that order, and tearDown removes them in reverse. The
 * results list collects every answer passed to the callback, including null.
 */
package location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.activityresult.PermissionPlugin;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import geo.LocationServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** Job 143: the "location" plugin answers a one-shot request from Android's location service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LocationModuleTest {
    private Application app;
    private ShadowLocationManager locationManager;
    private final List<Location> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("permission", PermissionPlugin.class);
        ServiceLocator.INSTANCE.register("location", LocationModule.class);
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("location");
        ServiceLocator.INSTANCE.unregister("permission");
        ServiceLocator.INSTANCE.unregister("report");
    }

    /**
     * Builds a fix at a fixed longitude, stamped age milliseconds in the past; for example, age
     * 5000 makes a fix five seconds old.
     */
    private static Location fix(String provider, double latitude, long age) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(120.0);
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    @Test
    public void requestGetsOneFixOnceWhenPermitted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only GPS is enabled, so a current fix can come only from the GPS provider.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        LocationServiceApi service = ServiceLocator.getService("location", LocationServiceApi.class);

        service.requestLocation(results::add, true);
        // When a current fix is asked for, nothing is answered until a location arrives.
        assertEquals(0, results.size());
        locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.0, 0));
        locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.0, 0));
        // Two fixes are simulated before the main looper runs, yet only the first reaches the
        // callback, so the request ends after one answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(30.0, results.get(0).getLatitude(), 0);

        // A cached fix answers at once when no current one is asked for.
        service.requestLocation(results::add, false);
        assertEquals(2, results.size());
        // The cached answer is the fix delivered earlier, latitude 30, not the later fix at 31.
        assertEquals(30.0, results.get(1).getLatitude(), 0);
    }

    @Test
    public void gpsFixIsKeptOverANewerNetworkFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The service is built directly, not through the locator, so fixes can be fed to
        // onLocationChanged; onRegister is called by hand first.
        LocationService service = new LocationService();
        service.onRegister();
        service.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 30.0, 5000));
        // The network fix is newer, but the five-second-old GPS fix stays the cached one.
        service.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 31.0, 0));
        // All providers are turned off, so the answer can only come from the cache.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        service.requestLocation(results::add, false);
        assertEquals(30.0, results.get(0).getLatitude(), 0);
    }

    @Test
    public void withoutPermissionACurrentFixIsNull() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationServiceApi service = ServiceLocator.getService("location", LocationServiceApi.class);
        // A first entry is added so that the answer shows up as a null second element rather than
        // leaving the list empty.
        results.add(fix(LocationManager.GPS_PROVIDER, 1.0, 0));
        // Without permission, the callback is still called at once, with null.
        service.requestLocation(results::add, true);
        assertEquals(2, results.size());
        assertNull(results.get(1));
    }
}
