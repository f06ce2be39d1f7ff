/*
 * Robolectric tests for LocationMgr, MediaRecorder and ImagePickerActivity on one launched
 * CustomMainActivity, with the test itself as the recorder listener. Each callback is written into
 * calls as a string or value, so one assertion checks both which callbacks ran and their order.
 * Permission prompts are answered through the activity's onRequestPermissionsResult, and location
 * fixes come from the shadow LocationManager. The gallery, camera and crop apps are played by
 * answering the intents the picker activity starts for a result.
 */
package com.zenbevio.game;

import static android.Manifest.permission.*;
import static com.zenbevio.game.ImagePickerActivity.*;
import static com.zenbevio.game.LocationMgr.*;
import static com.zenbevio.game.MediaRecorder.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LocationRecorderPickerTest implements MediaRecorder.OnListener
{
    /**
     * Every callback in order: location results as passed, recorder events as "rec", "play" or
     * "auth" lines, and picker results as "flag path".
     */
    private final List<Object> calls = new ArrayList<>();
    private final ImagePickerActivity.OnListener picked = (flag, path) -> calls.add(flag + " " + path);
    /**
     * The bytes the gallery and camera return; the crop request must carry the same bytes.
     */
    private final byte[] image = { 1, 2, 3 };
    private CustomMainActivity activity;
    private ShadowLocationManager location;
    private ImagePickerActivity picker;

    public void OnRecordCompleted(boolean result, String path) { calls.add("rec " + result + " " + path); }
    public void OnPlayCompleted(boolean result, String path) { calls.add("play " + result + " " + path); }
    public void OnRequestUserAuthorizationCompleted(boolean result) { calls.add("auth " + result); }

    @Before
    public void launch()
    {
        // FileProvider caches roots, but each test has its own storage.
        ((Map<?, ?>) getStaticField(FileProvider.class, "sCache")).clear();
        activity = Robolectric.buildActivity(CustomMainActivity.class, new Intent()).setup().get();
        // Runs before any recorder call; the listener set next receives every recorder callback.
        OnInitialize();
        SetOnListener(this);
        location = shadowOf(activity.getSystemService(LocationManager.class));
        // Both providers start on, so only tests that switch them off see location closed.
        opened(true, true);
    }

    // LocationMgr
    private boolean opened(boolean gps, boolean network)
    {
        // Provider flags on the shadow take effect at once, so the returned check reflects these
        // two values.
        location.setProviderEnabled("gps", gps);
        location.setProviderEnabled("network", network);
        return IsSystemLocationOpened();
    }

    /** Answers the last request: 0 granted, -1 denied. */
    private void answer(int grant)
    {
        // Every permission in the last request gets the same answer, and the result goes to the
        // main activity under that request's code.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] grants = new int[asked.requestedPermissions.length];
        Arrays.fill(grants, grant);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants);
    }

    @Test
    public void locationProvidersPermissionsAndSettings()
    {
        // Either provider alone counts as location opened; both off does not.
        assertTrue(opened(false, true) && opened(true, false));
        assertFalse(opened(false, false) || HasLocationPermissions());
        shadowOf(activity).grantPermissions(ACCESS_COARSE_LOCATION);
        // Coarse location alone is enough for HasLocationPermissions.
        assertTrue(HasLocationPermissions());
        OpenSystemLocationSettings();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationDialogAnswersOnce()
    {
        ShowLocationAuthorizationDialog(calls::add);
        // The dialog asks for fine and coarse location together.
        assertArrayEquals(new String[]{ ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answer(0);
        // A second answer to the same request adds nothing, so each dialog reports once: 1 when
        // granted, 0 when denied.
        answer(0);
        ShowLocationAuthorizationDialog(calls::add);
        answer(-1);
        assertEquals("[1, 0]", calls.toString());
    }

    @Test
    public void getAltitudeAsksThenGivesALiveOrLastKnownFix()
    {
        // Without permission, GetAltitude first asks; granting lets it request updates.
        GetAltitude(calls::add);
        shadowOf(activity).grantPermissions(ACCESS_FINE_LOCATION);
        answer(0);
        Location fix = new Location("network");
        fix.setLatitude(1);
        location.simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // After the fix is delivered no gps request remains, and the result carries latitude 1 and
        // longitude 0 from that fix.
        assertTrue(location.getLocationRequests("gps").isEmpty());
        fix.setLongitude(2);
        location.setLastKnownLocation("gps", fix);
        GetAltitude(calls::add);
        // With a last known gps fix, the answer comes at once with latitude 1 and longitude 2, and
        // no update request is registered.
        assertTrue(location.getLocationRequests("gps").isEmpty() && location.getLocationRequests("network").isEmpty());
        assertEquals("[{\"success\":true,\"latitude\":1,\"longitude\":0}, {\"success\":true,\"latitude\":1,\"longitude\":2}]", calls.toString());
    }

    @Test
    public void getAltitudeWaitsForTheProviderThatIsOn()
    {
        shadowOf(activity).grantPermissions(ACCESS_FINE_LOCATION);
        // Only network is on; the fix arrives from it after the looper runs.
        opened(false, true);
        GetAltitude(calls::add);
        ShadowLooper.idleMainLooper();
        Location fix = new Location("network");
        fix.setLatitude(1);
        location.simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("[{\"success\":true,\"latitude\":1,\"longitude\":0}]", calls.toString());
    }

    @Test
    public void getAltitudeFailsOnRefusalProvidersOffOrNoInitialize()
    {
        // Refusing the prompt, turning both providers off and clearing the manager each give one
        // failure result with zeros.
        GetAltitude(calls::add);
        answer(-1);
        opened(false, false);
        GetAltitude(calls::add);
        setStaticField(LocationMgr.class, "manager", null);
        GetAltitude(calls::add);
        assertEquals(Collections.nCopies(3, "{\"success\":false,\"latitude\":0,\"longitude\":0}"), calls);
    }

    // MediaRecorder
    private static ShadowMediaRecorder recorder()
    {
        // Reads the platform recorder that MediaRecorder keeps in a static field, to reach its
        // error and info listeners.
        return shadowOf((android.media.MediaRecorder) getStaticField(MediaRecorder.class, "m_mediaRecorder"));
    }

    @Test
    public void recordAuthorizationAsksOrAnswersAtOnce()
    {
        RequestUserAuthorization();
        // The first request asks for RECORD_AUDIO; after the grant, a second request answers true
        // at once.
        assertEquals(RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(-1);
        shadowOf(activity).grantPermissions(RECORD_AUDIO);
        RequestUserAuthorization();
        assertEquals("[auth false, auth true]", calls.toString());
    }

    @Test
    public void recordEndsByStopNextStartErrorOrMaxDuration()
    {
        assertTrue(StartRecord("a", 9));
        StopRecord();
        assertEquals("[rec true a]", calls.toString());
        // Starting c while b records ends b with success; an error on c's recorder reports false
        // with an empty path; max duration ends d with success.
        StartRecord("b", 9);
        StartRecord("c", 9);
        recorder().getErrorListener().onError(null, 1, 0);
        StartRecord("d", 9);
        recorder().getInfoListener().onInfo(null, 800, 0); // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
        assertEquals("[rec true a, rec true b, rec false , rec true d]", calls.toString());
    }

    @Test
    public void playEndsByCompletionOrStopAndFailsOnABadSource()
    {
        // Source a gets 1000 ms of media; b has none and fails to start, with no callback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("a"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertTrue(StartPlay("a"));
        // Running delayed tasks plays a to completion, which reports success.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals("[play true a]", calls.toString());
        assertFalse(StartPlay("b"));
        StartPlay("a");
        // Stopping during play also reports success with the path.
        StopPlay();
        assertEquals("[play true a, play true a]", calls.toString());
    }

    // ImagePickerActivity: the tests play the gallery, camera and crop apps.
    private Intent request()
    {
        // The picker activity is built once from the intent the main activity started; each call
        // then returns the next intent the picker started for a result.
        if (picker == null)
            picker = Robolectric.buildActivity(ImagePickerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        return shadowOf(picker).getNextStartedActivityForResult().intent;
    }

    private static File output(Intent request)
    {
        // EXTRA_OUTPUT holds a file URI whose path is where the app must write.
        return new File(request.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
    }

    /** The crop app gets a copy and writes to EXTRA_OUTPUT. */
    private void cropAndSave() throws Exception
    {
        Intent crop = request();
        // outputY is the second size given to OpenAlbum or OpenCamera, 48; the crop app gets read
        // and write grants on its URIs.
        assertEquals(48, crop.getIntExtra("outputY", 0));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, crop.getFlags());
        assertArrayEquals(image, Files.readAllBytes(new File(crop.getData().getPath()).toPath()));
        try (OutputStream out = new FileOutputStream(output(crop)))
        {
            // An 8x8 JPEG is written as the cropped image; RESULT_OK with no data finishes the
            // flow.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(crop, RESULT_OK, null);
        // The result reports flag 0 with a fixed file in external storage, which must be
        // non-empty.
        File saved = new File(Environment.getExternalStorageDirectory(), "UnityPickerTemp.jpg");
        assertEquals("[0 " + saved + "]", calls.toString());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void openAlbumCopiesCropsAndSaves() throws Exception
    {
        OpenAlbum(64, 48, picked);
        Intent gallery = request();
        // The gallery opens with ACTION_PICK; the picked content URI is registered so the picker
        // can read the image bytes.
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri uri = Uri.parse("content://g/7");
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(picker).receiveResult(gallery, RESULT_OK, new Intent().setData(uri));
        cropAndSave();
    }

    private void openCamera() throws Exception
    {
        // OpenCamera is reached by reflection with setAccessible, with the same sizes and listener
        // as OpenAlbum.
        Method open = ImagePickerActivity.class.getDeclaredMethod("OpenCamera", int.class, int.class, ImagePickerActivity.OnListener.class);
        open.setAccessible(true);
        open.invoke(null, 64, 48, picked);
    }

    @Test
    public void cancelledGalleryOrCameraReportsAndFinishes() throws Exception
    {
        OpenAlbum(64, 48, picked);
        Intent gallery = request();
        // A cancelled gallery reports -1 with an empty path and finishes the picker.
        shadowOf(picker).receiveResult(gallery, RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        // Clearing picker makes request() build a new picker for the camera intent.
        picker = null;
        openCamera();
        Intent camera = request();
        // A cancelled camera reports -2 and also finishes.
        shadowOf(picker).receiveResult(camera, RESULT_CANCELED, null);
        assertEquals("[-1 , -2 ]", calls.toString());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void openCameraCapturesCropsAndSaves() throws Exception
    {
        openCamera();
        Intent camera = request();
        // The camera is told to write temp.jpg; the test writes the image there before answering
        // OK with no data.
        assertEquals("temp.jpg", output(camera).getName());
        Files.write(output(camera).toPath(), image);
        shadowOf(picker).receiveResult(camera, RESULT_OK, null);
        cropAndSave();
    }
}
