/*
 * Runs the game in a GL surface view, configured in onCreate from intent extras (start
 * orientation, starting set, language code) plus per-language asset and prefs paths, the density
 * and the full-version flag. An orientation listener remaps sensor angles according to device
 * type, then forwards them to the view and to the purchase-button overlay, which it moves and
 * rotates. The static activity and languagePrefix fields let other code reach this screen;
 * activity is set in onCreate and cleared in onDestroy. Purchase callbacks switch the view's
 * full-version flag and the overlay's visibility, and other callers' requests are forwarded to the
 * view only while it exists.
 */
package com.galtatra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.galtatra.inapp.PurchaseCallback;
import com.galtatra.ui.BaseActivity;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.utils.AlertUtil;
import com.galtatra.utils.AssetUnpacker;
import com.galtatra.utils.DeviceUtil;
import com.galtatra.utils.Logger;
import com.galtatra.utils.OrientationHelper;
import com.galtatra.utils.SettingsUtil;

import java.io.File;

public class GaltaTraActivity extends BaseActivity implements PurchaseCallback {

    public static final String TAG = "LSActivity";

    public static final String STARTING_SET_KEY = "startingSet";
    public static final String STARTING_LANGUAGE_KEY = "startingLanguage";
    public final static String START_ORIENTATION_KEY = "isPortraitKey";

    /**
     * Becomes null in onDestroy, and stays null if setup in onCreate throws before the lookup, so
     * every forwarding method and listener checks it first.
     */
    private GaltaTraGLSurfaceView mGLView;
    private String mAssetPath;
    private String mPrefsPath;
    /**
     * Stays reverse landscape unless the intent carries an orientation extra, or the device is a
     * desktop one, which starts in portrait.
     */
    private int startOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

    /**
     * Static, so the value outlives the activity; it is rewritten on every onCreate.
     */
    private static String languagePrefix;
    /**
     * Set in onCreate and cleared in onDestroy; showTrialButton reads it rather than this.
     */
    private static Activity activity;
    /**
     * Public static copy of the last angle sent to the GL view, after device-specific remapping.
     */
    public static int orientationForResult = 0;

    /**
     * Remembers the previous remapped angle so that an unknown (negative) sensor reading can reuse
     * it.
     */
    private int lastOrientationInt = 0;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private SensorEventListener mSensorListener;
    private Display mDisplay;
    private OrientationEventListener mOrientationListener;

