/*
 * Records microphone audio to AMR-NB files and plays files back for Unity, one recorder and one
 * player at a time, each held in a static field. Starting either one first finishes the previous
 * session through OnRecordCompleted or OnPlayCompleted. These stop and release it, null the field
 * and notify the listener set by SetOnListener. The stored file names let stop calls and limit
 * events report the path in use. RequestUserAuthorization handles microphone permission, and the
 * activity must forward onRequestPermissionsResult to this class.
 */
package com.zenbevio.game;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class MediaRecorder {

    /**
     * A recording reported true comes with its file path; the recorder's error listener reports
     * false with an empty path.
     */
    interface OnListener{
        void OnRecordCompleted(boolean result, String path);
        void OnPlayCompleted(boolean result, String path);
        void OnRequestUserAuthorizationCompleted(boolean result);
    }

    private static OnListener m_listener;
    private static android.media.MediaRecorder m_mediaRecorder;
    private static MediaPlayer m_mediaPlayer;

    public static void SetOnListener(OnListener listener)
    {
        m_listener = listener;
    }

    /**
     * Listeners are detached first so errors raised while stopping do not re-enter. stop() throws
     * if nothing was captured; the recorder is then released in the catch, and the finally block
     * still notifies with the given result. If no recorder exists, nothing is reported.
     */
    private static void OnRecordCompleted(boolean result, String path)
    {
        if(m_mediaRecorder != null){
            try{
                m_mediaRecorder.setOnErrorListener(null);
                m_mediaRecorder.setOnInfoListener(null);
                m_mediaRecorder.stop();
                m_mediaRecorder.release();
            }catch (Exception exception){
                exception.printStackTrace();
                m_mediaRecorder.release();
            } finally {
                m_mediaRecorder = null;
                if (m_listener != null)
                    m_listener.OnRecordCompleted(result, path);
            }
        }
    }

    /**
     * Reports only while a player exists, so StopPlay with nothing playing stays silent. The field
     * is cleared before the listener runs.
     */
    private static void OnPlayCompleted(boolean result, String path)
    {
        if(m_mediaPlayer != null){
            m_mediaPlayer.stop();
            m_mediaPlayer.release();
            m_mediaPlayer = null;
            if (m_listener != null)
                m_listener.OnPlayCompleted(result, path);
        }
    }


    /**
     * onRequestPermissionsResult checks this code and ignores all others.
     */
    private static final int REQUEST_CODE = 10054;
    private static void OnRequestUserAuthorizationCompleted(boolean result)
    {
        if (m_listener != null)
            m_listener.OnRequestUserAuthorizationCompleted(result);
    }
    private static void LogError(String info)
    {
        Log.e("Unity", info);
    }
    private static void Log(String info)
    {
        Log.i("Unity", info);
    }



    public static void RequestUserAuthorization()
    {
        // If the permission is already granted, the answer goes to the listener at once; otherwise
        // it comes later through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)
        {
            OnRequestUserAuthorizationCompleted(true);
        }
        else
        {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // An empty grant array, as when the request is cancelled, counts as denied.
                OnRequestUserAuthorizationCompleted(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
        }
    }



    /**
     * Starts empty, so the cleanup call in the first StartRecord passes "" but reports nothing,
     * because no recorder exists yet.
     */
    private static String m_fullNameRecord = "";

    public static boolean StartRecord(String fullName, int maxDuration){
        // 直接停止上次的录音操作
        OnRecordCompleted(true, m_fullNameRecord);

        // The previous recorder has already been finished and reported with its old path before
        // this name is overwritten.
        m_fullNameRecord = fullName;
        m_mediaRecorder = new android.media.MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, all before prepare; setting them out of order throws IllegalStateException.
        m_mediaRecorder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC); //设置麦克风为音频输入源
        m_mediaRecorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.AMR_NB); //设置输出格式：
        m_mediaRecorder.setOutputFile(fullName);
        m_mediaRecorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AMR_NB);//设置音频编码：
        // The limit is in milliseconds, and zero or a negative value means no limit; when it is
        // reached, the info listener finishes the recording as a success.
        m_mediaRecorder.setMaxDuration(maxDuration);
        m_mediaRecorder.setAudioEncodingBitRate(4000);
        m_mediaRecorder.setAudioSamplingRate(8000); // 设置音频取样率


        // An error ends the session with false and an empty path instead of the file name.
        m_mediaRecorder.setOnErrorListener((mr, what, extra) -> {
            LogError("录音出错 : " + String.valueOf(what));
            OnRecordCompleted(false, "");
        });
        // Both limits finish the recording as a success with the current file; all other info
        // codes are ignored.
        m_mediaRecorder.setOnInfoListener((mr, what, extra) -> {
            if(what == android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                Log("录音到达最大时长");
                OnRecordCompleted(true, m_fullNameRecord);
            }
            else if(what == android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                Log("录音到达最大文件大小");
                OnRecordCompleted(true, m_fullNameRecord);
            }
        });

        try {
            m_mediaRecorder.prepare();
            m_mediaRecorder.start();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            // The recorder never started, so stop() would throw; release it directly
            m_mediaRecorder.release();
            m_mediaRecorder = null;
            return false;
        }
    }


    public static void StopRecord() {
        OnRecordCompleted(true, m_fullNameRecord);
    }


    private static String m_fullNamePlay = "";
    /**
     * Uses the same finish-then-start pattern as StartRecord, and returns false if the file cannot
     * be set, prepared or started.
     */
    public static boolean StartPlay(String fullName){
        // 直接停止上次的播放
        OnPlayCompleted(true, m_fullNamePlay);

        m_fullNamePlay = fullName;
        m_mediaPlayer = new MediaPlayer();
        // Returning false makes MediaPlayer call the completion listener as well, but
        // OnPlayCompleted has already nulled the player, so that second call reports nothing.
        m_mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            LogError("播放录音出错 : " + String.valueOf(what));
            OnPlayCompleted(false, m_fullNamePlay);
            return false;
        });
        m_mediaPlayer.setOnCompletionListener(mp -> {
            Log("播放录音完成");
            OnPlayCompleted(true, m_fullNamePlay);
        });

        try {
            m_mediaPlayer.setDataSource(fullName);
            // The synchronous prepare blocks the calling thread until the file has been opened and
            // parsed.
            m_mediaPlayer.prepare();
            m_mediaPlayer.start();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            m_mediaPlayer.stop();
            m_mediaPlayer.release();
            m_mediaPlayer = null;
            return false;
        }
    }

    /**
     * Reports success with the last played path if a player exists, and does nothing otherwise.
     */
    public static void StopPlay(){
        OnPlayCompleted(true, m_fullNamePlay);
    }
}
