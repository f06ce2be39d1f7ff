/*
 * Unity's main activity, extended to feed Android lifecycle, intent, activity-result, permission
 * and key events into the game's native helper classes. Branch sessions start in onStart and
 * restart from onNewIntent. Push notifications see creation, new intents and pause/resume.
 * Activity and permission results are passed on to each interested module.
 */
package com.zenbevio.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

public class CustomMainActivity extends UnityPlayerActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i("Unity", "-------------------------------  CustomMainActivity.onCreate  -------------------------------");
        super.onCreate(savedInstanceState);
        PushNotification.onActivityCreate(this, getIntent());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        BranchIO.OnStart(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Replaces the stored intent so that later getIntent calls see the newest deep link rather
        // than the launch one. This covers GamePlatform.GetUrlScheme and the intent data Branch
        // reads on the next onStart.
        setIntent(intent);
        BranchIO.OnNewIntent(this, intent);
        PushNotification.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both handlers receive every result; GoogleAuth acts only on its own sign-in request
        // code.
        GoogleAuth.onActivityResult(requestCode, resultCode, data);
        Line.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Permission results go to both the recorder and location helpers, each receiving the same
        // arrays.
        MediaRecorder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LocationMgr.OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back presses are forwarded to GameFrameEvent but not consumed, so Unity's default key
        // handling still runs afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            GameFrameEvent.onKeybackDown();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            GameFrameEvent.onKeybackUp();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        PushNotification.onApplicationPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PushNotification.onApplicationResume();
    }
}
