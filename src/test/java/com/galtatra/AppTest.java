package com.galtatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import stubserver.StubServer;

/**
 * Base of the tests: the stub servers run before Robolectric creates the app (GaltaTraApplication,
 * which syncs with the backend at once); Koin, which the app starts once per process, is stopped
 * after each test because Robolectric makes a new application for every test.
 */
public abstract class AppTest {

    @BeforeClass
    public static void startStubServers() throws Exception {
        StubServer.start();
    }

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /** Runs the main looper and waits until the condition holds, or fails after timeoutMs. */
    public static <T> T waitFor(String what, long timeoutMs, Supplier<T> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A parent's answer on the parental gate, the latest dialog: 3, 6 and 9. */
    public static void passParentalGate() {
        Dialog gate = ShadowDialog.getLatestDialog();
        for (int button : new int[]{R.id.button3, R.id.button6, R.id.button9}) {
            gate.findViewById(button).performClick();
        }
    }

    /** Starts the activity an intent names, the way Android would after startActivity. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A launch(Intent intent) {
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
