/*
 * Runs once when the application process starts. It turns on crash reporting, then has the
 * GameClass singleton load preferences and the puzzle list. Last, it records the default display's
 * pixel size in Constants, where InGameClass reads the height to flip touch Y.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.main;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class AppClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();


        Fabric.with(this, new Crashlytics());

        GameClass.getInstance().onCreate(getApplicationContext());


        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // With no WindowManager, DEVICE_WIDTH and DEVICE_HEIGHT keep their default of 0.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
            Constants.setDimensions(metrics.widthPixels, metrics.heightPixels, metrics.density);
        }

    }
}
