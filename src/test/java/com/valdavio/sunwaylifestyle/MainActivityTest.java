/*
 * Checks navigation in the main host. The splash chooses MainActivity or MainTabletActivity by
 * screen qualifiers, and each drawer position puts its section's fragment in the container, tagged
 * with that position. The home button acts as Up on a sub-screen and opens the drawer on a
 * section. Several tests build the host directly with setupActivity, skipping the splash.
 */
package com.valdavio.sunwaylifestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The start, the drawer's sections and Up, on the phone and the tablet host. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void phoneStartsThroughTheSplashOnPromotions() throws Exception {
        Activity activity = AppRun.startFromSplash();
        assertSame(MainActivity.class, activity.getClass());
        assertTrue(shown((MainActivity) activity) instanceof PromotionFragment);
        assertEquals("What's Happening", title((MainActivity) activity));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletStartsThroughTheSplashOnPromotions() throws Exception {
        Activity activity = AppRun.startFromSplash();
        // With sw600dp-land qualifiers the splash starts the tablet host, a MainActivity subclass,
        // since the cast on the next line succeeds.
        assertSame(MainTabletActivity.class, activity.getClass());
        assertTrue(shown((MainActivity) activity) instanceof PromotionTabletFragment);
    }

    @Test
    public void aReCreatedSplashStillOpensTheMainScreen() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // recreate destroys the splash and builds a new instance; the 3-second idle afterwards
        // must still start MainActivity and finish the splash.
        Activity splash = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void drawerOpensEachSectionOnThePhone() {
        walkSections(Robolectric.setupActivity(MainActivity.class), PromotionFragment.class, NewsFragment.class,
                PlacesFragment.class, MapListFragment.class, ValdavioPalsFragment.class, InfoFragment.class);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void drawerOpensEachSectionOnTheTablet() {
        walkSections(Robolectric.setupActivity(MainTabletActivity.class), PromotionTabletFragment.class,
                NewsTabletFragment.class, PlacesTabletFragment.class, MapListTabletFragment.class,
                ValdavioPalsTabletFragment.class, InfoTabletFragment.class);
    }

    private void walkSections(MainActivity activity, Class<?>... roots) {
        // titles and roots are indexed by drawer position 0 to 5; the first two titles are literal
        // and the rest come from string resources.
        String[] titles = { "What's Happening", "News", activity.getString(R.string.title_section3),
                activity.getString(R.string.title_section4), activity.getString(R.string.title_section7),
                activity.getString(R.string.title_section5) };
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // The walk goes from 6 down to 0, so the start section at 0 is reached from another
        // section rather than already being shown. Position 6 has no entry in titles or roots, so
        // the test passes only if it is the Sunfairies position, which is checked by type instead.
        for (int position = 6; position >= 0; position--) {
            drawer.performItemClick(drawer.getChildAt(position), position, position);
            AppRun.idle();
            Fragment fragment = shown(activity);
            // Each section fragment is tagged with its drawer position as a string; for example,
            // News at 1 has tag "1".
            assertEquals(Integer.toString(position), fragment.getTag());
            if (position == Constants.SUNFAIRIES_FRAGMENT) {
                assertTrue(fragment instanceof SunfairiesOverviewFragment);
            } else {
                assertSame(roots[position], fragment.getClass());
                assertEquals(titles[position], title(activity));
            }
        }
    }

    @Test
    public void upFromASubScreenReturnsAndTheDrawerIndicatorWithIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Opens the Pals section, whose sign-up button pushes the sign-up screen onto the back
        // stack.
        drawer.performItemClick(drawer.getChildAt(Constants.PALS_FRAGMENT), Constants.PALS_FRAGMENT, 0);
        AppRun.idle();
        activity.findViewById(R.id.btnSignUp).performClick();
        AppRun.idle();
        assertTrue(shown(activity) instanceof ValdavioPalsSignUpFragment);

        // The sign-up screen turned off the drawer indicator, so home acts as Up: it pops back to
        // the Pals section and must leave the drawer shut.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppRun.idle();
        assertTrue(shown(activity) instanceof ValdavioPalsFragment);
        assertFalse(activity.getNavigationDrawerFragment().isDrawerOpen());

        // Back on a section the indicator is on again, so home opens the drawer; the drawer slides
        // open only while drawn, so drawFrames runs before the check.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppRun.drawFrames(activity);
        assertTrue(activity.getNavigationDrawerFragment().isDrawerOpen());
    }
}
