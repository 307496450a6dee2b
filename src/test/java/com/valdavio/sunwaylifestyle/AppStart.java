/*
 * Both entry points go through start() and differ only in the screen qualifiers Robolectric
 * applies. NATIVE graphics mode makes views draw real pixels, so the saved PNG shows the screen.
 */
package com.valdavio.sunwaylifestyle;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the app as the phone or the tablet does, prints the
 * screen's title and what it shows, and saves a screenshot under target/.
 * Not a test; run it with mvn test -Dtest=AppStart#phone (or #tablet).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tablet() throws Exception {
        start("tablet");
    }

    private void start(String device) throws Exception {
        final Activity activity = AppRun.startFromSplash();
        // Gives the feeds a few seconds to arrive.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of a 300 ms sleep and a looper idle give about three seconds; nothing is
            // asserted, so a slower feed just prints an empty list.
            Thread.sleep(300);
            AppRun.idle();
        }
        // Lets the images fade in.
        AppRun.drawFrames(activity);
        File screenshot = new File("target/start-" + device + ".png");
        AppRun.screenshot(activity, screenshot);
        System.out.println("== " + device + ": " + activity.getClass().getSimpleName());
        System.out.println("title: " + ((ActionBarActivity) activity).getSupportActionBar().getTitle());
        // Reads only the fragment container, so the action bar title printed above is not repeated
        // here.
        System.out.println("shows: " + AppRun.texts(activity.findViewById(R.id.container)));
        System.out.println("screenshot: " + screenshot.getAbsolutePath());
    }
}
