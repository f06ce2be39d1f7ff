/*
 * Checks and requests location permission and gets one latitude/longitude fix for Unity, reported
 * as JSON with success, latitude and longitude and no altitude value. OnInitialize must run first;
 * without the LocationManager, GetAltitude fails at once and IsSystemLocationOpened returns false.
 * GetAltitude checks the providers, then the permission, asking for it through
 * ShowLocationAuthorizationDialog when needed. StartGetAltitude then registers listeners on both
 * providers and tries a cached fix. OnGetAltitudeResult is the single exit, and
 * OnRequestPermissionsResult must be forwarded from the activity for the permission dialog to
 * finish.
 */
package com.zenbevio.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class LocationMgr {

    private static LocationManager manager;

    /**
     * OnRequestPermissionsResult checks this code and ignores all others.
     */
    private static final int CODE_PERMISSIONS_LOCATION = 102;

    public interface OnRequestAuthorizationCompleted
    {
        void OnCompleted(int result);
    }

    /**
     * Holds one pending callback; a new request replaces it, and it is cleared after use, so a
     * second result for the same code is dropped.
     */
    private static OnRequestAuthorizationCompleted m_onAuthorizationCompleted;

    public static void OnInitialize(){
        manager = (LocationManager) UnityPlayer.currentActivity.getSystemService(Context.LOCATION_SERVICE);
    }



    private static boolean HasPermissions(String permission)
    {
        // Passes the Binder calling pid and uid. Outside a binder call these are the app's own, so
        // this checks the app's own grant.
        int result = PermissionChecker.checkPermission(UnityPlayer.currentActivity, permission, Binder.getCallingPid(), Binder.getCallingUid(), UnityPlayer.currentActivity.getPackageName());
        return result == PermissionChecker.PERMISSION_GRANTED;
    }

    public static boolean HasLocationPermissions()
    {
        // Either permission is enough, so a coarse-only grant counts as permitted.
        return HasPermissions(Manifest.permission.ACCESS_FINE_LOCATION) || HasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean IsSystemLocationOpened(){
        if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return manager != null && manager.isProviderEnabled (LocationManager.NETWORK_PROVIDER);}

    public static void OpenSystemLocationSettings(){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // This class reports nothing when the settings screen closes; callers have to call
        // IsSystemLocationOpened again.
        UnityPlayer.currentActivity.startActivityForResult(intent, 0);
    }

    public static void ShowLocationAuthorizationDialog(OnRequestAuthorizationCompleted listener){
        m_onAuthorizationCompleted = listener;
        // Fine and coarse are requested together, and the answer arrives in
        // OnRequestPermissionsResult.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, CODE_PERMISSIONS_LOCATION);
    }

    public static void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case CODE_PERMISSIONS_LOCATION:
                OnRequestAuthorizationCompleted listener = m_onAuthorizationCompleted;
                if (listener != null){
                    // Only the first entry, which is fine location, decides the result: 1 if
                    // granted, otherwise 0. A user who grants only approximate location therefore
                    // gets 0.
                    listener.OnCompleted(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 0);
                    m_onAuthorizationCompleted = null;
                }
                break;
        }
    }




    public interface OnGetAltitudeCompleted
    {
        void OnCompleted(String result);
    }

    private static OnGetAltitudeCompleted m_onAltitudeCompleted;

    /**
     * Every early exit reports success=false with 0, 0. The checks run in this order: manager,
     * then providers, then permission.
     */
    public static void GetAltitude(OnGetAltitudeCompleted listener){
        m_onAltitudeCompleted = listener;

        if (manager == null) {
            OnGetAltitudeResult(false, 0, 0);
            return;
        }

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            OnGetAltitudeResult(false, 0, 0);
            return;
        }

        if (!HasPermissions(Manifest.permission.ACCESS_FINE_LOCATION) && !HasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            // Because the dialog result reflects only fine location, a coarse-only grant ends here
            // in failure, although StartGetAltitude would accept coarse.
            ShowLocationAuthorizationDialog(result -> {
                if (result != 0) StartGetAltitude();
                else
                {
                    OnGetAltitudeResult(false, 0, 0);
                }
            });
        }
        else StartGetAltitude();
    }


    /**
     * Permission is checked again because this can run after the asynchronous dialog. Both
     * providers are registered with zero minimum time and distance, so the first update from
     * either one answers.
     */
    private static void StartGetAltitude()
    {
        if (
                ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            )
        {
            OnGetAltitudeResult(false, 0, 0);
            return;
        }

        Log.e("Unity", "开始获取定位  ------   ");
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);

        // A cached fix is reported at once, and both providers' updates are then removed.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The GPS cache is tried first and network is the fallback; if neither has a fix, nothing
        // is reported until a listener fires.
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            OnGetAltitudeResult(true, location.getLatitude(), location.getLongitude());
        }
    }





    /**
     * A disabled provider reports failure only when the other one is off too, so the other
     * provider can still answer.
     */
    private static LocationListener locationListenerNetwork = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            OnGetAltitudeResult(true, location.getLatitude(), location.getLongitude());
            manager.removeUpdates(locationListenerNetwork);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) OnGetAltitudeResult(false, 0, 0);
            manager.removeUpdates(locationListenerNetwork);
        }

    };

    /**
     * Mirrors the network listener with the two providers swapped.
     */
    private static LocationListener locationListenerGps = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            OnGetAltitudeResult(true, location.getLatitude(), location. getLongitude());
            manager.removeUpdates(locationListenerGps);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) OnGetAltitudeResult(false, 0, 0);
            manager.removeUpdates(locationListenerGps);
        }

    };

    /**
     * Notifies once, then clears the listener and removes both providers' updates, so whichever of
     * the cached fix, network, GPS or disabled provider comes first wins.
     */
    private static void OnGetAltitudeResult(boolean result, double latitude, double longitude)
    {
        // put with a double throws only for NaN or infinity; the catch just prints, and the JSON
        // is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("success", result);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("Unity", "获取定位  ------   " + json.toString());
        if (m_onAltitudeCompleted != null) {
            m_onAltitudeCompleted.OnCompleted(json.toString());
            m_onAltitudeCompleted = null;
        }
        // The null check covers the early failure in GetAltitude when OnInitialize was never
        // called.
        if (manager != null) {
            manager.removeUpdates(locationListenerNetwork);
            manager.removeUpdates(locationListenerGps);
        }
    }
}
