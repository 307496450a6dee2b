/*
 * Lets a tablet user sign in with a member ID. The Login button or the keyboard's Done action runs
 * validatingProcess, which checks a lockout entry in the voucher-list preferences before
 * proceedLoginResult sends the ID to the authentication service. On success, the response fields
 * go into the default shared preferences and the voucher list is reloaded. The fragment is then
 * replaced by either the overview or the login-content screen, chosen by the static
 * loginToPalsFrom. Rejected answers are counted, and once five have piled up the next attempt
 * stores a timestamp that blocks login for a day.
 */
package com.valdavio.sunwaylifestyle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class ValdavioPalsTabletFragment extends Fragment {
    private View view;
    private MainTabletActivity mainActivity;

    // UI References
    private static EditText etMeemberId;
    private Button btnLogin, btnSignUp;

    // Storing User ID
    private SharedPreferences spUserID;
    private SharedPreferences.Editor editorUserID;

    // Login Validation
    private SharedPreferences spLoginValidation;
    private SharedPreferences.Editor editorLoginValidation;
    /**
     * Holds the "LoginValidation" value: either "LoginValidated" or the time a lock started, in
     * dateFormatter's pattern.
     */
    private String strLoginValidation;
    /**
     * Counts only the answers the server rejected in this fragment instance; it starts at zero for
     * every new instance and is never decremented.
     */
    private int intLoginFailed = 0;
    /**
     * Used both to write the lock start time and to parse it back, so both sides share the same
     * second-precision pattern and the default time zone.
     */
    private DateFormat dateFormatter;

    // Progress dialog
    private ProgressDialog progressDialog;

    // login process from
    public static String loginToPalsFrom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_valdavio_pals_tablet, container, false);

        // The cast throws a ClassCastException if the fragment is hosted by any activity other
        // than MainTabletActivity.
        mainActivity = (MainTabletActivity) getActivity();
        // Show Home button/ Back button
        setHasOptionsMenu(true);
        mainActivity.setActionBarTitle(getString(R.string.title_section7));

        init();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();

        switch (id) {
            // The home/up icon pops the activity's fragment back stack instead of using the
            // default up navigation.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Must run after the layout is inflated into view, because every findViewById below searches
     * it.
     */
    private void init() {
        // Shared Preference
        spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        editorUserID = spUserID.edit();
        // This file also holds the voucher list; clearMemberAndVoucherData wipes the whole file on
        // every successful login, which removes any lock entry along with it.
        spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
        editorLoginValidation = spLoginValidation.edit();

        dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        // UI References
        etMeemberId = (EditText) view.findViewById(R.id.etMeemberId);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnSignUp = (Button) view.findViewById(R.id.btnSignUp);

        // ---------- Button Event (Start) ---------- //
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validatingProcess();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no connection the sign-up screen is not opened.
                if (mainActivity.hasInternetConnection()) {
                    Fragment fragment = new ValdavioPalsSignUpTabletFragment();
                    String fragmentTag = Integer.toString(Constants.PALS_SIGNUP_FRAGMENT);

                    // update the main content by replacing fragments
                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                    // addToBackStack(null) lets back or home return to this login screen from
                    // sign-up.
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment, fragmentTag)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        etMeemberId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean returnValue = false;

                // Only the Done action triggers a login; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatingProcess();
                    returnValue = true;
                }

                return returnValue;
            }
        });
    }

    @Override
    public void onPause() {
        // Resets the origin marker whenever the screen leaves the foreground, so a later login
        // without a fresh marker goes to the login-content screen.
        loginToPalsFrom = "login_to_pals_from_sunfairies_ori";
        // Relies on getView(), so this must run while the fragment still has its view.
        hideSoftKeyboard();
        super.onPause();
    }

    /**
     * Re-reads the preferences on each call, and a missing key defaults to "LoginValidated",
     * meaning no lock. Any value other than "LoginValidated" is treated as a lock start time.
     * "LoginValidated" with exactly five counted failures creates a lock, and otherwise the login
     * goes ahead.
     */
    private void validatingProcess() {
        spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST",
                Context.MODE_PRIVATE);
        editorLoginValidation = spLoginValidation.edit();

        strLoginValidation = spLoginValidation.getString("LoginValidation", "LoginValidated");

        // An empty stored string skips every branch, so tapping Login then does nothing.
        if (!strLoginValidation.equals("") && strLoginValidation != null) {
            // if strLoginValidation is not "LoginValidated", it contains the date time the login was locked

            if (!strLoginValidation.equals("LoginValidated")) {
                // The current time is formatted and parsed back so it is truncated to whole
                // seconds, like the stored lock time.
                Date today = new Date();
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

                // Calculate difference
                long timeDiff = Math.abs(dateNow.getTime() - dateExpired.getTime());

                // Example: a lock set exactly 24 hours ago gives 86400 s; seconds 0, then 1440
                // min, minutes 0, then 24 h, hours 0, days 1, so login is released. At 23 h 59 min
                // (86340 s), days is 0 and the lock holds.
                long diffInSec = TimeUnit.MILLISECONDS.toSeconds(timeDiff);

                long seconds = diffInSec % 60;
                diffInSec /= 60;
                long minutes = diffInSec % 60;
                diffInSec /= 60;
                long hours = diffInSec % 24;
                long days = diffInSec / 24;

                // Only whole days decide the outcome; seconds, minutes and hours are computed but
                // not used.
                if (days >= 1) {
                    // Writing "LoginValidated" back removes the lock before this same tap goes on
                    // to log in.
                    editorLoginValidation.putString("LoginValidation", "LoginValidated").commit();
                    proceedLoginResult();
                } else {
                    new ShowDialogBox().ShowDialogOk("Disallow To Login Temporary", "Please try to log in again by tomorrow.",
                            mainActivity);
                }
            } else if (intLoginFailed == 5) {
                String strDateTimeNow = dateFormatter.format(new Date());

                // The stored current time becomes the lock start, so later taps take the timestamp
                // branch above.
                editorLoginValidation.putString("LoginValidation", strDateTimeNow).commit();

                new ShowDialogBox().ShowDialogOk("Disallow To Login Temporary", "Please try to log in again by tomorrow.",
                        mainActivity);
            } else {
                proceedLoginResult();
            }
        }
    }

    // hide keyboard
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Does nothing without a connection; an empty ID only shows a dialog, and the ID is sent
     * untrimmed.
     */
    private void proceedLoginResult() {
        if (mainActivity.hasInternetConnection()) {
            if (etMeemberId.getText().toString().equals("")) {
                new ShowDialogBox().ShowDialogOk("Empty Field", "Please fill in your member ID.", mainActivity);
            } else {
                // Not cancelable, so the user stays blocked until the request callback dismisses
                // it.
                progressDialog = ProgressDialog.show(mainActivity, "Logging In", "Loading... Please Wait",
                        true, false, null);

                progressDialog.show();

                // Uri.encode escapes characters such as '/' and spaces, so the whole ID stays in
                // one path segment.
                String strUrl = "https://loyalty-gateway.example/service/member/authenticate/"
                        + Uri.encode(etMeemberId.getText().toString());

                Ion.with(mainActivity, strUrl)
                        .setBodyParameter("", "")
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    public void onCompleted(Exception e, JsonObject jsonObj) {
                        progressDialog.dismiss();

                        // These defaults ("null" strings and zeros) are what get stored for any
                        // field that is absent or has the wrong type.
                        int intId = 0;
                        String strDateAdded = "null", strDateModified = "null";
                        int intDisplayOrder = 0;
                        String strPalsId = "null", strMemberNumber = "null", strMemberName = "null", strMemberStatus = "null";
                        float ftActivePoints = 0, ftActivePointsMonetary = 0;
                        int intFloatingPoints = 0;
                        String strQrData = "null";

                        // A non-null exception covers transport and parse failures; these show a
                        // generic dialog and are not counted toward the lock.
                        if (e != null) {
                            Log.e("Login", "Failed");
                            new ShowDialogBox().ShowDialogOk("Login Failed", "Service is failed to operate temporary.\nKindly try again later.",
                                    mainActivity);
                        } else {
                            boolean isSucceeded = jsonObj.get("succeeded").getAsBoolean();
                            String strMessage = jsonObj.get("message").getAsString();

                            Log.i("Login", "isSucceeded : " + isSucceeded);
                            Log.i("Login", "strMessage : " + strMessage);

                            if (isSucceeded) {
                                // Clear information from preference
                                clearMemberAndVoucherData();

                                JsonObject objResults = jsonObj.get("results").getAsJsonObject();

                                // Each field is read in its own try, so one missing or JSON-null
                                // field only falls back to its own default without losing the
                                // others.
                                try {
                                    intId = objResults.get("Id").getAsInt();
                                } catch (Exception E) {
                                }
                                try {
                                    strDateAdded = objResults.get("DateAdded").getAsString();
                                } catch (Exception E) {
                                }
                                try {
                                    strDateModified = objResults.get("DateModified").getAsString();
                                } catch (Exception E) {
                                }
                                try {
                                    intDisplayOrder = objResults.get("DisplayOrder").getAsInt();
                                } catch (Exception E) {
                                }
                                try {
                                    strPalsId = objResults.get("PalsId").getAsString();
                                } catch (Exception E) {
                                }
                                try {
                                    strMemberNumber = objResults.get("MemberNumber").getAsString();
                                } catch (Exception E) {
                                }
                                try {
                                    strMemberName = objResults.get("MemberName").getAsString();
                                } catch (Exception E) {
                                }
                                try {
                                    strMemberStatus = objResults.get("MemberStatus").getAsString();
                                } catch (Exception E) {
                                }
                                try {
                                    ftActivePoints = objResults.get("ActivePoints").getAsFloat();
                                } catch (Exception E) {
                                }
                                try {
                                    ftActivePointsMonetary = objResults.get("ActivePointsMonetary").getAsFloat();
                                } catch (Exception E) {
                                }
                                try {
                                    intFloatingPoints = objResults.get("FloatingPoints").getAsInt();
                                } catch (Exception E) {
                                }
                                try {
                                    strQrData = objResults.get("QRData").getAsString();
                                } catch (Exception E) {
                                }

                                // Storing member details to shared preference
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

                                // reload voucher list
                                SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);

                                try {
                                    // A capture or voucher origin leads to the overview screen;
                                    // any other value leads to the login-content screen.
                                    if (loginToPalsFrom.equals("login_to_pals_from_sunfairies_capture") ||
                                            loginToPalsFrom.equals("login_to_pals_from_sunfairies_voucher")) {
                                        Fragment fragment = new SunfairiesOverviewFragment();
                                        String fragmentTag = Integer.toString(Constants.SUNFAIRIES_FRAGMENT);

                                        // update the main content by replacing fragments
                                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                                        fragmentManager.beginTransaction()
                                                .replace(R.id.container, fragment, fragmentTag)
                                                .addToBackStack(null)
                                                .commit();
                                    } else {
                                        Fragment fragment = new ValdavioPalsLoginContentTabletFragment();
                                        String fragmentTag = Integer.toString(Constants.PALS_LOGIN_CONTENT_FRAGMENT);

                                        // update the main content by replacing fragments
                                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                                        fragmentManager.beginTransaction()
                                                .replace(R.id.container, fragment, fragmentTag)
                                                .addToBackStack(null)
                                                .commit();
                                    }
                                } catch (Exception nullPointer) {
                                    Fragment fragment = new ValdavioPalsLoginContentTabletFragment();
                                    String fragmentTag = Integer.toString(Constants.PALS_LOGIN_CONTENT_FRAGMENT);

                                    // update the main content by replacing fragments
                                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.container, fragment, fragmentTag)
                                            .addToBackStack(null)
                                            .commit();
                                }

                                Toast.makeText(mainActivity, "Login successfully.", Toast.LENGTH_SHORT).show();
                            } else {
                                new ShowDialogBox().ShowDialogOk("Login Failed", strMessage, mainActivity);

                                // Only server rejections raise the counter; validatingProcess
                                // compares it against 5.
                                intLoginFailed += 1;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * clear() on the default preferences removes every value in that file, not just the member
     * keys written above; the voucher-list file, including the lock entry, is emptied too.
     */
    private void clearMemberAndVoucherData() {
        // clear user id
        editorUserID.clear().commit();

        // clear shared preference
        SharedPreferences settings = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear().commit();
    }
}
