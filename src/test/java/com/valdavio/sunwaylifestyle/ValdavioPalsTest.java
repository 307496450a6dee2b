/*
 * Drives the member login screens under Robolectric: each test starts MainActivity or
 * MainTabletActivity, opens a login form from the drawer or as a detail screen would, types a
 * member id and polls with AppRun.waitFor until a fragment with the expected tag or a message box
 * appears. Two SharedPreferences files carry state between the app and the assertions: the default
 * file holds the logged-in member, and a named file holds LoginValidation. freshInstall wipes both
 * before every test, along with the static login origin and the voucher list singleton. This keeps
 * a login, lock or pending refresh from one test out of the next.
 */
package com.valdavio.sunwaylifestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Member ("Pals") login, card, lockout, logout and sign-up, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ValdavioPalsTest {

    /**
     * The format of the lock time stored under LoginValidation; the lockout test parses the app's
     * value with it and writes shifted times back in the same form. Its one-second resolution is
     * why that test uses 60-second margins.
     */
    private static final SimpleDateFormat LOCK_TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @Before
    public void freshInstall() throws Exception {
        // commit writes synchronously, so the cleared member is in place before the next
        // setupActivity reads it.
        member(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Removes any lock time or LoginValidated mark that an earlier test left behind.
        lock(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Static state can outlive a test in the same Robolectric sandbox, so it is reset here
        // together with the voucher singleton below.
        ValdavioPalsFragment.loginToPalsFrom = null;
        SunfairiesVoucherList vouchers = SunfairiesVoucherList.getInstance();
        vouchers.clearList();
        // Drops any listener that points at an activity from an earlier test.
        vouchers.mListener = null;
        // isRefreshing is private, so it is reset by reflection; a true value left by an earlier
        // test would otherwise carry into this one.
        Field refreshing = SunfairiesVoucherList.class.getDeclaredField("isRefreshing");
        refreshing.setAccessible(true);
        refreshing.set(vouchers, false);
    }

    /**
     * The fragment now in the container, or null while it is empty; tests compare its class and
     * tag, and sometimes its identity.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * getChildAt counts only laid-out rows, so the child matches position only while the drawer
     * list is unscrolled; the position also serves as the row id. The idle lets the resulting
     * fragment transaction run.
     */
    private static void drawer(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        AppRun.idle();
    }

    /** Opens a login form as the places and promotions details do. */
    private static void openAsDetailsDo(MainActivity activity, Fragment form, String tag) {
        // Back-stacked, so onBackPressed later pops to the fragment that was shown before; commit
        // is asynchronous, hence the idle.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, form, tag)
                .addToBackStack(null).commit();
        AppRun.idle();
    }

    /**
     * Sets the id and clicks without waiting; callers then wait with waitForTag or nextMessage,
     * since the reply arrives asynchronously.
     */
    private static void pressLogin(MainActivity activity, String memberId) {
        ((EditText) activity.findViewById(R.id.etMeemberId)).setText(memberId);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    private static void waitForTag(final MainActivity activity, final String tag) throws Exception {
        // shown is checked for null first because the container may be empty between transactions.
        AppRun.waitFor(() -> shown(activity) != null && tag.equals(shown(activity).getTag()));
    }

    /** Waits for a message box (not the progress) other than the given one; gives its title and message. */
    private static String nextMessage(final Dialog before) throws Exception {
        // Skips the ProgressDialog shown during the request and any box already seen. With before
        // null, the first showing box qualifies, and the null check short-circuits before
        // isShowing while no dialog exists yet.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // For example "Empty Field / Please fill in your member ID.".
        return shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
    }

    private static SharedPreferences member(Context context) {
        // Holds the member keys such as ValdavioPalsBundlePalsId and
        // ValdavioPalsBundleMemberNumber.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences lock(Context context) {
        // Holds LoginValidation: a lock time after five failed logins, or LoginValidated after a
        // logout.
        return context.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
    }

    /** The card's texts and the Pals id read back from its QR image. */
    private static String card(MainActivity activity) throws Exception {
        ImageView qr = (ImageView) activity.findViewById(R.id.imgQRcode);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row with the bitmap width as stride; this
        // is the layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // decode throws if no QR code is found, which fails the calling test.
        String qrText = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        return AppRun.texts(activity.findViewById(R.id.container)) + " QR " + qrText;
    }

    /**
     * The texts appear in container order, followed by the decoded QR. The QR gives VP1001, so it
     * carries the Pals id rather than the member number 6001000010010.
     */
    private static final String AISHA_CARD =
            "[Aisha Rahman, Member ID, VP1001, Floating points, 300, Points balance, 1250.5] QR VP1001";

    @Test
    public void loginWithDoneOnAFreshInstallStoresTheMemberAndShowsTheCard() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A fresh install has no LoginValidation key at all.
        assertFalse(lock(activity).contains("LoginValidation"));
        drawer(activity, Constants.PALS_FRAGMENT);
        EditText memberId = (EditText) activity.findViewById(R.id.etMeemberId);
        memberId.setText("VP1001");
        // The Done key submits the form just as btnLogin does.
        memberId.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // "18" is the tag of the phone card opened from the drawer form.
        waitForTag(activity, "18");

        assertSame(ValdavioPalsLoginContentFragment.class, shown(activity).getClass());
        assertEquals("Login successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("VP1001", member(activity).getString("ValdavioPalsBundlePalsId", ""));
        // The member number is kept as well, and it differs from the id that was typed.
        assertEquals("6001000010010", member(activity).getString("ValdavioPalsBundleMemberNumber", ""));
        // The voucher feed is asked for the member just logged in.
        AppRun.waitFor(() -> !SunfairiesVoucherList.getInstance().arrId.isEmpty());
    }

    @Test
    public void theDrawerOpensTheMemberCardWhileLoggedIn() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        drawer(activity, Constants.PALS_FRAGMENT);
        pressLogin(activity, "VP1001");
        waitForTag(activity, "18");
        drawer(activity, Constants.NEWS_FRAGMENT);
        // Opened again while a member is stored, the drawer entry goes straight to the card rather
        // than to the form.
        drawer(activity, Constants.PALS_FRAGMENT);

        assertSame(ValdavioPalsLoginContentFragment.class, shown(activity).getClass());
        assertEquals(AISHA_CARD, card(activity));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLoginShowsTheMemberCardAndTheDrawerOpensIt() throws Exception {
        // MainTabletActivity is assignable to MainActivity, so the same helpers serve both
        // layouts. The sw600dp-land qualifier selects the tablet resources.
        MainActivity activity = Robolectric.setupActivity(MainTabletActivity.class);
        drawer(activity, Constants.PALS_FRAGMENT);
        pressLogin(activity, "VP1001");
        waitForTag(activity, "18");
        assertSame(ValdavioPalsLoginContentTabletFragment.class, shown(activity).getClass());
        drawer(activity, Constants.NEWS_FRAGMENT);
        drawer(activity, Constants.PALS_FRAGMENT);

        // The tablet card has its own class but the same tag "18", and it shows the same texts and
        // QR.
        assertSame(ValdavioPalsLoginContentTabletFragment.class, shown(activity).getClass());
        assertEquals(AISHA_CARD, card(activity));
    }

    @Test
    public void logoutAfterConfirmationClearsTheMemberAndShowsTheLoginForm() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        drawer(activity, Constants.PALS_FRAGMENT);
        pressLogin(activity, "VP1002");
        waitForTag(activity, "18");

        shadowOf(activity).clickMenuItem(R.id.action_pals_logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logout first asks for confirmation; nothing is cleared until the positive button is
        // pressed.
        assertEquals("Confirm To Log Out?", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();

        assertSame(ValdavioPalsFragment.class, shown(activity).getClass());
        // "4" is the drawer's login form.
        assertEquals("4", shown(activity).getTag());
        assertEquals("", member(activity).getString("ValdavioPalsBundlePalsId", ""));
        // Logout leaves LoginValidated in the lock file rather than removing the key.
        assertEquals("LoginValidated", lock(activity).getString("LoginValidation", ""));
    }

    @Test
    public void loginFromAPlaceAndFromAPromotionShowTheirCardsAndGoBack() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The starting fragment, kept so that assertSame can prove Back returns to that same
        // instance.
        Fragment list = shown(activity);

        // From a place: the card replaces the form; logout brings the place's form back.
        openAsDetailsDo(activity, new ValdavioPalsFromPlaceFragment(), "21");
        pressLogin(activity, "VP1002");
        waitForTag(activity, "23");
        // Only the texts are compared here; the QR is not decoded.
        assertEquals("[Daniel Tan, Member ID, VP1002, Floating points, 0, Points balance, 80.0]",
                AppRun.texts(activity.findViewById(R.id.container)).toString());
        shadowOf(activity).clickMenuItem(R.id.action_pals_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertSame(ValdavioPalsFromPlaceFragment.class, shown(activity).getClass());
        // Logout from a place card returns to the place form, tag "21", rather than to the
        // drawer's form, tag "4".
        assertEquals("21", shown(activity).getTag());
        activity.onBackPressed();
        AppRun.idle();
        assertSame(list, shown(activity));

        // From a promotion: Back from the card returns to what was below the form.
        openAsDetailsDo(activity, new ValdavioPalsFromPromotionFragment(), "24");
        pressLogin(activity, "VP1002");
        waitForTag(activity, "26");
        // "26" is the promotion card, a class of its own, just as "23" is the place card.
        assertSame(ValdavioPalsLoginContentFromPromotionFragment.class, shown(activity).getClass());
        activity.onBackPressed();
        AppRun.idle();
        assertSame(list, shown(activity));
    }

    @Test
    public void signUpOpensTheSignUpPageOnlyWhenOnline() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        drawer(activity, Constants.PALS_FRAGMENT);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that it can be restored after the offline click.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnSignUp).performClick();
        AppRun.idle();
        // Offline, the click shows nothing new and the form stays.
        assertSame(ValdavioPalsFragment.class, shown(activity).getClass());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.btnSignUp).performClick();
        AppRun.idle();
        assertSame(ValdavioPalsSignUpFragment.class, shown(activity).getClass());
        assertEquals("19", shown(activity).getTag());
        // The fragment's root view is an android.webkit.WebView, and the sign-up page is the Pals
        // URL header followed by member/signup.
        assertEquals(Constants.VALDAVIO_PALS_URL_HEADER + "member/signup",
                shadowOf((WebView) shown(activity).getView()).getLastLoadedUrl());
    }

    @Test
    public void emptyFieldAndUnknownIdAreRefused() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        openAsDetailsDo(activity, new ValdavioPalsFromPromotionFragment(), "24");
        pressLogin(activity, "");
        assertEquals("Empty Field / Please fill in your member ID.", nextMessage(null));

        // Remembered so that the next wait needs a newer box than the empty-field one.
        Dialog before = ShadowDialog.getLatestDialog();
        pressLogin(activity, "VP9999");
        assertEquals("Login Failed / Member ID \"VP9999\" is not registered.", nextMessage(before));
        assertEquals("", member(activity).getString("ValdavioPalsBundlePalsId", ""));
        // A refused login stores nothing and leaves the promotion form, "24", in place.
        assertEquals("24", shown(activity).getTag());
    }

    @Test
    public void fiveFailuresLockTheLoginUntilTheStoredLockIsADayOld() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        drawer(activity, Constants.PALS_FRAGMENT);
        // Each failure must produce a new "Login Failed" box before the next attempt counts.
        for (int i = 0; i < 5; i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            pressLogin(activity, "VP9999");
            assertTrue(nextMessage(before).startsWith("Login Failed"));
        }
        String disallowed = "Disallow To Login Temporary / Please try to log in again by tomorrow.";
        pressLogin(activity, "VP1001");
        // The sixth attempt is refused even with a registered id.
        assertEquals(disallowed, nextMessage(null));
        long lockedAt = LOCK_TIME.parse(lock(activity).getString("LoginValidation", "")).getTime();
        // The stored lock is the time of the fifth failure, within one minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - lockedAt) < 60000);

        // The lock holds on every form until the stored time is 24 hours old.
        long day = 24 * 3600 * 1000L;
        // 86,400,000 ms minus 60,000 ms sets the lock 23 h 59 min back, so it still holds.
        lock(activity).edit().putString("LoginValidation", LOCK_TIME.format(new Date(lockedAt - day + 60000))).commit();
        // A different form shows that the lock is shared by every form, not kept per form.
        openAsDetailsDo(activity, new ValdavioPalsFromPlaceFragment(), "21");
        Dialog before = ShadowDialog.getLatestDialog();
        pressLogin(activity, "VP1001");
        assertEquals(disallowed, nextMessage(before));
        assertEquals("", member(activity).getString("ValdavioPalsBundlePalsId", ""));

        // Now 24 h 1 min back: past a day, so the login goes through and the place card "23"
        // opens.
        lock(activity).edit().putString("LoginValidation", LOCK_TIME.format(new Date(lockedAt - day - 60000))).commit();
        pressLogin(activity, "VP1001");
        waitForTag(activity, "23");
        assertEquals("VP1001", member(activity).getString("ValdavioPalsBundlePalsId", ""));
    }

    @Test
    public void thePlaceFormSendsTheTypedIdAsItIs() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        openAsDetailsDo(activity, new ValdavioPalsFromPlaceFragment(), "21");
        pressLogin(activity, "VP 1001");
        // The reply quotes the id with its space, so the place form sends the text untrimmed.
        assertEquals("Login Failed / Member ID \"VP 1001\" is not registered.", nextMessage(null));
    }

    @Test
    public void loginFromTheSunfairiesOverviewReturnsToTheOverview() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        drawer(activity, Constants.SUNFAIRIES_FRAGMENT);
        activity.findViewById(R.id.imgVouchers).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping vouchers while logged out asks first; the positive button opens the drawer's
        // form "4".
        assertEquals("A little more..", shadowOf(prompt).getTitle());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("4", shown(activity).getTag());

        pressLogin(activity, "VP1001");
        // After login, control returns to the overview, tag "6", instead of showing a card.
        waitForTag(activity, "6");
        assertSame(SunfairiesOverviewFragment.class, shown(activity).getClass());
    }
}
