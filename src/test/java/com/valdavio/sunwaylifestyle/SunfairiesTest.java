/*
 * Robolectric tests for the Sunfairies screens of MainActivity. They cover the login and quiz
 * gates in front of the game, the camera game's catch by aim and swing, the voucher grid with its
 * paging, refresh and stamps, the redeem window with its passcode, and the image message activity.
 * Helpers build the activity, set the member's preferences, click views and idle the looper
 * through AppRun. They also stand in for the platform by firing surface callbacks and rotation and
 * accelerometer events by hand. The voucher list is a singleton that outlives each test, so every
 * test starts by resetting it. The game's drawing thread runs on its own, so an @After hook stops
 * it.
 */
package com.valdavio.sunwaylifestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.URLDecoder;
import java.time.Duration;

/**
 * Sunfairies: the overview and its gates, the catch game, the voucher list and redemption, against
 * the stub server. Catches go to VP1002 (this class alone catches); VP1002's voucher 6 is redeemed here.
 */
@RunWith(RobolectricTestRunner.class)
public class SunfairiesTest {

    /**
     * Sensors registered with the shadow SensorManager in freshInstall; sense() sends events from
     * them to whatever listeners the game has registered.
     */
    private Sensor rotation, accelerometer;
    /**
     * Kept by overview() and the drawing test so that tests can pause and resume the same activity
     * later.
     */
    private ActivityController<MainActivity> controller;
    private SunfairiesGameFragment game;

    @Before
    public void freshInstall() throws Exception {
        // Static state survives from one test to the next in the same JVM, so the login origin is
        // cleared before any activity is built.
        ValdavioPalsFragment.loginToPalsFrom = null;
        // getInstance returns one shared list, so the vouchers, listener and end-of-feed flag left
        // by an earlier test would otherwise leak into this one.
        SunfairiesVoucherList vouchers = SunfairiesVoucherList.getInstance();
        vouchers.clearList();
        vouchers.mListener = null;
        vouchers.endOfFeed = false;
        // isRefreshing is private, so it is reset by reflection; a flag left true would presumably
        // keep the next test's feed from loading.
        java.lang.reflect.Field refreshing = SunfairiesVoucherList.class.getDeclaredField("isRefreshing");
        refreshing.setAccessible(true);
        refreshing.set(vouchers, false);
        // The phone's sensors and the game's sounds.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Rotation vector and accelerometer are kept in fields for sense(); the magnetic field
        // sensor is only registered, so that a game needing all three finds them present.
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(rotation);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // The shadow media player needs media info for every data source it is given, so every
        // source gets a default info and the game's sounds can be created and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The phone's clock shows today (Robolectric's starts in 1970).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Whatever a failed test left running: no drawing thread outlives its test. */
    @After
    public void stopTheGame() throws Exception {
        // join waits at most five seconds, so a thread that ignores setRunning(false) cannot hang
        // the run.
        if (game != null) {
            game.animationThread.setRunning(false);
            game.animationThread.join(5000);
        }
    }

    /**
     * Writes with commit, not apply, so the values are on disk before the next activity is built
     * and reads them; a null palsId is never written here, and tests that need no login simply
     * skip this call.
     */
    private static void member(String palsId, boolean quizAnswered) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ValdavioPalsBundlePalsId", palsId).commit();
        context.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("sunfairieQuiz", quizAnswered).commit();
    }

