/*
 * Shows one caught item, either a greeting or a voucher, built entirely from the fragment's
 * argument Bundle, and for vouchers drives a two-step redemption against a remote API. Greetings
 * show an image and text and offer a share action that sends the image address as plain text.
 * Vouchers move through viewState 0, 1 and 2: tapping the redeem area opens a confirm dialog, a
 * successful redeem-voucher request opens the passcode stage, and a successful complete-redemption
 * request marks the voucher redeemed. Two CountDownTimer subclasses show the time left until
 * expiry or until the redemption window ends, and on finishing they refresh the shared voucher
 * list and leave the screen. The nested dialogs find this fragment again through the fragment
 * manager by tag, so it must be added under that tag.
 */
package com.valdavio.sunwaylifestyle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for a single greeting or voucher; every field below is filled from getArguments() in
 * onCreateView before init() runs, and the voucher fields are only meaningful when the "Type"
 * argument is "Voucher".
 */
public class SunFairiesRedeemFragment extends Fragment{

    /**
     * Host activity cast once in onCreateView; the cast throws if the fragment is hosted by
     * anything other than MainActivity, and every network call, dialog and back-stack pop goes
     * through it.
     */
    private MainActivity mainActivity;
    private Bundle bundle;

    /**
     * Layout containers looked up by id in init(); the greeting and voucher groups are both
     * resolved regardless of type, so the layout must contain every id.
     */
    private LinearLayout llGreeting,llVoucherContent,llRedeem,redeemTimerButton, voucherCounterTimerButton,voucherRedeemButton,voucherRedeemed;
    private ImageView imgGreeting,voucherImage;
    private TextView tvGreeting,tvRedeemedInfo,voucherDisclaimerTextView,voucherTimer1TextView,voucherTimer2TextView,voucherRedeemButtonText
            ,voucher_description,voucher_disclaimer;
    /**
     * Null until the matching countdown method first starts one; onPause, viewState3 and
     * countdownTimer2 cancel them through these references.
     */
    private Timer1 timer1;
    private Timer2 timer2;
    private ProgressBar pbExpire;

