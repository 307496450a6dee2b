/*
 * Logs a member in by member ID on the tablet layout, with a temporary lockout after repeated
 * rejections. The login button and the keyboard Done action both go through validatingProcess,
 * which reads a lock value from the voucher-list preferences file before proceedLoginResult sends
 * the ID to the authentication service. On success, the callback wipes both preference files,
 * stores the returned member fields in the default preferences, refreshes the voucher list and
 * replaces this screen with the logged-in content fragment. On a rejected ID, it counts the
 * failure. The lock value is either the marker LoginValidated or a timestamp written at the fifth
 * rejection, and it is lifted once a whole day has passed.
 */
package com.valdavio.sunwaylifestyle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * onCreateView casts the host to MainTabletActivity, so this fragment can only be shown inside
 * that activity.
 */
public class ValdavioPalsFromPlaceTabletFragment extends Fragment
{
    private View view;
    private MainTabletActivity mainActivity;
    /**
     * Static, so the field belongs to the class rather than to one instance; every onCreateView,
     * through init, points it at the newly inflated view.
     */
    private static EditText etMeemberId;
    private Button btnLogin, btnSignUp;
    /**
     * Counts only rejections reported by the server, not network or parse errors. It is an
     * instance field, so a freshly created fragment starts again at zero.
     */
    private int intLoginFailed = 0;
    private ProgressDialog progressDialog;
    /**
     * Second-resolution pattern used both to write the lock timestamp and to parse it back, so
     * both sides depend on this exact format.
     */
    private DateFormat dateFormatter;
    /**
     * spUserID is the default preferences file that holds the member profile; spLoginValidation is
     * the named voucher-list file that also holds the LoginValidation lock key.
     */
    private SharedPreferences spUserID, spLoginValidation;
    private SharedPreferences.Editor editorUserID, editorLoginValidation;
    private String strLoginValidation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_valdavio_pals_tablet, container, false);
        // mainActivity must be assigned before init runs, because init opens preferences through
        // it.
        mainActivity = (MainTabletActivity) getActivity();
        // Required for onCreateOptionsMenu to be called, which is where the drawer toggle is
        // switched to an Up arrow.
        setHasOptionsMenu(true);
        mainActivity.setActionBarTitle(getString(R.string.title_section7));
        init();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue;
        switch (item.getItemId())
        {
            // The Up arrow pops the fragment back stack instead of opening the drawer; every other
            // item falls through to the default handling.
            case android.R.id.home:
                mainActivity.popBackFragmentStack();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Disables the drawer indicator so the home button shows as Up, which
        // onOptionsItemSelected then handles.
        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void init()
    {
        spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        editorUserID = spUserID.edit();

        // The same file name is reopened in validatingProcess and cleared in
        // clearMemberAndVoucherData, so all three places share one store.
        spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
        editorLoginValidation = spLoginValidation.edit();

        dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        etMeemberId = (EditText) view.findViewById(R.id.etMeemberId);

        btnLogin = (Button) view.findViewById(R.id.btnLogin);

        btnSignUp = (Button) view.findViewById(R.id.btnSignUp);

        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                validatingProcess();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sign-up is added to the back stack, so Back returns to this login screen.
                Fragment fragment = new ValdavioPalsSignUpFragment();
                String fragmentTag = Integer.toString(Constants.PALS_SIGNUP_FRAGMENT);
                mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();
            }
        });

        etMeemberId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the Done action submits; returning false for any other action leaves it to
                // the editor's default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //login or proceed to next step
                    validatingProcess();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void validatingProcess() {

        // Reread on every attempt, so a lock written or cleared since init is seen here.
        spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
        editorLoginValidation = spLoginValidation.edit();
        /*Holds either "LoginValidated" or the time at which login was locked*/
        strLoginValidation = spLoginValidation.getString("LoginValidation", "LoginValidated");
        // Three cases: a stored lock timestamp, the fifth rejection reached with no lock yet, or a
        // normal attempt.
        if (!strLoginValidation.equals("LoginValidated"))
        {
            Date today = new Date();
            // Formatting the current time and parsing it back drops the milliseconds, so both
            // dates are compared at whole-second precision like the stored value.
            String strDateTimeNow = dateFormatter.format(today);
            Date dateNow = null;
            try {
                dateNow = dateFormatter.parse(strDateTimeNow);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Date dateExpired = null;
            try {
                dateExpired = dateFormatter.parse(strLoginValidation);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Math.abs makes the order of the two dates irrelevant; only the size of the gap
            // matters.
            long diff = Math.abs(dateNow.getTime() - dateExpired.getTime());
            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diff);
            // The gap is split into seconds, minutes, hours and whole days. For example,
            // 90,061,000 ms is 90,061 s, giving seconds 1; 1,501 minutes gives minutes 1; 25 hours
            // gives hours 1 and days 1.
            long seconds = diffInSec % 60;
            diffInSec /= 60;
            long minutes = diffInSec % 60;
            diffInSec /= 60;
            long hours = diffInSec % 24;
            diffInSec /= 24;
            long days = diffInSec;

            Log.e("DateTimeInfo", new StringBuilder()
                    .append("dateNow : ").append(dateNow)
                    .append("\ndateExpired : ").append(dateExpired)
                    .append("\nseconds : ").append(seconds)
                    .append("\nminutes : ").append(minutes)
                    .append("\nhours : ").append(hours)
                    .append("\ndays : ").append(days)
                    .toString());

            // Only whole days count. A lock that is 23 h 59 m old gives days 0, so it stays in
            // force.
            if (days >= 1)
            {
                // Resets the lock to the marker before continuing, so this attempt goes straight
                // on to the normal request.
                editorLoginValidation.putString("LoginValidation", "LoginValidated").commit();

                proceedLoginResult();
            }
            else
            {
                new ShowDialogBox().ShowDialogOk("Disallow To Login Temporary", "Please try to log in again by tomorrow.", mainActivity);
            }
        }
        else if (intLoginFailed == 5)
        {
            Date today = new Date();
            String strDateTimeNow = dateFormatter.format(today);
            editorLoginValidation.putString("LoginValidation", strDateTimeNow).commit();

            new ShowDialogBox().ShowDialogOk("Disallow To Login Temporary", "Please try to log in again by tomorrow.", mainActivity);
        }
        else
        {
            proceedLoginResult();
        }
    }

    /**
     * Relies on getView(), so it must only run while the fragment's view exists, as it does during
     * onPause.
     */
    public void hideSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        hideSoftKeyboard();
    }

    private void proceedLoginResult()
    {
        // An empty ID is refused locally and is not counted as a failure.
        if (etMeemberId.getText().toString().equals(""))
        {
            new ShowDialogBox().ShowDialogOk("Empty Field", "Please fill in your member ID.", mainActivity);
        }
        else
        {
            // The dialog cannot be cancelled; every branch of the callback dismisses it first.
            progressDialog = ProgressDialog.show(mainActivity, "Logging In", "Loading... Please Wait", true, false, null);
            progressDialog.show();

            // Uri.encode percent-escapes the typed ID, so characters such as a slash or a space
            // stay inside one path segment.
            String strUrl = "https://memberauth.example/service/member/authenticate/" + Uri.encode(etMeemberId.getText().toString());
            Ion.with(mainActivity, strUrl)
                    .setBodyParameter("", "")
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>()
                    {
                        @Override
                        public void onCompleted(Exception e, JsonObject jsonObj)
                        {
                            progressDialog.dismiss();
                            // A non-null e means the request or the JSON parsing failed; this
                            // shows a service message and leaves intLoginFailed unchanged.
                            if (e != null)
                            {
                                Log.e("Login", "Failed");

                                new ShowDialogBox().ShowDialogOk("Login Failed", "Service is failed to operate temporary.\nKindly try again later.", mainActivity);
                            }
                            else
                            {
                                // succeeded and message are read directly, without the fallbacks
                                // used for the results fields below.
                                boolean isSucceeded = jsonObj.get("succeeded").getAsBoolean();
                                String strMessage = jsonObj.get("message").getAsString();
                                Log.i("Login", "isSucceeded : " + isSucceeded);
                                Log.i("Login", "strMessage : " + strMessage);

                                if (isSucceeded)
                                {
                                    // Both files are wiped before the new profile is stored, so no
                                    // field from an earlier member survives. This also removes the
                                    // LoginValidation key, which then reads back as LoginValidated
                                    // by default.
                                    clearMemberAndVoucherData();

                                    JsonObject objResults = jsonObj.get("results").getAsJsonObject();

                                    // Each field falls back to a default (0, 0.00f or the text
                                    // "null") when it is missing or has the wrong type, so a
                                    // partial results object still produces a full set of stored
                                    // keys.
                                    int intId = 0;
                                    try
                                    {
                                        intId = objResults.get("Id").getAsInt();
                                    }
                                    catch (Exception ignored) {}

                                    String strDateAdded= "null";
                                    try
                                    {
                                        strDateAdded = objResults.get("DateAdded").getAsString();
                                    }
                                    catch (Exception ignored) {}

                                    String strDateModified = "null";
                                    try
                                    {
                                        strDateModified = objResults.get("DateModified").getAsString();
                                    }
                                    catch (Exception ignored) {}

                                    int intDisplayOrder = 0;
                                    try
                                    {
                                        intDisplayOrder = objResults.get("DisplayOrder").getAsInt();
                                    }
                                    catch (Exception ignored) {}

                                    String strPalsId = "null";
                                    try
                                    {
                                        strPalsId = objResults.get("PalsId").getAsString();
                                    }
                                    catch (Exception ignored) {}

                                    String strMemberNumber = "null";
                                    try
                                    {
                                        strMemberNumber = objResults.get("MemberNumber").getAsString();
                                    }
                                    catch (Exception ignored) {}

                                    String strMemberName = "null";
                                    try
                                    {
                                        strMemberName = objResults.get("MemberName").getAsString();
                                    }
                                    catch (Exception ignored) {}

                                    String strMemberStatus = "null";
                                    try
                                    {
                                        strMemberStatus = objResults.get("MemberStatus").getAsString();
                                    }
                                    catch (Exception ignored) {}

                                    float ftActivePoints = 0.00f;
                                    try
                                    {
                                        ftActivePoints = objResults.get("ActivePoints").getAsFloat();
                                    }
                                    catch (Exception ignored) {}

                                    float ftActivePointsMonetary = 0.00f;
                                    try
                                    {
                                        ftActivePointsMonetary = objResults.get("ActivePointsMonetary").getAsFloat();
                                    }
                                    catch (Exception ignored) {}

                                    int intFloatingPoints = 0;
                                    try
                                    {
                                        intFloatingPoints = objResults.get("FloatingPoints").getAsInt();
                                    }
                                    catch (Exception ignored) {}

                                    String strQrData = "null";
                                    try
                                    {
                                        strQrData = objResults.get("QRData").getAsString();
                                    }
                                    catch (Exception ignored) {}

                                    // Each put is committed on its own. FloatingPoints and QRData
                                    // are stored without the shared prefix, beside the prefixed
                                    // keys in the same default file.
                                    editorUserID.putInt("ValdavioPalsBundleId", intId).commit();
                                    editorUserID.putString("ValdavioPalsBundleDateAdded", strDateAdded).commit();
                                    editorUserID.putString("ValdavioPalsBundleDateModified", strDateModified).commit();
                                    editorUserID.putInt("ValdavioPalsBundleDisplayOrder", intDisplayOrder).commit();
                                    editorUserID.putString("ValdavioPalsBundlePalsId", strPalsId).commit();
                                    editorUserID.putString("ValdavioPalsBundleMemberNumber", strMemberNumber).commit();
                                    editorUserID.putString("ValdavioPalsBundleMemberName", strMemberName).commit();
                                    editorUserID.putString("ValdavioPalsBundleMemberStatus", strMemberStatus).commit();
                                    editorUserID.putFloat("ValdavioPalsBundleActivePoints", ftActivePoints).commit();
                                    editorUserID.putFloat("ValdavioPalsBundleActivePointsMonetary", ftActivePointsMonetary).commit();
                                    editorUserID.putInt("FloatingPoints", intFloatingPoints).commit();
                                    editorUserID.putString("QRData", strQrData).commit();

                                    /*Update Sunfairies Voucher List Data*/
                                    SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);

                                    // Pops the top back-stack entry immediately, before the
                                    // content fragment replaces the container and adds its own
                                    // entry.
                                    mainActivity.getSupportFragmentManager().popBackStackImmediate();

                                    Fragment fragment = new ValdavioPalsLoginContentFromPlaceFragment();
                                    String fragmentTag = Integer.toString(Constants.PALS_LOGIN_CONTENT_FROM_PLACE_FRAGMENT);
                                    mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();

                                    // Reads the PalsId back from preferences only to log it; the
                                    // synchronous commit above means the value is already present.
                                    String strSpPalsId = spUserID.getString("ValdavioPalsBundlePalsId", "");
                                    Log.i("Login", "strPalsId : " + strSpPalsId);

                                    Toast.makeText(mainActivity, "Login successfully.", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    new ShowDialogBox().ShowDialogOk("Login Failed", strMessage, mainActivity);

                                    // Only these server rejections raise the count that
                                    // validatingProcess compares with five.
                                    intLoginFailed = intLoginFailed + 1;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Called only after a successful authentication and before the new profile is written. Both
     * editors commit synchronously, so the files are empty when the puts begin.
     */
    private void clearMemberAndVoucherData()
    {
        /*Clear Valdavio Pals Data In Local Storage*/
        editorUserID.clear().commit();

        /*Clear Sunfairies Voucher List Data In Local Storage*/
        SharedPreferences settings = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear().commit();
    }
}
