/*
 * Gets one location fix for a caller and returns it through a ResultReceiver with result code
 * 1008. onHandleIntent stores the intent's receiver, event type and GPS prefs in fields and starts
 * an asynchronous Google Play services connection, and onConnected or onConnectionFailed then
 * chooses the source. With a connection and a location permission, the fused last location is
 * used, or else a platform provider chosen by Criteria built from the same prefs. sendLoc packs
 * the fix or a failure message into a Bundle and sends it. updateLocation asks every platform
 * provider for one refresh, which is dropped after five minutes.
 */
package com.syronor.gridwatch.Sensors;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.syronor.gridwatch.R;
import com.syronor.gridwatch.Utils.GridWatchEventType;

import java.util.List;

/**
 * Collects latitude and longitude using the Google Fused location API, falling back
 * to the platform LocationManager when the fused API is unavailable.
 */

public class FusedLocationService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,LocationListener {

    //Utilities
    private static final long LOCATION_WAIT_TIME = 1000 * 60 * 5;

    /**
     * Fused last location read in onConnected; null here sends that method down the platform
     * fallback path.
     */
    Location mLastLocation;
    /**
     * Set in onHandleIntent and used by getLocationByProvider and updateLocation, so those two
     * depend on onHandleIntent having run first.
     */
    private LocationManager mLocationManager;

    private GoogleApiClient api;

    private LocationRequest mLocationRequest;
    /**
     * Static, so all instances share it: each new intent replaces the receiver that every later
     * result goes to.
     */
    private static ResultReceiver mResultReceiver;
    /**
     * Built anew for each intent by buildGoogleApiClient; onConnected and onLocationChanged use it
     * and disconnect it.
     */
    private GoogleApiClient mGoogleApiClient;

    private static final String onHandleIntentTag = "fusedLocationService:onHandleIntent";
    private static final String onConnectedTag =  "fusedLocationService:onConnected";
    private static final String onbuildLocationReqTag =  "fusedLocationService:buildLocationReq";
    private static final String sendLocTag = "fusedLocationService:sendLocTag";
    private static final String onConnectionFailedTag = "fusedLocationService:onConnectionFailed";

    /**
     * sendLoc fills the fix values and the callbacks read the intent extras. As fields they keep
     * their last values between calls, so below API 17 nanos keeps whatever it held before, null
     * on first use.
     */
    String lat,lng,speed,time,nanos,provider,accuracy,event_type,gps_pref_auto,gps_pref_manual;

    // Constructor
    public FusedLocationService() {
        // IntentService uses this name for the worker thread that runs onHandleIntent.
        super("FusedLocationService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        buildGoogleApiClient();
        // Every outcome below, success or failure, is sent to this receiver.
        mResultReceiver = workIntent.getParcelableExtra("RECEIVER");

        mLocationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);

        event_type = workIntent.getStringExtra("GW_EVENT_TYPE");
        gps_pref_auto = workIntent.getStringExtra("GPS_PREF_AUTO");
        gps_pref_manual = workIntent.getStringExtra("GPS_PREF_MANUAL");

        // connect() returns before the connection is made. The outcome arrives later through
        // onConnected or onConnectionFailed, which read the extras stored above.
        mGoogleApiClient.connect();
    }

