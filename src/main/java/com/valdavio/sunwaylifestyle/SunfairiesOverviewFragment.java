/*
 * Runs the Sunfairies screen, where two image buttons lead either to the catch game or to the
 * voucher list. Both buttons first check for a Pals ID in the default shared preferences. If none
 * is stored, a login prompt swaps in ValdavioPalsFragment and records which button was tapped. The
 * capture path goes through a chain of static quiz dialogs unless the "sunfairieQuiz" flag in
 * "MyPrefsFile" is already set. The correct-answer dialog finds this fragment again by its
 * SUNFAIRIES_FRAGMENT tag to start the game. onResume rereads the ID and flags, shows one-shot
 * messages and puts up the banner action bar, which onPause swaps back to the red bar.
 */
package com.valdavio.sunwaylifestyle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SunfairiesOverviewFragment extends Fragment{

    private View view;
    private MainActivity mainActivity;

    /**
     * Set to 1 for the capture button and 2 for the voucher button; the login prompt's positive
     * button reads it to choose the value of ValdavioPalsFragment.loginToPalsFrom.
     */
    private int intOptionClicked;

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private SharedPreferences spUserID;
    private SharedPreferences.Editor editorUserID;
    /**
     * Read with a default of "", so a missing key counts as not logged in; a non-empty value means
     * logged in.
     */
    private String strPalsId;
    private boolean correctAnswerIs = true;
    /**
     * Copy of the "sunfairieQuiz" flag, refreshed only in onResume, so a flag written by the
     * correct-answer dialog reaches this field at the next resume.
     */
    private boolean hasAnsweredQuiz = false;
    private boolean isLogoImageLoaded = false;
    private boolean isCaptureImageLoaded = false;
    private boolean isVoucherImageLoaded = false;
    private int numberOfVouchers = 0;
    private int logoClickCount = 0;
    private int numberOfSunfairiesReleased = 0;

    private ImageView imgCapture, imgVouchers;

    private ProgressDialog pdLoading, pdImageLoading, pdSunfairie;
    private String quizID = "0";
    private String quizQuestion = "The name of Valdavio Pyramid's mascot is Leo the Lion. True or False?";
    private String quizTrue = "True";
    private String quizFalse = "False";
    private String quizCorrectPrompt = "Let's catch a Sunfairie now!";
    private String quizIncorrectPrompt = "Please try again.";

    /**
     * Needs the host activity to be MainActivity, since the cast below and every later call go
     * through its drawer, action bar and fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sunfairies_overview, container, false);

        mainActivity = (MainActivity) getActivity();

        setHasOptionsMenu(true);

        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

        Typeface.createFromAsset(mainActivity.getAssets(), "Amplitude-Bold.ttf");

        init();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Puts back the red action bar so the screen that replaces this one does not keep the
        // Sunfairies banner.
        restoreOriActionBar();
    }

    /**
     * Reverts to the app's default look: solid #D32626 background, the app icon and an empty
     * title.
     */
    private void restoreOriActionBar() {
        ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.setBackgroundDrawable(null);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D32626")));
        actionBar.setIcon(R.drawable.ic_action_valdavio_icon);
        mainActivity.setActionBarTitle("");
    }

    /**
     * Switches to the Sunfairies look: the pals banner drawable as background and a transparent
     * icon so the logo does not cover the banner; onResume calls it each time this screen comes
     * back.
     */
    private void resetSunfairiesActionBar() {
        ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.setBackgroundDrawable(null);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.valdavio_pals_banner));
        actionBar.setIcon(android.R.color.transparent);
        mainActivity.setActionBarTitle("");
    }

    /**
     * Reads the stored Pals ID, wires both buttons, applies an optional background color and
     * creates the two progress dialogs; it runs once per view creation.
     */
    private void init() {
        spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        editorUserID = spUserID.edit();

        strPalsId = spUserID.getString("ValdavioPalsBundlePalsId","");

        // The feed request starts at view creation only when an ID is already stored; a user who
        // logs in later does not pass through this branch until the view is created again.
        if(isLoginedToPals())//user has logged in already, get the list immediately
        {
            SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
        }        

        imgCapture = (ImageView)view.findViewById(R.id.imgCapture);
        // Logged-in users go straight to the quiz or game; others get the login prompt with
        // intOptionClicked set to 1 beforehand so the prompt knows where the login came from.
        imgCapture.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!isLoginedToPals())
                {
                    intOptionClicked = 1;//capture
                    confirmationLoginPals();
                }
                else
                {
                    launchCatchActivity();
                }
            }
        });

        imgVouchers = (ImageView)view.findViewById(R.id.imgVouchers);
        // Unlike the capture button, the option is recorded before the login check, so it is set
        // even when the list opens directly.
        imgVouchers.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                intOptionClicked = 2;//voucher
                if(!isLoginedToPals())
                {
                    confirmationLoginPals();
                }
                else
                {
                    launchListActivity();
                }
            }
        });

        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

        // Mode 0 is MODE_PRIVATE; this "MyPrefsFile" store holds the color, image and Sunfairie
        // flags, separate from the default store that holds the Pals ID.
        settings = mainActivity.getSharedPreferences("MyPrefsFile", 0);//store or retrieve settings in oncreateview
        Typeface.createFromAsset(mainActivity.getAssets(), "Snippet.ttf");

        AutoResizeTextView tv = (AutoResizeTextView)view.findViewById(R.id.event_description);
        // The minimum size must be set before resizeText so the shrink stops at 12.
        tv.setMinTextSize(12);
        tv.resizeText();

        Typeface.createFromAsset(mainActivity.getAssets(), "Amplitude-Bold.ttf");

        pdImageLoading = new ProgressDialog(mainActivity);
        pdImageLoading.setCancelable(false);
        pdImageLoading.setMessage("Loading");

        //getting main background color settings data from SP
        String colorInString = settings.getString("mainColor", "");
        if(!colorInString.equals("")){
            String[] colorArray =  colorInString.split(",");
            LinearLayout overviewLayout = (LinearLayout) view.findViewById(R.id.overview_layout);
            LinearLayout overviewScroll = (LinearLayout) view.findViewById(R.id.overview_scroll);
            overviewLayout.setBackgroundColor(Color.argb(Integer.parseInt(colorArray[0]),Integer.parseInt(colorArray[1]),Integer.parseInt(colorArray[2]),Integer.parseInt(colorArray[3])));
            overviewScroll.setBackgroundColor(Color.argb(Integer.parseInt(colorArray[0]),Integer.parseInt(colorArray[1]),Integer.parseInt(colorArray[2]),Integer.parseInt(colorArray[3])));
        }

        // for each configured image the loading dialog is shown and dismissed right away
        if(!settings.getString("mainplayButtonImage", "").equals("")){
            if (!pdImageLoading.isShowing()) {
                pdImageLoading.show();
            }
            pdImageLoading.dismiss();
        }
        else
        {
            // With no custom capture image configured, the capture image counts as loaded at once.
            isCaptureImageLoaded = true;
        }

        if(!settings.getString("mainVoucherButtonImage", "").equals("")){
            if (!pdImageLoading.isShowing()) {
                pdImageLoading.show();
            }
            pdImageLoading.dismiss();
        }
        else
        {
            isVoucherImageLoaded = true;
        }

        if(!settings.getString("mainLogoImage", "").equals(""))
        {
            if (!pdImageLoading.isShowing()) {
                pdImageLoading.show();
            }
            pdImageLoading.dismiss();
        }
        else
        {
            isLogoImageLoaded = true;
        }

        // Created here with the same settings as pdImageLoading: it cannot be cancelled and shows
        // "Loading".
        pdLoading = new ProgressDialog(mainActivity);
        pdLoading.setCancelable(false);
        pdLoading.setMessage("Loading");

    }

    /**
     * Reloads state on every return to this screen, including returns from the Pals login and from
     * the game.
     */
    @Override
    public void onResume() {
        super.onResume();

        resetSunfairiesActionBar();

        // These are reread on every resume so that a login completed in ValdavioPalsFragment is
        // picked up on returning here.
        spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        editorUserID = spUserID.edit();

        strPalsId = spUserID.getString("ValdavioPalsBundlePalsId","");

        settings = mainActivity.getSharedPreferences("MyPrefsFile", 0);

        // The logo tap counter starts from zero on each resume.
        logoClickCount = 0;

        // Each flag is cleared and committed before its dialog is built, so a message is shown
        // once per time it is set; with both flags set, both dialogs appear.
        boolean isSunfairieMessageAvailable = settings.getBoolean("sunfairieHasMessage", false);
        hasAnsweredQuiz = settings.getBoolean("sunfairieQuiz", false);

        if (isSunfairieMessageAvailable) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("sunfairieHasMessage", false);
            editor.commit();

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

            builder.setTitle("Sunfairie message");
            // "Merry" is shown only if the flag is set while no message text is stored.
            builder.setMessage(settings.getString("sunfairieMessage", "Merry"));
            builder.setPositiveButton("OK", null);


            AlertDialog dialog = builder.show();
            dialog.show();
        }

        boolean hasSunfairieBeenCaptured = settings.getBoolean("sunfairieHasBeenCaptured", false);
        if (hasSunfairieBeenCaptured) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("sunfairieHasBeenCaptured", false);
            editor.commit();

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

            builder.setTitle("Sunfairie");
            builder.setMessage("The Sunfairie has been captured by someone else!\nPlease try again!");
            builder.setPositiveButton("OK", null);


            AlertDialog dialog = builder.show();
            dialog.show();
        }
    }

    /**
     * True only for a non-null, non-empty ID; whitespace counts as a valid ID.
     */
    private boolean isLoginedToPals()
    {
        boolean isLoginedToPals;
        if(strPalsId != null && !strPalsId.equals(""))
            isLoginedToPals = true;
        else
            isLoginedToPals = false;

        return isLoginedToPals;
    }

    /**
     * Offers a login; "Perhaps Later" just closes the dialog and leaves this screen as it is.
     */
    private void confirmationLoginPals()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setTitle("A little more..");
        builder.setMessage("Great vouchers are coming, you're just a step away! Login now with your Pals Member ID and start catching vouchers!");
        builder.setNegativeButton("Perhaps Later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("Login Now!",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reverts the action bar before the swap so the login screen appears with
                        // the default red bar.
                        restoreOriActionBar();
                        // Any value other than 1 or 2 leaves loginToPalsFrom as it was.
                        if(intOptionClicked == 1)//capture
                        {
                            ValdavioPalsFragment.loginToPalsFrom = "login_to_pals_from_sunfairies_capture";
                        }
                        else if(intOptionClicked == 2)//voucher
                        {
                            ValdavioPalsFragment.loginToPalsFrom = "login_to_pals_from_sunfairies_voucher";
                        }

                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                        Fragment fragment = new ValdavioPalsFragment();
                        String fragmentTag = Integer.toString(Constants.PALS_FRAGMENT);
                        // replace without addToBackStack, so Back from the login screen does not
                        // return to this fragment.
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.container, fragment, fragmentTag).commit();
                    }
                });

        AlertDialog dialog = builder.show();
        dialog.show();
    }

    //launch catch sunfairies: quiz first if not yet answered
    public void launchCatchActivity() {
        // The quiz is skipped only once hasAnsweredQuiz has been loaded as true in onResume.
        if (hasAnsweredQuiz == false) {
            startGetQuiz();
        } else {
            goCatchSunfairies();
        }
    }

    //launch voucher list
    public void launchListActivity() {
        // This reassigns settings to the default store, so until the next onResume the field no
        // longer points at "MyPrefsFile". The count 10 is committed just before it is read, so the
        // read returns 10 and the list branch runs.
        settings = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        editor = settings.edit();
        editor.putInt("PalsFairies2015_Total", 10).commit();

        numberOfVouchers = settings.getInt("PalsFairies2015_Total", 0);
        if (numberOfVouchers > 0) {
            // The static flag is set before the list fragment is created, so it is already true
            // when that fragment starts.
            MainActivity.goVoucherListFragmentFromMain = true;

            Fragment fragment = new SunfairiesVoucherListFragment();
            String fragmentTag = Integer.toString(Constants.SUNFAIRIES_VOUCHER_LIST_FRAGMENT);
            // Added to the back stack so Back returns to this overview.
            mainActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, fragmentTag)
                    .addToBackStack(null)
                    .commit();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

            // A custom TextView title allows black, 24sp, centered text, which setTitle cannot
            // style.
            TextView title = new TextView(mainActivity);
            title.setText("No vouchers");
            title.setTextColor(Color.BLACK);
            title.setTextSize(24);
            title.setPadding(20, 20, 20, 20);
            title.setGravity(Gravity.CENTER);

            builder.setCustomTitle(title);
            builder.setMessage("Capture Sunfairies to collect vouchers!");
            builder.setPositiveButton("OK", null);


            AlertDialog dialog = builder.show();
            // The message view exists only after the dialog is shown, so it is looked up after
            // builder.show().
            TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);

            dialog.show();
        }
    }

    //quiz dialog
    public static class SunFairiesQuizDialog extends DialogFragment {
        /**
         * Static nested DialogFragments carry their text and handlers themselves rather than using
         * this fragment's fields. Answering "True" opens the correct dialog and "False" opens the
         * wrong dialog, both through the activity's fragment manager.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String quizQuestion = "The name of Valdavio Pyramid's mascot is Leo the Lion. True or False?";
            String quizTrue = "True";
            String quizFalse = "False";

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(quizQuestion).setTitle("Valdavio Quiz")
                    .setPositiveButton(quizTrue,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SunFairiesCorrectDialog correctDialog = new SunFairiesCorrectDialog();
                                    correctDialog.show(getActivity().getSupportFragmentManager(), "correctDialog");
                                }
                            })
                    .setNegativeButton(quizFalse,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SunFairiesWrongDialog wrongDialog = new SunFairiesWrongDialog();
                                    wrongDialog.show(getActivity().getSupportFragmentManager(), "wrongDialog");
                                }
                            });
            return builder.create();
        }
    }

    //correct quiz answer
    public static class SunFairiesCorrectDialog extends DialogFragment {
        /**
         * The quiz flag is committed while the dialog is being built, before OK is pressed, so
         * dismissing without OK still marks the quiz as answered.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String quizCorrectPrompt = "Let's catch a Sunfairie now!";

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(quizCorrectPrompt).setTitle("Correct answer")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Relies on this overview being registered under the
                                    // SUNFAIRIES_FRAGMENT tag in the activity's fragment manager,
                                    // since the result is cast and goCatchSunfairies is called on
                                    // it.
                                    Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentByTag(Integer.toString(Constants.SUNFAIRIES_FRAGMENT));
                                    ((SunfairiesOverviewFragment) currentFragment).goCatchSunfairies();
                                }
                            });

            SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("sunfairieQuiz", true);
            editor.commit();

            return builder.create();
        }
    }

    //wrong quiz answer
    public static class SunFairiesWrongDialog extends DialogFragment {
        /**
         * No flag is written here, so the next capture tap shows the quiz again.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String quizIncorrectPrompt = "Please try again.";

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(quizIncorrectPrompt).setTitle("Wrong answer")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dismiss();
                                }
                            });
            return builder.create();
        }
    }

    //Start Quiz Dialog
    public void startGetQuiz() {
        // Shown through the activity's fragment manager under the tag "quizDialog", so the dialog
        // chain does not depend on this fragment's child fragments.
        SunFairiesQuizDialog quizDialog = new SunFairiesQuizDialog();
        quizDialog.show(mainActivity.getSupportFragmentManager(), "quizDialog");
    }

    //Go Catch Sunfairies (Catch game)
    public void goCatchSunfairies() {
        // Without a connection nothing happens and no message is shown. With one, the game
        // replaces this screen on the back stack and the drawer indicator is turned off so the
        // home button acts as an up arrow.
        if (mainActivity.hasInternetConnection()) {
            Fragment fragment = new SunfairiesGameFragment();
            String fragmentTag = Integer.toString(Constants.SUNFAIRIES_GAME_CAPTURE_FRAGMENT);

            mainActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .replace(R.id.container, fragment, fragmentTag)
                    .addToBackStack(null)
                    .commit();

            mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
            mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    public void sendCount(String mode) {

    }
}
