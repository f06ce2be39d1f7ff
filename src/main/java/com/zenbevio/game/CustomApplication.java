/*
 * Application entry point that turns on Branch SDK logging and creates Branch's automatic instance
 * before any activity starts, so later BranchIO calls find that instance already in place.
 */
package com.zenbevio.game;

import android.app.Application;
import android.util.Log;

import io.branch.referral.Branch;

public class CustomApplication extends Application
{

    @Override
    public void onCreate()
    {
        Log.i("Unity", "-------------------------------  CustomApplication.onCreate  -------------------------------");
        super.onCreate();
        // setup Branch SDK
        Branch.enableLogging();
        Branch.getAutoInstance(this);
    }
}
