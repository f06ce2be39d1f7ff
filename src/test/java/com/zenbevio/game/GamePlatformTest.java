/*
 * Robolectric tests for GamePlatform's static helpers, each called after a CustomMainActivity
 * launch. Started intents are read back from the shadow activity. Build fields are rewritten by
 * reflection to play phones and emulators, and a MediaDrm shadow decides whether a device id
 * exists. The tests cover the clipboard, intents to other apps and settings, streaming assets, app
 * and device info, the cached device id, microphone permission, vibration, the 24-hour setting and
 * back-key events.
 */
package com.zenbevio.game;

import static com.zenbevio.game.GamePlatform.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.util.UUID;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePlatformTest.ShadowWidevine.class)
public class GamePlatformTest
{
    /** The device's Widevine DRM; none while id is null. */
    @Implements(MediaDrm.class)
    public static class ShadowWidevine
    {
        /**
         * Static, so a test can set it before any MediaDrm is built; null makes construction
         * throw.
         */
        static byte[] id;

        @Implementation
        protected void __constructor__(UUID uuid)
        {
            // Throwing from the constructor is how a device without DRM is played.
            if (id == null)
                throw new IllegalStateException("no drm");
        }

        @Implementation
        protected byte[] getPropertyByteArray(String name)
        {
            // Only the deviceUniqueId property is answered; any other name reads null.
            return name.equals("deviceUniqueId") ? id : null;
        }

        @Implementation
        protected void release()
        {
        }
    }

    private static CustomMainActivity launch(Uri data)
    {
        return Robolectric.buildActivity(CustomMainActivity.class, new Intent(Intent.ACTION_VIEW, data)).setup().get();
    }

    /**
     * Takes "NAME=value" pairs joined by commas and applies them left to right, so a later pair
     * for the same field wins; values can't contain ',' or '='.
     */
    private static void setBuild(String fields)
    {
        for (String f : fields.split(","))
            setStaticField(Build.class, f.split("=")[0], f.split("=")[1]);
    }

    /**
     * Sends a full down-then-up pair, as a real key press does, so both listener callbacks can
     * fire.
     */
    private static void press(Activity activity, int key)
    {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void clipboardIntentsAndAssets()
    {
        ShadowActivity activity = shadowOf(launch(null));
        // The clipboard reads empty before anything is copied.
        assertEquals("", GetClipboardText());
        assertTrue(CopyToClipboard("c"));
        assertEquals("c", GetClipboardText());

        assertTrue(OpenIntent("p", "p.M"));
        // The launch intent targets class p.M in package p as MAIN/LAUNCHER with flag 0x10000000,
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals("Intent { act=android.intent.action.MAIN cat=[android.intent.category.LAUNCHER] flg=0x10000000 cmp=p/.M }",
                activity.getNextStartedActivity().toString());
        assertTrue(OpenUrl("x:y"));
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse("x:y")).filterEquals(activity.getNextStartedActivity()));
        ShareUrl("S", "see");
        // ShareUrl starts a chooser; the wrapped EXTRA_INTENT is a plain-text SEND that carries
        // only the text, not the title.
        assertEquals("#Intent;action=android.intent.action.SEND;type=text/plain;S.android.intent.extra.TEXT=see;end",
                ((Intent) activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).toUri(0));
        OpenAppSettings();
        // App settings open on a package: URI for the app's own package, in a new task.
        assertEquals("package:app.velrefen.game#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;launchFlags=0x10000000;end",
                activity.getNextStartedActivity().toUri(0));

