/*
 * Reads a whole file from the app's assets by path into a byte array, returning null and logging
 * on any error.
 */
package com.zenbevio.game;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.InputStream;

public class StreamingAssetsLoader {

    public static byte[] GetAssets(String path) {
        byte[] result = null;
        try {
            InputStream inputStream = UnityPlayer.currentActivity.getAssets().open(path);
            // The buffer is sized from available(); if fewer bytes arrive, readFully throws and
            // null is returned.
            result = new byte[inputStream.available()];
            new DataInputStream(inputStream).readFully(result);
            inputStream.close();
        }
        catch (Exception ex) {
            Log.i("Unity" , "读取assets目录出错 , name = " + path + " , error = " + ex.getMessage());
            result = null;
        }
        return result;
    }
}
