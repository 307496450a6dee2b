/*
 * Holds the promotion feed as a process-wide singleton of parallel lists, where index i in every
 * list describes row i. getFeed fetches one page of JSON tiles, pairs consecutive type-1 tiles
 * into two-column rows and pads the right column of every other row, then saves the whole list to
 * SharedPreferences and notifies the single listener. loadListFromLocal rebuilds the same rows
 * from that storage, so the saved keys and the fields getFeed fills must stay in step. The
 * isRefreshing flag allows one request at a time, and a page-0 load replaces the list while later
 * pages append to it.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class PromotionList {
    /**
     * Created eagerly when the class loads; with the private constructor, every caller of
     * getInstance shares these lists and flags.
     */
    private static PromotionList ourInstance = new PromotionList();

    /**
     * One entry per row, added only for the left tile, so its size matches title's; getFeed stores
     * 1 or 3 here.
     */
    public ArrayList<Integer> tileType = new ArrayList<Integer>();
    public ArrayList<Integer> id = new ArrayList<Integer>();
    public ArrayList<String> title = new ArrayList<String>();
    public ArrayList<String> description = new ArrayList<String>();
    public ArrayList<String> fullDate = new ArrayList<String>();
    public ArrayList<String> shareURL = new ArrayList<String>();
    public ArrayList<String> isHtml = new ArrayList<String>();
    public ArrayList<String> thumbnail1x1 = new ArrayList<String>();
    /**
     * Empty for type-1 rows; only type-3 rows carry a wide thumbnail, and their thumbnail1x1 entry
     * is empty instead.
     */
    public ArrayList<String> thumbnail2x1 = new ArrayList<String>();
    public ArrayList<String> isValdavioPals = new ArrayList<String>();
    /**
     * The event id from the feed, or -1 when that value is negative, absent or not a number.
     */
    public ArrayList<Integer> eventID = new ArrayList<Integer>();
    public ArrayList<String> isWithoutLabel = new ArrayList<String>();
    public ArrayList<String> categoryColor = new ArrayList<String>();
    public ArrayList<Integer> businessUnitID = new ArrayList<Integer>();
    public ArrayList<String> businessUnitTitle = new ArrayList<String>();

    /**
     * Right column, filled only by the second of two paired type-1 tiles, or padded for a type-3
     * tile and for a type-1 tile left without a partner. Saving reads each of these lists at every
     * row index, so each must hold at least title.size() entries.
     */
    public ArrayList<Integer> id_right = new ArrayList<Integer>();
    public ArrayList<String> title_right = new ArrayList<String>();
    public ArrayList<String> description_right = new ArrayList<String>();
    public ArrayList<String> fullDate_right = new ArrayList<String>();
    public ArrayList<String> shareURL_right = new ArrayList<String>();
    public ArrayList<String> isHtml_right = new ArrayList<String>();
    public ArrayList<String> thumbnail1x1_right = new ArrayList<String>();
    public ArrayList<String> isValdavioPals_right = new ArrayList<String>();
    public ArrayList<Integer> eventID_right = new ArrayList<Integer>();
    public ArrayList<String> isWithoutLabel_right = new ArrayList<String>();
    public ArrayList<String> categoryColor_right = new ArrayList<String>();
    public ArrayList<Integer> businessUnitID_right = new ArrayList<Integer>();
    public ArrayList<String> businessUnitTitle_right = new ArrayList<String>();

    /**
     * Counts pages loaded with rows: a page-0 load resets it to 0 and then increments it, giving
     * 1, and each further non-empty page adds one.
     */
    public int nextNumOfPages = 1;
    /**
     * Set when a request fails or returns an empty array, and reset only by a successful page-0
     * load; while set, both list counts drop their extra trailing row.
     */
    public boolean endOfFeed = false;

    /**
     * Set after each successful, non-empty fetch; getFeed does not clear it.
     */
    public boolean hasRefreshOnce = false;

    /**
     * Keeps getFeed to one request in flight; the callback clears it on both the success and the
     * failure path.
     */
    private boolean isRefreshing = false;

    public interface PromotionListListener {
        void onFeedLoaded();
    }

    /**
     * The one listener told when a fetch ends, whether it failed or not, and after a non-empty
     * local load; when null, no one is told.
     */
    PromotionListListener mListener;


    private PromotionList() {
    }

    public static PromotionList getInstance() {
        return ourInstance;
    }

    /**
     * Adds one row past the data while more pages may come, so 5 rows give 6 until endOfFeed is
     * set; an empty list gives 0 either way.
     */
    public int getListCount() {
        if(endOfFeed || title.size()==0) {
            return title.size();
        }
        return title.size() + 1;
    }

    /**
     * Halves the row count, rounding up: 5 rows give 3 and 4 rows give 2. As in getListCount, one
     * is added when the list is non-empty and the feed has not ended, so 5 rows then give 4.
     */
    public int getTabletListCount() {
        int count;
        int num = title.size();
        if((num & 1)==0) {
            //even number
            count = num/2;
        } else {
            //odd number
            count = (num+1)/2;
        }

        if(endOfFeed || title.size()==0) {
            return count;
        }
        return count + 1;
    }

    /**
     * Empties left and right lists alike so they stay the same length; nextNumOfPages and
     * endOfFeed are left for the caller to reset.
     */
    public void clearList() {
        tileType.clear();
        id.clear();
        title.clear();
        description.clear();
        fullDate.clear();
        shareURL.clear();
        isHtml.clear();
        thumbnail1x1.clear();
        thumbnail2x1.clear();
        isWithoutLabel.clear();
        eventID.clear();
        isValdavioPals.clear();
        categoryColor.clear();
        businessUnitID.clear();
        businessUnitTitle.clear();
        id_right.clear();
        title_right.clear();
        description_right.clear();
        fullDate_right.clear();
        shareURL_right.clear();
        isHtml_right.clear();
        thumbnail1x1_right.clear();
        isValdavioPals_right.clear();
        eventID_right.clear();
        isWithoutLabel_right.clear();
        categoryColor_right.clear();
        businessUnitID_right.clear();
        businessUnitTitle_right.clear();
    }

    /**
     * Starts an asynchronous request for one page and returns at once; rows arrive in the
     * callback. A call made while another request is pending is dropped and gets no onFeedLoaded
     * of its own.
     */
    public void getFeed(final Context context, final int pageNum) {
        if(isRefreshing) {
            return;
        }

        isRefreshing = true;
        // The page number goes out as the pageid query parameter, and the response is parsed as a
        // JSON array of tile objects.
        Ion.with(context.getApplicationContext(), "http://lifestyle-feed.example/api/lifestyle/testpromotion")
                .addQuery("device", "android")
                .addQuery("pageid", Integer.toString(pageNum))
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // An empty array is treated like an error and ends the feed; the
                        // short-circuit keeps result.size() from being called when e is set.
                        if (e == null && result.size() > 0) {
                            // Clearing waits until page 0 has come back with rows, so a failed or
                            // empty refresh keeps the old rows.
                            if(pageNum==0) {
                                clearList();
                                endOfFeed = false;
                                nextNumOfPages = 0;
                            }
                            nextNumOfPages++;

                            // Consecutive type-1 tiles are paired: the first starts a new row on
                            // the left and the next fills that row's right side. A type-3 tile or
                            // the end of the page leaves that right side empty.
                            boolean isLeftTileFilled = false;
                            for (int i = 0; i < result.size(); i++) {
                                JsonObject jsonObj = result.get(i).getAsJsonObject();
                                int mTileType = jsonObj.get("TileType").getAsInt();
                                // Tile types other than 1 and 3 are skipped without touching
                                // isLeftTileFilled, so the type-1 tiles on either side of such a
                                // tile still share a row.
                                switch(mTileType) {
                                    case 1:
                                        // A left tile adds nothing to the right lists; the next
                                        // type-1 tile or the padding fills that side later.
                                        if(!isLeftTileFilled) {
                                            tileType.add(mTileType);
                                            title.add(jsonObj.get("Title").getAsString());
                                            categoryColor.add(jsonObj.get("CategoryColor").getAsString());
                                            description.add(jsonObj.get("Description").getAsString());
                                            shareURL.add(jsonObj.get("ShareURL").getAsString());
                                            fullDate.add(jsonObj.get("FullDate").getAsString());
                                            isHtml.add(jsonObj.get("IsHtml").getAsString());
                                            businessUnitID.add(jsonObj.get("BusinessUnitID").getAsInt());
                                            businessUnitTitle.add(jsonObj.get("BusinessUnitTitle").getAsString());
                                            thumbnail1x1.add(jsonObj.get("Thumbnail1x1").getAsString());
                                            isWithoutLabel.add(jsonObj.get("IsWithoutLabel").getAsString());
                                            // JsonObject.get returns null for an absent key and
                                            // getAsInt throws for a non-number, so both cases land
                                            // in the catch and store -1.
                                            try {
                                                int intEventId = jsonObj.get("EventID").getAsInt();
                                                eventID.add((intEventId >= 0)? intEventId: -1);
                                            } catch(Exception err) {
                                                eventID.add(-1);
                                            }
                                            isValdavioPals.add(jsonObj.get("IsValdavioPals").getAsString());
                                            thumbnail2x1.add("");
                                            isLeftTileFilled = true;
                                        } else {
                                            title_right.add(jsonObj.get("Title").getAsString());
                                            categoryColor_right.add(jsonObj.get("CategoryColor").getAsString());
                                            description_right.add(jsonObj.get("Description").getAsString());
                                            shareURL_right.add(jsonObj.get("ShareURL").getAsString());
                                            fullDate_right.add(jsonObj.get("FullDate").getAsString());
                                            isHtml_right.add(jsonObj.get("IsHtml").getAsString());
                                            businessUnitID_right.add(jsonObj.get("BusinessUnitID").getAsInt());
                                            businessUnitTitle_right.add(jsonObj.get("BusinessUnitTitle").getAsString());
                                            thumbnail1x1_right.add(jsonObj.get("Thumbnail1x1").getAsString());
                                            isWithoutLabel_right.add(jsonObj.get("IsWithoutLabel").getAsString());
                                            try {
                                                int intEventId = jsonObj.get("EventID").getAsInt();
                                                eventID_right.add((intEventId >= 0)? intEventId: -1);
                                            } catch(Exception err) {
                                                eventID_right.add(-1);
                                            }
                                            isValdavioPals_right.add(jsonObj.get("IsValdavioPals").getAsString());
                                            isLeftTileFilled = false;
                                        }
                                        break;
                                    case 3:
                                        // A pending left tile is closed first, so the type-3 tile
                                        // gets a row of its own instead of becoming a right side.
                                        if(isLeftTileFilled) {
                                            addEmptyRightTile();
                                            isLeftTileFilled = false;
                                        }
                                        tileType.add(mTileType);
                                        title.add(jsonObj.get("Title").getAsString());
                                        categoryColor.add(jsonObj.get("CategoryColor").getAsString());
                                        // A type-3 row fills its right side inline with blanks and
                                        // -1, so every _right list still grows by one; unlike
                                        // addEmptyRightTile, it leaves isWithoutLabel_right as an
                                        // empty string.
                                        categoryColor_right.add("");
                                        description.add(jsonObj.get("Description").getAsString());
                                        description_right.add("");
                                        shareURL.add(jsonObj.get("ShareURL").getAsString());
                                        shareURL_right.add("");
                                        fullDate.add(jsonObj.get("FullDate").getAsString());
                                        fullDate_right.add("");
                                        isHtml.add(jsonObj.get("IsHtml").getAsString());
                                        isHtml_right.add("");
                                        businessUnitID.add(jsonObj.get("BusinessUnitID").getAsInt());
                                        businessUnitID_right.add(-1);
                                        businessUnitTitle.add(jsonObj.get("BusinessUnitTitle").getAsString());
                                        businessUnitTitle_right.add("");
                                        thumbnail1x1.add("");
                                        thumbnail1x1_right.add("");
                                        thumbnail2x1.add(jsonObj.get("Thumbnail2x1").getAsString());
                                        isWithoutLabel.add(jsonObj.get("IsWithoutLabel").getAsString());
                                        isWithoutLabel_right.add("");
                                        try {
                                            int intEventId = jsonObj.get("EventID").getAsInt();
                                            eventID.add((intEventId >= 0)? intEventId: -1);
                                        } catch(Exception err) {
                                            eventID.add(-1);
                                        }
                                        eventID_right.add(-1);
                                        isValdavioPals.add(jsonObj.get("IsValdavioPals").getAsString());
                                        isValdavioPals_right.add("");
                                        title_right.add("");
                                        break;
                                }

                            }
                            // Pads a type-1 tile left alone at the end of the page, so the right
                            // lists reach title.size() before saving reads them by index.
                            if(isLeftTileFilled) {
                                addEmptyRightTile();
                            }

                            // Each save writes every row loaded so far, not only this page's rows.
                            saveListToLocal(context.getApplicationContext());
                            // Cleared after the rows are built and saved but before the listener
                            // runs, so a getFeed call made from onFeedLoaded is not dropped.
                            isRefreshing = false;
                            hasRefreshOnce = true;

                            if(mListener != null) {
                                mListener.onFeedLoaded();
                            }

                        } else {
                            //no more items or request failed
                            endOfFeed = true;
                            // Cleared before notifying for the same reason as on the success path:
                            // a getFeed call from the listener must go through.
                            isRefreshing = false;

                            if(mListener != null) {
                                mListener.onFeedLoaded();
                            }
                        }
                    }
                });

    }

    /**
     * The right side of a row whose type-1 tile has no partner: empty, with no label and no event.
     */
    private void addEmptyRightTile() {
        title_right.add("");
        categoryColor_right.add("");
        description_right.add("");
        shareURL_right.add("");
        fullDate_right.add("");
        isHtml_right.add("");
        businessUnitID_right.add(-1);
        businessUnitTitle_right.add("");
        thumbnail1x1_right.add("");
        isWithoutLabel_right.add("y");
        eventID_right.add(-1);
        isValdavioPals_right.add("");
    }

    /**
     * Writes SIZE and, for each row, one key per field with the row index as suffix. Keys left
     * over from an earlier, longer list stay stored, but loadListFromLocal reads only SIZE rows.
     */
    public void saveListToLocal(Context context) {
        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCE_PROMOTION_LIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("SIZE", title.size());
        for(int i=0; i<title.size(); i++) {
            editor.putInt("TILETYPE_"+i, tileType.get(i));
            editor.putString("TITLE_"+i, title.get(i));
            editor.putString("DESCRIPTION_"+i, description.get(i));
            editor.putString("FULL_DATE_"+i, fullDate.get(i));
            editor.putString("SHARE_URL_"+i, shareURL.get(i));
            editor.putString("IS_HTML_"+i, isHtml.get(i));
            editor.putString("THUMBNAIL1X1_"+i, thumbnail1x1.get(i));
            editor.putString("THUMBNAIL2X1_"+i, thumbnail2x1.get(i));
            editor.putString("IS_WITHOUT_LABEL_"+i, isWithoutLabel.get(i));
            // The event id is stored under the IS_EVENT_ prefix, which loadListFromLocal must
            // match exactly.
            editor.putInt("IS_EVENT_"+i, eventID.get(i));
            editor.putString("IS_VALDAVIO_PALS_"+i, isValdavioPals.get(i));
            editor.putString("CATEGORY_COLOR_"+i, categoryColor.get(i));
            editor.putInt("BUSINESS_UNIT_ID_"+i, businessUnitID.get(i));
            editor.putString("BUSINESS_UNIT_TITLE_"+i, businessUnitTitle.get(i));
            editor.putString("TITLE_RIGHT_"+i, title_right.get(i));
            editor.putString("DESCRIPTION_RIGHT_"+i, description_right.get(i));
            editor.putString("FULL_DATE_RIGHT_"+i, fullDate_right.get(i));
            editor.putString("SHARE_URL_RIGHT_"+i, shareURL_right.get(i));
            editor.putString("IS_HTML_RIGHT_"+i, isHtml_right.get(i));
            editor.putString("THUMBNAIL1X1_RIGHT_"+i, thumbnail1x1_right.get(i));
            editor.putString("IS_WITHOUT_LABEL_RIGHT_"+i, isWithoutLabel_right.get(i));
            editor.putInt("IS_EVENT_RIGHT_"+i, eventID_right.get(i));
            editor.putString("IS_VALDAVIO_PALS_RIGHT_"+i, isValdavioPals_right.get(i));
            editor.putString("CATEGORY_COLOR_RIGHT_"+i, categoryColor_right.get(i));
            editor.putInt("BUSINESS_UNIT_ID_RIGHT_"+i, businessUnitID_right.get(i));
            editor.putString("BUSINESS_UNIT_TITLE_RIGHT_"+i, businessUnitTitle_right.get(i));
        }
        // commit writes the preferences before returning, so the saved copy is complete when the
        // listener runs.
        editor.commit();

    }

    /**
     * Replaces the rows with the saved copy only when SIZE is above zero; with nothing saved, the
     * current lists are kept and the listener is not called. nextNumOfPages, endOfFeed and
     * hasRefreshOnce are not restored.
     */
    public void loadListFromLocal(Context context) {
        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCE_PROMOTION_LIST", Context.MODE_PRIVATE);
        int sizeOfList = settings.getInt("SIZE", 0);
        if(sizeOfList>0) {
            clearList();
            for(int i=0; i<sizeOfList; i++) {
                // An absent key reads as 0 or an empty string, so an incomplete saved row still
                // loads.
                tileType.add(settings.getInt("TILETYPE_"+i, 0));
                title.add(settings.getString("TITLE_"+i, ""));
                description.add(settings.getString("DESCRIPTION_"+i, ""));
                fullDate.add(settings.getString("FULL_DATE_"+i, ""));
                shareURL.add(settings.getString("SHARE_URL_"+i, ""));
                isHtml.add(settings.getString("IS_HTML_"+i, ""));
                thumbnail1x1.add(settings.getString("THUMBNAIL1X1_"+i, ""));
                thumbnail2x1.add(settings.getString("THUMBNAIL2X1_"+i, ""));
                isWithoutLabel.add(settings.getString("IS_WITHOUT_LABEL_"+i, ""));
                eventID.add(settings.getInt("IS_EVENT_"+i, 0));
                isValdavioPals.add(settings.getString("IS_VALDAVIO_PALS_"+i, ""));
                categoryColor.add(settings.getString("CATEGORY_COLOR_"+i, ""));
                businessUnitID.add(settings.getInt("BUSINESS_UNIT_ID_"+i, 0));
                businessUnitTitle.add(settings.getString("BUSINESS_UNIT_TITLE_"+i, ""));
                title_right.add(settings.getString("TITLE_RIGHT_"+i, ""));
                description_right.add(settings.getString("DESCRIPTION_RIGHT_"+i, ""));
                fullDate_right.add(settings.getString("FULL_DATE_RIGHT_"+i, ""));
                shareURL_right.add(settings.getString("SHARE_URL_RIGHT_"+i, ""));
                isHtml_right.add(settings.getString("IS_HTML_RIGHT_"+i, ""));
                thumbnail1x1_right.add(settings.getString("THUMBNAIL1X1_RIGHT_"+i, ""));
                isWithoutLabel_right.add(settings.getString("IS_WITHOUT_LABEL_RIGHT_"+i, ""));
                eventID_right.add(settings.getInt("IS_EVENT_RIGHT_"+i, 0));
                isValdavioPals_right.add(settings.getString("IS_VALDAVIO_PALS_RIGHT_"+i, ""));
                categoryColor_right.add(settings.getString("CATEGORY_COLOR_RIGHT_"+i, ""));
                businessUnitID_right.add(settings.getInt("BUSINESS_UNIT_ID_RIGHT_"+i, 0));
                businessUnitTitle_right.add(settings.getString("BUSINESS_UNIT_TITLE_RIGHT_"+i, ""));
            }

            if(mListener != null) {
                mListener.onFeedLoaded();
            }
        }

    }

}