        // Asset bytes come back whole, and a missing asset gives null.
        assertArrayEquals("streaming asset\n".getBytes(), StreamingAssetsLoader.GetAssets("sample.txt"));
        assertNull(StreamingAssetsLoader.GetAssets("missing.bin"));
    }

    @Test
    public void deviceAndAppInfo() throws Exception
    {
        CustomMainActivity activity = launch(Uri.parse("v://a"));
        // GetUrlScheme returns the data of the latest intent; after a new intent without data it
        // is empty.
        assertEquals("v://a", GetUrlScheme());
        activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("", GetUrlScheme());

        assertEquals("4.16", GetApplicationVersion());
        assertEquals(28, GetApplicationBuildNumber());
        // The icon bytes are compared with the packaged PNG in the resource archive under target.
        try (ZipFile apk = new ZipFile("target/resources.ap_"))
        {
            assertArrayEquals(apk.getInputStream(apk.getEntry("res/mipmap/app_icon.png")).readAllBytes(), GetAppIcon());
        }

        assertFalse(IsGooglePlayInstalled());
        // Play is reported installed only once the com.android.vending package exists.
        shadowOf(activity.getPackageManager()).addPackage("com.android.vending");
        assertTrue(IsGooglePlayInstalled());

        // Clearing the cached id makes GetUUID ask MediaDrm again.
        setStaticField(GamePlatform.class, "m_uuid", "");
        ShadowWidevine.id = null;
        // No DRM gives an empty id, and the empty id is not kept, so the next call reads the DRM
        // again.
        assertEquals("", GetUUID());
        ShadowWidevine.id = new byte[] {1, 2};
        // The device id {1, 2} is Base64 encoded to "AQI="; once found it is cached, so a changed
        // id still returns it.
        assertEquals("AQI=", GetUUID());
        ShadowWidevine.id = new byte[] {7};
        assertEquals("AQI=", GetUUID());

        // A phone profile: the brand is generic but the device isn't, so the rule that needs both
        // stays off.
        String phone = "FINGERPRINT=g/p,PRODUCT=p,MODEL=Pixel,MANUFACTURER=Google,BRAND=generic,DEVICE=p,HARDWARE=p,DISPLAY=d";
        setBuild(phone);
        setStaticField(Build.VERSION.class, "RELEASE", "14");
        assertEquals("generic", GetDeviceBrand());
        assertEquals("Pixel", GetSystemModel());
        // The OS version joins release and display as release-(display).
        assertEquals("14-(d)", GetOSVersion());
        assertFalse(IsSimulator());
        // Each entry changes one field of the phone profile, and on its own must make IsSimulator
        // true; DEVICE=generic works only together with the profile's generic brand.
        for (String emulator : ("FINGERPRINT=generic;FINGERPRINT=emulator;PRODUCT=sdk;PRODUCT=sdk_gphone;PRODUCT=google_sdk;MODEL=Emulator;"
                + "MODEL=Android SDK built for x86;MANUFACTURER=Genymotion;DEVICE=generic;HARDWARE=goldfish;HARDWARE=ranchu").split(";"))
        {
            setBuild(phone + "," + emulator);
            assertTrue(emulator, IsSimulator());
        }
    }

    @Test
    public void microphoneVibrateHourAndBackKey()
    {
        Activity activity = launch(null);
        // The permission starts ungranted, so the first check is false.
        assertFalse(HasMicrophonePermissions());
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(HasMicrophonePermissions());

        Vibrate(250);
        // The requested duration reaches the system Vibrator unchanged.
        assertEquals(250, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        // With no setting stored, 24-hour format reads false.
        assertFalse(IsHour24());
        ShadowSettings.set24HourTimeFormat(false);
        assertFalse(IsHour24());
        ShadowSettings.set24HourTimeFormat(true);
        assertTrue(IsHour24());

        StringBuilder seen = new StringBuilder();
        GameFrameEvent.SetOnKeyPressedListener(new GameFrameEvent.OnKeybackListener()
        {
            public void onKeybackDown() { seen.append("down,"); }

            public void onKeybackUp() { seen.append("up,"); }
        });
        // BACK yields down then up, while KEYCODE_A is ignored, and BACK adds nothing while events
        // are disabled; so only the first press is recorded.
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_A);
        GameFrameEvent.SetEnable(false);
        press(activity, KeyEvent.KEYCODE_BACK);
        GameFrameEvent.SetEnable(true);
        assertEquals("down,up,", seen.toString());
    }
}
