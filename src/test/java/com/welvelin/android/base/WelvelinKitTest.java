package com.welvelin.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;

import com.galtatra.AppTest;
import com.galtatra.GaltaTraApplication;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.welvelin.android.utility.AppUtils;
import com.welvelin.android.utility.location.LocationCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The embedded kit, through its own public API (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class WelvelinKitTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** initialize asks Play services for the advertising id (they fail here) and reports initialised, once. */
    @Test
    public void initializeFetchesTheAdvertisingIdAndReportsOnce() {
        AtomicInteger initialised = new AtomicInteger();
        WelvelinKit.getInstance().initialize(app, initialised::incrementAndGet);
        waitFor("initialised", 10_000, () -> initialised.get() == 1);
        assertNull(WelvelinKit.getInstance().getAdvertisingId());
        assertTrue(logged("Failed to update advertising id."));

        WelvelinKit.getInstance().initialize(app, initialised::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, initialised.get());
    }

    /** Opted in, the collector asks Play services (missing here) and logs its failure; updates given to it are kept and reported. */
    @Test
    public void locationCollectorOptedIn() throws Exception {
        LocationCollector.initialize(app);
        LocationCollector collector = LocationCollector.getInstance();
        collector.optInOut(true);
        assertTrue(collector.isOptedIn());
        assertTrue(logged("Location collector not initialized."));

        List<Location> heard = new ArrayList<>();
        collector.setListener(heard::add);
        Location fix = new Location("fused");
        collector.onLocationResult(LocationResult.create(List.of(fix)));
        assertSame(fix, collector.getLocation());
        assertEquals(List.of(fix), heard);

        // Play services' call once connected: updates start, and the failed last-location request
        // (no Play services here) leaves the location as it is ...
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        collector.onConnected(null);
        waitFor("the last location", 10_000, LocationServices.getFusedLocationProviderClient(app).getLastLocation()::isComplete);
        assertTrue(logged("Start location updates"));
        assertSame(fix, collector.getLocation());
        // ... but not after an opt-out that came before the connection.
        collector.optInOut(false);
        ShadowLog.clear();
        collector.onConnected(null);
        assertFalse(logged("Start location updates"));
    }

    /** From the application context the store page opens in a new task; an app with no label is named all the same. */
    @Test
    public void appUtilsWorkFromTheApplicationContext() {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galtatra.lite"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, browser);
        AppUtils.launchMarketForApp(app, "com.galtatra.lite");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(store.getData(), started.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        app.getApplicationInfo().labelRes = 0;
        app.getApplicationInfo().nonLocalizedLabel = null;
        assertTrue(AppUtils.getAnalyticsUserAgent(app, null).endsWith("(" + GaltaTraApplication.class.getName() + " 3.0.1)"));
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("WelvelinKit").stream().anyMatch(log -> message.equals(log.msg));
    }
}
