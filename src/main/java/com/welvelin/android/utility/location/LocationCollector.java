package com.welvelin.android.utility.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welvelin.android.utility.AppUtils;
import com.welvelin.android.utility.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * This is an utility class to help current ongoing and future builds
 * to detect device location.
 */

public class LocationCollector extends LocationCallback implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String ERROR_LOCATION_COLLECTOR_NOT_INITIALIZED = "Location collector not initialized.";
    /**
     * 600 s gives a preferred update interval of 600000 ms (10 minutes).
     */
    private static final int LOCATION_FETCH_INTERVAL_SEC = 600;
    /**
     * Updates can arrive as often as every 5000 ms when other location requests on the device
     * produce fixes sooner.
     */
    private static final int LOCATION_FETCH_FASTEST_INTERVAL_SEC = 5;
    /**
     * Distance is in metres. A fix less than 150 m from the previous one is not delivered.
     */
    private static final float LOCATION_MIN_DISTANCE = 150f;

    // Singleton instance of the location collector to make sure,
    // we have only called once to fetch location data.
    private static LocationCollector locationCollectorInstance;

    /**
     * A weak reference keeps the singleton from holding a Context alive. Once the Context is
     * collected, activate, deactivate and onConnected only log an error.
     */
    private static WeakReference<Context> contextReference;

    // Location object for the currently present location.
    private Location location;

    // Location collector API client to fetch current device location.
    private GoogleApiClient googleApiClient;

    // Request object that includes the location configuration related parameters.
    private LocationRequest locationRequest;

    /**
     * Collection stays off until optInOut(true) is called; activate does nothing while this is
     * false.
     */
    private boolean optIn = false;

    private LocationCollectorListener listener;

    /**
     * A private constructor of the locationCollector to handle Google Location API initialization.
     * @param context Context used to check Google Play services and build the API client.
     */
    private LocationCollector(Context context) {
        // When Play services are unavailable, the instance is still created but googleApiClient
        // stays null, and activate later logs an error.
        location = null;
        int googlePlayServiceStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if(googlePlayServiceStatus != ConnectionResult.SUCCESS){
            Logger.log(Logger.LogType.ERROR, "Google Play service is not available (status=" + googlePlayServiceStatus + ")");
            return;
        }

        // This object is both connection listener and location callback, so connect() leads to
        // onConnected, which starts updates.
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        Logger.log(Logger.LogType.DEBUG, "Location collector initialized.");
    }

    /**
     * Get instance of location collector singleton.
     *
     * @return Instance of location collector.
     * @throws LocationCollectorInitializationException When location collector was not initialized properly.
     */
    public static LocationCollector getInstance() throws LocationCollectorInitializationException {
        if (locationCollectorInstance == null) {
            // initialize(Context) must run before this, or every call throws.
            throw new LocationCollectorInitializationException("Location collector wasn't initialized properly before getting instance");
        }

        return locationCollectorInstance;
    }

    /**
     * Initialize LocationCollector for given context
     *
     * @param context Context to be set
     */
    public static void initialize(Context context) {
        // A second initialize is ignored, including its context, so the first context stays in
        // use.
        if (locationCollectorInstance != null) {
            Logger.log(Logger.LogType.INFO, "Location Collector already initialized.");
            return;
        }

        locationCollectorInstance = new LocationCollector(context);
        contextReference = new WeakReference<>(context);
    }

    /**
     * Check whether location collector is opted in or not.
     *
     * @return Boolean, true if location collecor is opted in, otherwise false.
     */
    public boolean isOptedIn() {
        return optIn;
    }

    /**
     * Change optIn parameter for location collector.
     */
    public void optInOut(boolean optIn) {
        // The flag is stored before activate runs, because activate returns early while optIn is
        // false.
        this.optIn = optIn;

        if (optIn) {
            activate();
        } else {
            deactivate();
        }
    }

    /**
     * Get location information.
     *
     * @return Location object
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Set location collector listener to notify whenever a location event is updated
     * @param locationCollectorListener Listener to be notified, or null to remove it.
     */
    public void setListener(LocationCollectorListener locationCollectorListener) {
        listener = locationCollectorListener;
    }

    /**
     * Activate location collection.
     */
    public void activate() {
        Logger.log(Logger.LogType.DEBUG, "Activate location collection.");

        if (!optIn) {
            Logger.log(Logger.LogType.DEBUG, "Location collection is opted out. Won't start location collection.");

            return;
        }

        // The API client is missing when Google Play services are unavailable.
        if (googleApiClient == null) {
            Logger.log(Logger.LogType.ERROR, ERROR_LOCATION_COLLECTOR_NOT_INITIALIZED);
            return;
        }

        if (!googleApiClient.isConnected()) {
            // Connecting fires the onConnected listener, which starts the location updates.
            googleApiClient.connect();
        } else {
            // When the client is already connected, onConnected will not fire again, so updates
            // are started here directly.
            if (contextReference != null && contextReference.get() != null) {
                startLocationUpdates(contextReference.get());
            } else {
                Logger.log(Logger.LogType.ERROR, ERROR_LOCATION_COLLECTOR_NOT_INITIALIZED);
            }
        }
    }

    /**
     * Deactivate the location collection.
     */
    public void deactivate() {
        Logger.log(Logger.LogType.DEBUG, "Deactivate location collection.");

        // Only location updates are removed. The API client stays connected, so a later activate
        // restarts updates without reconnecting.
        if (contextReference != null && contextReference.get() != null) {
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.getFusedLocationProviderClient(contextReference.get()).removeLocationUpdates(this);
            }
        } else {
            Logger.log(Logger.LogType.ERROR, ERROR_LOCATION_COLLECTOR_NOT_INITIALIZED);
        }
    }

    /**
     * Event that is called when location API connection is occur successfully.
     *
     * @param bundle The connection related information bundle, it's usually null.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (contextReference != null && contextReference.get() != null) {
            Context context = contextReference.get();
            Logger.log(Logger.LogType.VERBOSE, "Location collector connected.");

            // The user can opt out, or revoke the permission, between activate and the connection
            // callback, so both are checked again here.
            if (!optIn) {
                Logger.log(Logger.LogType.DEBUG, "Location collection is opted out. Won't start location collection.");
                return;
            }
            if (!AppUtils.isLocationAccessGranted(context)) {
                Logger.log(Logger.LogType.WARNING, "Location access is not granted by User! Won't start location collection.");
                return;
            }

            // The last known location arrives asynchronously on completion and replaces the stored
            // location when it does; a failed request leaves it as it is.
            LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    if (task.isSuccessful()) {
                        location = task.getResult();
                    }
                }
            });

            Logger.log(Logger.LogType.DEBUG, "Location changed, LAST location: " + location);
            startLocationUpdates(context);
        } else {
            Logger.log(Logger.LogType.ERROR, ERROR_LOCATION_COLLECTOR_NOT_INITIALIZED);
        }
    }

    /**
     * Event that is called when location API connection is suspended.
     *
     * @param reason The reason of connection suspend, such as connection lost,
     * network lost, exceptions.
     */
    @Override
    public void onConnectionSuspended(int reason) {
        Logger.log(Logger.LogType.DEBUG, "Connection is suspended in location collector: " + reason);
    }

    /**
     * Event that is called when location API connection is failed.
     *
     * @param connectionResult The result of the connection.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log(Logger.LogType.DEBUG, "Connection is failed in location collector: " + connectionResult);
    }

    /**
     * Start getting location events per location request.
     */
    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates(Context context) {
        if (!AppUtils.isLocationAccessGranted(context)) {
            Logger.log(Logger.LogType.WARNING, "Location access is not granted by User! Won't start location update.");
            return;
        }

        Logger.log(Logger.LogType.INFO, "Start location updates");
        createLocationRequest();
        // Location callbacks are delivered on the main thread, so onLocationResult and the
        // listener run there.
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, this, Looper.getMainLooper());
    }

    /**
     * Create the location request that configures location API to be used.
     */
    private void createLocationRequest() {
        // The request is built only once and reused on every later start.
        if (locationRequest != null) {
            return;
        }

        locationRequest = LocationRequest.create()
                .setInterval(TimeUnit.SECONDS.toMillis(LOCATION_FETCH_INTERVAL_SEC))
                .setFastestInterval(TimeUnit.SECONDS.toMillis(LOCATION_FETCH_FASTEST_INTERVAL_SEC))
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                // The smallest displacement parameter is to optimize
                // data read and transfer.
                .setSmallestDisplacement(LOCATION_MIN_DISTANCE);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // A null result or missing last fix leaves the stored location and the listener untouched.
        super.onLocationResult(locationResult);

        if (locationResult != null && locationResult.getLastLocation() != null) {
            location = locationResult.getLastLocation();

            Logger.log(Logger.LogType.DEBUG, "Location changed, location: " + location);

            // The listener is optional and can be cleared with setListener(null).
            if(listener != null) {
                listener.onLocationUpdated(locationResult.getLastLocation());
            }
        }
    }

    /**
     * Custom exception class that encapsulates location initialization exception.
     */
    public static class LocationCollectorInitializationException extends Exception {

        /**
         * Fixed serial version so serialized instances stay compatible with this class.
         */
        private static final long serialVersionUID = -8950475038646818547L;

        /**
         * Constructor that created with a given message.
         *
         * @param message Exception message.
         */
        LocationCollectorInitializationException(String message) {
            super(message);
        }
    }

    /**
     * Define the interface of the location collector listener to get notified for every location update.
     */
    public interface LocationCollectorListener {

        void onLocationUpdated(Location location);
    }
}
