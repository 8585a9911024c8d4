/*
 * Hosts an OpenGL ES 1.x surface that drives the native game through GaltaTraNativeInterface, and
 * sends every native call to the GL thread with queueEvent. setParams must run once before
 * rendering starts; it stores the values the renderer later passes to native initialize and
 * installs the renderer. The flags mIsInitialized and mIsRunning are changed only inside runnables
 * or renderer callbacks on the GL thread. The UI-thread lifecycle calls onPause, onResume and
 * onDestroy pause, resume or finally shut down native through those events. onDestroy waits on a
 * one-shot latch that the final shutdown event releases.
 */
package com.galtatra;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galtatra.utils.LSFontUtil;
import com.galtatra.utils.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GaltaTraGLSurfaceView extends GLSurfaceView {

    private static final String TAG = "GSSurface";
    /**
     * Upper bound on how long onDestroy blocks its caller while waiting for the GL thread to run
     * the final shutdown.
     */
    private static final long SHUTDOWN_WAIT_MS = 500;

    /**
     * Volatile because onDestroy clears it on the UI thread while onDrawFrame reads it on the GL
     * thread.
     */
    private volatile Activity activity = null;
    private boolean mIsFullVersion;
    private boolean touchEnabled=true;

    private GaltaTraRenderer mRenderer;

    /**
     * Counted down once, after the final shutdown runnable has run. A count of zero also stops
     * onDrawFrame from initializing native again.
     */
    private final CountDownLatch mShutdownLatch = new CountDownLatch(1);
    /**
     * Stays true once the final shutdown is queued, so a later onPause or onDestroy does not queue
     * it a second time.
     */
    private boolean mShutdownQueued;

    private String mAssetPath;
    private String mPrefPath;
    private float mPixelsPerPoint;

    private int mStartOrientation = 0;
    private String mStartingSet = "set1";
    private String mLanguageFolder = "en-US";

    /**
     * Volatile because the GL thread writes it and onDestroy reads it on the calling thread.
     */
    private volatile boolean mIsInitialized = false;

    private boolean mIsRunning = false;
    /**
     * -1 makes the next frame start a fresh time base, so its delta is 0.
     */
    private long mLastTime = -1;

    private int mSetNumber = 6;

    private String mUser = "user1";
    private float mPrevX = 0;
    private float mPrevY = 0;

    /**
     * -1 until onSurfaceChanged reports a size. onDrawFrame does not initialize native before both
     * are set.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    public GaltaTraGLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * Stores the start parameters and sets up RGBA 8-8-8-8 color, a 16-bit depth buffer and no
     * stencil on an ES 1 context. GLSurfaceView accepts setRenderer only once, so this may be
     * called only once per view.
     */
    public void setParams(Activity activity, String assetPath, String prefPath, float pixelsPerPoint, boolean isFullVersion, int startOrientation, String startingSet, String languageFolder, int setNumber, String user) {
        this.activity = activity;
        this.mAssetPath = assetPath;
        this.mPrefPath = prefPath;
        this.mPixelsPerPoint = pixelsPerPoint;
        this.mIsFullVersion = isFullVersion;
        this.mStartOrientation = startOrientation;
        this.mStartingSet = startingSet;
        this.mLanguageFolder = languageFolder;
        this.mSetNumber = setNumber;
        this.mUser = user;

        // GLSurfaceView requires the config chooser and client version to be set before
        // setRenderer.
        setEGLConfigChooser(8 , 8, 8, 8, 16, 0);
        setEGLContextClientVersion(1);
        // The context is dropped on pause, so onSurfaceCreated can run again after resume. It then
        // shuts native down so the next frame reinitializes it.
        setPreserveEGLContextOnPause(false);
        mRenderer = new GaltaTraRenderer();
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onPause() {
        Activity activity = this.activity;
        // A finishing activity or a configuration-change recreation gets the permanent shutdown.
        // Any other pause only marks native as backgrounded.
        if (activity != null && (activity.isFinishing() || activity.isChangingConfigurations())) {
            queueShutdownOnGlThread();
        } else {
            queueEventSafely(() -> {
                if (mIsInitialized && mIsRunning) {
                    GaltaTraNativeInterface.setInBackground(true);
                    mLastTime = -1;
                    mIsRunning = false;
                }
            });
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        queueEventSafely(() -> {
            if (mIsInitialized && !mIsRunning) {
                GaltaTraNativeInterface.setInBackground(false);
                // Resetting the time base keeps the time spent paused out of the first delta.
                // After a 60 s pause the delta would otherwise be about 60000 ms.
                mLastTime = -1;
                mIsRunning = true;
            }
        });
    }

    /**
     * Clearing activity first stops a late first frame from calling glViewInitialized. Then it
     * queues the final shutdown and blocks up to SHUTDOWN_WAIT_MS for it. A timeout or interrupt
     * is only logged, and the method still returns.
     */
    public void onDestroy() {
        activity = null;

        if (!queueShutdownOnGlThread()) {
            if (mIsInitialized) {
                Logger.error(TAG, "Native shutdown failed because the GL thread did not accept the shutdown event.");
            }
            return;
        }

        try {
            if (!mShutdownLatch.await(SHUTDOWN_WAIT_MS, TimeUnit.MILLISECONDS)) {
                Logger.error(TAG, "Timed out waiting for GL shutdown.");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt status that await cleared, so callers can still see it.
            Thread.currentThread().interrupt();
            Logger.error(TAG, "Interrupted while waiting for GL shutdown.", e);
        }
    }

    /**
     * Returns true if the final shutdown was queued now or earlier. The finally block releases the
     * latch even if native shutdown throws.
     */
    private boolean queueShutdownOnGlThread() {
        if (mShutdownQueued) {
            return true;
        }

        mShutdownQueued = queueEventSafely(() -> {
            try {
                shutdownNativeOnGlThread();
            } finally {
                mShutdownLatch.countDown();
            }
        });
        return mShutdownQueued;
    }

    /**
     * Turns an IllegalStateException from queueEvent into a logged false. Other exceptions
     * propagate to the caller.
     */
    private boolean queueEventSafely(Runnable runnable) {
        try {
            this.queueEvent(runnable);
            return true;
        } catch (IllegalStateException e) {
            Logger.error(TAG, "Could not queue GL event.", e);
            return false;
        }
    }

    /**
     * GL thread only. Does nothing when not initialized, so repeated calls are harmless. Clearing
     * the flags makes the next onDrawFrame initialize native again, unless this was the final
     * shutdown queued by onPause or onDestroy.
     */
    private void shutdownNativeOnGlThread() {
        if (!mIsInitialized) {
            return;
        }
        GaltaTraNativeInterface.shutdown();
        mLastTime = -1;
        mIsRunning = false;
        mIsInitialized = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The copied event is recycled by the queued runnable, or here if
        // the queue did not accept the runnable.
        final MotionEvent e = MotionEvent.obtain(event);
        // Coordinates are read on the UI thread from the copy, before the runnable runs later on
        // the GL thread.
        final float y = e.getY();
        final float x = e.getX();
        if (!queueEventSafely(() -> {
            try {
                // Touches are dropped before native initialization, while paused, or when touch is
                // disabled.
                if (!mIsInitialized || !mIsRunning || !touchEnabled) {
                    return;
                }

                // getAction keeps the pointer-index bits, so multi-touch pointer actions match no
                // case and are ignored.
                switch (e.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_BUTTON_PRESS:
                        mPrevX = x;
                        mPrevY = y;
                        // Pixels are converted to points. With mPixelsPerPoint 3.0, x = 300 px
                        // becomes 100.
                        GaltaTraNativeInterface.touchesBegan(x / mPixelsPerPoint, y / mPixelsPerPoint);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves of 2 px or less on both axes are ignored, and the previous point
                        // stays put, so small steps add up. Moving from 100 to 101.5 sends
                        // nothing, and a later move to 102.5 sends a move from 100.
                        if (Math.abs(x - mPrevX) > 2 || Math.abs(y - mPrevY) > 2) {

                            GaltaTraNativeInterface.touchesMoved(x / mPixelsPerPoint, y / mPixelsPerPoint, mPrevX / mPixelsPerPoint, mPrevY / mPixelsPerPoint);
                            mPrevX = x;
                            mPrevY = y;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_BUTTON_RELEASE:

                        mPrevX = x;
                        mPrevY = y;
                        GaltaTraNativeInterface.touchesEnded(x / mPixelsPerPoint, y / mPixelsPerPoint);
                        break;
                }
            } catch (IllegalArgumentException ea) {
                Logger.error(TAG, "On touch error: " + ea.getCause());
            } finally {
                e.recycle();
            }
        })) {
            e.recycle();
        }

        // Every event is consumed, even when it is dropped on the GL thread.
        return true;
    }

    /**
     * Shuts native down without releasing the latch, so the next onDrawFrame initializes native
     * again with the current mIsFullVersion.
     */
    protected void onPurchased() {
        queueEventSafely(() -> {
            if (this.mIsInitialized) {
                shutdownNativeOnGlThread();
            }
        });
    }

    public void onOrientationChanged(int orientation) {
        // Negative orientation values are ignored.
        if (orientation >= 0) {
            queueEventSafely(() -> {
                if (this.mIsInitialized) {
                    GaltaTraNativeInterface.orientationChanged(orientation);
                }
            });
        }
    }

    public void onBackPressed() {
        queueEventSafely(() -> {
            if (this.mIsInitialized) {
                GaltaTraNativeInterface.backPressed();
            }
        });
    }

    public void userSelected(String user) {
        queueEventSafely(() -> {
            if (this.mIsInitialized) {
                GaltaTraNativeInterface.userSelected(user);
            }
        });
    }

    public void fontSelected(String font) {
        queueEventSafely(() -> {
            if (mIsInitialized) {
                GaltaTraNativeInterface.fontSelected(font);
            }
        });
    }


    public void resetGame() {
        queueEventSafely(() -> {
            if (this.mIsInitialized) {
                GaltaTraNativeInterface.resetGame();
            }
        });
    }

    public boolean ismIsFullVersion() {
        return mIsFullVersion;
    }

    public void setmIsFullVersion(boolean mIsFullVersion) {
        this.mIsFullVersion = mIsFullVersion;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Its callbacks run on the GL thread and share the outer view's flags.
     */
    public class GaltaTraRenderer implements Renderer {

        public GaltaTraRenderer() {
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (mIsInitialized) {
                // A new surface means the old context is gone, so native is shut down. The
                // following frame reinitializes it with the size from onSurfaceChanged.
                shutdownNativeOnGlThread();
            }
        }

        public void onDrawFrame(GL10 gl) {
            // Native is initialized lazily on the first frame after onSurfaceChanged has supplied
            // a size; -1 means the size is not known yet. Once the final shutdown has run, it is
            // not initialized again.
            if (!mIsInitialized && mShutdownLatch.getCount() > 0 && mWidth != -1 && mHeight != -1) {
                // The font name is looked up for the current language folder and user.
                GaltaTraNativeInterface.initialize(mAssetPath, mPrefPath, mWidth, mHeight, mPixelsPerPoint, mIsFullVersion, LSFontUtil.loadFontName(mLanguageFolder, mUser), mStartOrientation, mStartingSet, mLanguageFolder, mSetNumber, mUser);
                mIsInitialized = true;
                mIsRunning = true;

                Activity currentActivity = activity;
                if (currentActivity instanceof GaltaTraActivity) {
                    GaltaTraActivity galtaTraActivity = (GaltaTraActivity) currentActivity;
                    if (!galtaTraActivity.isFinishing() && !galtaTraActivity.isDestroyed()) {
                        // This call is made on the GL thread, not the UI thread.
                        galtaTraActivity.glViewInitialized();
                    }
                }
            }

            if (!mIsInitialized || !mIsRunning) {
                return;
            }

            long now = SystemClock.elapsedRealtime();
            if (mLastTime < 0) {
                mLastTime = now;
            }
            // Elapsed milliseconds since the previous frame, passed to drawFrame as a double.
            long deltaTime = now - mLastTime;

            GaltaTraNativeInterface.drawFrame(deltaTime);
            mLastTime = now;

            // Cap the frame rate at 30 frames per second
            double lastFrame = SystemClock.elapsedRealtime() - now;
            double ms = 1000.0 / 30;
            if (lastFrame < ms) {
                // If a frame took 12 ms, this sleeps (long)(33.33 - 12) = 21 ms. A frame of 33.3
                // ms or more gets no sleep.
                SystemClock.sleep((long) (ms - lastFrame));
            }

            // Log any pending GL errors
            int error;
            while ((error = GLES10.glGetError()) != GLES10.GL_NO_ERROR) {
                Logger.error("GaltaTra", "glGetError:  " + error);
            }
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Once native is initialized the new size is not stored, so native keeps the size it
            // started with until it is reinitialized.
            if (mIsInitialized) {
                return;
            }
            mWidth = width;
            mHeight = height;
        }
    }
}
