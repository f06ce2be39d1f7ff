package com.zenbevio.game;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationMgrTest
{
    private static final String[] ASKED = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    private final List<Object> results = new ArrayList<>();
    private CustomMainActivity activity;
    private ShadowLocationManager location;

    @Before
    public void launch()
    {
        activity = Robolectric.buildActivity(CustomMainActivity.class, new Intent()).setup().get();
        LocationMgr.OnInitialize();
        location = shadowOf(activity.getSystemService(LocationManager.class));
        providers(true, true);
    }

    private void providers(boolean gps, boolean network)
    {
        location.setProviderEnabled(GPS_PROVIDER, gps);
        location.setProviderEnabled(NETWORK_PROVIDER, network);
    }

    // The user's answer as Android hands it on: 0 granted, -1 denied.
    private void answer(int grant)
    {
        activity.onRequestPermissionsResult(102, ASKED, new int[]{ grant, grant });
    }

    @Test
    public void providersPermissionsAndSettings()
    {
        providers(false, true);
        assertTrue(LocationMgr.IsSystemLocationOpened());
        providers(true, false);
        assertTrue(LocationMgr.IsSystemLocationOpened());
        providers(false, false);
        assertFalse(LocationMgr.IsSystemLocationOpened());
        assertFalse(LocationMgr.HasLocationPermissions());
        shadowOf(activity.getApplication()).grantPermissions(ASKED[1]);
        assertTrue(LocationMgr.HasLocationPermissions());
        LocationMgr.OpenSystemLocationSettings();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void authorizationDialogAnswersOnce()
    {
        LocationMgr.ShowLocationAuthorizationDialog(results::add);
        assertArrayEquals(ASKED, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answer(0);
        answer(0);
        LocationMgr.ShowLocationAuthorizationDialog(results::add);
        answer(-1);
        assertEquals("[1, 0]", results.toString());
    }

    @Test
    public void getAltitudeAsksThenReportsALiveOrLastKnownFix()
    {
        LocationMgr.GetAltitude(results::add);
        shadowOf(activity.getApplication()).grantPermissions(ASKED[0]);
        answer(0);
        Location fix = new Location(NETWORK_PROVIDER);
        fix.setLatitude(35.5);
        location.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        fix.setLongitude(-18.25);
        location.setLastKnownLocation(GPS_PROVIDER, fix);
        LocationMgr.GetAltitude(results::add);
        assertEquals("[{\"success\":true,\"latitude\":35.5,\"longitude\":0}, "
                + "{\"success\":true,\"latitude\":35.5,\"longitude\":-18.25}]", results.toString());
    }

    @Test
    public void getAltitudeFailsOnRefusalProvidersOffOrNoInitialize()
    {
        LocationMgr.GetAltitude(results::add);
        answer(-1);
        providers(false, false);
        LocationMgr.GetAltitude(results::add);
        ReflectionHelpers.setStaticField(LocationMgr.class, "manager", null);
        LocationMgr.GetAltitude(results::add);
        assertEquals(3, results.size());
        for (Object result : results)
            assertEquals("{\"success\":false,\"latitude\":0,\"longitude\":0}", result);
    }
}
