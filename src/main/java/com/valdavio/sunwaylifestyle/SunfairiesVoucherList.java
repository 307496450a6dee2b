/*
 * Keeps a user's voucher list in memory as a set of parallel string lists, fetches it page by page
 * from a web service, and mirrors it to private SharedPreferences. getFeed checks connectivity and
 * uses isRefreshing to stop requests from overlapping. It turns each result object into one entry
 * per list, then calls saveListToLocal, which writes every entry and at once reloads the lists
 * from storage through loadListFromLocal. Paging state (nextNumOfPages, endOfFeed, hasRefreshOnce)
 * lives on the same shared instance, and the registered listener is told through onFeedLoaded
 * after loads and after failed requests.
 */
package com.valdavio.sunwaylifestyle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class SunfairiesVoucherList {
    /**
     * Created once, when the class loads, so every caller of getInstance reads and changes the
     * same lists and flags.
     */
    private static SunfairiesVoucherList ourInstance = new SunfairiesVoucherList();

    private SharedPreferences spUserID;
    private SharedPreferences.Editor editorUserID;
    /**
     * Read from the default preferences at the start of each getFeed call and appended to the
     * request path.
     */
    private String strPalsId;

    /**
     * Index i in every arr list describes the same voucher, so each method that adds or removes
     * entries touches all the lists together; changing one list alone would shift its values onto
     * the wrong voucher.
     */
    public ArrayList<String> arrId = new ArrayList<>();
    public ArrayList<String> arrDateAdded = new ArrayList<>();
    public ArrayList<String> arrDateModified = new ArrayList<>();
    public ArrayList<String> arrDisplayOrder = new ArrayList<>();

    public ArrayList<String> arrName = new ArrayList<>();
    public ArrayList<String> arrDescription = new ArrayList<>();
    public ArrayList<String> arrDisclaimer = new ArrayList<>();
    public ArrayList<String> arrTermsAndConditions = new ArrayList<>();
    public ArrayList<String> arrImage = new ArrayList<>();

    public ArrayList<String> arrStartDateTime = new ArrayList<>();
    public ArrayList<String> arrEndDateTime = new ArrayList<>();
    public ArrayList<String> arrType = new ArrayList<>();
    public ArrayList<String> arrVoucherId = new ArrayList<>();
    public ArrayList<String> arrVoucherCode = new ArrayList<>();
    public ArrayList<String> arrIsEnabled = new ArrayList<>();
    public ArrayList<String> arrCaughtVoucherLifespan = new ArrayList<>();
    public ArrayList<String> arrRedemptionLifespan = new ArrayList<>();
    public ArrayList<String> arrMaximumUserRedeemCount = new ArrayList<>();
    public ArrayList<String> arrMaximumDailyRelease = new ArrayList<>();
    public ArrayList<String> arrVoucherUnitId = new ArrayList<>();
    public ArrayList<String> arrCaughtDateTime = new ArrayList<>();
    public ArrayList<String> arrExpiryDateTime = new ArrayList<>();
    public ArrayList<String> arrStartRedeemDateTime = new ArrayList<>();
    public ArrayList<String> arrEndRedeemDateTime = new ArrayList<>();
    public ArrayList<String> arrStatus = new ArrayList<>();
    public ArrayList<String> arrHasRedeemed = new ArrayList<>();
    public ArrayList<String> arrHasExpired = new ArrayList<>();
    public ArrayList<String> arrAssignmentDateTime = new ArrayList<>();

    /**
     * Counts pages parsed since the last restart: a page-0 response sets it to 0 and then
     * increments it, so after pages 0 and 1 have been parsed it is 2.
     */
    public int nextNumOfPages = 1;
    /**
     * Set when a page arrives empty or a request fails; only a successful page-0 response sets it
     * back to false.
     */
    public boolean endOfFeed = false;
    /**
     * Set after the first page that yields results and never reset by this class.
     */
    public boolean hasRefreshOnce = false;
    /**
     * Set before a request starts and cleared on each return path of the callback, so a call made
     * while a request is pending does nothing.
     */
    private boolean isRefreshing = false;

    /**
     * Holds the size of the latest non-empty page, not the total length of the lists.
     */
    private int intVoucherListSize;

    public static SunfairiesVoucherList getInstance() {
        return ourInstance;
    }

    private SunfairiesVoucherList() {

    }

    /**
     * Returns the stored entry count plus one while more pages may follow: 10 entries with
     * endOfFeed false gives 11, the same 10 with endOfFeed true gives 10, and an empty list always
     * gives 0.
     */
    public int getListCount() {
        int count = arrId.size();
        if (endOfFeed == false && count != 0) {
            count++;
        }
        return count;
    }

    /**
     * Empties every parallel list together so their indices stay aligned; the paging flags are
     * left for callers to reset.
     */
    public void clearList() {
        arrId.clear();
        arrDateAdded.clear();
        arrDateModified.clear();
        arrDisplayOrder.clear();

        arrName.clear();
        arrDescription.clear();
        arrDisclaimer.clear();
        arrTermsAndConditions.clear();
        arrImage.clear();

        arrStartDateTime.clear();
        arrEndDateTime.clear();
        arrType.clear();
        arrVoucherId.clear();
        arrVoucherCode.clear();

        arrIsEnabled.clear();
        arrCaughtVoucherLifespan.clear();
        arrRedemptionLifespan.clear();
        arrMaximumUserRedeemCount.clear();
        arrMaximumDailyRelease.clear();
        arrVoucherUnitId.clear();
        arrCaughtDateTime.clear();
        arrExpiryDateTime.clear();
        arrStartRedeemDateTime.clear();
        arrEndRedeemDateTime.clear();
        arrStatus.clear();
        arrHasRedeemed.clear();
        arrHasExpired.clear();
        arrAssignmentDateTime.clear();
    }

    /**
     * Returns whether the active network is connected or connecting, and when it is not, also
     * shows a blocking dialog, so the context passed in must be able to host a dialog.
     */
    public boolean hasInternetConnection(Context context) { // Check for internet connection
        boolean connected;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // A null active network means there is no default network at all and counts as offline.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            connected = true;
        } else {
            connected = false;
            showDialogBox("Internet Required", "Please connect to the internet and try again.", context); // Show error message box
        }
        return connected;
    }

    /**
     * Builds a non-cancelable alert whose only button closes it, so back presses and touches
     * outside the dialog do not dismiss it; the user must press OK.
     */
    private void showDialogBox(String strTitle, String strContent, Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(strTitle);
        alertDialogBuilder.setMessage(strContent)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Requests one page of the user's vouchers and returns at once; the callback later updates the
     * lists and flags. Passing 0 reloads from the start, but the lists are cleared only after a
     * valid response arrives, so old entries stay visible while the request is pending.
     */
    public void getFeed(final Context context, final int pageNum) {
        // The connectivity check runs first, so an offline call shows the dialog even while a
        // request is pending, and an online call during a pending request is ignored.
        if (hasInternetConnection(context) && !isRefreshing) {
            isRefreshing = true;

            spUserID = PreferenceManager.getDefaultSharedPreferences(context);
            editorUserID = spUserID.edit();
            // The id is read again on every call, so a changed id takes effect on the next
            // request.
            strPalsId = spUserID.getString("ValdavioPalsBundlePalsId", "");

            String strUrl = "https://vouchers.example/sunfairies-api/vouchers-for-user/" + strPalsId;

            // The page number is sent as the pageid query parameter.
            Ion.with(context, strUrl) // Make ion call to retrieve web server data
                    .addQuery("pageid", Integer.toString(pageNum))
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject jsonObj) {
                    // A transport or parse failure marks the feed as ended, so getListCount drops
                    // its extra slot, and still notifies the listener so the caller can stop
                    // waiting.
                    if (e != null) { // Error handling
                        Log.e("getVoucherList", "Failed");
                        endOfFeed = true;
                        isRefreshing = false;
                        if (mListener != null) {
                            mListener.onFeedLoaded();
                        }
                    } else {
                        Log.e("getVoucherList", "Succeed");

                        boolean isSucceeded;

                        // The response must carry a boolean IsSucceeded and a string Message; a
                        // missing or mistyped field, or IsSucceeded false, clears isRefreshing and
                        // returns without touching the lists, the other flags or the listener.
                        try {
                            isSucceeded = jsonObj.get("IsSucceeded").getAsBoolean();
                            // Response must carry a Message field
                            jsonObj.get("Message").getAsString();

                            if (isSucceeded == false) {
                                isRefreshing = false;
                                return;
                            }
                        } catch (Exception e1) {
                            isRefreshing = false;
                            return;
                        }

                        // Clearing here, after the response has been checked, means a failed
                        // reload keeps the previous list.
                        if (pageNum == 0) {
                            clearList();
                            endOfFeed = false;
                            // Reset to 0 so that the increment below leaves it at 1 after the
                            // first page.
                            nextNumOfPages = 0;
                        }

                        // Incremented for empty pages as well as full ones.
                        nextNumOfPages++;

                        // Parsing needs Results to be present as a JSON array.
                        JsonArray jsonArrResults = jsonObj.get("Results").getAsJsonArray();
                        int intSize = jsonArrResults.size();

                        String strId, strDateAdded, strDateModified, strDisplayOrder;
                        String strName, strDescription, strDisclaimer, strTermsAndConditions, strImage;
                        String strStartDateTime, strEndDateTime, strType, strVoucherId, strVoucherCode;
                        String strIsEnabled, strCaughtVoucherLifespan, strRedemptionLifespan;
                        String strMaximumUserRedeemCount, strMaximumDailyRelease, strVoucherUnitId;
                        String strCaughtDateTime, strExpiryDateTime, strStartRedeemDateTime, strEndRedeemDateTime;
                        String strStatus, strHasRedeemed, strHasExpired, strAssignmentDateTime;

                        // Entries are appended at the end of the lists, so list order follows the
                        // order of the requests; a page loaded twice is appended twice, because
                        // nothing here checks for duplicates.
                        if (intSize > 0) {
                            intVoucherListSize = intSize;
                            for (int i = 0; i < intSize; i++) {
                                JsonObject objResults = jsonArrResults.get(i).getAsJsonObject();

                                // Each field starts as the text "null" and keeps it when the key
                                // is absent, holds JSON null or cannot be read as a string, since
                                // get then returns null or getAsString throws and the exception is
                                // swallowed; numbers and booleans become their string form.
                                strId = "null";
                                try { strId = objResults.get("Id").getAsString(); } catch (Exception e1) { }

                                strDateAdded = "null";
                                try { strDateAdded = objResults.get("DateAdded").getAsString(); } catch (Exception e1) { }

                                strDateModified = "null";
                                try { strDateModified = objResults.get("DateModified").getAsString(); } catch (Exception e1) { }

                                strDisplayOrder = "null";
                                try { strDisplayOrder = objResults.get("DisplayOrder").getAsString(); } catch (Exception e1) { }

                                strVoucherId = "null";
                                try { strVoucherId = objResults.get("VoucherId").getAsString(); } catch (Exception e1) { }

                                strName = "null";
                                try { strName = objResults.get("Name").getAsString(); } catch (Exception e1) { }

                                strDescription = "null";
                                try { strDescription = objResults.get("Description").getAsString(); } catch (Exception e1) { }

                                strVoucherCode = "null";
                                try { strVoucherCode = objResults.get("VoucherCode").getAsString(); } catch (Exception e1) { }

                                strTermsAndConditions = "null";
                                try { strTermsAndConditions = objResults.get("TermsAndConditions").getAsString(); } catch (Exception e1) { }

                                strDisclaimer = "null";
                                try { strDisclaimer = objResults.get("Disclaimer").getAsString(); } catch (Exception e1) { }

                                strImage = "null";
                                try { strImage = objResults.get("Image").getAsString(); } catch (Exception e1) { }

                                strStartDateTime = "null";
                                try { strStartDateTime = objResults.get("StartDateTime").getAsString(); } catch (Exception e1) { }

                                strEndDateTime = "null";
                                try { strEndDateTime = objResults.get("EndDateTime").getAsString(); } catch (Exception e1) { }

                                strIsEnabled = "null";
                                try { strIsEnabled = objResults.get("IsEnabled").getAsString(); } catch (Exception e1) { }

                                strCaughtVoucherLifespan = "null";
                                try { strCaughtVoucherLifespan = objResults.get("CaughtVoucherLifespan").getAsString(); } catch (Exception e1) { }

                                strRedemptionLifespan = "null";
                                try { strRedemptionLifespan = objResults.get("RedemptionLifespan").getAsString(); } catch (Exception e1) { }

                                strMaximumUserRedeemCount = "null";
                                try { strMaximumUserRedeemCount = objResults.get("MaximumUserRedeemCount").getAsString(); } catch (Exception e1) { }

                                strMaximumDailyRelease = "null";
                                try { strMaximumDailyRelease = objResults.get("MaximumDailyRelease").getAsString(); } catch (Exception e1) { }

                                strVoucherUnitId = "null";
                                try { strVoucherUnitId = objResults.get("VoucherUnitId").getAsString(); } catch (Exception e1) { }

                                strCaughtDateTime = "null";
                                try { strCaughtDateTime = objResults.get("CaughtDateTime").getAsString(); } catch (Exception e1) { }

                                strExpiryDateTime = "null";
                                try { strExpiryDateTime = objResults.get("ExpiryDateTime").getAsString(); } catch (Exception e1) { }

                                strStartRedeemDateTime = "null";
                                try { strStartRedeemDateTime = objResults.get("StartRedeemDateTime").getAsString(); } catch (Exception e1) { }

                                strEndRedeemDateTime = "null";
                                try { strEndRedeemDateTime = objResults.get("EndRedeemDateTime").getAsString(); } catch (Exception e1) { }

                                strStatus = "null";
                                try { strStatus = objResults.get("Status").getAsString(); } catch (Exception e1) { }

                                strHasRedeemed = "null";
                                try { strHasRedeemed = objResults.get("HasRedeemed").getAsString(); } catch (Exception e1) { }

                                strHasExpired = "null";
                                try { strHasExpired = objResults.get("HasExpired").getAsString(); } catch (Exception e1) { }

                                strAssignmentDateTime = "null";
                                try { strAssignmentDateTime = objResults.get("AssignmentDateTime").getAsString(); } catch (Exception e1) { }

                                strType = "null";
                                try { strType = objResults.get("Type").getAsString(); } catch (Exception e1) { }

                                arrId.add(strId);
                                arrDateAdded.add(strDateAdded);
                                arrDateModified.add(strDateModified);
                                arrDisplayOrder.add(strDisplayOrder);

                                arrName.add(strName);
                                arrDescription.add(strDescription);
                                arrDisclaimer.add(strDisclaimer);
                                arrTermsAndConditions.add(strTermsAndConditions);
                                // The image is stored as a full address by prefixing the host, so
                                // a missing image becomes that prefix followed by "null".
                                arrImage.add("http://vouchers.example/" + strImage);

                                arrStartDateTime.add(strStartDateTime);
                                arrEndDateTime.add(strEndDateTime);
                                arrType.add(strType);
                                arrIsEnabled.add(strIsEnabled);
                                arrCaughtVoucherLifespan.add(strCaughtVoucherLifespan);
                                arrRedemptionLifespan.add(strRedemptionLifespan);
                                arrMaximumUserRedeemCount.add(strMaximumUserRedeemCount);
                                arrMaximumDailyRelease.add(strMaximumDailyRelease);
                                arrVoucherUnitId.add(strVoucherUnitId);
                                arrCaughtDateTime.add(strCaughtDateTime);
                                arrExpiryDateTime.add(strExpiryDateTime);
                                arrStartRedeemDateTime.add(strStartRedeemDateTime);
                                arrEndRedeemDateTime.add(strEndRedeemDateTime);
                                arrStatus.add(strStatus);
                                arrHasRedeemed.add(strHasRedeemed);
                                arrHasExpired.add(strHasExpired);
                                arrAssignmentDateTime.add(strAssignmentDateTime);
                                arrVoucherId.add(strVoucherId);
                                arrVoucherCode.add(strVoucherCode);
                            }

                            // Saves the whole list, not just this page; the save reloads the lists
                            // from storage and notifies the listener, and the call below notifies
                            // it a second time.
                            saveListToLocal(context.getApplicationContext());

                            isRefreshing = false;
                            // Only a page that yields results sets this flag.
                            hasRefreshOnce = true;
                            if (mListener != null) {
                                mListener.onFeedLoaded();
                            }
                        } else {
                            // An empty page ends the feed. An empty first page has cleared the lists,
                            // so the stored list is emptied too.
                            endOfFeed = true;
                            // For a later empty page, storage already matches memory, so nothing
                            // is saved. A size of 0 makes the reload inside the save return
                            // without notifying, so only the call below reaches the listener.
                            if (pageNum == 0) {
                                saveListToLocal(context.getApplicationContext());
                            }
                            isRefreshing = false;
                            if (mListener != null) {
                                mListener.onFeedLoaded();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Package-private and checked for null before every call, so the list works with no listener
     * set.
     */
    SunfairiesVoucherListListener mListener;

    /**
     * Writes the size and then every entry under keys built from a field name plus the index, for
     * example VoucherList_Name0 and VoucherList_Name1. Keys past a shorter new size stay in the
     * file but are never read, because loading stops at VoucherListSize.
     */
    public void saveListToLocal(Context context) {
        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        int intVoucherSize = arrId.size();

        editor.putInt("VoucherListSize", intVoucherSize);

        for (int i = 0; i < intVoucherSize; i++) {
            editor.putString("VoucherList_Id" + i, arrId.get(i));
            editor.putString("VoucherList_DateAdded" + i, arrDateAdded.get(i));
            editor.putString("VoucherList_DateModified" + i, arrDateModified.get(i));
            editor.putString("VoucherList_DisplayOrder" + i, arrDisplayOrder.get(i));

            editor.putString("VoucherList_Name" + i, arrName.get(i));
            editor.putString("VoucherList_Description" + i, arrDescription.get(i));
            editor.putString("VoucherList_Disclaimer" + i, arrDisclaimer.get(i));
            editor.putString("VoucherList_TermsAndConditions" + i, arrTermsAndConditions.get(i));
            editor.putString("VoucherList_Image" + i, arrImage.get(i));

            editor.putString("VoucherList_StartDateTime" + i, arrStartDateTime.get(i));
            editor.putString("VoucherList_EndDateTime" + i, arrEndDateTime.get(i));
            editor.putString("VoucherList_Type" + i, arrType.get(i));
            editor.putString("VoucherList_IsEnabled" + i, arrIsEnabled.get(i));
            editor.putString("VoucherList_CaughtVoucherLifespan" + i, arrCaughtVoucherLifespan.get(i));
            editor.putString("VoucherList_RedemptionLifespan" + i, arrRedemptionLifespan.get(i));
            editor.putString("VoucherList_MaximumUserRedeemCount" + i, arrMaximumUserRedeemCount.get(i));
            editor.putString("VoucherList_MaximumDailyRelease" + i, arrMaximumDailyRelease.get(i));
            editor.putString("VoucherList_VoucherUnitId" + i, arrVoucherUnitId.get(i));
            editor.putString("VoucherList_CaughtDateTime" + i, arrCaughtDateTime.get(i));
            editor.putString("VoucherList_ExpiryDateTime" + i, arrExpiryDateTime.get(i));
            editor.putString("VoucherList_StartRedeemDateTime" + i, arrStartRedeemDateTime.get(i));
            editor.putString("VoucherList_EndRedeemDateTime" + i, arrEndRedeemDateTime.get(i));
            editor.putString("VoucherList_Status" + i, arrStatus.get(i));
            editor.putString("VoucherList_HasRedeemed" + i, arrHasRedeemed.get(i));
            editor.putString("VoucherList_HasExpired" + i, arrHasExpired.get(i));
            editor.putString("VoucherList_AssignmentDateTime" + i, arrAssignmentDateTime.get(i));
            editor.putString("VoucherList_VoucherId" + i, arrVoucherId.get(i));
            editor.putString("VoucherList_VoucherCode" + i, arrVoucherCode.get(i));
        }

        // commit writes synchronously, before the reload below reads the same preferences.
        editor.commit();

        // The reload replaces the in-memory lists with what was just written and fires
        // onFeedLoaded when the list is non-empty.
        loadListFromLocal(context);
    }

    /**
     * Rebuilds the lists from storage. When the stored size is 0 or absent, it returns without
     * clearing anything or notifying the listener, so the in-memory lists stay as they were.
     */
    public void loadListFromLocal(Context context) {
        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Context.MODE_PRIVATE);

        int intVoucherSize = settings.getInt("VoucherListSize", 0);

        if (intVoucherSize > 0) {
            // Cleared only when stored data exists, so the lists are replaced rather than appended
            // to.
            clearList();
            for (int i = 0; i < intVoucherSize; i++) {
                arrId.add(settings.getString("VoucherList_Id" + i, ""));
                arrDateAdded.add(settings.getString("VoucherList_DateAdded" + i, ""));
                arrDateModified.add(settings.getString("VoucherList_DateModified" + i, ""));
                arrDisplayOrder.add(settings.getString("VoucherList_DisplayOrder" + i, ""));

                arrName.add(settings.getString("VoucherList_Name" + i, ""));
                arrDescription.add(settings.getString("VoucherList_Description" + i, ""));
                arrDisclaimer.add(settings.getString("VoucherList_Disclaimer" + i, ""));
                arrTermsAndConditions.add(settings.getString("VoucherList_TermsAndConditions" + i, ""));
                arrImage.add(settings.getString("VoucherList_Image" + i, ""));

                arrStartDateTime.add(settings.getString("VoucherList_StartDateTime" + i, ""));
                arrEndDateTime.add(settings.getString("VoucherList_EndDateTime" + i, ""));
                arrType.add(settings.getString("VoucherList_Type" + i, ""));
                arrIsEnabled.add(settings.getString("VoucherList_IsEnabled" + i, ""));
                arrCaughtVoucherLifespan.add(settings.getString("VoucherList_CaughtVoucherLifespan" + i, ""));
                arrRedemptionLifespan.add(settings.getString("VoucherList_RedemptionLifespan" + i, ""));
                arrMaximumUserRedeemCount.add(settings.getString("VoucherList_MaximumUserRedeemCount" + i, ""));
                arrMaximumDailyRelease.add(settings.getString("VoucherList_MaximumDailyRelease" + i, ""));
                arrVoucherUnitId.add(settings.getString("VoucherList_VoucherUnitId" + i, ""));
                arrCaughtDateTime.add(settings.getString("VoucherList_CaughtDateTime" + i, ""));
                arrExpiryDateTime.add(settings.getString("VoucherList_ExpiryDateTime" + i, ""));
                arrStartRedeemDateTime.add(settings.getString("VoucherList_StartRedeemDateTime" + i, ""));
                arrEndRedeemDateTime.add(settings.getString("VoucherList_EndRedeemDateTime" + i, ""));
                arrStatus.add(settings.getString("VoucherList_Status" + i, ""));
                arrHasRedeemed.add(settings.getString("VoucherList_HasRedeemed" + i, ""));
                arrHasExpired.add(settings.getString("VoucherList_HasExpired" + i, ""));
                arrAssignmentDateTime.add(settings.getString("VoucherList_AssignmentDateTime" + i, ""));
                arrVoucherId.add(settings.getString("VoucherList_VoucherId" + i, ""));
                arrVoucherCode.add(settings.getString("VoucherList_VoucherCode" + i, ""));
            }

            // Fires after every non-empty load, whether called directly or through
            // saveListToLocal.
            if (mListener != null) {
                mListener.onFeedLoaded();
            }
        }
    }

    /**
     * onFeedLoaded carries no data, so the receiver reads the singleton's public lists and flags
     * itself.
     */
    public interface SunfairiesVoucherListListener {
        void onFeedLoaded();
    }
}
