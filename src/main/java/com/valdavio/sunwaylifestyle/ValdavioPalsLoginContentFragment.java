/*
 * Shows the logged-in member's name, code, floating points and balance, along with a QR image, all
 * read from the profile that login stored in the default shared preferences. Values are loaded
 * once in init when the view is created, and the QR image is decoded from the Base64 QRData
 * string. The action bar offers Up and a logout item; confirming logout swaps in the main member
 * fragment, clears the profile and restores the unlocked login marker.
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

public class ValdavioPalsLoginContentFragment extends Fragment 
{
	private MainActivity mainActivity;
	private View view;
	private ImageView imgQRcode;
	private TextView tvName, tvCode, tvFloating, tvBalance;
	private String strFromPlaceOrPals, strQrCode;
	private String strDateAdded;
	private String strDateModified;
	private String strPalsId;
	private String strMemberNumber;
	private String strMemberName;
	private String strMemberStatus;
	private int intId;
	private int intDisplayOrder;
	private int intFloatingPoints;	
	private float ftActivePoints;
	private float ftActivePointsMonetary;
	private SharedPreferences spLoginValidation, spUserID;
	private SharedPreferences.Editor editorLoginValidation, editorUserID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.fragment_valdavio_pals_login_content, container, false);
		// The cast requires the host to be MainActivity, whose action-bar and back-stack helpers
		// are used below.
		mainActivity = (MainActivity) getActivity();	
		setHasOptionsMenu(true);
		mainActivity.setActionBarTitle(getString(R.string.title_section7));
		init();
	    return view;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	int id = item.getItemId();
        switch (id)
        {       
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
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
    	// Keeps the drawer indicator enabled here while still showing the Up arrow.
    	mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
    	mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
    	// Clears menu items from other fragments before adding the logout item, so only it
    	// appears.
    	menu.clear();
		inflater.inflate(R.menu.menu_pals_logout, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}
	
	private void init()
	{
	    spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
	    editorUserID = spUserID.edit();
		
	    spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
	    editorLoginValidation = spLoginValidation.edit();
	    
		// Defaults of 0 and the empty string apply when no profile is stored; for fields the
		// server omitted, the login screen writes the text null instead.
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

		imgQRcode = (ImageView) view.findViewById(R.id.imgQRcode);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvCode = (TextView) view.findViewById(R.id.tvCode);
		tvFloating = (TextView) view.findViewById(R.id.tvFloating);
		tvBalance = (TextView) view.findViewById(R.id.tvBalance);
		
		tvName.setText(strMemberName);
		tvCode.setText(strPalsId);
		try
		{
			tvFloating.setText(String.valueOf(intFloatingPoints));
		}
		catch (Exception e) { }
		try
		{
			tvBalance.setText(String.valueOf(ftActivePoints));
		}
		catch (Exception e) { }

		drawQrCode();
	}
	
	private void processLogout()
	{
		promptDialogConfirmLogout("Confirmation", "Confirm To Log Out?");
	}
	
	private void drawQrCode()
	{		
		// QRData must hold a Base64-encoded image; if the decoded bytes are not an image,
		// decodeByteArray returns null and the view shows no picture.
		byte[] decodedString = Base64.decode(strQrCode, Base64.DEFAULT);
		Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		imgQRcode.setImageBitmap(bmp);
	}
	
	public void promptDialogConfirmLogout(String dialogTitle, String dialogMsg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);

		alertDialogBuilder.setTitle(dialogTitle);
 
		// Not cancelable, so the user has to choose one of the two buttons.
		alertDialogBuilder
			.setMessage(dialogMsg)
			.setCancelable(false)
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog,int id) 
				{
					dialog.dismiss();
				}
			})
			.setPositiveButton("Confirm", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog,int id) 
				{
			 		// This replacement is not added to the back stack, so Back cannot return to
			 		// the logged-in screen.
			 		Fragment fragment = new ValdavioPalsFragment();
					String fragmentTag = Integer.toString(Constants.PALS_FRAGMENT);
					mainActivity.getSupportFragmentManager().beginTransaction()
					    .replace(R.id.container, fragment, fragmentTag)
					    .commit();
					
					// Clears the whole default preferences file and writes the unlocked marker, so
					// the next login starts with no lockout.
					editorUserID.clear().commit();
					editorLoginValidation.putString("LoginValidation", "LoginValidated").commit();
				}
			});
 
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();	
	}
}
