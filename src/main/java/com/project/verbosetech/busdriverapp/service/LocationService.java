/*
 * Foreground service that sends the device's location and speed to Firebase Realtime Database
 * under the driver's bus. onCreate posts the ongoing notification. onStartCommand builds the fused
 * location client and callback once, then starts updates when fine location permission is granted
 * and a provider is on. Each callback batch writes the newest coordinates under buses/<bus id>,
 * then derives speed from the fix stored in preferences by the previous batch and stores the
 * current fix. onDestroy removes the callback, so writes stop.
 */
package com.project.verbosetech.busdriverapp.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.project.verbosetech.busdriverapp.R;
import com.project.verbosetech.busdriverapp.helper.Helper;
import com.project.verbosetech.busdriverapp.helper.SharedPreferenceUtil;
import com.project.verbosetech.busdriverapp.model.Driver;
import com.project.verbosetech.busdriverapp.model.MyLocation;

public class LocationService extends Service {
    private static final String CHANNEL_ID_MAIN = "bus_channel_01";
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private SharedPreferenceUtil sharedPreferenceUtil;

    private Location mLastLocation;
    /**
     * started ensures requestLocationUpdates runs once, though onStartCommand runs on every
     * startService; setup guards the one-time creation of the client, request and callback.
     */
    private boolean started;
    private boolean setup;
    private Double latitude, longitude;
    private Driver driver;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        Log.d("LocationService", "onDestroy");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("LocationService", "onCreate");

        // Notification channels exist only from Android O; low importance and a null sound keep
        // the ongoing notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID_MAIN,
                    "Bus location service", NotificationManager.IMPORTANCE_LOW);

            channel.setSound(null, null);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID_MAIN)
                .setSmallIcon(R.drawable.outline_my_location_white)
                .setContentTitle("Fetching Location")
                .setContentText("Fetching current location")
                .setSound(null)
                .build();
        // Going to the foreground in onCreate, before any location work, lets the service keep
        // running while the app is in the background; the notification id must not be 0.
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LocationService", "onStartCommand");

        if (!setup) {
            sharedPreferenceUtil = new SharedPreferenceUtil(this);
            setupLocation();
            setup = true;
        }
        // The checks repeat on every start, so a later startService, sent after the user grants
        // permission or turns location on, begins the updates.
        checkLocationPermission();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Without the permission nothing is requested. With it but no provider on, the service opens
     * the location settings screen, which needs FLAG_ACTIVITY_NEW_TASK because a service has no
     * task.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (isGpsEnabled()) {
                if (!started) {
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
                    started = true;
                }
            } else {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

    }

    private void setupLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationRequest = new LocationRequest();

        // Updates are asked for every 10 s, but they may arrive as often as every 5 s when other
        // clients request location.
        mLocationRequest.setInterval(10000);//10000 10sec
        mLocationRequest.setFastestInterval(5000);//5000 5sec
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                // Only the last location in the batch survives the loop, so it is the one written
                // and used for speed.
                for (Location location : locationResult.getLocations()) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    mLastLocation = location;
                }
                // The driver is reloaded on each batch, so a route or bus assigned after the
                // service started is picked up; both calls below read this field.
                driver = Helper.getDriver(sharedPreferenceUtil);
                updateLocation(latitude, longitude);
                calculateSpeed(latitude, longitude);


            }
        };
    }

    /**
     * Speed is the straight-line distance from the stored fix divided by the whole seconds
     * elapsed, cut to whole m/s before conversion. Example: 100 m in 10 s gives 10 m/s, 36 km/h
     * and 22 mph; 99 m in 10 s gives 9 m/s and 32 km/h.
     */
    private void calculateSpeed(Double latitude, Double longitude) {
        MyLocation myLocation = Helper.getLastLocation(sharedPreferenceUtil);
        MyLocation currentLocation = new MyLocation(latitude, longitude, System.currentTimeMillis());

        // On the first fix, or when no fix is stored, no speed is written and the current fix is
        // only stored.
        if (myLocation != null) {

            Location lastLocationUnit = new Location("");
            lastLocationUnit.setLatitude(myLocation.getLatitude());
            lastLocationUnit.setLongitude(myLocation.getLongitude());

            Location currentLocationUnit = new Location("");
            currentLocationUnit.setLatitude(latitude);
            currentLocationUnit.setLongitude(longitude);
            float distance = lastLocationUnit.distanceTo(currentLocationUnit);
            // Fixes less than a second apart give timeDiff 0. The float division then yields
            // Infinity, which the cast turns into Integer.MAX_VALUE, or NaN when the distance is
            // also 0, which the cast turns into 0.
            int timeDiff = (int) ((currentLocation.getTimeStamp() - myLocation.getTimeStamp())/1000);

            int speedInMps = (int) (distance / timeDiff);
            updateSpeed(String.valueOf(speedInMps), String.valueOf((int) (speedInMps * 3.6d)), String.valueOf((int) (speedInMps * 2.23694d)));
        }

        // The stored fix stays in preferences across service restarts, so the first interval after
        // a restart can span a long time.
        Helper.setLastLocation(sharedPreferenceUtil, currentLocation);
    }

    /**
     * Nothing is written unless the driver has a route with a bus; the speeds go as strings under
     * three sibling keys.
     */
    private void updateSpeed(String speedMps, String speedKmph, String speedMph) {
        if (driver != null) {
            if (driver.getRoute() != null) {
                if (driver.getRoute().getBus() != null) {
                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                    mDatabase.child("buses").
                            child(driver.getRoute().getBus().getId().toString()).
                            child("speed_mps").
                            setValue(speedMps);

                    mDatabase.child("buses").
                            child(driver.getRoute().getBus().getId().toString()).
                            child("speed_kmph").
                            setValue(speedKmph);

                    mDatabase.child("buses").
                            child(driver.getRoute().getBus().getId().toString()).
                            child("speed_mph").
                            setValue(speedMph);
                }
            }
        }
    }

    private void updateLocation(Double latitude, Double longitude) {


        if (driver != null) {
            if (driver.getRoute() != null) {
                if (driver.getRoute().getBus() != null) {
                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

                    mDatabase.child("buses").
                            child(driver.getRoute().getBus().getId().toString()).
                            child("lat").
                            setValue(latitude);

                    mDatabase.child("buses").
                            child(driver.getRoute().getBus().getId().toString()).
                            child("lang").
                            setValue(longitude);

                }
            }
        }
    }

    /**
     * Location counts as on when the allowed-providers setting lists any provider; an empty or
     * null string means off.
     */
    private boolean isGpsEnabled() {
        String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(locationProviders);
    }
}
