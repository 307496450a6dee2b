/*
 * Shows the logged-in Pals member's details on a tablet screen reached from the promotion flow,
 * and handles logging out. onCreateView inflates the layout, takes the hosting MainTabletActivity,
 * asks for an options menu and calls init. init reads the member record saved in the default
 * SharedPreferences, fills the name, code, floating-point and balance views, and draws the stored
 * QR image. The logout menu item opens a confirmation dialog. Confirming swaps this screen for the
 * promotion Pals fragment, wipes the default preferences and writes the login-status key.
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

import com.google.zxing.qrcode.QRCodeWriter;

public class ValdavioPalsLoginContentFromPromotionTabletFragment extends Fragment {
	
	public ValdavioPalsLoginContentFromPromotionTabletFragment(){}
	
	private MainTabletActivity mainActivity;
	
	private View view ;
	
	/**
	 * App-wide default preferences that hold the member record; the editor is kept so the logout
	 * step can wipe them.
	 */
	private SharedPreferences spUserID;
	private SharedPreferences.Editor editorUserID;
	
	/**
	 * Separate private preferences file whose "LoginValidation" key is written on logout.
	 */
	private SharedPreferences spLoginValidation;
	private SharedPreferences.Editor editorLoginValidation;
	
	/**
	 * Filled in init; only the name, Pals ID, floating points and active points reach the screen.
	 */
	private int intId;
	private String strDateAdded;
	private String strDateModified;
	private int intDisplayOrder;
	private String strPalsId;
	private String strMemberNumber;
	private String strMemberName;
	private String strMemberStatus;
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
		
		// The cast requires the host to be MainTabletActivity; any other activity throws
		// ClassCastException here.
		mainActivity = (MainTabletActivity) getActivity();
		
		// Without this the menu callbacks below are not called, so the logout item would not
		// appear.
		setHasOptionsMenu(true); 
		
		mainActivity.setActionBarTitle(getString(R.string.title_section7));
		
		// init looks up views in view and uses mainActivity, so it must run after both are set
		// above.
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
            	promptDialogConfirmLogout("Confirmation","Confirm To Log Out?");
            	break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// With the drawer indicator off, the home icon acts as Up and arrives as
		// android.R.id.home, which pops the back stack.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true); //set icon on home button
    	mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		// Clearing first drops items added by the activity or earlier fragments, leaving only the
		// logout menu.
		menu.clear();
		inflater.inflate(R.menu.menu_pals_logout, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	private void init(){
		spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		editorUserID = spUserID.edit();
		
		spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
		editorLoginValidation = spLoginValidation.edit();
		
		// Each getter falls back to 0 or "" when the key is absent; with no stored member the name
		// is empty, floating shows "0" and balance shows "0.0".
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
		tvFloating.setText(String.valueOf(intFloatingPoints));
		// The float is shown as is, so 1250 stored points display as "1250.0".
		tvBalance.setText(String.valueOf(ftActivePoints));
		
		drawQrCode();
	}
	
	private void drawQrCode(){
		QRCodeWriter writer = new QRCodeWriter();
		
		// the stored QR data is a Base64-encoded image
		byte[] decodedString = Base64.decode(strQrCode, Base64.DEFAULT);
		// decodeByteArray returns null for bytes that are not a known image format, which leaves
		// the view blank; text that is not valid Base64 makes Base64.decode throw
		// IllegalArgumentException.
		Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		imgQRcode.setImageBitmap(bmp);
	}
	
	/**
	 * The dialog cannot be cancelled, so Back or an outside tap does not close it; only Cancel or
	 * Confirm does.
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
					Fragment fragment = new ValdavioPalsFromPromotionFragment();
					String fragmentTag = Integer.toString(Constants.PALS_FROM_PROMOTION_FRAGMENT);
			        
			        // Pops the top back-stack entry synchronously before the replacement is
			        // committed with its own back-stack entry.
			        mainActivity.getSupportFragmentManager().
		    		popBackStackImmediate();
			        			        		    		
		    		mainActivity.getSupportFragmentManager().
		    		beginTransaction().
		    		replace(R.id.container, fragment, fragmentTag).
		    		addToBackStack(null).		    		
		    		commit();
		    		
		    		// clear() removes every key in the default preferences, not just the Pals ones
		    		// read in init. The transaction above is only scheduled, so this wipe finishes
		    		// before the new fragment is created.
		    		editorUserID.clear().commit();
			        
			        //Change Login Status
			        editorLoginValidation.putString("LoginValidation", "LoginValidated").commit();
					
				}
			  });
	 
			AlertDialog alertDialog = alertDialogBuilder.create();	 
		    alertDialog.show();
	}
}
