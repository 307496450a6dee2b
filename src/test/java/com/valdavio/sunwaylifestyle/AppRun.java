/*
 * Drives the app under Robolectric the way a device launch does, and gives the tests and the start
 * command shared helpers. startFromSplash builds the splash, moves the main looper past its delay
 * and builds whichever main class the splash's intent names. idle, drawFrames and waitFor each
 * advance that same main looper in their own way, while texts and screenshot read the views that
 * result. answer skips the network by calling a feed list's response callback directly.
 */
package com.valdavio.sunwaylifestyle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app as the phone does, for the start command and the tests: the splash, its timer,
 * the main activity it opens. Network answers arrive on other threads, so waits idle the main
 * looper until a condition holds.
 */
public class AppRun {

    /** The splash screen, then the main activity its 3-second timer starts. */
    public static Activity startFromSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Moving the looper clock forward runs the splash's delayed start; Robolectric records the
        // started intent rather than launching it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper, including posted animation frames. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Robolectric draws no frames by itself; views that animate while drawn (a drawer sliding
     * open) need these.
     */
    public static void drawFrames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty 50 ms steps move about one second of looper time, drawing once after each step so
        // frame-driven animations move forward.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    /** Idles the main looper until the condition holds, or fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The condition is checked before any sleep, so one that already holds returns at
            // once; otherwise each 50 ms sleep lets background threads post their results, which
            // idle() then runs.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected;
        // text views with empty text are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent folder, such as target/, when it is missing; a path with no parent
        // folder makes getParentFile return null and this throw.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Hands a feed list's request callback (its one anonymous class) the answer for a page, as Ion
     * does when the response arrives: for feed shapes the stub server does not give.
     */
    @SuppressWarnings("unchecked")
    public static void answer(Object list, int pageNum, String json) throws Exception {
        // Java names a class's first anonymous class Outer$1, so this finds the list's callback by
        // name and takes its sole declared constructor, whose parameters are the values it
        // captures.
        Constructor<?> callback = Class.forName(list.getClass().getName() + "$1").getDeclaredConstructors()[0];
        callback.setAccessible(true);
        Class<?>[] types = callback.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Parameters are filled by type: an int gets the page number, a Context gets the test
            // application and any other type gets the list itself.
            args[i] = types[i] == int.class ? pageNum : types[i] == Context.class ? RuntimeEnvironment.getApplication() : list;
        }
        ((FutureCallback<JsonArray>) callback.newInstance(args)).onCompleted(null, new JsonParser().parse(json).getAsJsonArray());
    }
}
