/*
 * Tests LocationService as the app starts it. MainActivity's onResume requests the service, and
 * the test builds that service from the recorded intent. It then feeds the service fixes by
 * calling its location callback directly. What the service writes is read back from log lines
 * tagged Firebase, each in the form path = value. The cases cover a known driver, a denied
 * permission, no stored driver and no enabled provider.
 */
package com.project.verbosetech.busdriverapp;

import static com.project.verbosetech.busdriverapp.Screens.preferences;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.project.verbosetech.busdriverapp.activity.MainActivity;
import com.project.verbosetech.busdriverapp.helper.Helper;
import com.project.verbosetech.busdriverapp.model.Driver;
import com.project.verbosetech.busdriverapp.model.MyLocation;
import com.project.verbosetech.busdriverapp.service.LocationService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    @Rule
    public final Screens.StandIn standIn = new Screens.StandIn();

    @Before
    public void grantLocation() {
        // Granted before each test so that onResume starts the service; the denial test revokes it
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Hands the service a fix, as a device's location provider would. */
    static void deliver(LocationService service, double latitude, double longitude) throws Exception {
        // Reaches the private mLocationCallback by name, so renaming that field makes these tests
        // fail with NoSuchFieldException.
        Field callback = LocationService.class.getDeclaredField("mLocationCallback");
        callback.setAccessible(true);
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ((LocationCallback) callback.get(service)).onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    /** Opens the student screen and starts the service that it starts. */
    private LocationService startedByTheApp(String providers) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, providers);
        // Robolectric records started services instead of running them, so the intent is taken
        // from the shadow and the service is built from it.
        Intent intent = shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedService();
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, running onStartCommand, where the
        // service looks at the permission and providers.
        return Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1).get();
    }

    static List<String> firebaseWrites() {
        List<String> writes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Firebase"))
            writes.add(item.msg);
        return writes;
    }

    @Test
    public void writesPositionAndThenSpeedOfTheDriversBus() throws Exception {
        // The driver comes from the server's state, and its route's bus id 7 gives the buses/7
        // paths.
        Helper.setDriver(preferences(), new Gson().fromJson(standIn.server.state.get("driver"), Driver.class));
        LocationService service = startedByTheApp("gps");
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        deliver(service, 12.9716, 77.5946);
        // A first fix writes only the position, as two entries: lat and lang.
        assertEquals(Arrays.asList("buses/7/lat = 12.9716", "buses/7/lang = 77.5946"), firebaseWrites());

        // The last fix was taken 10 s ago; the new one is 111 m to the north.
        Helper.setLastLocation(preferences(), new MyLocation(12.9716, 77.5946, System.currentTimeMillis() - 10000));
        deliver(service, 12.9726, 77.5946);
        // subList(2, 7) skips the first fix's two writes; the speeds come as whole numbers in m/s,
        // km/h and mph.
        assertEquals(Arrays.asList("buses/7/lat = 12.9726", "buses/7/lang = 77.5946",
                "buses/7/speed_mps = 11", "buses/7/speed_kmph = 39", "buses/7/speed_mph = 24"), firebaseWrites().subList(2, 7));
    }

    @Test
    public void asksForThePermissionBeforeStarting() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // With the permission denied, onResume asks for it and starts no service.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void withoutDriverWritesNothing() throws Exception {
        deliver(startedByTheApp("gps"), 12.9716, 77.5946);
        // With no driver stored, a fix produces no Firebase line.
        assertTrue(firebaseWrites().isEmpty());
    }

    @Test
    public void withoutProviderOpensLocationSettings() {
        // An empty allowed-providers setting means no location source is on, so the service opens
        // the location settings screen.
        startedByTheApp("");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
