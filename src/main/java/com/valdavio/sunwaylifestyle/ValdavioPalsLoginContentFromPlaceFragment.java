/*
 * Shows the signed-in member's details and stored QR image, and offers logout. onCreateView
 * inflates the layout, keeps the host MainActivity and calls init, which reads member values and
 * an encoded image string from the default SharedPreferences, fills the name, code, floating and
 * balance views and draws the image. onCreateOptionsMenu replaces earlier menu items with the
 * logout menu and swaps the drawer toggle for an up arrow. Logout opens a confirmation dialog
 * whose Confirm button replaces this screen with ValdavioPalsFromPlaceFragment, clears the default
 * preferences and writes a LoginValidation value to a second preferences file.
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

public class ValdavioPalsLoginContentFromPlaceFragment extends Fragment
{
    private View view;

    private MainActivity mainActivity;

    private TextView tvName;
    private TextView tvCode;
    private TextView tvFloating;
    private TextView tvBalance;

    private ImageView imgQRcode;

    /**
     * Default preferences holding the member values; the editor is created once in init and reused
     * by the Confirm handler to clear them.
     */
    private SharedPreferences spUserID;
    private SharedPreferences.Editor editorUserID;

    /**
     * A second, private preferences file, named in init, where Confirm stores the LoginValidation
     * value.
     */
    private SharedPreferences spLoginValidation;
    private SharedPreferences.Editor editorLoginValidation;

    private String strMemberName;
    private String strPalsId;
    private String strQrCode;
    private String strFromPlaceOrPals;
    private String strDateAdded;
    private String strDateModified;
    private String strMemberNumber;
    private String strMemberStatus;

    private int intId;
    private int intDisplayOrder;
    private int intFloatingPoints;

    /**
     * Shown as the balance; a float prints with a decimal part, so 12.5 shows "12.5" and the
     * default 0 shows "0.0".
     */
    private float ftActivePointsMonetary;
    private float ftActivePoints;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_valdavio_pals_login_content,container,false);

        // The cast throws ClassCastException unless the host is a MainActivity; it must come
        // before init, which reads preferences through it.
        mainActivity = (MainActivity) getActivity();

        // Without this call the framework never invokes onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        mainActivity.setActionBarTitle(getString(R.string.title_section7));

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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // With the drawer indicator off and home-as-up on, the home button shows an up arrow and
        // its clicks arrive as android.R.id.home.
        mainActivity.getNavigationDrawerFragment()
                .setDrawerIndicatorEnabled(false);
        mainActivity.getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar()
                .setHomeButtonEnabled(true);

        // Removes items added earlier by the activity or other fragments, so the bar holds only
        // what menu_pals_logout inflates.
        menu.clear();

        //Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_pals_logout, menu);

        super.onCreateOptionsMenu(menu,inflater);
    }

    private void init()
    {
        spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        editorUserID = spUserID.edit();

        spLoginValidation = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
        editorLoginValidation = spLoginValidation.edit();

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

        // With no stored QRData the empty string decodes to zero bytes, decodeByteArray returns
        // null and the image view is left empty.
        strQrCode = spUserID.getString("QRData", "");

        imgQRcode = (ImageView) view.findViewById(R.id.imgQRcode);

        tvName = (TextView) view.findViewById(R.id.tvName);
        tvCode = (TextView) view.findViewById(R.id.tvCode);
        tvFloating = (TextView) view.findViewById(R.id.tvFloating);
        tvBalance = (TextView) view.findViewById(R.id.tvBalance);

        tvName.setText(strMemberName);
        tvCode.setText(strPalsId);
        tvFloating.setText(String.valueOf(intFloatingPoints));
        tvBalance.setText(String.valueOf(ftActivePoints));

        drawQrCode();
    }

    private void processLogout()
    {
        promptDialogConfirmLogout("Confirmation", "Confirm To Log Out?");
    }

    private void drawQrCode()
    {
        QRCodeWriter writer = new QRCodeWriter();

        // The stored QR data is a Base64-encoded image
        byte[] decodedString = Base64.decode(strQrCode, Base64.DEFAULT);
        // decodeByteArray returns null if the bytes are not a recognised image; malformed Base64
        // instead makes Base64.decode throw IllegalArgumentException out of onCreateView.
        Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        imgQRcode.setImageBitmap(bmp);
    }

    public void promptDialogConfirmLogout(final String dialogTitle, final String dialogMsg)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
        alertDialogBuilder.setTitle(dialogTitle);
        // setCancelable(false) means Back and outside taps do not close the dialog; only its two
        // buttons do.
        alertDialogBuilder
                .setMessage(dialogMsg)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        ValdavioPalsFromPlaceFragment newFragment = new ValdavioPalsFromPlaceFragment();

                        String fragmentTag = Integer.toString(Constants.PALS_FROM_PLACE_FRAGMENT);

                        // Pops the top back-stack entry synchronously, before the replace is
                        // queued, so Back will not return to that entry; on an empty stack it does
                        // nothing.
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();

                        // commit only schedules the transaction on the main thread, which is busy
                        // running this handler, so the preference writes below finish before the
                        // new fragment is created.
                        mainActivity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, newFragment, fragmentTag)
                                .addToBackStack(null)
                                .commit();

                        // clear removes every key in the default preferences, not only the member
                        // keys, and commit writes to disk synchronously.
                        editorUserID.clear().commit();

                        // This key lives in the separate preferences file, so the clear just above
                        // leaves it in place.
                        editorLoginValidation.putString("LoginValidation", "LoginValidated").commit();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
