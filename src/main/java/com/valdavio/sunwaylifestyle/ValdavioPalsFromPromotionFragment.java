/*
 * Lets a user log in with a member ID, sends that ID to a remote authenticate service, and on
 * success saves the returned member details to the default preferences and shows the login content
 * fragment. The login button and the keyboard Done action both go through validatingProcess, which
 * applies a lockout first. After five failures reported by the service, the blocking time is saved
 * under LoginValidation in the voucher list preferences, and further attempts are refused until a
 * day has passed. proceedLoginResult does the empty-field check and the request, and
 * clearMemberAndVoucherData wipes both preference files before new member data is written.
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

public class ValdavioPalsFromPromotionFragment extends Fragment {

	private MainActivity mainActivity;
	private View view;
	private Button btnLogin, btnSignUp;
	/**
	 * Static, so every instance shares one field, which holds the view bound by the most recent
	 * init call.
	 */
	private static EditText etMeemberId;
	private ProgressDialog progressDialog;
	private SharedPreferences spUserID, spLoginValidation;
	private SharedPreferences.Editor editorUserID, editorLoginValidation;
	/**
	 * Counts only failures reported by the service for this fragment instance. Network errors and
	 * empty input do not count, and the value is never saved, so a new fragment starts again at
	 * zero.
	 */
	private int intLoginFailed = 0;
	/**
	 * Either the marker "LoginValidated" or a block timestamp written with dateFormatter's
	 * pattern.
	 */
	private String strLoginValidation;
	/**
	 * The same pattern both writes and reads the block time, so the stored text must keep this
	 * exact format.
	 */
	private DateFormat dateFormatter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater
				.inflate(R.layout.fragment_valdavio_pals, container, false);

		// The cast requires the host activity to be a MainActivity.
		mainActivity = (MainActivity) getActivity();

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		mainActivity.setActionBarTitle(getString(R.string.title_section7));

		// init reads view and mainActivity, so both must be assigned before this call.
		init();

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {
		// The home item is the up arrow enabled in onCreateOptionsMenu, and it returns to the
		// previous screen.
		case android.R.id.home:
			mainActivity.popBackFragmentStack();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Hides the drawer toggle so the home button acts as an up arrow instead of opening the
		// drawer.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(
				false);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

		super.onCreateOptionsMenu(menu, inflater);
	}

	private void init() {
		// The default preferences hold the member details, and every successful login wipes them
		// in full.
		spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		editorUserID = spUserID.edit();

		// This file also holds the LoginValidation lockout key next to the voucher data.
		spLoginValidation = mainActivity.getSharedPreferences(
				"SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		editorLoginValidation = spLoginValidation.edit();
		
		dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		etMeemberId = (EditText) view.findViewById(R.id.etMeemberId);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
		btnSignUp = (Button) view.findViewById(R.id.btnSignUp);

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				validatingProcess();
			}
		});

		btnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Sign up replaces this screen and goes on the back stack, so pressing back
				// returns here.
				Fragment fragment = new ValdavioPalsSignUpFragment();
				String fragmentTag = Integer
						.toString(Constants.PALS_SIGNUP_FRAGMENT);

				mainActivity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, fragment, fragmentTag)
						.addToBackStack(null).commit();
			}
		});

		etMeemberId
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {


				boolean handled = false;
						// Only the Done action submits; for any other action this returns false
						// and the default handling applies.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							validatingProcess();
							handled = true;
						}

				return handled;
			}
				});

	}

	private void validatingProcess() {
		
		// Re-read on every attempt because a successful login clears this file, which removes the
		// key so that the default "LoginValidated" applies again.
		spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		editorLoginValidation = spLoginValidation.edit();
		strLoginValidation = spLoginValidation.getString("LoginValidation",
				"LoginValidated");
		Log.e("strLoginValidation", strLoginValidation);

		
		// Any value other than the marker is the time at which login was blocked.
		if(!strLoginValidation.equals("LoginValidated"))
		{
			// the stored value is the time when login was blocked
			Date dateNow = new Date();
			
			String strDateTimeNow;
			
			// Formatting and then parsing the current time drops the milliseconds, so both dates
			// are compared at whole-second precision.
			strDateTimeNow =dateFormatter.format(dateNow);
			
			Date dateNowParsed = null;
			try {
				dateNowParsed = dateFormatter.parse(strDateTimeNow);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			Date dateExpired = null;
			try {
				dateExpired = dateFormatter.parse(strLoginValidation);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
			// abs means a stored time that is ahead of the clock still yields an elapsed span. For
			// example, a diff of 90,000,000 ms gives 90,000 s, then sec 0, min 0, 25 total hours,
			// hours 1 and days 1.
			long diff = Math.abs(dateNowParsed.getTime() - dateExpired.getTime());
	        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

	        long sec = seconds % 60;
	        seconds /= 60;
	        long min = seconds % 60;
	        seconds /= 60;
	        long hours = seconds % 24;
	        long days = seconds / 24;
			
	        Log.e("DateTimeInfo", "dateNow : " + dateNowParsed + "\ndateExpired : " + dateExpired + 
	        		"\nseconds : " + sec + "\nminutes : " + min + "\nhours : " + hours + "\ndays : " + days);
	        
	        
	        // days counts whole days only, so a gap of 23:59:59 gives 0 and the block stays in
	        // place.
	        if(days >= 1) // at least 24 hours have passed
	        {
	        	// Resets the marker and then carries on with a normal login attempt in the same
	        	// tap.
	        	editorLoginValidation.putString("LoginValidation", "LoginValidated").commit();
				
				proceedLoginResult();
	        }
	        else
	        {
	        	new ShowDialogBox()
				.ShowDialogOk(
						"Disallow To Login Temporary",
						"Please try to log in again by tomorrow.",
						mainActivity);
	        }
			
		}
		else
		{
		
			// The test is for exactly 5, so the attempt after five reported failures blocks login.
			// The timestamp written here is what the branch above compares against.
			if(intLoginFailed == 5)
			{
				// block login and remember when it was blocked
				Date dateNow = new Date();
				
				String strDateTimeNow;
				
				strDateTimeNow =dateFormatter.format(dateNow);
				
				
				editorLoginValidation.putString("LoginValidation", strDateTimeNow).commit();
				
				
				new ShowDialogBox()
				.ShowDialogOk(
						"Disallow To Login Temporary",
						"Please try to log in again by tomorrow.",
						mainActivity);
			}
			else
			{
		
		proceedLoginResult();
			}
		}
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mainActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getView() must be non-null here, which holds while onPause runs before the view is
		// destroyed.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onPause() { // when fragment is paused the keyboard will close
		super.onPause();
		hideSoftKeyboard();
	}

	private void proceedLoginResult() {

		// An empty ID stops before any request is made and does not count as a failure.
		if (etMeemberId.getText().toString().equals("")) {
			new ShowDialogBox().ShowDialogOk("Empty Field",
					"Please fill in your member ID.", mainActivity);
		} else {
			/* login to website using webservices here */

			progressDialog = ProgressDialog.show(mainActivity,
					"Logging In", "Loading... Please Wait", true, false, null);
			
			// The dialog is not cancelable, so it stays until the callback dismisses it on every
			// outcome.
			progressDialog.show();

			// The member ID is URL-encoded into the last path segment, so spaces or slashes cannot
			// change the path.
			String strUrl = "https://loyaltygateway.example/service/member/authenticate/"
					+ Uri.encode(etMeemberId.getText().toString());

			Ion.with(mainActivity, strUrl)
					.setBodyParameter("", "")
					.asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {

						@Override
						public void onCompleted(Exception e, JsonObject jsonObj) {

							progressDialog.dismiss();

							// A non-null exception covers request or parsing failures, and it does
							// not add to intLoginFailed.
							if (e != null) {
								Log.e("Login", "Failed");
								new ShowDialogBox()
										.ShowDialogOk(
												"Login Failed",
												"Service is failed to operate temporary.\nKindly try again later.",
												mainActivity);
								return;
							}

							else {
								// The code expects succeeded and message to be present in every
								// response object.
								boolean isSucceeded = jsonObj.get("succeeded")
										.getAsBoolean();
								String strMessage = jsonObj.get("message")
										.getAsString();

								Log.i("Login", "isSucceeded : "
										+ isSucceeded);
								Log.i("Login", "strMessage : " + strMessage);

								if (isSucceeded) {
									
									// Clearing before writing stops keys from a previous member
									// from surviving, and it also removes the LoginValidation key.
									clearMemberAndVoucherData();
									
									JsonObject objResults = jsonObj
											.get("results").getAsJsonObject();

									// These defaults are stored when a field is missing, so
									// strings fall back to the literal text "null" and numbers to
									// 0.
									int intId = 0;
									String strDateAdded = "null";
									String strDateModified = "null";
									int intDisplayOrder = 0;
									String strPalsId = "null";
									String strMemberNumber = "null";
									String strMemberName = "null";
									String strMemberStatus = "null";
									float ftActivePoints = 0;
									float ftActivePointsMonetary = 0;
									int intFloatingPoints = 0;
									String strQrData = "null";

									// Each field has its own try block, so a missing key (Gson
									// returns null, so getAs throws) or a wrong type keeps only
									// that field's default without skipping the others.
									try {
										intId = objResults.get("Id")
												.getAsInt();
									} catch (Exception e1) {

									}

									try {
										strDateAdded = objResults
												.get("DateAdded").getAsString();
									} catch (Exception e1) {

									}

									try {
										strDateModified = objResults
												.get("DateModified")
												.getAsString();
									} catch (Exception e1) {

									}

									try {
										intDisplayOrder = objResults
												.get("DisplayOrder")
												.getAsInt();
									} catch (Exception e1) {

									}

									try {
										strPalsId = objResults.get("PalsId")
												.getAsString();
									} catch (Exception e1) {

									}

									try {
										strMemberNumber = objResults.get(
												"MemberNumber").getAsString();
									} catch (Exception e1) {

									}

									try {
										strMemberName = objResults
												.get("MemberName")
												.getAsString();
									} catch (Exception e1) {

									}

									try {
										strMemberStatus = objResults.get(
												"MemberStatus").getAsString();
									} catch (Exception e1) {

									}

									try {
										ftActivePoints = objResults.get(
												"ActivePoints").getAsFloat();
									} catch (Exception e1) {

									}
									
									try {
										ftActivePointsMonetary = objResults.get(
												"ActivePointsMonetary").getAsFloat();
									} catch (Exception e1) {

									}

									try {
										intFloatingPoints = objResults.get(
												"FloatingPoints").getAsInt();
									} catch (Exception e1) {

									}
									
									try {
										strQrData = objResults.get(
												"QRData").getAsString();
									} catch (Exception e1) {

									}

									// Each put is committed on its own, so the values are written
									// before the fragment switch below.
									editorUserID.putInt("ValdavioPalsBundleId",
											intId).commit();
									editorUserID.putString(
											"ValdavioPalsBundleDateAdded",
											strDateAdded).commit();
									editorUserID.putString(
											"ValdavioPalsBundleDateModified",
											strDateModified).commit();
									editorUserID.putInt(
											"ValdavioPalsBundleDisplayOrder",
											intDisplayOrder).commit();
									editorUserID.putString(
											"ValdavioPalsBundlePalsId", strPalsId)
											.commit();
									editorUserID.putString(
											"ValdavioPalsBundleMemberNumber",
											strMemberNumber).commit();
									editorUserID.putString(
											"ValdavioPalsBundleMemberName",
											strMemberName).commit();
									editorUserID.putString(
											"ValdavioPalsBundleMemberStatus",
											strMemberStatus).commit();
									editorUserID.putFloat(
											"ValdavioPalsBundleActivePoints",
											ftActivePoints).commit();
									editorUserID.putFloat(
											"ValdavioPalsBundleActivePointsMonetary",
											ftActivePointsMonetary).commit();
									// FloatingPoints and QRData do not use the ValdavioPalsBundle
									// prefix, so readers must use these exact names.
									editorUserID.putInt(
											"FloatingPoints",
											intFloatingPoints).commit();
									editorUserID.putString(
											"QRData",
											strQrData).commit();
									SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);

									// pop this fragment off the back stack before showing the content
									mainActivity.getSupportFragmentManager().popBackStackImmediate();

									// Because this fragment was popped first, pressing back from
									// the content screen goes to the screen below the login screen
									// rather than back to login.
									Fragment fragment = new ValdavioPalsLoginContentFromPromotionFragment();
									String fragmentTag = Integer
											.toString(Constants.PALS_LOGIN_CONTENT_FROM_PROMOTION_FRAGMENT);

									mainActivity
											.getSupportFragmentManager()
											.beginTransaction()
											.replace(R.id.container, fragment,
													fragmentTag).addToBackStack(null)
											.commit();

									// The ID is read back only to log it, which confirms that the
									// write reached the preferences.
									String strSpPalsId = spUserID.getString(
											"ValdavioPalsBundlePalsId", "");

									Log.i("Login", "strPalsId : "
											+ strSpPalsId);

									Toast.makeText(mainActivity,
											"Login successfully.",
											Toast.LENGTH_SHORT).show();
								} else {
									new ShowDialogBox().ShowDialogOk(
											"Login Failed", strMessage,
											mainActivity);
									
									// Five failures like this one make the next validatingProcess
									// call write the block timestamp.
									intLoginFailed = intLoginFailed + 1;
									
								}
							}

						}
					});

		}
	}
	
	/**
	 * clear() removes every key in both files, not only the member fields.
	 */
	private void clearMemberAndVoucherData() {

		// clear stored user details before saving the new login
		editorUserID.clear().commit();

		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = mainActivity.getSharedPreferences(
				"SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.clear().commit();
	}

}