    /**
     * Synchronized on the service instance. It replaces mGoogleApiClient with a client that
     * carries only the location API and reports both success and failure back to this service.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Maps a GPS pref string to a fused priority: "0" is high accuracy, "1" is balanced, and any
     * other value is low power. The user plug and unplug events use the manual pref, and any other
     * event type, null included, uses the auto pref, as the fallback criteria do. A null pref
     * leaves the request's default priority.
     */
    private void buildLocationReq() {
        // A fresh request on each connection, so a changed pref takes effect on the next run.
        mLocationRequest =  LocationRequest.create();
        // The event type is matched against the enum's toString with case ignored, but a pref must
        // equal "0" or "1" exactly: "1 " with a trailing space falls through to low power.
        if(event_type != null && (event_type.equalsIgnoreCase(GridWatchEventType.USR_PLUGGED.toString()) || event_type.equalsIgnoreCase(GridWatchEventType.USR_UNPLUGGED.toString())))
        {
            if(gps_pref_manual!=null) {
                if(gps_pref_manual.equals("0"))
                {mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);}
                else if(gps_pref_manual.equals("1"))
                {mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);}
                else
                {mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);}
            }

        }
        else
        {
            if(gps_pref_auto!=null) {
                if(gps_pref_auto.equals("0"))
                {mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);}
                else if(gps_pref_auto.equals("1"))
                {mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);}
                else
                {mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);}
            }

        }
    }

    /**
     * Sends code 1008 in both cases. With a fix, the bundle gets lat, lng, speed, time, accuracy,
     * nanos and provider as strings and has no RESULT key unless the speed check fails. With null,
     * it gets only the CONNECT_FAIL message and RESULT FAILED. The caller's bundle is filled in
     * place.
     */
    public void sendLoc(Location location, Bundle bundle)
    {
        if(location != null) {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
            speed = String.valueOf(location.getSpeed());
            time = String.valueOf(location.getTime());
            accuracy = String.valueOf(location.getAccuracy());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // getElapsedRealtimeNanos needs API 17; on older devices the field is left as it
                // was.
                nanos = String.valueOf(location.getElapsedRealtimeNanos());
            }
            // String.valueOf turns a null provider into the string "null", not null.
            provider = String.valueOf(location.getProvider());
            bundle.putString("FUSED_LAT", lat);
            bundle.putString("FUSED_LNG", lng);
            // moving too fast for a reliable reading
            if(Double.valueOf(speed) > 3){
                // Speed is in metres per second, so 3 m/s is 10.8 km/h: a reading of 4.0 fails,
                // while 0.0 from a fix without speed passes.
                bundle.putString("MSG", getResources().getString(R.string.SPEED_FAIL));
                bundle.putString("RESULT", "FAILED");
            }

            // These fields are added even after a speed failure, so the receiver gets the fix
            // together with the FAILED marker.
            bundle.putString("FUSED_SPEED", speed);
            bundle.putString("FUSED_TIME", time);
            bundle.putString("FUSED_ACCURACY", accuracy);
            bundle.putString("FUSED_NANOS", nanos);
            bundle.putString("FUSED_PROVIDER", provider);

            // Log.d throws NullPointerException on a null message, as nanos can be below API 17;
            // catching it keeps the send below reachable.
            try {
                Log.d(onConnectedTag + ":speed", speed);
                Log.d(onConnectedTag + ":time", time);
                Log.d(onConnectedTag + ":accuracy", accuracy);
                Log.d(onConnectedTag + ":nanos", nanos);
                Log.d(onConnectedTag + ":provider", provider);
                Log.d(onConnectedTag + ":lat", lat);
                Log.d(onConnectedTag + ":lng", lng);
            }
            catch(NullPointerException e)
            { }

            // The receiver gets the same code, 1008, for every location outcome from this service,
            // so it must tell them apart by the RESULT key.
            mResultReceiver.send(1008, bundle);
        }
        else
        {
            // Null arrives here from the not-connected branch, and from the platform fallback when
            // no enabled provider or cached fix exists.
            Log.e(sendLocTag, "FAILED");
            bundle.putString("MSG", getResources().getString(R.string.CONNECT_FAIL));
            bundle.putString("RESULT", "FAILED");
            mResultReceiver.send(1008, bundle);


        }
    }

    /**
     * Runs once the client connects. The fused updates requested here are never read: their first
     * callback only disconnects the client, and the value sent comes from getLastLocation.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        buildLocationReq();
        // Updates are requested every 1000 ms, and the first one to arrive ends the connection in
        // onLocationChanged.
        mLocationRequest.setInterval(1000);
        Bundle envData = new Bundle();

        // Fails only when both fine and coarse are denied; either one is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            Log.e("fused","no permissions");
            envData.putString("MSG", getResources().getString(R.string.CONNECT_FAIL));
            envData.putString("RESULT", "FAILED");
            Log.e(onConnectedTag, "failed to get permissions");
            mResultReceiver.send(1008, envData);
            // No fused updates were requested on this path, so nothing else would disconnect the
            // client.
            mGoogleApiClient.disconnect();
            return;

        }
        else if(mGoogleApiClient.isConnected()) {


                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);
                // Read straight after the request, so it returns a cached fused location if there
                // is one, not a fix from the new request.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if(mLastLocation != null)
                {
                    Log.e("fused","connected");
                    sendLoc(mLastLocation,envData);
                }
                else //if last known location is not set
                {
                    Log.e(onConnectionFailedTag,"mLastLocation err");
                    // Platform fallback, as in onConnectionFailed except for the POWER_LOW
                    // requirement set below.
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    Bundle myData = new Bundle();
                    // Fallback accuracy: "0" is ACCURACY_FINE, "1" is ACCURACY_HIGH, and any other
                    // value is ACCURACY_MEDIUM. Here a null event type and any non-user event type
                    // both use the auto pref. A null pref leaves the criteria default. HIGH is set
                    // as a horizontal accuracy, since setAccuracy refuses it.
                    if (event_type != null && (event_type.equalsIgnoreCase(GridWatchEventType.USR_PLUGGED.toString()) || event_type.equalsIgnoreCase(GridWatchEventType.USR_UNPLUGGED.toString()))) {
                        if (gps_pref_manual != null) {
                            if (gps_pref_manual.equals("0"))
                            {
                                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                            } else if (gps_pref_manual.equals("1"))
                            {
                                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                            } else
                            {
                                criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
                            }
                        }
                    } else {
                        if (gps_pref_auto != null) {
                            if (gps_pref_auto.equals("0"))
                            {
                                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                            } else if (gps_pref_auto.equals("1"))
                            {
                                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                            } else
                            {
                                criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
                            }
                        }

                    }

                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    // POWER_LOW makes getBestProvider favour low-power providers among those that
                    // fit.
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    // true limits the choice to enabled providers. If none fits, the result can be
                    // null, getLocationByProvider then returns null, and sendLoc reports failure.
                    String provider = lm.getBestProvider(criteria, true);
                    // Registering does not wait for a fix, so the read below gets whatever the
                    // provider already cached; the refresh only helps later reads.
                    updateLocation();
                    Location location = getLocationByProvider(provider);
                    sendLoc(location, myData);

                }
        }
        else
        {
            // The receiver still gets an answer: the failure.
            Log.e("fused","not connected");
            sendLoc(null, envData);
        }

    }

    /**
     * Empty: a suspended connection sends nothing to the receiver.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Called for the first update requested in onConnected. Its location is ignored, and
     * disconnecting ends the fused session.
     */
    @Override
    public void onLocationChanged(Location location) {
        mGoogleApiClient.disconnect();

    }

    // OnConnectionFailedListener for Google Fused API
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Reached when Play services cannot connect. It uses the extras stored in onHandleIntent,
        // so its pref mapping matches onConnected's fallback, but it sets no power requirement, so
        // Criteria's default applies.
        Log.e(onConnectionFailedTag, "GOOGLE FUSED LOCATION FAILED, ROLLING BACK API");

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        Bundle myData = new Bundle();
        if(event_type != null && (event_type.equalsIgnoreCase(GridWatchEventType.USR_PLUGGED.toString()) || event_type.equalsIgnoreCase(GridWatchEventType.USR_UNPLUGGED.toString()))) {
            if (gps_pref_manual != null) {
                if (gps_pref_manual.equals("0"))
                {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                } else if (gps_pref_manual.equals("1"))
                {
                    criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                }
                else
                {
                    criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
                }
            }
        }
        else
        {
            if (gps_pref_auto != null) {
                if (gps_pref_auto.equals("0"))
                {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                } else if (gps_pref_auto.equals("1"))
                {
                    criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                }
                else
                {
                    criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
                }
            }
        }

        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        String provider = lm.getBestProvider(criteria, true);
        updateLocation();
        Location location = getLocationByProvider(provider);
        sendLoc(location, myData);

    }
    /**
     * Returns the provider's last known location. It returns null when the provider is disabled,
     * when both location permissions are denied, or when isProviderEnabled throws
     * IllegalArgumentException, as it does for a null name.
     */
    private Location getLocationByProvider(String provider) {
        Location location = null;
        try {
            if (mLocationManager.isProviderEnabled(provider)) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    return null;
                }
                location = mLocationManager.getLastKnownLocation(provider);
            }
        } catch (IllegalArgumentException e) {}
        return location;
    }
    // Requests a single refresh from every provider so the last known locations are current
    private void updateLocation() {
        // getAllProviders also lists disabled providers. Their listeners get no fix and are
        // cleared only by the delayed removal.
        List<String> lstAllProviders = mLocationManager.getAllProviders();
        for (String strProvider: lstAllProviders)
        {
            // If permission is denied, the method returns before any listener is registered, so no
            // removal is scheduled.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                Log.e("fused","permission err");
                return;

            }

            // Minimum time between updates is LOCATION_WAIT_TIME, 1000*60*5 = 300000 ms (5
            // minutes), with no minimum distance. Each listener removes itself after its first
            // fix, and is removed after LOCATION_WAIT_TIME when its provider is off or silent.
            final android.location.LocationListener listener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location)
                {
                    // If permission was lost, this listener stays registered until that removal.
                    if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                        Log.e("fused","permission err 2");
                        return;
                    }
                    else
                    {
                        mLocationManager.removeUpdates(this);
                    }

                }

                public void onStatusChanged(String provider, int status, Bundle extras) {}

                public void onProviderEnabled(String provider) {}

                public void onProviderDisabled(String provider) {}
            };
            // Without a Looper argument, the listener's callbacks are delivered on the calling
            // thread's Looper.
            mLocationManager.requestLocationUpdates(strProvider, LOCATION_WAIT_TIME, 0, listener);
            // The main looper outlives this service's worker thread, so the removal still runs
            // after onHandleIntent has returned.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLocationManager.removeUpdates(listener);
                }
            }, LOCATION_WAIT_TIME);
        }
    }

}
