/*
 * Static device and app helpers called from the game, each working against
 * UnityPlayer.currentActivity. They cover the clipboard, launching other apps, opening URLs and
 * share sheets, permission and settings checks, build and version info, app icon bytes, vibration
 * and the clock format. Many calls catch exceptions and return a neutral value (false, "", 0 or
 * null) instead of throwing. Others, such as ShareUrl, OpenAppSettings, Vibrate and IsHour24, have
 * no such guard. GetUUID keeps its result in a static cache.
 */
package com.zenbevio.game;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.UUID;

public class GamePlatform
{
    public static boolean CopyToClipboard(String text)
    {
        try
        {
            ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        catch (Exception ex)
        {
            // Any failure, including a missing activity or clipboard service, is reported as false
            // rather than thrown.
            return false;
        }

        return true;
    }

    public static boolean OpenIntent(String packageName, String className)
    {
        try
        {
            Intent intent = new Intent();
            // Targets one explicit activity by package and class name, and FLAG_ACTIVITY_NEW_TASK
            // starts it in its own task. If the component does not exist, startActivityForResult
            // throws and the method returns false.
            ComponentName cn = new ComponentName(packageName, className);
            //设置intent的动作为MAIN
            intent.setAction(Intent.ACTION_MAIN);
            //若系统中有多个LAUNCHER，则需要添加如下
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //设置ComponentName参数1:packagename参数2:MainActivity路径
            intent.setComponent(cn);
            //调用Activity
            UnityPlayer.currentActivity.startActivityForResult(intent, 0);
            return true;
        }
        catch (Exception e)
        {
            Log.e("Unity", "OpenIntent fail -> " + e.getMessage());
            return false;
        }
    }

    /**
     * Cache for GetUUID. The empty string means the ID has not been obtained yet. A failed lookup
     * resets it to empty, so the next call tries again.
     */
    private static String m_uuid = "";

    public static String GetUUID()
    {
        if (m_uuid == "")
        {
            try
            {
                final UUID WIDE_VINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
                // Reads the per-device identifier exposed by the DRM scheme that WIDE_VINE_UUID
                // selects. The MediaDrm object is released before encoding, so its native resource
                // is not held.
                MediaDrm wvDrm = new MediaDrm(WIDE_VINE_UUID);
                byte[] wvId = wvDrm.getPropertyByteArray("deviceUniqueId");
                wvDrm.release();
                // NO_WRAP keeps the Base64 text on one line, giving a single token usable as an
                // ID.
                m_uuid = Base64.encodeToString(wvId, Base64.NO_WRAP);
            }
            catch (Exception e)
            {
                Log.e("Unity", "GetUUID fail -> " + e.getMessage());
                m_uuid = "";
            }
        }
        return m_uuid;
    }

    public static boolean OpenUrl(String url)
    {
        try
        {
            Intent start = new Intent();
            start.setAction(Intent.ACTION_VIEW);
            start.setData(Uri.parse(url));
            UnityPlayer.currentActivity.startActivity(start);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    public static void ShareUrl(String title, String content)
    {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
        sharingIntent.setType("text/plain");

        // Shares plain text through the system chooser: title becomes the chooser heading and
        // content is the text that gets shared.
        Intent chooser = Intent.createChooser(sharingIntent, title);
        UnityPlayer.currentActivity.startActivity(chooser);
    }

    public static String GetClipboardText()
    {
        try
        {
            ClipboardManager clipboardManager = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = clipboardManager.getPrimaryClip();
            // Returns "" when there is no clip or the clip is empty. Any exception, including a
            // first item without text, also gives "".
            if (data == null || data.getItemCount() <= 0)
                return "";
            return data.getItemAt(0).getText().toString();
        }
        catch (Exception ex)
        {
        }

        return "";
    }

    public static boolean IsSimulator()
    {
        try
        {
            // Emulator detection is delegated to EmulatorUtil; if it throws, the device is
            // reported as not an emulator.
            return EmulatorUtil.IsEmulator(UnityPlayer.currentActivity);
        }
        catch (Exception ex)
        {

        }
        return false;
    }

    private static boolean HasPermissions(String permission)
    {
        // Checks against the calling pid and uid from Binder. Outside a Binder call these are the
        // app's own ids, so the result reflects the game's own grant.
        return PermissionChecker.checkPermission(UnityPlayer.currentActivity, permission, Binder.getCallingPid(), Binder.getCallingUid(), UnityPlayer.currentActivity.getPackageName()) == PermissionChecker.PERMISSION_GRANTED;
    }

    public static boolean HasMicrophonePermissions()
    {
        return HasPermissions(Manifest.permission.RECORD_AUDIO);
    }

    public static void OpenAppSettings()
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's system details page, where the user can grant permissions refused
        // earlier, for example after HasMicrophonePermissions returned false.
        intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static String GetUrlScheme()
    {
        Intent intent = UnityPlayer.currentActivity.getIntent();
        String data = intent.getDataString();
        // Returns the full URI string of the current intent, or "" when the intent carries no
        // data. CustomMainActivity keeps this intent current in onNewIntent.
        return data == null ? "" : data;
    }

    public static String GetDeviceBrand()
    {
        return Build.BRAND;
    }

    public static String GetSystemModel()
    {
        return Build.MODEL;
    }

    public static String GetOSVersion()
    {
        // Combines the release with the build display id; for example, release "13" and display
        // "ABC.1" give "13-(ABC.1)".
        return Build.VERSION.RELEASE + "-(" + Build.DISPLAY + ")";
    }

    public static String GetApplicationVersion()
    {
        try
        {
            PackageInfo pinfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            // versionName can be null when none is declared; a failed lookup returns "".
            return pinfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public static int GetApplicationBuildNumber()
    {
        try
        {
            PackageInfo pinfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            // Reads the int versionCode; any failure returns 0.
            return pinfo.versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    public static byte[] GetAppIcon()
    {
        try
        {
            int resid = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon", "mipmap", UnityPlayer.currentActivity.getPackageName());
            InputStream bitmapStream = UnityPlayer.currentActivity.getResources().openRawResource(resid);
            // available() is taken as the full size of the resource stream, which is then read in
            // one call. A zero size gives null. A missing "app_icon" mipmap also gives null,
            // because its id of 0 makes openRawResource throw.
            int bufferSize = bitmapStream.available();
            if (bufferSize <= 0)
            {
                bitmapStream.close();
                return null;
            }
            byte[] buffer = new byte[bufferSize];
            bitmapStream.read(buffer);
            bitmapStream.close();

            return buffer;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean IsGooglePlayInstalled()
    {
        boolean isInstalled = false;
        try
        {
            // Whether the Play Store package is present decides the answer. Only
            // NameNotFoundException is caught, so other failures propagate to the caller.
            UnityPlayer.currentActivity.getPackageManager().getPackageInfo("com.android.vending", 0);
            isInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static void Vibrate(int milliseconds)
    {
        Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds and is passed to the single-argument vibrate call.
        vibrator.vibrate(milliseconds);
    }

    public static boolean IsHour24()
    {
        String strTimeFormat = Settings.System.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.System.TIME_12_24);
        // Returns true only when the system setting is exactly "24"; an unset setting (null) or
        // "12" gives false.
        return strTimeFormat != null && strTimeFormat.equals("24");
    }
}
