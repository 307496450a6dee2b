/*
 * Shows the logged-in Pals member's details on a tablet screen and handles logging out.
 * onCreateView inflates the layout, takes the hosting MainTabletActivity, enables the options menu
 * and calls init. init copies the member record from the default SharedPreferences into fields,
 * puts the name, code, floating points and balance into text views, and draws the stored QR image.
 * The logout item goes through processLogout to a confirmation dialog. Confirming replaces this
 * screen with the Pals tablet fragment, clears the default preferences and writes the login-status
 * key.
 */
package com.valdavio.sunwaylifestyle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ValdavioPalsLoginContentTabletFragment extends Fragment {
	
	public ValdavioPalsLoginContentTabletFragment(){}
	
	private MainTabletActivity mainActivity;
	private View view ;
	
	/**
	 * Default preferences that hold the member record; the editor is used by the logout step.
	 */
	private SharedPreferences spUserID;
	private SharedPreferences.Editor editorUserID;
	
	/**
	 * Private preferences file whose "LoginValidation" key is set on logout.
	 */
	private SharedPreferences spLoginValidation;
	private SharedPreferences.Editor editorLoginValidation;
	
	private int intId;
	private String strDateAdded;
	private String strDateModified;
	private int intDisplayOrder;
	private String strPalsId;
	private String strMemberNumber;
	private String strMemberName;
	private String strMemberStatus;
	/**
	 * Only the name, Pals ID, floating points and active points are displayed; the other fields
	 * are read but not shown.
	 */
	private float ftActivePoints;
	private float ftActivePointsMonetary;
	private int intFloatingPoints;
	private String strQrCode;
	private String strFromPlaceOrPals;
	
	private TextView tvName;
	private TextView tvCode;
	private TextView tvFloating;
	private TextView tvBalance;
	
	private ImageView imgQRcode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_valdavio_pals_login_content_tablet, container, false);
		
		// Requires the host to be MainTabletActivity, otherwise a ClassCastException is thrown.
		mainActivity = (MainTabletActivity) getActivity();
		
		setHasOptionsMenu(true); 
		
		mainActivity.setActionBarTitle(getString(R.string.title_section7));
		
		// init uses view and mainActivity, so it must come after both are assigned.
		init();
		
		return view;
	}
	
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
            	mainActivity.popBackFragmentStack();
                break;           
            case R.id.action_pals_logout:
            	processLogout();
            	break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Unlike the promotion variant, the drawer indicator stays enabled here alongside the Up
		// button.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true); //set icon on home button
    	mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		// Menu is cleared so only the logout action is shown.
		menu.clear();
		inflater.inflate(R.menu.menu_pals_logout, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	private void init(){
		spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		editorUserID = spUserID.edit();
				
		spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		editorLoginValidation = spLoginValidation.edit();
				
		// Missing keys yield 0 or ""; with nothing stored, floating shows "0" and balance "0.0".
		intId = spUserID.getInt("ValdavioPalsBundleId", 0);
		strDateAdded = spUserID.getString("ValdavioPalsBundleDateAdded", "");
		strDateModified = spUserID.getString("ValdavioPalsBundleDateModified", "");
		intDisplayOrder = spUserID.getInt("ValdavioPalsBundleDisplayOrder", 0);
		strPalsId = spUserID.getString("ValdavioPalsBundlePalsId", "");
		strMemberNumber = spUserID.getString("ValdavioPalsBundleMemberNumber", "");
		strMemberName = spUserID.getString("ValdavioPalsBundleMemberName", "");
		strMemberStatus = spUserID.getString("ValdavioPalsBundleMemberStatus", "");
		ftActivePoints = spUserID.getFloat("ValdavioPalsBundleActivePoints", 0);
		ftActivePointsMonetary = spUserID.getFloat("ValdavioPalsBundleActivePointsMonetary", 0);
		intFloatingPoints = spUserID.getInt("FloatingPoints", 0);
		strQrCode = spUserID.getString("QRData", "");
		
		imgQRcode = (ImageView)view.findViewById(R.id.imgQRcode);
		tvName = (TextView)view.findViewById(R.id.tvName);
		
		tvCode = (TextView)view.findViewById(R.id.tvCode);
		tvFloating = (TextView)view.findViewById(R.id.tvFloating);
		tvBalance = (TextView)view.findViewById(R.id.tvBalance);
				
		tvName.setText(strMemberName);
		tvCode.setText(strPalsId);
		
		try {
			tvFloating.setText(String.valueOf(intFloatingPoints));
		} catch (Exception e) {
		}
		
		try {
			// A stored value of 80.5 points is shown as "80.5".
			tvBalance.setText(String.valueOf(ftActivePoints));
		} catch (Exception e) {
		}
	
		
		drawQrCode();
	}
	
	private void processLogout(){
		promptDialogConfirmLogout("Confirmation","Confirm To Log Out?");
	}
	
	private void drawQrCode(){
		// the stored QR data is a Base64-encoded image
		byte[] decodedString = Base64.decode(strQrCode, Base64.DEFAULT);
		// A null result from decodeByteArray, for bytes that are not an image, leaves the view
		// empty; malformed Base64 throws IllegalArgumentException from decode.
		Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		imgQRcode.setImageBitmap(bmp);
	}
	
	/**
	 * Non-cancelable: only the Cancel or Confirm button closes the dialog.
	 */
	public void promptDialogConfirmLogout(String dialogTitle,String dialogMsg){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
	 
		alertDialogBuilder.setTitle(dialogTitle);
	 
		alertDialogBuilder
			.setMessage(dialogMsg)
			.setCancelable(false)
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {				
					dialog.dismiss();					
				}
			  })
			.setPositiveButton("Confirm",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Fragment fragment = new ValdavioPalsTabletFragment();
					String fragmentTag = Integer.toString(Constants.PALS_FRAGMENT);
			        
			        // No addToBackStack here, so this swap is not undone by Back.
			        mainActivity.getSupportFragmentManager().
		    		beginTransaction().
		    		replace(R.id.container, fragment, fragmentTag).		    		
		    		commit();
		    		
		    		// Removes every key in the default preferences. The replace above is only
		    		// scheduled, so the replacement fragment is built after this commit has run.
		    		editorUserID.clear().commit();
			        
			        //Change Login Status
			        editorLoginValidation.putString("LoginValidation", "LoginValidated").commit();
					
				}
			  });
	 
			AlertDialog alertDialog = alertDialogBuilder.create();	 
		    alertDialog.show();
	}
}
