/*
 * Not an assertion test but a runner that starts the app as a launcher would, by asking the
 * package manager for the MAIN/LAUNCHER activity in the app's own package. It prints the text of
 * every visible TextView on the screen and saves a PNG picture of the whole window.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README), not a test: Robolectric creates the Application from the
 * manifest, then the launcher activity found through its MAIN/LAUNCHER intent; the texts of its
 * views are printed and the screen is written to target/screen_main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; an empty result throws IndexOutOfBoundsException.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The intent now names the resolved component explicitly.
        launch.setClassName(app, info.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Application: " + app.getClass().getName() + ", launcher: " + info.activityInfo.name);
        View root = activity.getWindow().getDecorView();
        print(root);
        // Uses the laid-out size from setup(); a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so it resolves against the working directory, and the target folder
        // must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen_main.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen_main.png");
    }

    /**
     * Walks the tree depth first. Visibility is checked only on the view itself, so a visible
     * TextView, Buttons included, inside an invisible parent is still printed.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
