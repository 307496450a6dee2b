/*
 * Runs the member-ID login screen: a login button or the keyboard Done action goes through
 * validatingProcess, which enforces a day-long lockout kept in the voucher-list preferences, then
 * proceedLoginResult posts the ID to the member service with Ion. A successful reply wipes both
 * preference files, stores the member fields in the default preferences, triggers the voucher feed
 * and replaces the container with another fragment. The failure count lives on the fragment
 * instance, while the lockout timestamp survives restarts because it is stored in preferences. The
 * static loginToPalsFrom chooses where a successful login leads.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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
 * Expects to be hosted by MainActivity, since onCreateView casts getActivity() without checking.
 */
public class ValdavioPalsFragment extends Fragment {

	
	private View view;
	private MainActivity mainActivity;
	private ProgressDialog progressDialog;
	/**
	 * Static, so the field always points at the most recently inflated view's EditText.
	 */
	private static EditText etMeemberId;
	private Button btnLogin;
	private Button btnSignUp;
	private SharedPreferences.Editor editorUserID;
	private SharedPreferences spUserID;
	private SharedPreferences spLoginValidation;
	private SharedPreferences.Editor editorLoginValidation;
	/**
	 * Holds either the marker "LoginValidated" or a lockout timestamp written with dateFormatter.
	 */
	private String strLoginValidation;
	private DateFormat dateFormatter;
	/**
	 * Counts only replies where the server answered succeeded=false; network errors and
	 * empty-field dialogs do not increment it, and a new fragment instance starts again at 0.
	 */
	private int intLoginFailed = 0;
	/**
	 * Read after a successful login to pick the next screen; onPause overwrites it with the "ori"
	 * value.
	 */
	public static String loginToPalsFrom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// view and mainActivity must be assigned before init(), which reads both.
		view = inflater.inflate(R.layout.fragment_valdavio_pals, container, false);
		mainActivity = (MainActivity) getActivity();
		setHasOptionsMenu(true);
		mainActivity.setActionBarTitle(getString(R.string.title_section7));
		init();
		return view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			mainActivity.popBackFragmentStack();
			return true;			
		default:
			return super.onOptionsItemSelected(item);	
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Re-enables the drawer indicator and the Up affordance each time this fragment builds the
		// options menu.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		super.onCreateOptionsMenu(menu, inflater);	
	}	
	
	/**
	 * The default preferences hold member data; the named voucher-list file holds the lockout
	 * value.
	 */
	private void init(){
		
		// Setup For storing User ID Data (Session)
		spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		editorUserID = spUserID.edit();
		
		// Setup For Validation Date and Time (Session)
		spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		editorLoginValidation = spLoginValidation.edit();
		dateFormatter = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
		
		etMeemberId = (EditText) view.findViewById(R.id.etMeemberId);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
		btnSignUp = (Button) view.findViewById(R.id.btnSignUp);
		
		// Login
		btnLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				

				validatingProcess();

			}
		});
		
		// Sign up
		btnSignUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// With no connection the tap does nothing here; any message would come from
				// hasInternetConnection itself.
				if (mainActivity.hasInternetConnection()) {
					
					Fragment fragment = new ValdavioPalsSignUpFragment();
					String name = Integer.toString(Constants.PALS_SIGNUP_FRAGMENT);	// Get the name/ID of the fragment
					mainActivity.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, fragment, name)
						.addToBackStack(null)
						.commit();
					
				}
			}
		});
		
		etMeemberId.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;

	            // Other IME actions return false so the EditText keeps its default handling for
	            // them.
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	validatingProcess();
	                handled = true;
	            }
	            
	            return handled;
	        }
			
		});
	}
		
	@Override
	public void onPause() {
		// Hiding the keyboard needs getView(), which is still attached at this point in the
		// lifecycle.
		loginToPalsFrom = "login_to_pals_from_sunfairies_ori";			
		hideSoftKeyboard();	
		super.onPause();
	}
	
	/**
	 * Reloads the lockout value on every press rather than trusting the copy from init, so a
	 * lockout written on an earlier press is seen.
	 */
	private void validatingProcess(){
		// Instantiate Shared Preference & Editor for storing Voucher DateTime (Session)
		spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		editorLoginValidation = spLoginValidation.edit();
		// A missing key reads as "LoginValidated", so a fresh install or cleared file behaves as
		// not locked.
		strLoginValidation = spLoginValidation.getString("LoginValidation", "LoginValidated");
		
		if (!strLoginValidation.equals("") && strLoginValidation != null) {
			
			// A lockout timestamp is stored instead of "LoginValidated"
			if(!strLoginValidation.equals("LoginValidated")){
				
			
				// Check the lockout each time the login button is pressed
				Date today = new Date();
				// Formatting then parsing drops milliseconds, so both Dates compare at
				// whole-second precision like the stored timestamp.
				String strDateTimeNow = dateFormatter.format(today);	
				
				Date dateNow = null;
				try {
					dateNow = dateFormatter.parse(strDateTimeNow);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			
				Date dateExpired = null;
				try {
					dateExpired = dateFormatter.parse(strLoginValidation);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
			    // Takes the absolute gap between now and the stored lockout time.
			    long diff = Math.abs(dateNow.getTime() - dateExpired.getTime());

				final long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
				final long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
				final long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
				final long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
			   
				final long second = diffSeconds % 60;
				final long minute = (diffMinutes - diffHours * 60);
				final long hour = (diffHours - diffDays * 24);
				final long day = diffDays;
				
				
				// Unlocks only after 24 whole hours: locked at 10:00:00, a press at 09:59:59 the
				// next day gives diffHours 23 and is refused, while 10:00:00 gives 24 and
				// proceeds.
				if (diffHours >= 24) {
			    	
					// Lockout has passed, allow login/voucher checking again
					editorLoginValidation.putString("LoginValidation", "LoginValidated").commit();

					proceedLoginResult();				
				} else {
					// dialog pop out, not allow to proceed login/voucher checking
					new ShowDialogBox().ShowDialogOk("Disallow To Login Temporary", "Please try to log in again by tomorrow.", mainActivity);
				}
			} else {
				// The lock is taken on the press after the fifth rejected reply, before any
				// request is sent; it stores the current time as the lockout start.
				if (intLoginFailed == 5) {
					// Login is allowed again only tomorrow
					String strDateTimeNow = dateFormatter.format(new Date());
					// Store the DateTime of the lockout (Session)
					
					editorLoginValidation.putString("LoginValidation", strDateTimeNow).commit();
					new ShowDialogBox().ShowDialogOk("Disallow To Login Temporary", "Please try to log in again by tomorrow.", mainActivity);
					
				} else {
					proceedLoginResult();	
				}
				
			}
			
		}
		
	}
	
	/**
	 * Uses the fragment's root view token, so it must run while getView() is non-null.
	 */
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
	
	/**
	 * Does nothing when offline; the empty check compares exactly with "", so a member ID of only
	 * spaces is still sent.
	 */
	private void proceedLoginResult() {
		if (mainActivity.hasInternetConnection()) {
			if (etMeemberId.getText().toString().equals("")) {
				new ShowDialogBox().ShowDialogOk("Empty Field", "Please fill in your member ID.", mainActivity);
				
			} else {
				
				// Loading Message
				progressDialog = ProgressDialog.show(mainActivity, "Logging In", "Loading... Please Wait", true, false, null);
				progressDialog.show();
				
				// Retrieved the data from the server
				String strUrl = "https://memberproxy.example/service/member/authenticate/" + Uri.encode(etMeemberId.getText().toString());

				Ion
					.with(mainActivity, strUrl)
					.setBodyParameter("", "")
					.asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {
					
					
					@Override
					public void onCompleted(Exception e, JsonObject jsonObj) {
						// dismiss progress dialog
						progressDialog.dismiss();
						
						// Transport or parse errors end here and do not count toward the lockout.
						if (e != null) {
							Log.e("Login", "Failed");

							new ShowDialogBox().ShowDialogOk("Login Failed", "Service is failed to operate temporary.\nKindly try again later.", mainActivity);	
								
						} else {
							// succeeded and message are read without a guard, unlike the results
							// fields below.
							boolean isSucceeded = jsonObj.get("succeeded").getAsBoolean();
							String strMessage = jsonObj.get("message").getAsString();

							Log.i("Login", "isSucceeded : " + isSucceeded);
							Log.i("Login", "strMessage : " + strMessage);
				
							if (isSucceeded) {
								// Clear existing claimed voucher data
								clearMemberAndVoucherData();
								
								// Derived the jsonObject for object data
								JsonObject objResults = jsonObj.get("results").getAsJsonObject();
								
								// Received the data inside the json object
								int intId = 0;
								// Each field is read separately in its own try, so a missing or
								// JSON-null entry keeps its default: 0 for numbers, or the
								// four-letter text "null" for strings.
								try {intId = objResults.get("Id").getAsInt(); } catch(Exception e2) {}
								String strDateAdded = "null";
								try {strDateAdded = objResults.get("DateAdded").getAsString(); } catch(Exception e2) {}
								String strDateModified = "null";
								try {strDateModified = objResults.get("DateModified").getAsString(); } catch(Exception e2) {}
								int	intDisplayOrder = 0;
								try {intDisplayOrder = objResults.get("DisplayOrder").getAsInt(); } catch(Exception e2) {}
								String strPalsId = "null";
								try {strPalsId = objResults.get("PalsId").getAsString(); } catch(Exception e2) {}
								String strMemberNumber = "null";
								try {strMemberNumber = objResults.get("MemberNumber").getAsString(); } catch(Exception e2) {}
								String strMemberName = "null";
								try {strMemberName = objResults.get("MemberName").getAsString(); } catch(Exception e2) {}
								String strMemberStatus = "null";
								try {strMemberStatus = objResults.get("MemberStatus").getAsString(); } catch(Exception e2) {}
								float ftActivePoints = 0;
								try {ftActivePoints = objResults.get("ActivePoints").getAsFloat(); } catch(Exception e2) {}
								float ftActivePointsMonetary = 0;
								try {ftActivePointsMonetary = objResults.get("ActivePointsMonetary").getAsFloat(); } catch(Exception e2) {}
								int intFloatingPoints = 0;
								try {intFloatingPoints = objResults.get("FloatingPoints").getAsInt(); } catch(Exception e2) {}
								String strQrData = "null";
								try {strQrData = objResults.get("QRData").getAsString(); } catch(Exception e2) {}
								
								
								// store the UserId value for current login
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
								// Called only after all member keys are committed.
								SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
								
								// Go back to the Sunfairies overview when the login was started from there,
								// otherwise show the Pals content (also when the origin is unknown)
								try {
									// When loginToPalsFrom is null, equals throws and the catch
									// below shows the Pals content screen.
									if (loginToPalsFrom.equals("login_to_pals_from_sunfairies_capture") || loginToPalsFrom.equals("login_to_pals_from_sunfairies_voucher")){

										Fragment fragment = new SunfairiesOverviewFragment();
										String name = Integer.toString(Constants.SUNFAIRIES_FRAGMENT);	// Get the name/ID of the fragment
										mainActivity.getSupportFragmentManager()
											.beginTransaction()
											.replace(R.id.container, fragment, name)
											.addToBackStack(null)
											.commit();	
										
									} else {
										
										Fragment fragment = new ValdavioPalsLoginContentFragment();
										String name = Integer.toString(Constants.PALS_LOGIN_CONTENT_FRAGMENT);	// Get the name/ID of the fragment
										mainActivity.getSupportFragmentManager()
											.beginTransaction()
											.replace(R.id.container, fragment, name)
											.addToBackStack(null)
											.commit();
										
									}
								} catch (Exception ex) {
									Fragment fragment = new ValdavioPalsLoginContentFragment();
									String name = Integer.toString(Constants.PALS_LOGIN_CONTENT_FRAGMENT);	// Get the name/ID of the fragment
									mainActivity.getSupportFragmentManager()
										.beginTransaction()
										.replace(R.id.container, fragment, name)
										.addToBackStack(null)
										.commit();
								}
								
								// Shown after the fragment transaction is committed, whichever
								// destination was chosen.
								Toast.makeText(mainActivity, "Login successfully.", Toast.LENGTH_SHORT).show();
							} else {
								// Dialog show the failed message
								new ShowDialogBox().ShowDialogOk("Login Failed", strMessage, mainActivity);
								// count failed login attempts
								intLoginFailed += 1;
							}
						}
	
					}
				});

			}
		}
	}
	
	/**
	 * editorUserID.clear() empties the whole default preferences file, not just the member keys
	 * written at login.
	 */
	private void clearMemberAndVoucherData() {
		// Clear object stored in shared preference
		editorUserID.clear().commit();

		// Clearing this file drops the lockout value along with any stored voucher data.
		SharedPreferences settings = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear().commit();
	}

}
