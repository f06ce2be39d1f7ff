package com.zenbevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaRecorderTest implements MediaRecorder.OnListener
{
    private final List<String> calls = new ArrayList<>();
    private CustomMainActivity activity;

    public void OnRecordCompleted(boolean result, String path) { calls.add("record " + result + " " + path); }

    public void OnPlayCompleted(boolean result, String path) { calls.add("play " + result + " " + path); }

    public void OnRequestUserAuthorizationCompleted(boolean result) { calls.add("auth " + result); }

    @Before
    public void launch()
    {
        activity = Robolectric.buildActivity(CustomMainActivity.class, new Intent()).setup().get();
        MediaRecorder.SetOnListener(this);
    }

    private static ShadowMediaRecorder recorder()
    {
        return shadowOf(ReflectionHelpers.<android.media.MediaRecorder>getStaticField(MediaRecorder.class, "m_mediaRecorder"));
    }

    @Test
    public void requestUserAuthorizationAsksOrAnswersAtOnce()
    {
        MediaRecorder.RequestUserAuthorization();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{ Manifest.permission.RECORD_AUDIO }, asked);
        activity.onRequestPermissionsResult(10054, asked, new int[]{ -1 });
        shadowOf(activity.getApplication()).grantPermissions(asked);
        MediaRecorder.RequestUserAuthorization();
        assertEquals("[auth false, auth true]", calls.toString());
    }

    @Test
    public void recordEndsByStopNextStartMaxDurationOrError()
    {
        String a = activity.getCacheDir() + "/a.amr", b = activity.getCacheDir() + "/b.amr";
        assertTrue(MediaRecorder.StartRecord(a, 60000));
        MediaRecorder.StopRecord();
        assertEquals("record true " + a, calls.remove(0));
        MediaRecorder.StartRecord(b, 60000);
        MediaRecorder.StartRecord(a, 60000);
        assertEquals("record true " + b, calls.remove(0));
        recorder().getInfoListener().onInfo(null, android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals("record true " + a, calls.remove(0));
        MediaRecorder.StartRecord(b, 60000);
        recorder().getErrorListener().onError(null, 1, 0);
        assertEquals("[record false ]", calls.toString());
    }

    @Test
    public void playEndsByStopOrCompletionAndFailsOnAnUnknownSource()
    {
        String a = activity.getCacheDir() + "/a.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertTrue(MediaRecorder.StartPlay(a));
        MediaRecorder.StopPlay();
        assertEquals("play true " + a, calls.remove(0));
        assertTrue(MediaRecorder.StartPlay(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[play true " + a + "]", calls.toString());
        assertFalse(MediaRecorder.StartPlay(a + ".unknown"));
    }
}