    private View view;
    private ProgressDialog progressDialog;
    private SharedPreferences settings,spUserID;
    private SharedPreferences.Editor editor,editorUserID;
    /**
     * Pals id read from the default preferences, empty string when never stored; it becomes a path
     * segment of both redemption URLs.
     */
    private String strPalsId;
    /**
     * Prefixed only to the greeting image; the voucher image argument is loaded as given.
     */
    private final String strImageUrlHeader = "http://voucher-api.example/";
    private boolean isSunfairieFromCapture; //SunFairies Capture
    /**
     * 0 means redemption not started (tap opens the confirm dialog), 1 means redemption started
     * (tap opens the passcode dialog), 2 means redeemed (timers stay stopped and onResume changes
     * nothing).
     */
    private int viewState = 0;
    /**
     * Parses the ExpiryDateTime and EndRedeemDateTime strings in the device's default time zone,
     * so both must match this exact pattern or the countdown is skipped.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //Passing Parameter To Capture Detail
    private String
            keySunfairieId,keySunfairieDateAdded
    ,keySunfairieDateModified,keySunfairieDisplayOrder,keySunfairieName
    ,keySunfairieDescription,keySunfairieImage,keySunfairieRenderGreetingCode
    ,keySunfairieGreetingCode,keySunfairieGreetingCodeX,keySunfairieGreetingCodeY
    ,keySunfairieGreetingCodeHeight,keySunfairieGreetingCodeWidth,keySunfairieHasMortalLifespan
    ,keySunfairieStartDateTime,keySunfairieEndDateTime,keySunfairieVoucherId,keySunfairieVoucherCode
    ,keySunfairieIsEnabled,keySunfairieCaughtVoucherLifespan,keySunfairieRedemptionLifespan
    ,keySunfairieMaximumUserRedeemCount,keySunfairieMaximumDailyRelease,keySunfairieVoucherUnitId
    ,keySunfairieCaughtDateTime,keySunfairieExpiryDateTime,keySunfairieStartRedeemDateTime
    ,keySunfairieEndRedeemDateTime,keySunfairieStatus,keySunfairieHasRedeemed,keySunfairieHasExpired
    ,keySunfairieAssignmentDateTime,keySunfairieType,keySunfairieDisclaimer,keySunfairieTermsAndConditions;

    public final static String SUNFAIRIE_HAS_EXPIRED = "sunfairieHasExpired";

    /**
     * Reads the arguments into fields before calling init(), because init() branches on the type
     * and loads the image from those fields; any other type value leaves the voucher and greeting
     * fields null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_sunfaeries_redeem, container, false);
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);

        // Default preferences, not a named file, are where the pals id is looked up.
        spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        editorUserID = spUserID.edit();
        strPalsId = spUserID.getString("ValdavioPalsBundlePalsId", "");

        // The "Type" argument must be present: equals() is called on it directly below and in
        // several later callbacks.
        bundle = getArguments();
        try{
            // getBoolean returns false when the key is absent; the catch also resets the flag if
            // the lookup throws.
            isSunfairieFromCapture = bundle.getBoolean("sunfairies_is_from_capture");
        }catch (Exception e)
        {
            isSunfairieFromCapture= false;
        }

        //Set passing parameter to view
        keySunfairieType = bundle.getString("Type");
        if (keySunfairieType.equals("Greeting")){
            //Set Actionbar Title
            mainActivity.setActionBarTitle("Greeting");

            keySunfairieId=bundle.getString("Id");
            keySunfairieDateAdded=bundle.getString("DateAdded");
            keySunfairieDateModified=bundle.getString("DateModified");
            keySunfairieDisplayOrder=bundle.getString("DisplayOrder");
            keySunfairieName=bundle.getString("Name");
            keySunfairieDescription=bundle.getString("Description");
            keySunfairieDisclaimer=bundle.getString("Disclaimer");
            keySunfairieTermsAndConditions=bundle.getString("TermsAndConditions");
            // A greeting image "a.png" becomes strImageUrlHeader followed by "a.png"; the shared
            // text in shareImageUrl is this same combined value.
            keySunfairieImage=strImageUrlHeader+bundle.getString("Image");
            keySunfairieRenderGreetingCode=bundle.getString("RenderGreetingCode");
            keySunfairieGreetingCode=bundle.getString("GreetingCode");
            keySunfairieGreetingCodeX=bundle.getString("GreetingCodeX");
            keySunfairieGreetingCodeY=bundle.getString("GreetingCodeY");
            keySunfairieGreetingCodeHeight=bundle.getString("GreetingCodeHeight");
            keySunfairieGreetingCodeWidth=bundle.getString("GreetingCodeWidth");
            keySunfairieHasMortalLifespan=bundle.getString("HasMortalLifespan");
            keySunfairieStartDateTime=bundle.getString("StartDateTime");
            keySunfairieEndDateTime=bundle.getString("EndDateTime");

        } else if(keySunfairieType.equals("Voucher")){
            //Set Actionbar Title
            mainActivity.setActionBarTitle("Redeem Voucher");

            keySunfairieId=bundle.getString("Id");
            keySunfairieDateAdded=bundle.getString("DateAdded");
            keySunfairieDateModified=bundle.getString("DateModified");
            keySunfairieDisplayOrder=bundle.getString("DisplayOrder");
            keySunfairieName=bundle.getString("Name");
            keySunfairieDescription=bundle.getString("Description");
            keySunfairieDisclaimer=bundle.getString("Disclaimer");
            keySunfairieTermsAndConditions=bundle.getString("TermsAndConditions");
            keySunfairieImage=bundle.getString("Image");
            keySunfairieStartDateTime=bundle.getString("StartDateTime");
            keySunfairieEndDateTime=bundle.getString("EndDateTime");
            keySunfairieVoucherId=bundle.getString("VoucherId");
            keySunfairieVoucherCode=bundle.getString("VoucherCode");
            keySunfairieIsEnabled=bundle.getString("IsEnabled");
            keySunfairieCaughtVoucherLifespan=bundle.getString("CaughtVoucherLifespan");
            keySunfairieRedemptionLifespan=bundle.getString("RedemptionLifespan");
            keySunfairieMaximumUserRedeemCount=bundle.getString("MaximumUserRedeemCount");
            keySunfairieMaximumDailyRelease=bundle.getString("MaximumDailyRelease");
            keySunfairieVoucherUnitId=bundle.getString("VoucherUnitId");
            keySunfairieCaughtDateTime=bundle.getString("CaughtDateTime");
            keySunfairieExpiryDateTime=bundle.getString("ExpiryDateTime");
            keySunfairieStartRedeemDateTime=bundle.getString("StartRedeemDateTime");
            keySunfairieEndRedeemDateTime=bundle.getString("EndRedeemDateTime");
            keySunfairieStatus=bundle.getString("Status");
            keySunfairieHasRedeemed=bundle.getString("HasRedeemed");
            keySunfairieHasExpired=bundle.getString("HasExpired");
            keySunfairieAssignmentDateTime=bundle.getString("HasExpired");
        }

        // Runs after all fields are set; it also resets viewState to 0, so every fresh view starts
        // in the not-started state until onResume moves it on.
        init();

        return view;
    }

    /**
     * Binds views and wires the type-specific content; the voucher state (timers, passcode stage)
     * is chosen later in onResume, not here.
     */
    private void init(){

        viewState = 0;

        //Get View for Voucher
        redeemTimerButton = (LinearLayout) view.findViewById(R.id.voucher_redeem_timer_button);
        voucherDisclaimerTextView = (TextView) view.findViewById(R.id.voucher_disclaimer);
        voucherCounterTimerButton = (LinearLayout) view.findViewById(R.id.voucher_counter_timer_button);
        voucherRedeemButtonText = (TextView) view.findViewById(R.id.voucher_button_text);
        voucherRedeemButton = (LinearLayout) view.findViewById(R.id.voucher_button);
        voucherRedeemed = (LinearLayout) view.findViewById(R.id.voucher_redeemed);
        voucherImage = (ImageView) view.findViewById(R.id.voucher_image);
        voucherTimer1TextView = (TextView) view.findViewById(R.id.voucher_timer1);
        voucherTimer2TextView = (TextView) view.findViewById(R.id.voucher_timer2);
        llRedeem =(LinearLayout) view.findViewById(R.id.llRedeem);
        pbExpire=(ProgressBar) view.findViewById(R.id.pbExpire);
        // Tints the indeterminate progress animation red with SRC_IN so only the drawable's opaque
        // pixels take the color.
        pbExpire.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        voucher_description=(TextView) view.findViewById(R.id.voucher_description);
        voucher_disclaimer=(TextView) view.findViewById(R.id.voucher_disclaimer);

        //Get View for SunFairies Capture Voucher
        imgGreeting=(ImageView) view.findViewById(R.id.imgGreeting);
        tvGreeting=(TextView) view.findViewById(R.id.tvGreeting);
        llGreeting=(LinearLayout) view.findViewById(R.id.llGreeting);
        llVoucherContent=(LinearLayout) view.findViewById(R.id.llVoucherContent);
        tvRedeemedInfo=(TextView) view.findViewById(R.id.tvRedeemedInfo);

        // Greeting items skip the redeem listener entirely, so redeemVoucher is only reachable for
        // vouchers.
        if (keySunfairieType.equals("Greeting")){
            Ion.with(imgGreeting).placeholder(R.drawable.ic_nav_drawer_sunfairies).load(keySunfairieImage);
            stateOfGreeting();
        }else if (keySunfairieType.equals("Voucher")){
            Ion.with(voucherImage).placeholder(R.drawable.ic_nav_drawer_sunfairies).load(keySunfairieImage);
            voucher_description.setText(keySunfairieTermsAndConditions);
            voucher_disclaimer.setText(keySunfairieDisclaimer);
            // Every tap defers to redeemVoucher, which decides from viewState which dialog to
            // open.
            llRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redeemVoucher();
                }
            });
        }

    }

    /**
     * The greeting text shown is the TermsAndConditions argument, not Description.
     */
    private void stateOfGreeting(){
        llGreeting.setVisibility(View.VISIBLE);
        llVoucherContent.setVisibility(View.GONE);
        tvGreeting.setText(keySunfairieTermsAndConditions);
    }

    /**
     * Only greetings replace the menu; vouchers keep whatever the activity already put there, and
     * the share item is left out while the navigation drawer is open.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        if (keySunfairieType.equals("Greeting")){
            menu.clear();
            if (!mainActivity.getNavigationDrawerFragment().isDrawerOpen()) {
                // Only show items in the action bar relevant to this screen
                // if the drawer is not showing. Otherwise, let the drawer
                // decide what to show in the action bar.
                inflater.inflate(R.menu.menu_share,menu);
            }
        }
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Returns true for the home and share ids even when share does nothing (voucher type); other
     * ids fall through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                mainActivity.popBackFragmentStack();
                break;
            case R.id.action_share:
                if (keySunfairieType.equals("Greeting")){
                    shareImageUrl();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Shares the full image address as plain text through a chooser;
     * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the target activity to be cleared when the task is
     * reset.
     */
    private void shareImageUrl() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Voucher");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, keySunfairieImage);
        startActivity(Intent.createChooser(sharingIntent, "Share your voucher to..."));
    }

    /**
     * Rebuilds the voucher state on every resume, since onPause cancels the timers and a new time
     * difference must be computed from the current clock. HasRedeemed "1" always wins; otherwise
     * Status 0 or 1 counts down to expiry, Status 2 enters the passcode stage, Status 3 shows
     * redeemed, and any other status changes nothing. Example: Status "2", HasRedeemed "0" calls
     * viewState2, which sets viewState to 1.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(keySunfairieType.equals("Voucher")){
            // Once redeemed (2) the switch is skipped, so a resumed redeemed screen never restarts
            // a timer.
            if(viewState != 2){
                // Throws NumberFormatException if the status argument is not an integer string;
                // serviceRedeemVoucher rewrites it to "2" so a later resume returns to the
                // passcode stage.
                switch (Integer.parseInt(keySunfairieStatus)) {

                    case 0:

                        if(Integer.parseInt(keySunfairieHasRedeemed) == 1){
                            viewState3();
                        }else{
                            countdownTimer1();
                        }
                        break;
                    case 1:
                        if(Integer.parseInt(keySunfairieHasRedeemed) == 1){
                            viewState3();
                        }else{
                            countdownTimer1();
                        }
                        break;
                    case 2:
                        if(Integer.parseInt(keySunfairieHasRedeemed) == 1){
                            viewState3();
                        }else{
                            viewState2();
                        }
                        break;
                    case 3:
                        viewState3();
                        break;
                }
            }
        }

        // Stops any timer still referenced once the voucher is redeemed.
        if(viewState == 2){
            if (timer1 != null){
                timer1.cancel();
            }
            if (timer2 != null){
                timer2.cancel();
            }
        }
    }

    /**
     * Cancelling here keeps a finished timer from refreshing the list and popping the back stack
     * while the fragment is not visible; onResume starts fresh timers.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timer1 != null){
            timer1.cancel();
        }
        if (timer2 != null){
            timer2.cancel();
        }
    }

    /**
     * State 2 opens nothing; by then viewState3 has also hidden the tappable llRedeem area.
     */
    public void redeemVoucher() {

        if (viewState == 0){
            SunFairiesConfirmDialog confirmDialog = new SunFairiesConfirmDialog();
            confirmDialog.show(mainActivity.getSupportFragmentManager(), "confirmDialog");
        } else if (viewState == 1) {

            SunFairiesPasscodeDialog passcodeDialog = new SunFairiesPasscodeDialog();
            passcodeDialog.show(mainActivity.getSupportFragmentManager(), "passcodeDialog");
        }
    }

    /**
     * Static so the framework can recreate it; it reaches the redeem fragment by tag instead of
     * holding a reference, and YES starts the redeem-voucher request.
     */
    public static class SunFairiesConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("The voucher will expire within 60 minutes upon clicking YES.\n\nWould you like to redeem now?")
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The tag is the integer constant turned into a string, so the
                            // fragment must have been added with exactly that tag or the cast
                            // below fails.
                            Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentByTag(Integer.toString(Constants.SUNFAIRIES_VOUCHER_REDEEM_FRAGMENT));
                            ((SunFairiesRedeemFragment) currentFragment).serviceRedeemVoucher();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // NO only closes the dialog; viewState stays 0 so the next tap asks
                            // again.
                            dismiss();
                        }
                    });

            return builder.create();
        }


    }

    /**
     * Plain notice with a single OK button that dismisses it.
     */
    public static class SunFairiesNoInternetDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Internet Required");

            builder.setMessage("Please connect to the internet and try again")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismiss();
                        }
                    });

            return builder.create();
        }



    }

    /**
     * Collects the passcode and hands it to serviceSendPasscode on the fragment found by the same
     * tag as the confirm dialog.
     */
    public static class SunFairiesPasscodeDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Enter Passcode");

            LayoutInflater inflater = getActivity().getLayoutInflater();

            View layout = inflater.inflate(R.layout.dialog_sunfairies_passcode, null);

            builder.setView(layout);

            final EditText passcodeInput = (EditText) layout.findViewById(R.id.passcode);

            // Asks for the soft keyboard 50 ms later, once the dialog built here has been shown,
            // rather than while the input is still being created.
            passcodeInput.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              InputMethodManager keyboard = (InputMethodManager)
                                                      getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                              keyboard.showSoftInput(passcodeInput, 0);
                                          }
                                      },
                    50);

            builder  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Input is trimmed first, so "  1234 " is sent as "1234" and a
                            // whitespace-only entry counts as empty and shows the "Empty Field"
                            // prompt instead of a request.
                            String value = passcodeInput.getText().toString().trim();
                            if (!value.equals("") && value != null){
                                Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentByTag(Integer.toString(Constants.SUNFAIRIES_VOUCHER_REDEEM_FRAGMENT));
                                ((SunFairiesRedeemFragment) currentFragment).serviceSendPasscode(value);
                            } else {
                                new ShowDialogBox()
                                        .ShowDialogOk("Empty Field",
                                                "Please enter your passcode.",
                                                getActivity());
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel leaves viewState at 1, so the next tap reopens this dialog.
                            dialog.cancel();
                        }
                    });

            return builder.create();
        }

    }

    /**
     * Enters the passcode stage: swaps the timer buttons, relabels the action, starts the
     * redemption countdown (which stops timer1) and sets viewState 1 so the next tap opens the
     * passcode dialog.
     */
    public void viewState2(){

        redeemTimerButton.setVisibility(View.GONE);
        voucherDisclaimerTextView.setVisibility(View.GONE);
        voucherCounterTimerButton.setVisibility(View.VISIBLE);
        voucherRedeemButtonText.setText("Enter Passcode");
        countdownTimer2();
        viewState = 1;

    }

    /**
     * Final redeemed state: hides the redeem area, stops both timers, shows a centered message and
     * sets viewState 2 so onResume leaves the screen alone.
     */
    public void viewState3(){

        llRedeem.setVisibility(View.GONE);
        if (timer1 != null){
            timer1.cancel();
        }
        if (timer2 != null){
            timer2.cancel();
        }
        tvRedeemedInfo.setVisibility(View.VISIBLE);
        voucherTimer2TextView.setVisibility(View.GONE);
        pbExpire.setVisibility(View.GONE);
        tvRedeemedInfo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tvRedeemedInfo.setText("You have successfully redeemed your voucher. Please Enjoy.");
        tvRedeemedInfo.setTextSize(20);
        tvRedeemedInfo.setPadding(20,100,20,100);
        viewState = 2;

    }

    /**
     * Counts down to ExpiryDateTime. Example: expiry "2000-01-01 10:00:00" with the clock at
     * 09:58:30 gives 90000 ms, so Timer1 runs for 90 seconds ticking each second. A past expiry
     * starts nothing, and an unparsable value such as the literal "null" is only logged.
     */
    public void countdownTimer1(){

        try{

            Date dateExpiry = dateFormat.parse(keySunfairieExpiryDateTime);
            Time now = new Time();
            now.setToNow();
            // toMillis(false) honors the Time object's own daylight-saving flag when converting
            // the current moment.
            long timeDifference = dateExpiry.getTime() - now.toMillis(false);
            if (timeDifference > 0){
                timer1 = new Timer1(timeDifference,1000);
                timer1.start();
            }else if(timer1 != null){
                timer1.cancel();
            }

        }catch (Exception e){
            Log.e("Error","countdownTimer1");
        }

    }

    /**
     * Counts down to EndRedeemDateTime, cancelling timer1 first so only the redemption countdown
     * updates the screen. If the end time is the literal "null" set by serviceRedeemVoucher,
     * parsing fails, the error is logged and no countdown starts.
     */
    public void countdownTimer2(){

        try {
            if (timer1 != null){
                timer1.cancel();
            }

            Date dateEndRedeem = dateFormat.parse(keySunfairieEndRedeemDateTime);
            Time now = new Time();
            now.setToNow();
            long timeDifference = dateEndRedeem.getTime() - now.toMillis(false);
            if (timeDifference > 0){
                timer2 = new Timer2(timeDifference,1000);
                timer2.start();
            }else if(timer1 != null){
                timer1.cancel();
            }

        } catch (ParseException e) {
            Log.e("Error","countdownTimer2");
            e.printStackTrace();
        }
    }

    /**
     * Sends the first redemption step; nothing happens without a connection. On success it stores
     * the new redemption end time, marks Status "2" and enters the passcode stage.
     */
    public void serviceRedeemVoucher(){
        if (mainActivity.hasInternetConnection()){
            // Indeterminate and not cancelable, so every callback branch below must dismiss it or
            // the screen stays blocked.
            progressDialog = ProgressDialog.show(mainActivity,"Redeeming Your voucher","Loading... Please Wait",true,false,null);
            progressDialog.show();
            // Path is redeem-voucher/{Id}/for/{palsId}; with Id "42" and pals id "7" it ends in
            // "redeem-voucher/42/for/7".
            String strUrl = "http://voucher-api.example/sunfairies-api/redeem-voucher"+"/"+keySunfairieId+"/for"+"/"+strPalsId;
            Log.e("serviceRedeemUrl", strUrl);
            // Setting a body parameter makes Ion send a POST; the response is parsed as a JSON
            // object and delivered with the full Response wrapper.
            com.koushikdutta.ion.Ion.with(mainActivity, strUrl).setBodyParameter("", "").asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                @Override
                public void onCompleted(Exception e, Response<JsonObject> result) {

                    // A transport or JSON parsing failure arrives as e; the user sees a retry
                    // message and the state is unchanged.
                    if(e != null){
                        Log.e("serviceRedeemVoucher", String.valueOf(result));
                        new ShowDialogBox().ShowDialogOk("Request Error","Please try again later.", mainActivity);
                        progressDialog.dismiss();
                    }else{

                        JsonObject jsonObj = null;
                        boolean isSucceeded;
                        String strMessage;


                        // The body must carry a boolean IsSucceeded and a string Message; if
                        // either is missing the lookup throws and the generic error is shown.
                        try {
                            jsonObj = result.getResult();
                            isSucceeded = jsonObj.get("IsSucceeded").getAsBoolean();
                            strMessage = jsonObj.get("Message").getAsString();

                        } catch (Exception e1) {
                            new ShowDialogBox().ShowDialogOk("Request Error","Please try again later.", mainActivity);
                            progressDialog.dismiss();
                            return;
                        }

                        //if result is not succeeded (i.e result= false)
                        if(!isSucceeded){
                            new ShowDialogBox().ShowDialogOk("Redeem Failed","" + strMessage, mainActivity);
                            progressDialog.dismiss();
                        }
                        //if result is succeeded (i.e result= true)
                        else if(isSucceeded){
                            // On success a Results object is expected; its EndRedeemDateTime feeds
                            // countdownTimer2, with the string "null" when the field is missing or
                            // JSON null.
                            JsonObject objResults = jsonObj.get("Results").getAsJsonObject();
                            try {
                                keySunfairieEndRedeemDateTime = objResults.get("EndRedeemDateTime").getAsString();
                            }catch (Exception e1){
                                keySunfairieEndRedeemDateTime = "null";
                            }

                            // The redemption has started (status 2), so a resume shows its countdown again.
                            keySunfairieStatus = "2";
                            // The field updates come before viewState2 because viewState2 starts
                            // timer2 from keySunfairieEndRedeemDateTime.
                            refreshVoucherList();
                            viewState2();
                            new ShowDialogBox().ShowDialogOk("Enter Passcode","Go to our merchant stated to get the passcode for your redeeming voucher.", mainActivity);
                            progressDialog.dismiss();

                        }
                        else{
                            progressDialog.dismiss();
                            new ShowDialogBox().ShowDialogOk("Request Error","Please try again later.", mainActivity);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the shared SunfairiesVoucherList instance to reload its feed with argument 0, so the
     * list screen reflects the new status when the user returns.
     */
    private void refreshVoucherList(){
        SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
    }

    /**
     * Second redemption step; the path is complete-redemption/{Id}/for/{palsId}/with/{passcode},
     * and a passcode "a b/c" is sent as "a%20b%2Fc" so it stays one path segment. Success moves to
     * the redeemed state.
     */
    public void serviceSendPasscode(String strInput){
        if (mainActivity.hasInternetConnection()){
            // Same blocking dialog as the redeem step, dismissed in every branch of the callback.
            progressDialog = ProgressDialog.show(mainActivity,"Validating Your Passcode","Loading... Please Wait",true,false,null);
            progressDialog.show();
            // The passcode is typed by the user, so it is encoded before going into the URL path
            String strUrl = "http://voucher-api.example/sunfairies-api/complete-redemption"+"/"+keySunfairieId+"/for"+"/"+strPalsId+"/with"+"/"+Uri.encode(strInput);
            Log.e("servicePasscodeUrl", strUrl);
            com.koushikdutta.ion.Ion.with(mainActivity, strUrl).setBodyParameter("", "").asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                @Override
                public void onCompleted(Exception e, Response<JsonObject> result) {
                    // Network or parse failure keeps viewState at 1, so the user can retry from
                    // the passcode dialog.
                    if(e != null){
                        Log.e("serviceSendPasscode", "Failed");
                        new ShowDialogBox().ShowDialogOk("Request Error","Please try again later.", mainActivity);
                        progressDialog.dismiss();
                    }else{
                        JsonObject jsonObj = null;
                        boolean isSucceeded;
                        String strMessage;
                        // Same response shape as the redeem step: IsSucceeded and Message must
                        // both be present.
                        try {
                            jsonObj = result.getResult();
                            isSucceeded = jsonObj.get("IsSucceeded").getAsBoolean();
                            strMessage = jsonObj.get("Message").getAsString();

                        } catch (Exception e1) {
                            new ShowDialogBox().ShowDialogOk("Request Error","Please try again later.", mainActivity);
                            progressDialog.dismiss();
                            return;
                        }
                        //if result is not succeeded (i.e result= false)
                        if(!isSucceeded){
                            new ShowDialogBox().ShowDialogOk("Invalid Passcode",""+strMessage, mainActivity);
                            progressDialog.dismiss();
                        }
                        //if result is succeeded (i.e result= true)
                        else if(isSucceeded){

                            JsonObject objResults = jsonObj.get("Results").getAsJsonObject();

                            // The list is refreshed before viewState3 so the stored voucher shows
                            // as redeemed when the user goes back.
                            refreshVoucherList();
                            viewState3();

                            progressDialog.dismiss();

                        }
                        else{
                            new ShowDialogBox().ShowDialogOk("Request Error","Please try again later.", mainActivity);
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Inner class so it can update this fragment's views; it counts down to voucher expiry, and
     * when it finishes the voucher is treated as expired: the list reloads and the screen is
     * popped.
     */
    public class Timer1 extends CountDownTimer {

        public Timer1(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Sets the label in the constructor so the remaining time is visible before the first
            // tick; DaysDifference turns the millisecond count into the displayed text.
            voucherTimer1TextView.setText(new DaysDifference(millisInFuture).GetDaysDifference());
        }

        @Override
        public void onTick(long millisUntilFinished) {

            voucherTimer1TextView.setText(new DaysDifference(millisUntilFinished).GetDaysDifference());

        }

        @Override
        public void onFinish() {
            refreshVoucherList();

            mainActivity.popBackFragmentStack();
        }
    }

    /**
     * Counts down to the end of the redemption window, shown as minutes and seconds; finishing has
     * the same effect as Timer1.
     */
    public class Timer2 extends CountDownTimer {


        public Timer2(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            // Example: 125000 ms is 125 s, giving 125 % 3600 / 60 = 2 minutes and 125 % 60 = 5
            // seconds, shown as "Expiring in 02:05". Whole hours are dropped by the % 3600, so
            // 3725 s also shows 02:05.
            int intTotalSecondsLeft = (int) (millisInFuture / 1000);
            int intRemainingMinutes = ((intTotalSecondsLeft % 3600 / 60));
            int intRemainingSeconds = ((intTotalSecondsLeft % 3600 % 60));
            String strTimeLeft = String.format("Expiring in %02d:%02d",intRemainingMinutes,
                    intRemainingSeconds);

            voucherTimer2TextView.setText(strTimeLeft);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Same arithmetic as the constructor, recomputed from the time left at each one-second
            // tick.
            int intTotalSecondsLeft = (int) (millisUntilFinished / 1000);
            int intRemainingHours = ((intTotalSecondsLeft / 3600));
            int intRemainingMinutes = ((intTotalSecondsLeft % 3600 / 60));
            int intRemainingSeconds = ((intTotalSecondsLeft % 3600 % 60));

            String strTimeLeft = String.format("Expiring in %02d:%02d",intRemainingMinutes,
                    intRemainingSeconds);

            voucherTimer2TextView.setText(strTimeLeft);
        }

        @Override
        public void onFinish() {
            refreshVoucherList();

            mainActivity.popBackFragmentStack();
        }
    }

    /**
     * Copies a Results object into the stored voucher list entry with the same Id. Optional date
     * fields fall back to the string "null" when missing or JSON null, since get() returning null
     * or getAsString() on JSON null throws and is caught; every other field is required and throws
     * if absent.
     */
    private void updateVoucherInfo(JsonObject objResults){
        //get back parameter
        String strId=objResults.get("Id").getAsString();
        String strDateAdded=objResults.get("DateAdded").getAsString();
        String strDateModified=objResults.get("DateModified").getAsString();
        String strDisplayOrder=objResults.get("DisplayOrder").getAsString();
        String strVoucherId=objResults.get("VoucherId").getAsString();
        String strName=objResults.get("Name").getAsString();
        String strDescription=objResults.get("Description").getAsString();
        String strVoucherCode=objResults.get("VoucherCode").getAsString();
        String strTermsAndConditions=objResults.get("TermsAndConditions").getAsString();
        String strDisclaimer=objResults.get("Disclaimer").getAsString();
        String strImage=objResults.get("Image").getAsString();
        String strStartDateTime="null";
        try{
            strStartDateTime=objResults.get("StartDateTime").getAsString();
        }catch(Exception e){

        }
        String strEndDateTime="null";
        try{
            strEndDateTime=objResults.get("EndDateTime").getAsString();
        }catch(Exception e){

        }
        String strIsEnabled=objResults.get("IsEnabled").getAsString();
        String strCaughtVoucherLifespan=objResults.get("CaughtVoucherLifespan").getAsString();
        String strRedemptionLifespan=objResults.get("RedemptionLifespan").getAsString();
        String strMaximumUserRedeemCount=objResults.get("MaximumUserRedeemCount").getAsString();
        String strMaximumDailyRelease=objResults.get("MaximumDailyRelease").getAsString();
        String strVoucherUnitId=objResults.get("VoucherUnitId").getAsString();
        String strCaughtDateTime="null";
        try{
            strCaughtDateTime=objResults.get("CaughtDateTime").getAsString();
        }catch(Exception e){

        }
        String strExpiryDateTime="null";
        try{
            strExpiryDateTime=objResults.get("ExpiryDateTime").getAsString();
        }catch(Exception e){

        }
        String strStartRedeemDateTime="null";
        try{
            strStartRedeemDateTime=objResults.get("StartRedeemDateTime").getAsString();
        }catch(Exception e){

        }
        String strEndRedeemDateTime="null";
        try{
            strEndRedeemDateTime=objResults.get("EndRedeemDateTime").getAsString();
        }catch(Exception e){

        }

        String strStatus=objResults.get("Status").getAsString();
        String strHasRedeemed=objResults.get("HasRedeemed").getAsString();
        String strHasExpired=objResults.get("HasExpired").getAsString();
        String strAssignmentDateTime=objResults.get("AssignmentDateTime").getAsString();
        String strType=objResults.get("Type").getAsString();

        // The stored list lives in its own private preferences file, one key per field per index.
        SharedPreferences settings=mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=settings.edit();
        // With no stored size the loop runs zero times and nothing is written.
        int intVoucherSize=settings.getInt("VoucherListSize",0);

        // Only the stored entry with the same id is overwritten
        for(int i=0;i<intVoucherSize;i++){
            // Keys are the field name plus the index, so entry 3's id is "VoucherList_Id3"; an
            // absent key reads as empty and never matches a real id.
            String strGetId = settings.getString("VoucherList_Id"+Integer.toString(i), "");
            if(strGetId.equals(strId)){
                int intFoundId=i;

                // Every field of the matching index is overwritten, including the id itself, so
                // the entry keeps its position in the list.
                editor.putString("VoucherList_Id" + Integer.toString(intFoundId), strId);
                editor.putString("VoucherList_DateAdded" + Integer.toString(intFoundId), strDateAdded);
                editor.putString("VoucherList_DateModified" + Integer.toString(intFoundId), strDateModified);
                editor.putString("VoucherList_DisplayOrder" + Integer.toString(intFoundId), strDisplayOrder);
                editor.putString("VoucherList_Name" + Integer.toString(intFoundId), strName);
                editor.putString("VoucherList_Description" + Integer.toString(intFoundId), strDescription);
                editor.putString("VoucherList_Disclaimer" + Integer.toString(intFoundId), strDisclaimer);
                editor.putString("VoucherList_TermsAndConditions" + Integer.toString(intFoundId), strTermsAndConditions);
                editor.putString("VoucherList_Image" + Integer.toString(intFoundId), strImage);
                editor.putString("VoucherList_StartDateTime" + Integer.toString(intFoundId), strStartDateTime);
                editor.putString("VoucherList_EndDateTime" + Integer.toString(intFoundId), strEndDateTime);
                editor.putString("VoucherList_Type" + Integer.toString(intFoundId), strType);
                editor.putString("VoucherList_IsEnabled" + Integer.toString(intFoundId), strIsEnabled);
                editor.putString("VoucherList_CaughtVoucherLifespan" + Integer.toString(intFoundId), strCaughtVoucherLifespan);
                editor.putString("VoucherList_RedemptionLifespan" + Integer.toString(intFoundId), strRedemptionLifespan);
                editor.putString("VoucherList_MaximumUserRedeemCount" + Integer.toString(intFoundId), strMaximumUserRedeemCount);
                editor.putString("VoucherList_MaximumDailyRelease" + Integer.toString(intFoundId), strMaximumDailyRelease);
                editor.putString("VoucherList_VoucherUnitId" + Integer.toString(intFoundId), strVoucherUnitId);
                editor.putString("VoucherList_CaughtDateTime" + Integer.toString(intFoundId), strCaughtDateTime);
                editor.putString("VoucherList_ExpiryDateTime" + Integer.toString(intFoundId), strExpiryDateTime);
                editor.putString("VoucherList_StartRedeemDateTime" + Integer.toString(intFoundId), strStartRedeemDateTime);
                editor.putString("VoucherList_EndRedeemDateTime" + Integer.toString(intFoundId), strEndRedeemDateTime);
                editor.putString("VoucherList_Status" + Integer.toString(intFoundId), strStatus);
                editor.putString("VoucherList_HasRedeemed" + Integer.toString(intFoundId), strHasRedeemed);
                editor.putString("VoucherList_HasExpired" + Integer.toString(intFoundId), strHasExpired);
                editor.putString("VoucherList_AssignmentDateTime" + Integer.toString(intFoundId), strAssignmentDateTime);
                editor.putString("VoucherList_VoucherId" + Integer.toString(intFoundId), strVoucherId);
                editor.putString("VoucherList_VoucherCode" + Integer.toString(intFoundId), strVoucherCode);
                // Stops at the first matching index; later duplicates of the same id are left
                // untouched.
                break;
            }
        }
    }

}
