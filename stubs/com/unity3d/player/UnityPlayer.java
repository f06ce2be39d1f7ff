// Stand-in for Unity's player class (com.unity3d.player.UnityPlayer): the engine is not rebuilt.
// It only holds the activity that the game runs in, as Unity's player does.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;
}
