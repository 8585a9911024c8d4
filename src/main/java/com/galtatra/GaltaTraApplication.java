package com.galtatra;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.galtatra.core.di.GaltaTraKoin;
import com.galtatra.inapp.InappHelper;
import com.galtatra.ui.subscription.CredentialStore;
import com.galtatra.ui.subscription.TeacherManager;
import com.galtatra.utils.LSPreferences;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.LocaleManager;

/**
 * Starts the app's process-wide helpers and hands them out statically. The order matters: the
 * Logger reports to Crashlytics, so Firebase comes first; the in-app helper saves its state through
 * LSUserHandlerUtil and asks the credential store about teachers; Koin hands out the instances made
 * here; the backend sync reads all of them.
 */
public class GaltaTraApplication extends Application {

    public static LocaleManager localeManager;
    /**
     * A field as well as getInappHelper(), so Kotlin can read it as GaltaTraApplication.inappHelper.
     */
    public static InappHelper inappHelper;

    private static Context context;
    private static CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // FirebaseInitProvider is not always run (e.g. under Robolectric), so initialise explicitly;
        // this is a no-op when the provider already did it.
        FirebaseApp.initializeApp(this);
        localeManager = new LocaleManager(this);
        LSUserHandlerUtil.init(this);
        LSPreferences.init(this);
        credentialStore = new CredentialStore(this);
        inappHelper = new InappHelper(this);
        GaltaTraKoin.start(this);
        TeacherManager.checkOnStart();
    }

    public static Context getContext() {
        return context;
    }

    public static InappHelper getInappHelper() {
        return inappHelper;
    }

    public static CredentialStore getCredentialStore() {
        return credentialStore;
    }
}
