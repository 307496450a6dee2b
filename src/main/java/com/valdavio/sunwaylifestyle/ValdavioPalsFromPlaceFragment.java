/*
 * Shows a member-ID login form and checks the ID against a remote member service, with a local
 * lockout after repeated failures. init wires the login button and the keyboard Done action to
 * validatingProcess. That method first checks a lockout timestamp kept under "LoginValidation" in
 * a private preferences file, and only then calls proceedLoginResult. On success,
 * proceedLoginResult wipes both preference stores, saves the returned member fields into the
 * default preferences, reloads the voucher feed and swaps in the logged-in content fragment. Each
 * failure reported by the service increments intLoginFailed, and once it reaches five the next
 * attempt records a lockout time instead of logging in.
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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ValdavioPalsFromPlaceFragment extends Fragment{

	private View view;
	private MainActivity mainActivity;
	/**
	 * spUserID is the default preferences file that receives the member fields. spLoginValidation
	 * is the named file that holds the lockout marker and is also wiped on a successful login.
	 */
	private SharedPreferences spUserID, spLoginValidation;
	private SharedPreferences.Editor editorUserID, editorLoginValidation;
	private String strLoginValidation;
	/**
	 * Counts only failures that the service itself reports in this fragment instance. Network or
	 * parse errors do not increment it, and it starts again at zero whenever a new instance is
	 * created.
	 */
	private int intLoginFailed = 0;
	/**
	 * One second-resolution pattern is used both to write and to parse the lockout timestamp, so
	 * the two must stay identical.
	 */
	private DateFormat dateFormatter;
	private Button btnLogin, btnSignUp;
	private static EditText etMeemberId;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_valdavio_pals, container, false);
		mainActivity = (MainActivity) getActivity();
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, so the up
		// arrow would neither appear nor work.
		setHasOptionsMenu(true); 
		mainActivity.setActionBarTitle(getString(R.string.title_section7));
		init();
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		boolean action = true;

		switch (item.getItemId()){

		// The home item is the up arrow enabled in onCreateOptionsMenu; it behaves like Back.
		case android.R.id.home:

			mainActivity.popBackFragmentStack();
			break;

		default:
			action = super.onOptionsItemSelected(item);
			break;
		} 

		return action;        
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the drawer toggle so the home button shows as an up arrow while this screen is
		// shown.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        super.onCreateOptionsMenu(menu, inflater);
	}
	
	private void init(){
		spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		editorUserID =  spUserID.edit();
		// validatingProcess and clearMemberAndVoucherData open the same file name; a change here
		// must be mirrored in both places.
		spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		editorLoginValidation = spLoginValidation.edit();
		dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		etMeemberId = (EditText)view.findViewById(R.id.etMeemberId);
		btnLogin = (Button)view.findViewById(R.id.btnLogin);
		btnSignUp = (Button)view.findViewById(R.id.btnSignUp);
		
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validatingProcess();
			}
		});
		
		btnSignUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-up is pushed onto the back stack, so Back returns to this form.
				Fragment frag = new ValdavioPalsSignUpFragment(); 
				String tag = Integer.toString(Constants.PALS_SIGNUP_FRAGMENT);
		    	FragmentManager fragMan = mainActivity.getSupportFragmentManager(); 
		    	FragmentTransaction fragTransaction = fragMan.beginTransaction();
		    	fragTransaction.replace(R.id.container, frag, tag).addToBackStack(null).commit();
			}
		});
		
		etMeemberId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is consumed. Any other action returns false so the default
				// editor handling still runs.
				boolean handled = false;
				switch(actionId){
				case EditorInfo.IME_ACTION_DONE:
					validatingProcess();
				handled = true;
				break;
				}
				return handled;
			}
		});
	}
	
	// After five failed logins the attempt time is stored and login stays blocked for about a day.
	private void validatingProcess(){
		// Re-opened on every attempt so the check reads the current marker, including a reset made
		// by a previous successful login.
		spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		editorLoginValidation = spLoginValidation.edit();
		// A missing key defaults to "LoginValidated", so a fresh install is never locked. Any
		// other value is the time at which the lockout started.
		strLoginValidation = spLoginValidation.getString("LoginValidation","LoginValidated");
		if(!strLoginValidation.equals("LoginValidated")){
			Date today = new Date();
			// Formatting and then re-parsing drops the milliseconds, so "now" has the same second
			// precision as the stored timestamp.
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
			// Math.abs keeps the gap positive even if the device clock was moved back past the
			// stored time.
			long different = Math.abs(dateNow.getTime() - dateExpired.getTime());
			long secondsInMilli = 1000;
			long minutesInMilli = secondsInMilli * 60;
			long hoursInMilli = minutesInMilli * 60;
			long daysInMilli = hoursInMilli * 24;
			// The gap is split into days, then hours, minutes and seconds using division and
			// remainder.
			long elapsedDays = different / daysInMilli;
			different = different % daysInMilli;
			long elapsedHours = different / hoursInMilli;
			different = different % hoursInMilli;
			long elapsedMinutes = different / minutesInMilli;
			different = different % minutesInMilli;
			long elapsedSeconds = different / secondsInMilli;
			Log.e("DateTimeInfo", "dateNow : "+dateNow+"\ndateExpired : "+dateExpired+
					"\nseconds : "+elapsedSeconds+
					"\nminutes : "+elapsedMinutes+
					"\nhours : "+elapsedHours+
					"\ndays : "+elapsedDays);		
			// A gap of 25h30m gives elapsedDays 1 and elapsedHours 1, so 1*24+1 = 25 >= 24 and the
			// lockout ends. A gap of 23h59m gives 0 and 23, so login stays blocked. Minutes and
			// seconds are only logged.
			if(elapsedDays * 24 + elapsedHours >= 24){
				// The marker is reset before the login, so the next attempt takes the normal
				// branch.
				editorLoginValidation.putString("LoginValidation", "LoginValidated").commit();
				proceedLoginResult();
			}
			else{
				new ShowDialogBox().ShowDialogOk("Disallow To Login Temporary", "Please try to log in again by tomorrow.", mainActivity);
			}
		}
		else{
			// Reached after five failures reported by the service in this instance. The service is
			// not called; instead the current time is saved as the start of the lockout.
			if(intLoginFailed == 5){
				Date today = new Date();
				String strDateTimeNow = dateFormatter.format(today);
				editorLoginValidation.putString("LoginValidation", strDateTimeNow).commit();
				new ShowDialogBox().ShowDialogOk("Disallow To Login Temporary", "Please try to log in again by tomorrow.", mainActivity);
			}
			else{
				proceedLoginResult();
			}
		}
	}
	
	public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment's root view for the window token, so it needs the view to still exist;
        // onPause is the only caller shown.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
	
	@Override
	public void onPause(){
		super.onPause();
		// Closes the keyboard so it does not stay open over the next screen.
		hideSoftKeyboard();
	}
	
	private void proceedLoginResult(){
		// An empty ID shows a dialog without sending a request, and it does not count as a failed
		// attempt.
		if (etMeemberId.getText().toString().equals(""))
			new ShowDialogBox().ShowDialogOk("Empty Field", "Please fill in your member ID.", mainActivity);
		else{
			// Indeterminate and not cancelable, so the user cannot dismiss it while the request is
			// pending. It is dismissed first thing in the callback.
			progressDialog = ProgressDialog.show(mainActivity,"Logging In","Loading... Please Wait",true, false,null);
			progressDialog.show();
			// Uri.encode escapes the ID, so characters such as '/' or spaces stay inside one path
			// segment.
			String strUrl = "https://member-proxy.example/service/member/authenticate/"+Uri.encode(etMeemberId.getText().toString());
			Ion.with(mainActivity, strUrl)
			.setBodyParameter("", "")
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted( Exception e, JsonObject jsonObj ) {
					progressDialog.dismiss();
					// A network or parse error shows a generic dialog and does not count toward
					// the lockout.
					if(e!=null){
						Log.e("Login", "Failed");	
						new ShowDialogBox().ShowDialogOk("Login Failed", "Service is failed to operate temporary.\nKindly try again later.", mainActivity);
					}
					else{
						{
							// Expects top-level "succeeded" and "message" fields in every
							// response, whether or not the login succeeded.
							boolean isSucceeded = jsonObj.get("succeeded").getAsBoolean();
							String strMessage = jsonObj.get("message").getAsString();
							Log.i("Login", "isSucceeded : "+isSucceeded);	
							Log.i("Login", "strMessage : "+strMessage);
							if(isSucceeded){	
								// Clearing before saving removes the previous member's values. It
								// also removes the lockout marker, because that marker lives in
								// the cleared voucher file.
								clearMemberAndVoucherData();
								JsonObject objResults = jsonObj.get("results").getAsJsonObject();
								// Each field is read in its own try block. A missing or wrongly
								// typed field falls back to 0, 0.0f or the literal string "null"
								// without losing the other fields.
								int intId = 0;
								try{
									intId = objResults.get("Id").getAsInt();
								}
								catch(Exception ex){
								}
								String strDateAdded = "null";
								try{
									strDateAdded = objResults.get("DateAdded").getAsString();
								}
								catch(Exception ex){
								}
								String strDateModified = "null";
								try{
									strDateModified = objResults.get("DateModified").getAsString();
								}
								catch(Exception ex){
								}
								int intDisplayOrder = 0;
								try{ 
									intDisplayOrder = objResults.get("DisplayOrder").getAsInt(); 
								}
								catch(Exception ex){
								}
								String strPalsId = "null";
								try{
									strPalsId = objResults.get("PalsId").getAsString();
								}
								catch(Exception ex){
								}
								String strMemberNumber = "null";
								try{
									strMemberNumber = objResults.get("MemberNumber").getAsString();
								}
								catch(Exception ex){
								}
								String strMemberName = "null";
								try{
									strMemberName = objResults.get("MemberName").getAsString();
								}
								catch(Exception ex){
								}
								String strMemberStatus = "null";
								try{
									strMemberStatus = objResults.get("MemberStatus").getAsString();
								}
								catch(Exception ex){
								}
								float ftActivePoints = 0.0f;
								try{
									ftActivePoints = objResults.get("ActivePoints").getAsFloat();
								}
								catch(Exception ex){
								}
								float ftActivePointsMonetary = 0.0f;
								try{
									ftActivePointsMonetary = objResults.get("ActivePointsMonetary").getAsFloat();
								}
								catch(Exception ex){
								}
								int intFloatingPoints = 0;
								try{
									intFloatingPoints = objResults.get("FloatingPoints").getAsInt();
								}
								catch(Exception ex){
								}
								
								String strQrData = "null";
								try {
									strQrData = objResults.get("QRData").getAsString();
								} catch (Exception e2) {
								}
								
								// Each put is committed on its own. The last two keys lack the
								// "ValdavioPalsBundle" prefix and must be read back under exactly
								// these names.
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
								// Starts reloading the voucher list, whose stored copy was just
								// cleared.
								SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
								
								// Pops the top back-stack entry before pushing the content
								// fragment, so the content screen replaces that entry instead of
								// stacking on top of it.
								mainActivity.getSupportFragmentManager().popBackStackImmediate();
								
								Fragment frag = new ValdavioPalsLoginContentFromPlaceFragment(); 
								String tag = Integer.toString(Constants.PALS_LOGIN_CONTENT_FROM_PLACE_FRAGMENT);
						    	FragmentManager fragMan = mainActivity.getSupportFragmentManager(); 
						    	FragmentTransaction fragTransaction = fragMan.beginTransaction();
						    	fragTransaction.replace(R.id.container, frag, tag).addToBackStack(null).commit();
						    	
						    	// Reads the saved PalsId back from preferences only to log it.
						    	String strSpPalsId = spUserID.getString("ValdavioPalsBundlePalsId", "");
								Log.i("Login", "strPalsId : "+strSpPalsId);
								Toast.makeText(mainActivity,"Login successfully.", Toast.LENGTH_SHORT).show();
							}
							else{
								new ShowDialogBox().ShowDialogOk("Login Failed", strMessage, mainActivity);
								// Counted only for a failure the service explicitly reports; this
								// feeds the check in validatingProcess.
								intLoginFailed += 1;
							}
						}
					}
				}
			});
		}
	}	
	
	private void clearMemberAndVoucherData(){
		// clear() wipes the entire default preferences file, not only the member keys written in
		// proceedLoginResult.
		editorUserID.clear().commit();
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.clear().commit();
	}
}
