/*
 * Tests the game screen in Robolectric by letting each test play the host's part: setUp points the
 * process's stdout (descriptor 1) at a temporary file, so the lines the engine prints can be read
 * back as text through engine(), and tearDown destroys whatever game the test kept in the game
 * field before putting stdout back. A game is started from a carousel by startGame; drawFrame
 * calls the renderer on the view's own GL thread, and glIdle waits until that thread has drained
 * its queue. touch and tilt feed made-up touch and accelerometer events. libc and fdOf reach the C
 * dup, dup2 and close functions through the foreign-function API, looked up reflectively.
 */
package com.galtatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;

import com.galtatra.ui.languagechooser.Language;
import com.galtatra.ui.parentalgate.ParentalGateDialog;
import com.galtatra.utils.AssetUnpacker;
import com.galtatra.utils.LSFontUtil;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.SettingsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.reflect.Array;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game on the engine stand-in. Robolectric gives the GL view no surface, so the tests
 * play the host's part on the view's own GL thread (drawFrame), and read what the engine was given
 * from the lines it prints to the process's stdout (engine()).
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {

    /**
     * A new temporary file for each test; engine() reads it whole, so a test sees only what was
     * printed since its own capture.
     */
    private static Path engineLog;
    /**
     * The duplicate of the original stdout that endGame copies back onto descriptor 1; -1 until
     * the first capture.
     */
    private static int savedStdout = -1;
    /**
     * Left null by tests that never start a game, a case endGame allows for.
     */
    private ActivityController<GaltaTraActivity> game;

    @Before
    public void setUp() {
        // Capture must begin before any game exists, or the engine's initialize line would go to
        // the real stdout and never reach the log.
        captureEngine();
    }

    @After
    public void tearDown() {
        // Runs even after a failing test, so stdout is always restored and the captured lines are
        // echoed for diagnosis.
        endGame(game);
    }

    @Test
    public void gameStartsOnTheGivenSetWithTheEngineInitialised() {
        Application app = RuntimeEnvironment.getApplication();
        unpackEnglish();
        // User 2 is chosen and given the cursive font, so the initialize line must name both "font
        // cursive" and "user user2".
        SettingsUtil.setSelectedUserNumber(Language.LANGUAGE_ENGLISH, 2);
        SettingsUtil.setSelectedFont(Language.LANGUAGE_ENGLISH, "cursive", "user2");
        // The landscape qualifier is what makes START_ORIENTATION_KEY come out as
        // SCREEN_ORIENTATION_LANDSCAPE below.
        RuntimeEnvironment.setQualifiers("+land");
        game = startGame("en-US", "set2");
        GaltaTraActivity activity = game.get();
        View loading = activity.findViewById(R.id.loading_progress);
        assertEquals(View.VISIBLE, loading.getVisibility());

        GaltaTraGLSurfaceView view = drawFrame(activity);
        // Polled, because the loading view goes only after a frame has been drawn on the GL
        // thread.
        waitFor("the loading view to give way", 5000, () -> loading.getVisibility() == View.GONE);
        int orientation = activity.getIntent().getIntExtra(GaltaTraActivity.START_ORIENTATION_KEY, -1);
        // The expected line is built from the same AssetUnpacker paths and the view's laid-out
        // size, so it does not depend on fixed sizes; the log itself is the failure message.
        assertTrue(engine(), engine().contains("initialize(" + AssetUnpacker.getAssetPath(app, "en-US") + ", "
                + AssetUnpacker.getPrefsPath(app, "en-US") + ", " + view.getWidth() + "x" + view.getHeight()
                + ", ppp 1.00, full 0, font cursive, orientation " + orientation + ", set set2, en-US, 6, user user2)"));
        assertEquals(View.VISIBLE, view.getVisibility());
        // Not purchased: the trial button shows, turned and placed for a landscape start.
        View rotate = activity.findViewById(R.id.rotate);
        assertEquals(View.VISIBLE, rotate.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientation);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) rotate.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(-270f, ((ViewGroup) rotate).getChildAt(0).getRotation(), 0f);
        // The trial button is behind the parental gate, so a click only opens the gate dialog.
        activity.findViewById(R.id.trial_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ParentalGateDialog);
    }

    @Test
    public void touchesPauseAndBackReachTheEngine() {
        unpackEnglish();
        // xhdpi gives 2 px per point, so every coordinate is halved in the log: (300, 200) reaches
        // the engine as (150.0, 100.0).
        RuntimeEnvironment.setQualifiers("xhdpi");
        game = startGame("en-US", "set1");
        GaltaTraActivity activity = game.get();
        GaltaTraGLSurfaceView view = drawFrame(activity);
        waitFor("the engine", 5000, () -> engine().contains("initialize("));

        // 2 px per point; moves of 2 px or less are held back until they add up to more.
        touch(view, MotionEvent.ACTION_DOWN, 300, 200);
        // This move and the next point, (301, 202), stay within 2 px of the down point, so no
        // touchesMoved is logged for them.
        touch(view, MotionEvent.ACTION_MOVE, 301, 202);
        // 3 px from the start in x, past the threshold, so one touchesMoved runs from (150.0,
        // 100.0) to (151.5, 100.0).
        touch(view, MotionEvent.ACTION_MOVE, 303, 200);
        touch(view, MotionEvent.ACTION_UP, 303, 200);
        // The last expected line is awaited first; then the whole sequence is matched at once,
        // with the "engine: " prefix the log puts on every line.
        waitFor("the touches", 5000, () -> engine().contains("touchesEnded(151.5, 100.0)"));
        assertTrue(engine(), engine().contains("touchesBegan(150.0, 100.0)\nengine: touchesMoved from (150.0, 100.0)\n"
                + "engine: touchesMoved(151.5, 100.0)\nengine: touchesEnded(151.5, 100.0)"));

        game.pause().resume();
        // The lifecycle calls reach the engine through the GL thread, so its queue is drained
        // before the log is read.
        glIdle(activity);
        assertTrue(engine(), engine().contains("setInBackground(true)\nengine: setInBackground(false)"));

        // Back only while touch is enabled; it ends the game with the engine's last orientation.
        view.setTouchEnabled(false);
        // Would log touchesBegan(250.0, ...) if it reached the engine; the assertion below checks
        // that it did not.
        touch(view, MotionEvent.ACTION_DOWN, 500, 500);
        // Ignored as well, so the one backPressed() in the log comes from the second press.
        activity.onBackPressed();
        glIdle(activity);
        view.setTouchEnabled(true);
        activity.onBackPressed();
        waitFor("the game to finish", 5000, activity::isFinishing);
        assertFalse(engine(), engine().contains("touchesBegan(250.0"));
        // The -1 limit keeps a trailing empty piece, so the piece count minus one equals the
        // number of matches even when backPressed() ends the log.
        assertEquals(engine(), 1, engine().split("backPressed\\(\\)", -1).length - 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Nothing turned the device, so the result carries the orientation the game started with.
        assertEquals(activity.getIntent().getIntExtra(GaltaTraActivity.START_ORIENTATION_KEY, -1),
                shadowOf(activity).getResultIntent().getIntExtra("orientation", -1));
    }

    @Test
    public void orientationSnapsOnTablets() {
        unpackEnglish();
        Application app = RuntimeEnvironment.getApplication();
        // The sensor must exist before the game starts, so that the activity has an accelerometer
        // to listen to; tilt then sends readings to that listener.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // Natural portrait: quarter turns; flat (unknown) keeps the last one.
        RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h960dp-port");
        game = startGame("en-US", "set1");
        drawFrame(game.get());
        waitFor("the engine", 5000, () -> engine().contains("initialize("));
        // Pairs of tilt degrees and the expected orientationForResult, each snapped to the nearest
        // quarter turn: 100 gives 90 and 320 gives 0, while a flat reading (-1) keeps the previous
        // 180.
        int[][] portrait = {{100, 90}, {200, 180}, {-1, 180}, {30, 0}, {320, 0}, {250, 270}};
        for (int[] reading : portrait) {
            tilt(app, reading[0]);
            assertEquals("reading " + reading[0], reading[1], GaltaTraActivity.orientationForResult);
        }
        View rotate = game.get().findViewById(R.id.rotate);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) rotate.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        game.get().onBackPressed();
        waitFor("the result", 5000, game.get()::isFinishing);
        // 270 is the last reading above.
        assertEquals(270, shadowOf(game.get()).getResultIntent().getIntExtra("orientation", -1));
        // The first game is destroyed here, because reassigning the game field would leave it
        // running and out of endGame's reach.
        game.pause().stop().destroy();

        // Natural landscape: shifted by a quarter turn, cut to tens and held within 0..360.
        RuntimeEnvironment.setQualifiers("sw600dp-w960dp-h600dp-land");
        // Rotation 0 on a landscape screen makes landscape the device's natural orientation.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        game = startGame("en-US", "set1");
        // The quarter-turn shift shows in 300 giving 210 and 200 giving 110; 185 becomes 95, which
        // is cut to 90.
        int[][] landscape = {{20, 270}, {185, 90}, {50, 0}, {300, 210}, {-1, 180}, {200, 110}, {-1, 90}};
        for (int[] reading : landscape) {
            tilt(app, reading[0]);
            assertEquals("reading " + reading[0], reading[1], GaltaTraActivity.orientationForResult);
        }
    }

    @Test
    public void missingPackAlertShowsOnceAndDownloadsItAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // No German pack was unpacked, so the engine start finds its pack missing and raises the
        // alert.
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_GERMAN);
        game = startGame("de-DE", "set1");
        GaltaTraActivity activity = game.get();
        drawFrame(activity);
        // waitFor returns the condition's value, so the wait yields the dialog itself once it is
        // non-null.
        AlertDialog alert = (AlertDialog) waitFor("the alert", 5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        // A purchase restarts the engine, which finds the pack missing again: still one alert.
        activity.onPurchased("any");
        // A new frame makes the restarted renderer run initialize a second time.
        drawFrame(activity);
        // Three pieces from the split mean two initialize lines in the log.
        waitFor("the second start", 5000, () -> engine().split("initialize\\(", -1).length == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Only dialogs still showing are counted, so a second alert opened over the first would
        // make this 2.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).count());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The activity finishes once the download is done; this needs the longest wait in the
        // file.
        waitFor("the downloaded pack", 20000, () -> activity.isFinishing());
        assertTrue(new File(AssetUnpacker.getAssetPath(app, "de-DE")).isDirectory());
    }

    @Test
    public void engineCallsActOnTheScreen() {
        unpackEnglish();
        game = startGame("en-US", "set1");
        GaltaTraActivity activity = game.get();
        View rotate = activity.findViewById(R.id.rotate);
        // The native interface's static calls act on the game now running; the empty string is the
        // only argument these calls are given here.
        GaltaTraNativeInterface.showTrialButton("");
        assertEquals(View.VISIBLE, rotate.getVisibility());
        GaltaTraNativeInterface.hideTrialButton("");
        assertEquals(View.GONE, rotate.getVisibility());

        // Not the first font, which is what an unknown key would read as.
        String font = LSFontUtil.getFonts(activity, Language.LANGUAGE_ENGLISH).get(1);
        // User 3 is selected first, so the font is saved under the key user3.
        SettingsUtil.setSelectedUserNumber(Language.LANGUAGE_ENGLISH, 3);
        GaltaTraNativeInterface.changeFontFromUserDefaults(font);
        // The effect is checked only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(font, LSFontUtil.loadFontName("en-US", "user3"));

        GaltaTraNativeInterface.openSite("https://www.app-site.example/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.app-site.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        GaltaTraNativeInterface.openSettings();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ParentalGateDialog);
    }

    /** The launcher opening the game over a task in progress closes it, so that task comes back. */
    @Test
    public void aLauncherStartOverARunningTaskClosesTheGame() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), GaltaTraActivity.class);
        game = Robolectric.buildActivity(GaltaTraActivity.class, launcher);
        // Must be set before create, because the task-root check is made during creation.
        shadowOf(game.get()).setIsTaskRoot(false);
        game.create();
        assertTrue(game.get().isFinishing());
        // The activity finished during creation and was never started, so its lifecycle stops at
        // CREATED.
        assertEquals(Lifecycle.State.CREATED, game.get().getLifecycle().getCurrentState());
        // Destroyed here; endGame then skips it because isDestroyed is true.
        game.destroy();
    }

    /** On a desktop the game listens to the accelerometer until it is destroyed. */
    @Test
    public void aDesktopGameLetsGoOfTheAccelerometer() {
        Application app = RuntimeEnvironment.getApplication();
        // FEATURE_PC is what makes the game treat the device as a desktop.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PC, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        game = startGame("en-US", "set1");
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        game.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** The bundled en-US pack, as the splash unpacks it. */
    public static void unpackEnglish() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Unpacks into the same en-US path that the initialize line names.
            AssetUnpacker.unpackAssets(app.getAssets(), new File(AssetUnpacker.getAssetPath(app, "en-US")));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The carousel of a returning user (no first-start onboarding over it). */
    public static GaltatraFrameActivity carousel() {
        LSUserHandlerUtil.setFirstStartFalse();
        return Robolectric.buildActivity(GaltatraFrameActivity.class).setup().get();
    }

    /** Starts the game as the carousel does: showActivity with language, set and its orientation. */
    public static ActivityController<GaltaTraActivity> startGame(String language, String set) {
        Activity carousel = carousel();
        // setup takes the game through create, start and resume and makes it visible, with the
        // intent the carousel would send.
        return Robolectric.buildActivity(GaltaTraActivity.class, GaltaTraActivity.showActivity(carousel, language, set)).setup();
    }

    /** The host's part: the surface gets the view's size, then a frame is drawn, on the GL thread. */
    public static GaltaTraGLSurfaceView drawFrame(Activity game) {
        GaltaTraGLSurfaceView view = game.findViewById(R.id.glSurfaceView);
        // A private field of GLSurfaceView, read reflectively; the renderer is then called with a
        // null GL object, since there is no GL context.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // Queued, so both calls run on the GL thread in order: the size first, then the frame.
        view.queueEvent(() -> {
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
            renderer.onDrawFrame(null);
        });
        return view;
    }

    /** Sends the process's stdout, where the engine prints, to a file until endGame. */
    public static void captureEngine() {
        try {
            engineLog = Files.createTempFile("engine", ".log");
            // Opening the stream gives the file a descriptor that fdOf can find under
            // /proc/self/fd; once dup2 has run, descriptor 1 keeps the file open after this stream
            // closes.
            try (FileOutputStream log = new FileOutputStream(engineLog.toFile())) {
                // dup(1) keeps a second handle on the real stdout.
                savedStdout = (int) libc("dup", 1).invoke(1);
                // dup2(file, 1) sends every write to descriptor 1, the engine's included, into the
                // log file.
                libc("dup2", 2).invoke(fdOf(engineLog), 1);
            }
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the game, which shuts the engine down, then gives stdout back and shows the lines. */
    public static void endGame(ActivityController<GaltaTraActivity> game) {
        // Skips the case where no game was started and the case where the test already destroyed
        // its game.
        if (game != null && !game.get().isDestroyed()) {
            // Destroying first lets the engine's shutdown lines still land in the log.
            game.pause().stop().destroy();
        }
        try {
            // dup2(saved, 1) points stdout back at the terminal; closing saved then releases the
            // extra handle.
            libc("dup2", 2).invoke(savedStdout, 1);
            libc("close", 1).invoke(savedStdout);
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
        System.out.print(engine());
    }

    /** What the engine has printed since the test began. */
    public static String engine() {
        try {
            // Reread whole on each call, because the file grows while the test runs.
            return Files.readString(engineLog);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the game's GL thread has run what was queued before. */
    public static void glIdle(Activity game) {
        GLSurfaceView view = game.findViewById(R.id.glSurfaceView);
        // The GL thread runs queued events in order, so when this last task counts down,
        // everything queued before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        try {
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0; only the action and the position matter to these
        // tests.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The accelerometer reading of a device turned by the given degrees (-1: lying flat). */
    private static void tilt(Application app, int degrees) {
        // The angle is measured from the device's x axis: 0 degrees puts all of gravity (9.8) on
        // y, and 90 puts -9.8 on x.
        double angle = Math.toRadians(90 - degrees);
        // Lying flat puts all of gravity on z.
        float[] values = degrees < 0 ? new float[] {0, 0, 9.8f}
                : new float[] {(float) -Math.cos(angle) * 9.8f, (float) Math.sin(angle) * 9.8f, 0};
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
        // Lets the main looper run whatever the listener posted before the orientation is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number of this process's open file descriptor for the file. */
    private static int fdOf(Path file) throws java.io.IOException {
        // Each entry in /proc/self/fd is a symbolic link to an open file; toRealPath resolves
        // links in the temp path so that it compares equal to the link's target.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path fd : fds) {
                if (file.toRealPath().equals(Files.readSymbolicLink(fd))) {
                    return Integer.parseInt(fd.getFileName().toString());
                }
            }
        }
        throw new AssertionError("not open: " + file);
    }

    /**
     * A libc function taking and returning ints, through java.lang.foreign (final since Java 22;
     * the tests compile for 21, so it is reached by name).
     */
    private static MethodHandle libc(String name, int intArguments) throws ReflectiveOperationException {
        Class<?> linker = Class.forName("java.lang.foreign.Linker");
        Class<?> layout = Class.forName("java.lang.foreign.MemoryLayout");
        Class<?> descriptor = Class.forName("java.lang.foreign.FunctionDescriptor");
        Class<?> option = Class.forName("java.lang.foreign.Linker$Option");
        // The native linker's default lookup finds the C library's symbols by name; orElseThrow
        // fails the call if the name is not found.
        Object c = linker.getMethod("nativeLinker").invoke(null);
        Object lookup = linker.getMethod("defaultLookup").invoke(c);
        Object symbol = ((Optional<?>) Class.forName("java.lang.foreign.SymbolLookup").getMethod("find", String.class)
                .invoke(lookup, name)).orElseThrow();
        Object javaInt = Class.forName("java.lang.foreign.ValueLayout").getField("JAVA_INT").get(null);
        // An array of intArguments JAVA_INT layouts, so the descriptor reads as int name(int,
        // ...).
        Object arguments = Array.newInstance(layout, intArguments);
        for (int i = 0; i < intArguments; i++) {
            Array.set(arguments, i, javaInt);
        }
        // Calls FunctionDescriptor.of with the return layout and the argument array as its
        // varargs.
        Object function = descriptor.getMethod("of", layout, arguments.getClass()).invoke(null, javaInt, arguments);
        // No linker options are passed; the handle takes and returns ints, which is why callers
        // cast its result to int.
        return (MethodHandle) linker.getMethod("downcallHandle", Class.forName("java.lang.foreign.MemorySegment"),
                descriptor, option.arrayType()).invoke(c, symbol, function, Array.newInstance(option, 0));
    }
}
