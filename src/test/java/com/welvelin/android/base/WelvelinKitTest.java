package com.welvelin.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.galtatra.AppTest;
import com.google.android.gms.location.LocationResult;
import com.welvelin.android.utility.location.LocationCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 14: the embedded kit, through its own public API (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class WelvelinKitTest extends AppTest {

    /** initialize asks Play services for the advertising id (they fail here) and reports initialised, once. */
    @Test
    public void initializeFetchesTheAdvertisingIdAndReportsOnce() {
        Context app = RuntimeEnvironment.getApplication();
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
        LocationCollector.initialize(RuntimeEnvironment.getApplication());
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
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("WelvelinKit").stream().anyMatch(log -> message.equals(log.msg));
    }
}