    /**
     * The fragment in R.id.container is the one on screen; tests tell screens apart by its class
     * or its tag.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * setup() drives the activity through create, start, resume and visible. The drawer item is
     * then clicked with both position and id set to Constants.SUNFAIRIES_FRAGMENT, which opens the
     * Sunfairies overview.
     */
    private MainActivity overview() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(null, Constants.SUNFAIRIES_FRAGMENT, Constants.SUNFAIRIES_FRAGMENT);
        AppRun.idle();
        return activity;
    }

    /**
     * Each click is followed by idling, so fragment transactions and dialogs it starts are done
     * before the test checks the screen.
     */
    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        AppRun.idle();
    }

    /**
     * The null check comes first because the container can be empty while a transaction is still
     * pending; the lambda reads shown() twice, but both reads see the same state within one poll.
     */
    private static void waitForTag(final MainActivity activity, final String tag) throws Exception {
        AppRun.waitFor(() -> shown(activity) != null && tag.equals(shown(activity).getTag()));
    }

    /**
     * ShadowDialog gives the latest dialog created, or null if none was created in this test.
     * ProgressDialog is a kind of AlertDialog, so the cast also holds for the progress box.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Joins title and message as "title / message", the form every expected message string in
     * these tests is written in.
     */
    private static String text(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRun.idle();
    }

    /** Waits for a message box (not the progress) other than the given one; gives its title and message. */
    private static String nextMessage(final Dialog before) throws Exception {
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return text(dialog());
    }

    /** Opens the game from the overview, with the camera's and the drawing's surfaces created. */
    private void startGame(MainActivity activity) {
        // The capture tap opens the game directly only when the member is logged in and the quiz
        // is answered; otherwise the cast below fails.
        tap(activity, R.id.imgCapture);
        game = (SunfairiesGameFragment) shown(activity);
        // Robolectric creates no real surface, so every callback on the camera holder is told by
        // hand that its surface exists. Then a 1080 by 1920 change is sent, as on an upright
        // phone, which is the point at which the camera preview can start.
        for (SurfaceHolder.Callback callback : fake(game.mSurfaceHolder).getCallbacks()) {
            callback.surfaceCreated(game.mSurfaceHolder);
        }
        fake(game.mSurfaceHolder).emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        // The drawing lies over the camera's preview.
        assertSame(game.mSurfaceHolder, ((SurfaceView) ((ViewGroup) game.getView()).getChildAt(0)).getHolder());
        // The drawing surface's callbacks get the same treatment, which is what starts the game's
        // animation thread.
        SurfaceView drawing = (SurfaceView) ((ViewGroup) game.getView()).getChildAt(1);
        for (SurfaceHolder.Callback callback : fake(drawing.getHolder()).getCallbacks()) {
            callback.surfaceCreated(drawing.getHolder());
        }
    }

    /**
     * Under Robolectric, every SurfaceView's holder is the shadow's FakeSurfaceHolder, so this
     * cast holds for any holder passed in here.
     */
    private static ShadowSurfaceView.FakeSurfaceHolder fake(SurfaceHolder holder) {
        return (ShadowSurfaceView.FakeSurfaceHolder) holder;
    }

    private void sense(MainActivity activity, Sensor sensor, float... values) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Timestamps come from the shadow clock's elapsed time, so consecutive events carry times
        // that never go backwards.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** Turns the phone to a heading and tilts its camera to an angle from the ground (90 = level). */
    private void aim(MainActivity activity, double heading, double tilt) {
        // The four values form a unit quaternion in x, y, z, w order: a turn of -heading about the
        // vertical axis times a turn of tilt about the phone's x axis, with half angles as
        // quaternions need. For example, heading 0 and tilt 90 give h = 0 and t = π/4, so the
        // values are (0.707, 0, 0, 0.707).
        double h = Math.toRadians(heading) / 2, t = Math.toRadians(tilt) / 2;
        for (int i = 0; i < 3; i++) { // the game averages the last three readings
            sense(activity, rotation, (float) (Math.cos(h) * Math.sin(t)), (float) (-Math.sin(h) * Math.sin(t)),
                    (float) (-Math.sin(h) * Math.cos(t)), (float) (Math.cos(h) * Math.cos(t)));
        }
    }

    /** Looks around the first fairy's part of the sky (heading 0-60, tilt 90-134) until the crosshair is on it. */
    private void aimAtAFairy(MainActivity activity) throws Exception {
        // Tries headings 10, 30 and 50 with tilts 96, 112 and 128, nine aims in all, each waited
        // on for up to ten 50 ms sleeps. A fairy that never comes under the crosshair fails the
        // test after about 4.5 seconds.
        for (int heading = 10; heading <= 50; heading += 20) {
            for (int tilt = 96; tilt <= 128; tilt += 16) {
                aim(activity, heading, tilt);
                // isTargeted is set by the animation thread, not by the sensor event itself, so
                // the test has to wait a little after each aim.
                for (int wait = 0; wait < 10 && !game.animationThread.isTargeted(); wait++) {
                    Thread.sleep(50);
                }
                if (game.animationThread.isTargeted()) {
                    return;
                }
            }
        }
        throw new AssertionError("no fairy targeted");
    }

    /**
     * The game keeps its camera in a private field, so reflection is the only way to reach it and
     * check the shadow's preview state.
     */
    private Camera camera() throws Exception {
        java.lang.reflect.Field camera = SunfairiesGameFragment.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(game);
    }

    private void stopped() throws Exception {
        // After a catch or a leave, the game is expected to end its drawing thread on its own; if
        // it is still alive after five seconds, the assertion fails.
        game.animationThread.join(5000);
        assertFalse(game.animationThread.isAlive());
    }

    // Job 1 (and the capture-origin login, which returns to the overview).
    @Test
    public void captureAsksForALoginThenTheQuizThenOpensTheGame() throws Exception {
        // A fresh install has no member ID, so the first capture tap must ask for a login.
        MainActivity activity = overview();
        tap(activity, R.id.imgCapture);
        assertEquals("A little more..", shadowOf(dialog()).getTitle());
        // The positive button leads to the screen tagged "4", where the member ID is typed.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("4", shown(activity).getTag());
        ((EditText) activity.findViewById(R.id.etMeemberId)).setText("VP1002");
        tap(activity, R.id.btnLogin);
        // A login started from capture returns to the overview, whose tag is "6", rather than to
        // the pals screen.
        waitForTag(activity, "6");

        tap(activity, R.id.imgCapture);
        // The statement is true, so the positive button is the right answer.
        assertEquals("Valdavio Quiz / The name of Valdavio Pyramid's mascot is Leo the Lion. True or False?", text(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Correct answer / Let's catch a Sunfairie now!", text(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertSame(SunfairiesGameFragment.class, shown(activity).getClass());
        assertEquals("27", shown(activity).getTag());
        // Back from the game goes to the overview, not to the login or quiz that came before it.
        back(activity);
        assertSame(SunfairiesOverviewFragment.class, shown(activity).getClass());
    }

    @Test
    public void bothButtonsAskForALoginUntilTheMemberHasLoggedIn() throws Exception {
        MainActivity activity = overview();
        // With no member, both buttons show the same login box. Its negative button only closes
        // it, and the overview stays on screen.
        for (int button : new int[] {R.id.imgVouchers, R.id.imgCapture}) {
            tap(activity, button);
            assertEquals("A little more..", shadowOf(dialog()).getTitle());
            press(dialog(), AlertDialog.BUTTON_NEGATIVE);
            assertFalse(dialog().isShowing());
            assertEquals("6", shown(activity).getTag());
        }
        // A logged-in member who has not answered the quiz gets the voucher list at once, but the
        // quiz still stands in front of the game.
        member("VP1001", false);
        activity = overview();
        tap(activity, R.id.imgVouchers);
        assertSame(SunfairiesVoucherListFragment.class, shown(activity).getClass());
        back(activity);
        tap(activity, R.id.imgCapture);
        assertEquals("Valdavio Quiz", shadowOf(dialog()).getTitle());
    }

    @Test
    public void aWrongQuizAnswerAsksAgainAndARightOneIsAskedOnce() throws Exception {
        member("VP1002", false);
        MainActivity activity = overview();
        tap(activity, R.id.imgCapture);
        // The negative button answers "False", which is the wrong answer.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Wrong answer / Please try again.", text(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("6", shown(activity).getTag());

        tap(activity, R.id.imgCapture);
        assertEquals("Valdavio Quiz", shadowOf(dialog()).getTitle());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The first press answers the quiz correctly and the second closes "Correct answer", which
        // opens the game.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("27", shown(activity).getTag());
        back(activity);
        // After the first right answer the flag is kept, so capture opens the game with no new
        // dialog; the latest dialog is still the one from before.
        Dialog before = dialog();
        tap(activity, R.id.imgCapture);
        assertEquals("27", shown(activity).getTag());
        assertSame(before, dialog());
    }

    // Job 2: only this test catches, so it gets the pool's first voucher.
    @Test
    public void swingingHardWhileAimedAtAFairyCatchesAVoucher() throws Exception {
        // The quiz is marked answered, so the capture tap goes straight into the game.
        member("VP1002", true);
        MainActivity activity = overview();
        startGame(activity);
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing());
        // An orientation of 90 turns the camera's landscape preview upright for the portrait
        // surface.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertSame(game.mSurfaceHolder, shadowOf(camera).getPreviewDisplay());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.mpStart).getState());
        assertTrue(game.animationThread.isAlive());

        aimAtAFairy(activity);
        // A y acceleration of 30 counts as a hard swing. Because the crosshair is on a fairy, the
        // catch request starts and its progress box shows.
        sense(activity, accelerometer, 0, 30, 0);
        assertEquals("Looking For Voucher", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        waitForTag(activity, Integer.toString(Constants.SUNFAIRIES_VOUCHER_REDEEM_FRAGMENT));
        stopped();
        // Two seconds of main-looper time let the catch's sound finish; it is released after
        // playing, which is why its state is END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the catch's sound, played out
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(game.mpSuccess).getState());
        assertSame(SunFairiesRedeemFragment.class, shown(activity).getClass());
        assertEquals("Redeem Voucher", activity.getSupportActionBar().getTitle());
        assertTrue(AppRun.texts(shown(activity).getView()).contains("One scoop per voucher. Show this screen at the kiosk."));

        // Under it, the member's vouchers with the one caught.
        String caught = shown(activity).getArguments().getString("Id");
        back(activity);
        assertSame(SunfairiesVoucherListFragment.class, shown(activity).getClass());
        AppRun.waitFor(() -> SunfairiesVoucherList.getInstance().arrId.contains(caught));
        back(activity);
        assertEquals("6", shown(activity).getTag());
    }

    @Test
    public void noCatchWhileAimingAwayOrSwingingSoftly() throws Exception {
        member("VP1002", true);
        MainActivity activity = overview();
        startGame(activity);
        aimAtAFairy(activity);
        // A y of 10 is too soft to catch, even with the crosshair on a fairy.
        sense(activity, accelerometer, 0, 10, 0);
        // Heading 90 lies outside the heading range aimAtAFairy searches. The test waits until the
        // thread has dropped the target, so the hard swing after it hits nothing.
        aim(activity, 90, 90);
        AppRun.waitFor(() -> !game.animationThread.isTargeted());
        sense(activity, accelerometer, 0, 40, 0);
        // No dialog at all was created in this test, so neither swing started a request.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("27", shown(activity).getTag());
        back(activity);
        stopped();
    }

    /** A catch that gets no voucher (no connection, or the server's refusal) leaves the next swing free to catch. */
    @Test
    public void aFailedCatchLetsTheNextSwingCatch() throws Exception {
        // VP1009 is not known to the game server, so a request that does get out is refused.
        member("VP1009", true); // not a member the game server knows
        MainActivity activity = overview();
        startGame(activity);
        aimAtAFairy(activity);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the swing starts no request and shows no box; the saved info is
        // put back afterwards so that the next swing can reach the server.
        shadowOf(network).setActiveNetworkInfo(null);
        sense(activity, accelerometer, 0, 30, 0);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(network).setActiveNetworkInfo(connected);
        // A swing of -30 also catches, so the sign of y does not matter, only its size.
        sense(activity, accelerometer, 0, -30, 0);
        assertEquals("Looking For Voucher", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals("Request Error / Please try again later.", nextMessage(null));
        // The first error box is remembered, so the third swing has to produce a fresh error box;
        // this proves a refused catch does not block later catches.
        Dialog before = dialog();
        sense(activity, accelerometer, 0, 30, 0);
        assertEquals("Looking For Voucher", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals("Request Error / Please try again later.", nextMessage(before));
        back(activity);
        stopped();
    }

    @Test
    public void leavingTheGameStopsItAndReturnsToTheOverview() throws Exception {
        member("VP1002", true);
        MainActivity activity = overview();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // The game hides the action bar, and it must come back once the game is left.
        startGame(activity);
        assertFalse(activity.getSupportActionBar().isShowing());
        back(activity);
        stopped();
        // Back stops the thread but does not tear down the surface, so its destruction is fired by
        // hand; that is when the camera must be released.
        for (SurfaceHolder.Callback callback : fake(game.mSurfaceHolder).getCallbacks()) {
            callback.surfaceDestroyed(game.mSurfaceHolder);
        }
        assertTrue(shadowOf(camera()).isReleased());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Every game sound must be released on leaving, which is shown by the shadow state END.
        for (MediaPlayer sound : new MediaPlayer[] {game.mpStart, game.mpSwing1, game.mpSwing2, game.mpSwing3, game.mpSwing4}) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        }
        assertTrue(activity.getSupportActionBar().isShowing());
        // The fullscreen flag set by the game must be cleared again, or the overview would stay
        // fullscreen.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertSame(SunfairiesOverviewFragment.class, shown(activity).getClass());

        // The app sent to the background leaves the game too.
        startGame(activity);
        // Going to the background and back must also leave the game and stop its thread, landing
        // on the overview rather than resuming the game.
        controller.pause();
        AppRun.idle();
        controller.resume();
        AppRun.idle();
        stopped();
        assertSame(SunfairiesOverviewFragment.class, shown(activity).getClass());
    }

    /** A drawing's thread skips frames without a canvas, stops before its surface is gone, starts anew with it. */
    @Test
    public void aDrawingSurfaceCreatedAgainDrawsWithANewThread() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // SunFaeriesAnimationView reads the fairy count and one colour string per fairy from the
        // intent, so three entries are given for a count of three.
        Intent colours = new Intent().putExtra("sunfairies_numberOfFairies", 3);
        for (int i = 0; i < 3; i++) {
            colours.putExtra("sunfairies_" + i + "_sunfairie_Color", "255,0,160,0");
        }
        SunFairiesAnimationView fairies = new SunFairiesAnimationView(controller.get(), null);
        SunFaeriesAnimationView faeries = new SunFaeriesAnimationView(controller.get(), colours);
        for (SurfaceView drawing : new SurfaceView[] {fairies, faeries}) {
            SurfaceHolder.Callback callback = (SurfaceHolder.Callback) drawing;
            callback.surfaceCreated(drawing.getHolder());
            Thread first = drawing == fairies ? fairies.getThread() : faeries.getThread();
            // 200 ms lets the thread run its loop with the shadow holder, which offers no real
            // canvas; it must still be alive afterwards.
            Thread.sleep(200);
            assertTrue(first.isAlive());
            callback.surfaceDestroyed(drawing.getHolder());
            // This is checked straight after surfaceDestroyed returns, so that call must wait for
            // the thread to end before the surface goes.
            assertFalse(first.isAlive());
            // A Java Thread can only be started once, so a recreated surface needs a new thread
            // object that is running.
            callback.surfaceCreated(drawing.getHolder());
            Thread again = drawing == fairies ? fairies.getThread() : faeries.getThread();
            assertTrue(again != first && again.isAlive());
            callback.surfaceDestroyed(drawing.getHolder());
        }
    }

    // Job 3.
    @Test
    public void vouchersShowsTheMembersVouchersRefreshesAndOpensOne() throws Exception {
        member("VP1001", true);
        MainActivity activity = overview();
        // The overview loads VP1001's feed into the singleton, five vouchers from the stub, before
        // the list is opened.
        AppRun.waitFor(() -> SunfairiesVoucherList.getInstance().arrId.size() == 5);
        tap(activity, R.id.imgVouchers);
        GridView grid = (GridView) activity.findViewById(R.id.gvVoucher);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Voucher List", activity.getSupportActionBar().getTitle());
        AppRun.waitFor(() -> SunfairiesVoucherList.getInstance().endOfFeed); // its end asked for the next page: none

        ViewGroup pull = (ViewGroup) activity.findViewById(R.id.pull_to_refresh_voucher_list);
        // Emptying the list first proves that the five counted afterwards come from the refresh,
        // not from what was already there.
        SunfairiesVoucherList.getInstance().clearList();
        pullDown(pull);
        // Child 1 of the pull layout is its refresh indicator; it shows while refreshing and goes
        // when the feed returns.
        assertEquals(View.VISIBLE, pull.getChildAt(1).getVisibility());
        AppRun.waitFor(() -> pull.getChildAt(1).getVisibility() == View.GONE);
        assertEquals(5, SunfairiesVoucherList.getInstance().arrId.size());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppRun.idle();
        assertSame(SunFairiesRedeemFragment.class, shown(activity).getClass());
        // Each screen is found by its own ID: the list under the voucher too.
        assertEquals(Integer.toString(Constants.SUNFAIRIES_VOUCHER_REDEEM_FRAGMENT), shown(activity).getTag());
        // The list stays in the back stack under its own tag, so back from a voucher finds it
        // again.
        assertSame(SunfairiesVoucherListFragment.class, activity.getSupportFragmentManager()
                .findFragmentByTag(Integer.toString(Constants.SUNFAIRIES_VOUCHER_LIST_FRAGMENT)).getClass());
        assertEquals("One scoop per voucher. Show this screen at the kiosk.",
                ((TextView) activity.findViewById(R.id.voucher_description)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.voucher_timer1)).getText().toString().startsWith("11 days"));
    }

    /** Opened before anything is stored, the list waits for the feed; at its end it pages until a page is empty. */
    @Test
    public void theListWaitsForTheFeedThenPagesToItsEnd() throws Exception {
        member("VP1001", true);
        MainActivity activity = overview();
        SunfairiesVoucherList vouchers = SunfairiesVoucherList.getInstance();
        AppRun.waitFor(() -> vouchers.arrId.size() == 5);
        // Nothing kept on the phone yet: the list says there is no voucher only if the feed has none.
        activity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", 0).edit().clear().commit();
        tap(activity, R.id.imgVouchers);
        GridView grid = (GridView) activity.findViewById(R.id.gvVoucher);
        AppRun.waitFor(() -> grid.getAdapter().getCount() == 5);
        assertNull(ShadowDialog.getLatestDialog());
        // At the grid's end the next page is asked for; it is empty, so the feed ends with the five.
        AppRun.waitFor(() -> vouchers.endOfFeed);
        assertEquals(5, vouchers.arrId.size());
        assertEquals(5, grid.getAdapter().getCount());
        // An empty page is told to the list as a full one is.
        boolean[] told = {false};
        // The listener is replaced so that the test sees the call when a page that adds nothing
        // comes in.
        vouchers.mListener = () -> told[0] = true;
        // nextNumOfPages is the page after the last one loaded, which for this member is empty.
        vouchers.getFeed(activity, vouchers.nextNumOfPages);
        AppRun.waitFor(() -> told[0]);
    }

    private static void pullDown(ViewGroup pull) {
        // All four events share one down time and are spaced 50 ms apart. The pointer starts at y
        // 10, moves to 60, then to half the view's height, and lifts there.
        long time = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        float[] ys = {10, 60, pull.getHeight() / 2f, pull.getHeight() / 2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], x, ys[i], 0);
            pull.dispatchTouchEvent(event);
            // MotionEvent.obtain draws from a pool, so each event is given back once dispatched.
            event.recycle();
        }
    }

    /** The stamps the grid shows, told by the colour at the top middle of each cell, where a stamp's ring is. */
    private static String stamps(GridView grid) {
        // Only the cells the grid has laid out as children are read, one per visible voucher.
        View[] cells = new View[grid.getChildCount()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = grid.getChildAt(i);
        }
        return stamps(cells);
    }

    private static String stamps(View... cells) {
        // Needs at least one cell, because the resources come from the first one.
        Resources resources = cells[0].getResources();
        // The reference colour for each stamp is read once from its drawable resource at one fixed
        // point, for comparison with the same spot in each cell.
        int expired = BitmapFactory.decodeResource(resources, R.drawable.sunfairies_stamp_expired).getPixel(64, 12);
        int redeemed = BitmapFactory.decodeResource(resources, R.drawable.sunfairies_stamp_redeemed).getPixel(64, 12);
        StringBuilder stamps = new StringBuilder();
        for (View cell : cells) {
            Drawable drawable = ((ImageView) cell).getDrawable();
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            // A cell with no bitmap yet reads as colour 0 and prints "- ". Each entry ends with a
            // space, so five cells give a string such as "- expired - expired redeemed ".
            int colour = bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 10);
            stamps.append(colour == expired ? "expired " : colour == redeemed ? "redeemed " : "- ");
        }
        return stamps.toString();
    }

    @Test
    public void expiredAndRedeemedVouchersAreStampedAndSaySo() throws Exception {
        member("VP1001", true);
        MainActivity activity = overview();
        AppRun.waitFor(() -> SunfairiesVoucherList.getInstance().arrId.size() == 5);
        tap(activity, R.id.imgVouchers);
        GridView grid = (GridView) activity.findViewById(R.id.gvVoucher);
        // Vouchers 1-5: normal, expired, window open, window ended, redeemed; the stamps stay once loaded.
        String stamped = "- expired - expired redeemed ";
        // Vouchers 1 to 5 should show no stamp, expired, no stamp, expired, and redeemed.
        AppRun.waitFor(() -> stamps(grid).equals(stamped));
        // Waiting 500 ms more and idling checks that no late image load swaps a stamp out once it
        // has shown.
        Thread.sleep(500);
        AppRun.idle();
        assertEquals(stamped, stamps(grid));
        // A cell taken over by another voucher while its former image still loads keeps the new one.
        Ion.getDefault(activity).getBitmapCache().clear();
        ListAdapter cells = grid.getAdapter();
        // A fresh view for position 4 is filled until it shows the redeemed stamp, which puts that
        // image back into the cache.
        View cell = cells.getView(4, null, grid);
        AppRun.waitFor(() -> stamps(cell).equals("redeemed "));
        // The same view is reused for position 0, starting a load, and then at once for position 4
        // again. The load for 0 is still pending when the view is given back to 4.
        cells.getView(0, cell, grid); // its image loads again
        cells.getView(4, cell, grid); // this one is at hand
        ImageView sameImage = (ImageView) cells.getView(0, null, grid); // shows when that load is done
        Drawable placeholder = sameImage.getDrawable();
        // A separate view for position 0 shows when that pending load has finished; after that,
        // the reused cell must still show voucher 4's redeemed stamp, not voucher 0's image.
        AppRun.waitFor(() -> sameImage.getDrawable() != placeholder);
        AppRun.idle();
        assertEquals("redeemed ", stamps(cell));

        String expiredText = "Expired Voucher / Unfortunately this voucher has already expired.\n\nContinue playing Sunfairies to catch more vouchers!";
        // Positions 1 and 3 are both expired, though one expired by date and one because its
        // window ended, so both show the same message.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(expiredText, text(dialog()));
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(expiredText, text(dialog()));
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals("Redeemed Voucher / You've already redeemed this voucher.\n\nContinue playing Sunfairies to catch more vouchers!", text(dialog()));

        // The open window shows its countdown; once left, no timer of it pops the list later.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        AppRun.idle();
        assertTrue(countdown(activity));
        assertEquals("Enter Passcode", ((TextView) activity.findViewById(R.id.voucher_button_text)).getText().toString());
        back(activity);
        // An hour of looper time would fire any countdown timer that was left running; the list
        // still being on screen shows the timer ended when the screen was left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertSame(SunfairiesVoucherListFragment.class, shown(activity).getClass());
    }

    // Job 4, with a wrong then a right passcode (VP1002's voucher 6 is the Grill's, passcode 1201).
    @Test
    public void redeemStartsTheWindowAndTheMerchantsPasscodeCompletesIt() throws Exception {
        member("VP1002", true);
        MainActivity activity = overview();
        // Only three vouchers are needed for VP1002; the count can be higher if the catch test has
        // already run.
        AppRun.waitFor(() -> SunfairiesVoucherList.getInstance().arrId.size() >= 3);
        tap(activity, R.id.imgVouchers);
        GridView grid = (GridView) activity.findViewById(R.id.gvVoucher);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppRun.idle();
        // The first cell is the Grill's voucher, whose description is checked here.
        assertEquals("One drink per table.", ((TextView) activity.findViewById(R.id.voucher_description)).getText().toString());

        tap(activity, R.id.llRedeem);
        assertEquals("The voucher will expire within 60 minutes upon clicking YES.\n\nWould you like to redeem now?",
                shadowOf(dialog()).getMessage());
        // Saying yes starts the 60-minute window; the passcode box follows as a new message after
        // the progress box.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter Passcode / Go to our merchant stated to get the passcode for your redeeming voucher.", nextMessage(null));
        assertTrue(countdown(activity));
        // Back from the background, the window's countdown runs on.
        controller.pause().resume();
        String left = ((TextView) activity.findViewById(R.id.voucher_timer2)).getText().toString();
        // Five seconds of looper time must change the text shown, because the timer keeps running
        // after a pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(left, ((TextView) activity.findViewById(R.id.voucher_timer2)).getText().toString());

        Dialog before = dialog();
        // A wrong code shows an error and keeps the voucher open for another try.
        passcode(activity, "1101");
        assertEquals("Invalid Passcode / The passcode is not valid for this voucher.", nextMessage(before));
        passcode(activity, "1201");
        // A right code hides the redeem button and shows the success text.
        AppRun.waitFor(() -> activity.findViewById(R.id.llRedeem).getVisibility() == View.GONE);
        assertEquals("You have successfully redeemed your voucher. Please Enjoy.",
                ((TextView) activity.findViewById(R.id.tvRedeemedInfo)).getText().toString());
    }

    private static boolean countdown(MainActivity activity) {
        // Counts as a countdown only when the timer button shows and the text reads "Expiring in",
        // then two digits, a colon and two more digits, e.g. "Expiring in 59:58".
        return activity.findViewById(R.id.voucher_counter_timer_button).getVisibility() == View.VISIBLE
                && ((TextView) activity.findViewById(R.id.voucher_timer2)).getText().toString().matches("Expiring in \\d\\d:\\d\\d");
    }

    private static void passcode(MainActivity activity, String passcode) {
        // Once the window is open, tapping redeem again opens the passcode box instead of the
        // confirmation.
        tap(activity, R.id.llRedeem);
        AlertDialog dialog = dialog();
        assertEquals("Enter Passcode", shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.passcode)).setText(passcode);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    // Job 5.
    @Test
    public void imageMessageShowsItsTitleAndImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SunfairiesImageMessageActivity.class)
                .putExtra("sunfairies_voucher_Title", "Season's Greetings")
                .putExtra("sunfairies_voucher_Image", "http://voucher-api.example/images/greeting-season.png");
        SunfairiesImageMessageActivity activity = Robolectric.buildActivity(SunfairiesImageMessageActivity.class, intent).setup().get();
        assertEquals("Season's Greetings", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The shadow WebView keeps the data last loaded; it is URL-decoded before the check, since
        // the activity may hand over encoded HTML.
        String page = URLDecoder.decode(shadowOf((WebView) activity.findViewById(R.id.content_webview)).getLastLoadData().data, "utf-8");
        // The page must embed the image URL from the intent in an img tag.
        assertTrue(page, page.contains("<img alt=\"\" src=\"http://voucher-api.example/images/greeting-season.png\" />"));
        activity.findViewById(R.id.back).performClick();
        // The back view ends the activity, rather than going to any other screen.
        assertTrue(activity.isFinishing());
    }
}
