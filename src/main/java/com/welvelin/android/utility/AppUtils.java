package com.welvelin.android.utility;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.welvelin.android.utility.logger.Logger;

import java.util.Locale;

/**
 * An utility class for application related core functionality. This is class
 * include most of the utility methods to perform Android application
 * interactions.
 */
public class AppUtils {

    /**
     * Private constructor to instantiate this utility class.
     */
    private AppUtils() {
        // No public instantiation.
    }

    /**
     * Get application specific custom user agent identifier for all analytics
     * communications. User agent for the library will include welvelin kit and
     * application's versions.
     *
     * @param context
     *            The application context.
     * @param customApplicationName
     *            Name to use instead of the application name, if not empty.
     * @return Application specific user agent for the Welvelin Kit API calls.
     */
    public static String getAnalyticsUserAgent(Context context,
                                               String customApplicationName) {
        // getApplicationVersion never throws for a missing package; it returns "N/A", so the agent
        // always has a version slot filled.
        String applicationVersion = getApplicationVersion(context);
        // A null or empty custom name falls back to the application label, so callers can pass
        // null to get the default.
        String applicationName = (TextUtils.isEmpty(customApplicationName) ? getApplicationName(context) : customApplicationName);

        // Locale.ROOT keeps the output the same whatever the device locale is. Example result:
        // "WelvelinKit 1.2.0 Android 13 Maker Model1 (MyApp 2.3.1)". The kit version is fixed
        // here and is not read from the build.
        return String.format(Locale.ROOT, "WelvelinKit %s Android %s %s %s (%s %s)",
                "1.2.0", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, applicationName, applicationVersion);
    }

    /**
     * Get application's name for a given Context object.
     *
     * @param context Context whose application's name requested
     * @return Name of the application
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int applicationLabelResourceId = applicationInfo.labelRes;

        // A labelRes of 0 means the manifest label is a literal string, or that there is none,
        // rather than a string resource, so the package manager loads it: nonLocalizedLabel, else
        // the application's class or package name.
        if (applicationLabelResourceId == 0) {

            return applicationInfo.loadLabel(context.getPackageManager()).toString();
        }

        return context.getString(applicationLabelResourceId);
    }

    /**
     * Get version name of the current application per given context.
     *
     * @param context    Context whose application's version to be fetched.
     * @return Version name of the application, or "N/A" if it can't be found.
     */
    public static String getApplicationVersion(Context context) {

        try {
            // Flags 0 is enough because only versionName is read, and it does not need any extra
            // package data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Logger.log(Logger.LogType.ERROR, "Failed to get application's version.");
        }

        // This is reached only when the lookup of the app's own package name fails.
        return "N/A";
    }

    /**
     * Check whether user granted the location access.
     *
     * @param context Application context to check
     * @return Boolean, true if location access is granted, otherwise false
     */
    public static boolean isLocationAccessGranted(Context context) {
        final String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        // Either permission is enough, so an app granted only coarse location counts as granted.
        // This returns true at the first match.
        for (int i = 0; i < permissions.length; i++) {
            final boolean hasPermission = (ActivityCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED);

            if (hasPermission) {

                return true;
            }
        }

        return false;
    }

    /**
     * Launch market application for actual application if exists.
     *
     * @param context the application context which will launch the markets for link.
     * @param applicationPackage the application's package name.
     */
    public static void launchMarketForApp(Context context, String applicationPackage) {
        final boolean isGooglePlayAppInstalled = isAppInstalled(context, "com.android.vending");
        Intent marketPlaceIntent = new Intent(Intent.ACTION_VIEW);

        if(isGooglePlayAppInstalled){
            marketPlaceIntent.setData(Uri.parse("market://details?id=" + applicationPackage));
        } else{
            marketPlaceIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + applicationPackage));
        }
        // An application context has no task of its own to start the store page in.
        marketPlaceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // startActivity throws ActivityNotFoundException when nothing handles the intent, so
        // resolution is checked first and failure is only logged.
        if(marketPlaceIntent.resolveActivity(context.getPackageManager()) != null){
            context.startActivity(marketPlaceIntent);
        } else {
            Logger.log(Logger.LogType.ERROR, "Application not found to handle Market app link.");
        }
    }

    /**
     * Check whether the application with the current package name is already installed or not.
     *
     * @param context the application context which will check package
     * @param packageName the package name of that going to be checked
     * @return Boolean, if package already exist return true otherwise false
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            // A package that is not installed throws NameNotFoundException. That is logged at
            // error level and reported as false, not rethrown.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Logger.log(Logger.LogType.ERROR, "Application not found: "+packageName, nameNotFoundException);
            return false;
        }

        return packageInfo != null;
    }
}
