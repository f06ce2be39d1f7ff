package com.zenbevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: plays the part of Android and Unity's engine, which are not rebuilt. It
 * launches CustomMainActivity as the launcher does (CustomApplication first), then calls a few
 * bridges the way the game's C# does and prints each result. Run: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void startGame()
    {
        Intent launch = new Intent(Intent.ACTION_MAIN, Uri.parse("https://app.velrefen.game/open?campaign=example"));
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(CustomMainActivity.class, launch).setup();

        System.out.println("GetApplicationVersion: " + GamePlatform.GetApplicationVersion());
        System.out.println("GetApplicationBuildNumber: " + GamePlatform.GetApplicationBuildNumber());
        System.out.println("GetLatestReferringParams: " + BranchIO.GetLatestReferringParams());
        PushNotification.OnInitialize(new PushNotification.OnListener()
        {
            public boolean onMessage(String data, int message_type) { return false; }

            public void onToken(String token, int code, String message) { System.out.println("onToken: " + token + ", " + code); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GetToken: " + PushNotification.GetToken());
    }
}