    public GaltaTraActivity() {
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Only builds the intent, so the caller must start it. The current screen orientation int is
     * passed under START_ORIENTATION_KEY.
     */
    public static Intent showActivity(Activity activity, String assetCode, String set) {
        Intent intent = new Intent(activity, GaltaTraActivity.class);
        intent.putExtra(STARTING_SET_KEY, set);
        intent.putExtra(STARTING_LANGUAGE_KEY, assetCode);
        intent.putExtra(START_ORIENTATION_KEY, OrientationHelper.getScreenOrientation(activity));

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the launcher opens this activity on top of an existing task, it closes itself so
        // the task already in progress comes back instead of a second stacked copy. The framework
        // still requires super.onCreate on that path.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE); //hide title bar
        super.onCreate(savedInstanceState);

        GaltaTraNativeInterface.setActivity(this);
        activity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (DeviceUtil.isDesktopDevice(this)) {
            setContentView(R.layout.activity_galtatra_chromebook);
        } else {
            setContentView(R.layout.activity_galtatra);
        }

        if (getIntent().hasExtra(START_ORIENTATION_KEY)) {
            // The 0 default is never used, because hasExtra was checked first.
            startOrientation = getIntent().getIntExtra(START_ORIENTATION_KEY, 0);
        } else {
            if (DeviceUtil.isDesktopDevice(this)) {
                startOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }

        if (getIntent().hasExtra(STARTING_LANGUAGE_KEY)) {
            languagePrefix = getIntent().getStringExtra(STARTING_LANGUAGE_KEY);
        } else {
            languagePrefix = "en-US";
        }

        // Runs before mGLView is assigned; until then the listener's callbacks skip the view.
        setupOrientationListener();

        // Both paths depend on languagePrefix, so this must come after it is resolved above.
        mAssetPath = AssetUnpacker.getAssetPath(this, getLanguagePrefix());
        mPrefsPath = AssetUnpacker.getPrefsPath(this, getLanguagePrefix());
        // Any failure here is only logged; the activity stays open, possibly with mGLView unset.
        try {
            new File(mPrefsPath).mkdirs();


            float density = getResources().getDisplayMetrics().density;

            boolean isFullversion = GaltaTraApplication.getInappHelper().isFullversion();
            String set = "set1";
            if (getIntent().hasExtra(STARTING_SET_KEY)) {
                set = getIntent().getStringExtra(STARTING_SET_KEY);
            }

            final Language learningLanguage = GaltaTraApplication.localeManager.getLearningLanguage();
            mGLView = findViewById(R.id.glSurfaceView);

            mGLView.setParams(this, mAssetPath, mPrefsPath, density, isFullversion,
                    startOrientation, set, getLanguagePrefix(), learningLanguage.getNumberOfSets(),
                    "user" + SettingsUtil.getSelectedUserNumber(learningLanguage));

            // The button angle is the mirror of the start orientation: a reverse-landscape start
            // places it at 90, a landscape start at 270. Other start values leave the layout's
            // default placement.
            if(startOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setPurchaseButtonOrientation(OrientationEnum.LANDSCAPE.degree);
            } else if (startOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setPurchaseButtonOrientation(OrientationEnum.REVERSE_LANDSCAPE.degree);
            }
        } catch (Exception e) {
            Logger.error("GaltaTraActivity", "Can't unpack assets from APK", e);
        }

        Button trialButton = findViewById(R.id.trial_button);
        setTrialButtonTitle(trialButton);

        trialButton.setOnClickListener(view -> showSubscription(this, null, true));

        showAppReviewWindowOnStartIfNeeded(getIntent());

        // On Windows the screen is held to either landscape direction chosen by the sensor.
        if (DeviceUtil.isWindows()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Checks twice because the activity can be destroyed between posting the runnable and its run
     * on the UI thread.
     */
    public void glViewInitialized() {
        if (isDestroyed() || mGLView == null) {
            return;
        }

        runOnUiThread(() -> {
            if (isDestroyed() || mGLView == null) {
                return;
            }

            if (!GaltaTraApplication.getInappHelper().isFullversion()) {
                findViewById(R.id.rotate).setVisibility(View.VISIBLE);
            }

            mGLView.setVisibility(View.VISIBLE);

            if (DeviceUtil.isDesktopDevice(this)) {
                // Desktop devices get one fixed angle of 0 here, because the orientation listener
                // ignores them.
                mGLView.onOrientationChanged(0);
            }

            findViewById(R.id.loading_progress).setVisibility(View.GONE);
        });
    }

    @Override
    protected void onPause() {
        // The view is paused before super.onPause and resumed after super.onResume, so it runs
        // only while the activity is active.
        if (mGLView != null) {
            mGLView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mGLView != null) {
            mGLView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mGLView != null) {
            mGLView.onDestroy();
            // Nulling the view turns later listener callbacks, posted runnables and forwarders
            // into no-ops.
            mGLView = null;
        }

        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        // The sensor manager is set only on desktop devices, hence the null check.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }

        activity = null;
        // Clears the native interface's reference so it no longer points at a destroyed activity.
        GaltaTraNativeInterface.setActivity(null);

        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(GaltaTraApplication.localeManager.setLocale(base));
    }

    @Override
    public void onPurchased(String purchaseProductID) {
        // A successful purchase closes an open subscription dialog and puts the screen back to
        // portrait, except on Windows.
        if (subscriptionDialog != null && subscriptionDialog.isShowing()) {
            subscriptionDialog.dismiss();
            if (!DeviceUtil.isWindows()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        if (mGLView != null) {
            if (GaltaTraApplication.getInappHelper().isFullversion()) {
                findViewById(R.id.rotate).setVisibility(View.GONE);
                mGLView.setmIsFullVersion(true);

                // The review window is shown 10000 ms (10 s) after a purchase that leaves the app
                // in full version.
                new Handler().postDelayed(() -> runOnUiThread(this::showAppReviewWindow), 10000L);
            } else {
                findViewById(R.id.rotate).setVisibility(View.VISIBLE);
                mGLView.setmIsFullVersion(false);
            }

            mGLView.onPurchased();
            showTrialButton(GaltaTraApplication.getInappHelper().isFullversion());
        }
    }

    @Override
    public void onFail(String errorMessage) {
        // A null message is ignored silently; only non-null errors open an alert.
        if(errorMessage == null) {
            return;
        }

        AlertUtil.showError(getString(R.string.error), errorMessage, this);
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the game only while it accepts touch; super is never called, so back
        // never closes the activity by itself.
        if (mGLView != null && mGLView.isTouchEnabled()) {
            mGLView.onBackPressed();
        }
    }

    public void showTrialButton(boolean isVisible) {
        runOnUiThread(() -> {
            // Runs later on the UI thread, so it re-checks the static reference, which may be null
            // or finishing by then.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.findViewById(R.id.rotate).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        });
    }

    public void openSite(String url) {
        if (isFinishing()) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            // With no app able to handle the URL, the user gets a short toast and the exception
            // goes no further.
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(GaltaTraActivity.this, "There are no browser applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getLanguagePrefix() {
        return languagePrefix;
    }

    /**
     * Degree values compared exactly in setPurchaseButtonOrientation; any other angle leaves the
     * button where it is.
     */
    enum OrientationEnum {
        PORTRAIT(0),
        REVERSE_PORTRAIT(180),
        LANDSCAPE(90),
        REVERSE_LANDSCAPE(270);

        private int degree;

        OrientationEnum(int degree) {
            this.degree = degree;
        }
    }

    private void setupOrientationListener() {
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (mGLView == null || DeviceUtil.isDesktopDevice(GaltaTraActivity.this)) {
                } else if (DeviceUtil.isTabletDevice(GaltaTraActivity.this) && DeviceUtil.getDeviceDefaultOrientation(GaltaTraActivity.this) == Configuration.ORIENTATION_PORTRAIT) {
                    // Portrait-default tablets snap to quarter turns: 20 becomes 0, 100 becomes
                    // 90, 200 becomes 180, 300 becomes 270, and exactly 0 stays 0. An unknown
                    // reading reuses the last value.
                    if (orientation < 0) {
                        orientation = lastOrientationInt;
                    } else if (orientation > 0 && orientation < 45 || orientation >= 315) {
                        orientation = 0;
                    } else if (orientation >= 45 && orientation <= 135) {
                        orientation = 90;
                    } else if (orientation > 135 && orientation <= 225) {
                        orientation = 180;
                    } else if (orientation > 225 && orientation < 315) {
                        orientation = 270;
                    }
                    lastOrientationInt = orientation;
                    orientationForResult = orientation;
                    mGLView.onOrientationChanged(orientation);
                } else if (DeviceUtil.isTabletDevice(GaltaTraActivity.this) &&
                        DeviceUtil.getDeviceDefaultOrientation(GaltaTraActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
                    // On landscape-default tablets, an unknown reading takes 270 or 180 from the
                    // last angle's range, and readings below 40, or unknown after a last angle
                    // above 340, become 360.
                    if (orientation < 0 && lastOrientationInt > 250 && lastOrientationInt < 340) {
                        orientation = 270;
                    } else if (orientation < 0 && lastOrientationInt < 250 && lastOrientationInt > 160) {
                        orientation = 180;
                    } else if (orientation >= 0 && orientation < 40 || orientation < 0 && lastOrientationInt > 340) {
                        orientation = 360;
                    }

                    lastOrientationInt = orientation;
                    // The angle is shifted by 90, cut to tens by integer division and clamped to
                    // 0..360: 200 gives 110, 360 gives 270, 50 gives -40 and then 0. An unknown
                    // reading with a last angle of 100 stays -1, giving -90 and then 0.
                    int snappedOrientation = Math.max(0, Math.min(360, Math.round((orientation - 90) / 10) * 10));
                    orientationForResult = snappedOrientation;
                    mGLView.onOrientationChanged(snappedOrientation);
                } else {
                    // Any other device passes the raw angle through, so the button moves only on
                    // exact 0, 90, 180 or 270.
                    orientationForResult = orientation;
                    mGLView.onOrientationChanged(orientation);
                }

                setPurchaseButtonOrientation(orientationForResult);
            }
        };
        // The accelerometer listener is registered only on desktop devices; onDestroy unregisters
        // it.
        if (DeviceUtil.isDesktopDevice(this)) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            mSensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {

                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                        if (mGLView != null) {

                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int i) {
                }
            };
            mSensorManager.registerListener(mSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

        // The listener is enabled only when the device can report orientation; otherwise it is
        // disabled.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    /**
     * Builds new layout params on each call, pinning the rotate layout to the edge that matches
     * the angle with a 20 px margin, then rotates it by the same angle. Angles that match none of
     * the enum values return early, leaving the previous placement.
     */
    private void setPurchaseButtonOrientation(int orientation) {

        if (DeviceUtil.isDesktopDevice(this)) {
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final RotateLayout rotateLayout = findViewById(R.id.rotate);

        if(orientation == OrientationEnum.LANDSCAPE.degree) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.setMargins(0, 0, 20, 0);
        } else if(orientation == OrientationEnum.PORTRAIT.degree) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.setMargins(0, 0, 0, 20);
        } else if(orientation == OrientationEnum.REVERSE_PORTRAIT.degree) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.setMargins(0, 20, 0, 0);
        } else if(orientation == OrientationEnum.REVERSE_LANDSCAPE.degree) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.setMargins(20, 0, 0, 0);
        } else {
            return;
        }

        rotateLayout.setLayoutParams(params);
        rotateLayout.setAngle(orientation);
    }

    /**
     * Each of these forwarders does nothing once the GL view is gone.
     */
    public void userSelected(String selectedUser) {
        if (mGLView != null) {
            mGLView.userSelected(selectedUser);
        }
    }
    public void fontSelected(String fontName) {
        if (mGLView != null) {
            mGLView.fontSelected(fontName);
        }
    }
    public void resetGame() {
        if (mGLView != null) {
            mGLView.resetGame();
        }
    }

    /**
     * This screen always reports itself as in the game, whatever the game's state.
     */
    @Override
    public boolean isInGame() {
        return true;
    }
}
