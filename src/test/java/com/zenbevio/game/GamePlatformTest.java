package com.zenbevio.game;

import static com.zenbevio.game.GamePlatform.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class GamePlatformTest
{
    /** The device's Widevine DRM; none while id is null. */
    @Implements(MediaDrm.class)
    public static class ShadowWidevine
    {
        static byte[] id;

        @Implementation
        protected void __constructor__(UUID uuid) throws UnsupportedSchemeException
        {
            if (id == null)
                throw new UnsupportedSchemeException("no drm");
        }

        @Implementation
        protected byte[] getPropertyByteArray(String name)
        {
            return name.equals("deviceUniqueId") ? id : null;
        }
    }

    private static ActivityController<CustomMainActivity> launch(String data)
    {
        return Robolectric.buildActivity(CustomMainActivity.class, new Intent(Intent.ACTION_VIEW, data == null ? null : Uri.parse(data))).setup();
    }

    private static void setBuild(String fields)
    {
        for (String f : fields.split(","))
            setStaticField(Build.class, f.split("=")[0], f.split("=")[1]);
    }

    private static void press(Activity activity, int key)
    {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void clipboardRoundTrip()
    {
        launch(null);
        assertEquals("", GetClipboardText());
        assertTrue(CopyToClipboard("code-42"));
        assertEquals("code-42", GetClipboardText());
    }

    @Test
    public void startsIntents()
    {
        ShadowActivity activity = shadowOf(launch(null).get());
        assertTrue(OpenIntent("com.other", "com.other.Main"));
        assertEquals("Intent { act=android.intent.action.MAIN cat=[android.intent.category.LAUNCHER] flg=0x10000000 cmp=com.other/.Main }",
                activity.getNextStartedActivity().toString());
        assertTrue(OpenUrl("https://a.b/c"));
        Intent view = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://a.b/c", view.getAction() + " " + view.getData());
        ShareUrl("Share", "see");
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("#Intent;action=android.intent.action.SEND;type=text/plain;S.android.intent.extra.TEXT=see;end",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).toUri(0));
        OpenAppSettings();
        assertEquals("package:app.velrefen.game#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;launchFlags=0x10000000;end",
                activity.getNextStartedActivity().toUri(0));
    }

    @Test
    @Config(shadows = ShadowWidevine.class)
    public void uuidFromWidevineKeptAfterSuccess()
    {
        launch(null);
        setStaticField(GamePlatform.class, "m_uuid", "");
        ShadowWidevine.id = null;
        assertEquals("", GetUUID());
        ShadowWidevine.id = new byte[] {1, 2, (byte) 250, 9};
        assertEquals("AQL6CQ==", GetUUID());
        ShadowWidevine.id = new byte[] {7};
        assertEquals("AQL6CQ==", GetUUID());
    }

    @Test
    public void simulatorFromBuild()
    {
        launch(null);
        String phone = "FINGERPRINT=google/shiba/shiba:14/UQ1A:user/release-keys,PRODUCT=shiba,MODEL=Pixel 8,"
                + "MANUFACTURER=Google,BRAND=generic,DEVICE=shiba,HARDWARE=shiba";
        setBuild(phone);
        assertFalse(IsSimulator());
        for (String emulator : new String[] {"FINGERPRINT=generic/sdk/x", "FINGERPRINT=x/emulator/y", "PRODUCT=sdk",
                "PRODUCT=sdk_gphone64_arm64", "PRODUCT=google_sdk", "MODEL=Android Emulator", "MODEL=Android SDK built for x86",
                "MANUFACTURER=Genymotion", "DEVICE=generic_x86", "HARDWARE=goldfish", "HARDWARE=ranchu"})
        {
            setBuild(emulator);
            assertTrue(emulator, IsSimulator());
            setBuild(phone);
        }
    }

    @Test
    public void microphonePermission()
    {
        Activity activity = launch(null).get();
        assertFalse(HasMicrophonePermissions());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(HasMicrophonePermissions());
    }

    @Test
    public void urlSchemeFollowsIntent()
    {
        ActivityController<CustomMainActivity> controller = launch("velrefen://invite?code=7");
        assertEquals("velrefen://invite?code=7", GetUrlScheme());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("velrefen://shop")));
        assertEquals("velrefen://shop", GetUrlScheme());
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("", GetUrlScheme());
    }

    @Test
    public void deviceAndAppInfo() throws Exception
    {
        Activity activity = launch(null).get();
        setBuild("BRAND=google,MODEL=Pixel 8,DISPLAY=UQ1A.240205");
        setStaticField(Build.VERSION.class, "RELEASE", "14");
        assertEquals("google", GetDeviceBrand());
        assertEquals("Pixel 8", GetSystemModel());
        assertEquals("14-(UQ1A.240205)", GetOSVersion());
        assertEquals("4.16", GetApplicationVersion());
        assertEquals(28, GetApplicationBuildNumber());
        try (ZipFile apk = new ZipFile("target/resources.ap_"))
        {
            assertArrayEquals(apk.getInputStream(apk.getEntry("res/mipmap/app_icon.png")).readAllBytes(), GetAppIcon());
        }

        assertFalse(IsGooglePlayInstalled());
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(play);
        assertTrue(IsGooglePlayInstalled());
    }

    @Test
    public void vibrateAndHourFormat()
    {
        Activity activity = launch(null).get();
        Vibrate(250);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());

        assertFalse(IsHour24());
        ShadowSettings.set24HourTimeFormat(false);
        assertFalse(IsHour24());
        ShadowSettings.set24HourTimeFormat(true);
        assertTrue(IsHour24());
    }

    @Test
    public void backKeyReachesListener()
    {
        Activity activity = launch(null).get();
        StringBuilder seen = new StringBuilder();
        GameFrameEvent.SetOnKeyPressedListener(new GameFrameEvent.OnKeybackListener()
        {
            public void onKeybackDown() { seen.append("down,"); }

            public void onKeybackUp() { seen.append("up,"); }
        });
        try
        {
            press(activity, KeyEvent.KEYCODE_BACK);
            assertEquals("down,up,", seen.toString());
            press(activity, KeyEvent.KEYCODE_A);
            GameFrameEvent.SetEnable(false);
            press(activity, KeyEvent.KEYCODE_BACK);
            assertEquals("down,up,", seen.toString());
        }
        finally
        {
            GameFrameEvent.SetEnable(true);
        }
    }

    @Test
    public void streamingAssets() throws Exception
    {
        launch(null);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/sample.txt")), StreamingAssetsLoader.GetAssets("sample.txt"));
        assertNull(StreamingAssetsLoader.GetAssets("missing.bin"));
    }
}
