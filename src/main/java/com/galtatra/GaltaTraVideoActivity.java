/*
 * Shows the intro video on a launch screen while startup work finishes, then hands off to the main
 * card screen. onCreate starts a performance trace, unpacks the English assets on a background
 * thread, keeps a student-registration link from a VIEW intent, plays the video and copies remote
 * config values into settings. When the video ends, a timer checks every 500 ms until assets are
 * unpacked and either both managers are initialized or no network is available, or until 20
 * seconds pass. Then openMainScreen picks the next activity. finish logs the same readiness status
 * and stops the trace begun in onCreate.
 */
package com.galtatra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.galtatra.analytics.AnalyticsManager;
import com.galtatra.domain.model.DynamicCardCollection;
import com.galtatra.feature.base.GaltaTraComposeActivity;
import com.galtatra.ui.LSVideoView;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.ui.subscription.TeacherManager;
import com.galtatra.utils.ActivityUtils;
import com.galtatra.utils.AssetUnpacker;
import com.galtatra.utils.DynamicCardUtil;
import com.galtatra.utils.Logger;
import com.galtatra.utils.MemoryUtil;
import com.galtatra.utils.NetworkUtil;
import com.galtatra.utils.SettingsUtil;
import com.welvelin.android.configuration.appconfig.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GaltaTraVideoActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the rebuilt registration link is passed to the next activity.
     */
    public final static String STUDENT_REGISTER_URL_KEY = "registerStudentUrlKey";

    private static final String TAG = "LSVideo";
    private static final String SCREEN_TRACE_NAME = "video_activity_trace";
    /**
     * Period of the post-video timer, and the unit that turns waitingCount into elapsed wait time.
     */
    private static final int WAIT_TIME_IN_MILLISEC = 500;
    /**
     * With a 500 ms period, the timer gives up once waitingCount reaches 40.
     */
    private static final int MAX_WAIT_TIME_IN_MILLISEC = 20000; // 20sec
    private static final String DEFAULT_VIDEO_LOCATION = "android.resource://com.galtatra.lite/raw/introls";

    private LSVideoView videoView;
    private final Trace screenTrace = FirebasePerformance.getInstance().newTrace(SCREEN_TRACE_NAME);
    /**
     * Stays null unless onCreate accepted a VIEW link; when null, no extra is forwarded.
     */
    private String registerStudent = null;
    /**
     * Counts timer checks that found startup not ready; only the timer thread increments it, and
     * finish reports it.
     */
    private int waitingCount = 0;
    /**
     * Written by the executor thread and read by the timer thread and finish, so it is volatile
     * and the other threads see the update.
     */
    private volatile boolean assetsUnpacked = false;
    /**
     * Set by openMainScreen so finish can record whether the normal hand-off was reached.
     */
    private boolean openApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView adds content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityUtils.applyEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        // Started here and stopped in finish, so the trace spans the whole time this screen is
        // shown.
        screenTrace.start(); //Firebase - metrics
        setContentView(R.layout.activity_video);
        ActivityUtils.applyWindowInsets(this);

        videoView = findViewById(R.id.videoView);
        // Unpacking runs off the main thread; shutdown right after submit still lets the queued
        // task complete, then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(this::unpackDefaultLanguage);
        executor.shutdown();

        //student registration link
        Intent mainIntent = getIntent();
        if (Intent.ACTION_VIEW.equals(mainIntent.getAction())) {
            Uri data = mainIntent.getData();
            // Only links with this scheme whose text contains the register prefix are accepted;
            // anything else leaves registerStudent null.
            if (data != null && data.getScheme() != null && (data.getScheme().equals("letterschoolfree") && data.toString().contains("https://www.writekid.example/register/"))) {
                int idx = data.toString().indexOf("https://www.writekid.example/register/");
                // Rebuilds the link from the fixed prefix plus the text that starts a fixed offset
                // past where the prefix was found.
                registerStudent = "https://www.writekid.example/register/" + data.toString().substring(idx + 38);
            }
        }
        startVideo();
        // Each value under the "app" key is stored as a string setting; a null value makes
        // requireNonNull throw inside the callback.
        AppConfig.getInstance().check(this, "YOUR_APP_CONFIG_ID", "live", result -> {
            Map<String, Object> appParams = result.getParams().get("app");
            if (appParams != null) {
                for (String key : appParams.keySet()) {
                    SettingsUtil.saveConfigString(key, Objects.requireNonNull(appParams.get(key)).toString());
                }
            }
        });
    }

    /**
     * The white background is hidden only once the player is prepared, so no blank video surface
     * shows first. Polling starts only on completion, so the hand-off never cuts the clip short.
     */
    private void startVideo() {
        Uri videoPath = Uri.parse(DEFAULT_VIDEO_LOCATION);
        videoView.setVideoURI(videoPath);

        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(false);
            videoView.start();
            findViewById(R.id.whiteBg).setVisibility(View.GONE);
        });

        videoView.setOnCompletionListener(mp -> {
            // The TimerTask runs on the timer's own thread, which is why the final UI work is
            // posted through runOnUiThread.
            Timer timer = new Timer();

            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    boolean isTeacherInitialized = TeacherManager.isInitialized();
                    boolean isInappInitialized = GaltaTraApplication.getInappHelper().isInitialized();
                    boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(GaltaTraVideoActivity.this);
                    String resourcesStatus = "teacher:" + (isTeacherInitialized ? "true" : "false") +
                            "_iap:" + (isInappInitialized ? "true" : "false") +
                            "_network:" + (isNetworkAvailable ? "true" : "false") +
                            "_assets:" + (!assetsUnpacked ? "false" : "true");

                    AnalyticsManager.getInstance().debugAppStartEvents("timer", "check", resourcesStatus, waitingCount);

                    screenTrace.putAttribute("resources", resourcesStatus);
                    screenTrace.incrementMetric("check_timer", 1);

                    // waitTime is the time already waited before this check. On the 41st tick,
                    // waitingCount is 40, giving 40 × 500 = 20000 ms, which meets the timeout.
                    int waitTime = (waitingCount * WAIT_TIME_IN_MILLISEC);
                    // && binds tighter than ||, so this reads: timed out, or assets unpacked and
                    // (both managers initialized or no network). Without network the managers are
                    // not awaited. For example, assets true, teacher false and network false opens
                    // the app.
                    if (waitTime >= MAX_WAIT_TIME_IN_MILLISEC || (assetsUnpacked && (isInappInitialized && isTeacherInitialized || !isNetworkAvailable))) {
                        screenTrace.putAttribute("resources_ok", "");
                        AnalyticsManager.getInstance().debugAppStartEvents("timer", "end", resourcesStatus, waitingCount);
                        // Cancelling first stops the timer from firing again and starting a second
                        // activity.
                        timer.cancel();
                        runOnUiThread(() -> openMainScreen());
                    } else {
                        AnalyticsManager.getInstance().debugAppStartEvents("timer", "increase_count", resourcesStatus, waitingCount);
                        waitingCount++;
                        Logger.log(TAG, "Waiting for initialization ( " + waitTime + " ms ) (" + MemoryUtil.getMemoryLogString() + ")");
                    }
                }
            }, 0, WAIT_TIME_IN_MILLISEC);
        });
    }

    /**
     * English with at least one dynamic card collection goes to the compose screen; any other
     * language, or English with none, goes to the frame activity. finish() then removes this
     * screen from the back stack.
     */
    private void openMainScreen() {
        openApp = true;
        Language learningLang = GaltaTraApplication.localeManager.getLearningLanguage();
        List<DynamicCardCollection> dynamicCardsCollection = DynamicCardUtil.getDynamicCardsCollection(learningLang.getAssetCode());
        Intent intent;
        if (learningLang == Language.LANGUAGE_ENGLISH && !dynamicCardsCollection.isEmpty()) {
            intent = new Intent(this, GaltaTraComposeActivity.class);
        } else {
            intent = new Intent(this, GaltatraFrameActivity.class);
        }

        if (registerStudent != null) {
            intent.putExtra(STUDENT_REGISTER_URL_KEY, registerStudent);
        }
        this.startActivity(intent);
        finish();
    }

    /**
     * Runs on the executor thread and creates the matching preferences directory after unpacking.
     * An IOException is only printed, and assetsUnpacked is set afterwards either way, so the
     * readiness checks treat the attempt as finished whether or not it threw.
     */
    private void unpackDefaultLanguage() {
        Trace languageTrace = FirebasePerformance.startTrace("unpackDefaultLanguage");
        String assetsPath = AssetUnpacker.getAssetPath(this, "en-US");
        String preferencePath = AssetUnpacker.getPrefsPath(this, "en-US");

        try {
            AssetUnpacker.unpackAssets(getAssets(), new File(assetsPath));
            new File(preferencePath).mkdirs();
        } catch (IOException e) {
            e.printStackTrace();
        }

        assetsUnpacked = true;

        languageTrace.stop();
    }

    @Override
    public void finish() {
        boolean isTeacherInitialized = TeacherManager.isInitialized();
        boolean isInappInitialized = GaltaTraApplication.getInappHelper().isInitialized();
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(this);
        // This is the timer's readiness rule negated, without the timeout. It is true when assets
        // are not unpacked, or when a network exists but either manager is not initialized, so a
        // hand-off forced by the timeout is reported as "failed".
        boolean closeWithoutOpenCards = !assetsUnpacked || !(isInappInitialized && isTeacherInitialized) && isNetworkAvailable;

        String resourcesStatus = "teacher:" + (isTeacherInitialized ? "true" : "false") +
                "_iap:" + (isInappInitialized ? "true" : "false") +
                "_network:" + (isNetworkAvailable ? "true" : "false") +
                "_assets:" + (assetsUnpacked ? "true" : "false");

        Logger.log(TAG, "Close video without open cards: " + resourcesStatus);

        AnalyticsManager.getInstance().debugAppStartEvents("finish", closeWithoutOpenCards ?
                "failed" : "success", resourcesStatus, waitingCount);

        // The attributes are set before stop because the trace ends there.
        screenTrace.putAttribute("close_without_open_cards", closeWithoutOpenCards ? "true" : "false");
        screenTrace.putAttribute("open_app_called", openApp ? "true" : "false");
        screenTrace.stop();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        //the back button is disabled on this screen
    }

    /**
     * The in-app helper is paused before super.onPause and resumed after super.onResume, mirroring
     * the activity lifecycle.
     */
    @Override
    protected void onPause() {
        GaltaTraApplication.getInappHelper().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GaltaTraApplication.getInappHelper().onResume();
    }
}
