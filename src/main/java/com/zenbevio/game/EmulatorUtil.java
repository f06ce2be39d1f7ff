package com.zenbevio.game;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a phone by the values that android.os.Build reports. The context is the
 * caller's activity; only Build is read.
 */
public class EmulatorUtil
{
    public static boolean IsEmulator(Context context)
    {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.PRODUCT.equals("sdk")
                || Build.PRODUCT.startsWith("sdk_gphone")
                || Build.PRODUCT.equals("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
