/*
 * Keeps a single in-memory news feed as parallel lists, where each index is one display row with a
 * left tile and an optional right tile. getFeed fetches one page of JSON tiles with Ion. Its
 * callback pairs type 1 tiles into left/right rows and gives type 3 tiles a row of their own. It
 * then appends the rows, saves the whole list to SharedPreferences and notifies the listener.
 * loadListFromLocal rebuilds the same lists from those saved keys. clearList empties every list,
 * and both a page 0 fetch and a non-empty load call it before refilling.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class NewsList {

    /**
     * Created eagerly when the class loads; all callers share this one instance and its lists.
     */
    private static NewsList ourInstance = new NewsList();

    /**
     * Notified after every finished fetch, whether it succeeded or not, and after a non-empty load
     * from storage. Null is allowed and just skips the notification.
     */
    NewsListListener mListener;

    /**
     * Left-side row data. For each row, one entry is added to every list in this group, so index i
     * in any of them describes the same row. tileType holds 1 or 3.
     */
    public ArrayList<Integer> tileType = new ArrayList<Integer>();
    public ArrayList<Integer> id = new ArrayList<Integer>();
    public ArrayList<String> title = new ArrayList<String>();
    public ArrayList<String> description = new ArrayList<String>();
    public ArrayList<String> fullDate = new ArrayList<String>();
    public ArrayList<String> shareURL = new ArrayList<String>();
    public ArrayList<String> isHtml = new ArrayList<String>();
    public ArrayList<String> thumbnail1x1 = new ArrayList<String>();
    public ArrayList<String> thumbnail2x1 = new ArrayList<String>();
    public ArrayList<String> isWithoutLabel = new ArrayList<String>();
    public ArrayList<String> categoryColor = new ArrayList<String>();
    public ArrayList<Integer> businessUnitID = new ArrayList<Integer>();
    public ArrayList<String> businessUnitTitle = new ArrayList<String>();

    /**
     * Right-side row data, kept the same length as the left lists. Each row gets either a paired
     * type 1 tile or empty placeholders. No right tileType or 2x1 thumbnail is stored.
     */
    public ArrayList<Integer> id_right = new ArrayList<Integer>();
    public ArrayList<String> title_right = new ArrayList<String>();
    public ArrayList<String> description_right = new ArrayList<String>();
    public ArrayList<String> fullDate_right = new ArrayList<String>();
    public ArrayList<String> shareURL_right = new ArrayList<String>();
    public ArrayList<String> isHtml_right = new ArrayList<String>();
    public ArrayList<String> thumbnail1x1_right = new ArrayList<String>();
    public ArrayList<String> isWithoutLabel_right = new ArrayList<String>();
    public ArrayList<String> categoryColor_right = new ArrayList<String>();
    public ArrayList<Integer> businessUnitID_right = new ArrayList<Integer>();
    public ArrayList<String> businessUnitTitle_right = new ArrayList<String>();

    /**
     * Counts pages loaded since the last successful page 0 fetch. That fetch sets it to 0 and then
     * the increment makes it 1.
     */
    public int nextNumOfPages = 1;
    /**
     * Set when a fetch fails or returns an empty array. Only a successful page 0 fetch clears it
     * again.
     */
    public boolean endOfFeed = false;
    /**
     * Guards against overlapping requests. A getFeed call made while one is in flight is dropped
     * without any callback.
     */
    private boolean isRefreshing = false;

    /**
     * Set after the first successful fetch and never reset in this class.
     */
    public boolean hasRefreshOnce = false;

    public static NewsList getInstance() {
        return ourInstance;
    }

    private NewsList() {
    }

    /**
     * Row count plus one extra position while more pages may exist. Example: 4 rows, not at the
     * end, gives 5. With no rows, or at the end of the feed, it is just the row count.
     */
    public int getListCount() {
        return ((endOfFeed || title.size() == 0)? title.size() : title.size() + 1);
    }

    /**
     * Halves the row count, rounding up, then adds one extra position while more pages may exist.
     * Example: 5 rows gives (5+1)/2 = 3, plus 1 gives 4.
     */
    public int getTabletListCount() {

        int count = title.size();
        if ((count & 1) == 0) { // even
            count = count / 2;
        } else {
            count++;
            count = count / 2;
        }

        if (!endOfFeed && title.size()!=0)
            count++;

        return count;
    }

    /**
     * Empties only the row lists. endOfFeed, nextNumOfPages and the refresh flags are left as they
     * are.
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
        isWithoutLabel_right.clear();
        categoryColor_right.clear();
        businessUnitID_right.clear();
        businessUnitTitle_right.clear();
    }

    /**
     * pageNum 0 replaces the list and any other value appends to it. The result arrives later
     * through the callback, not as a return value.
     */
    public void getFeed(final Context context, final int pageNum) {

        if (!isRefreshing) {
            isRefreshing = true;

            // The application context is passed so the request does not hold on to the caller's
            // context. The page number travels as the pageid query parameter.
            Ion.with(context.getApplicationContext(), "https://news-feed.example/api/lifestyle/testnews")
                    .addQuery("device", "android")
                    .addQuery("pageid", Integer.toString(pageNum))
                    .asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            // The e == null test comes first, so result is only read when no
                            // exception was reported. An empty array is treated the same as a
                            // failure and marks the end of the feed.
                            if (e == null && result.size() > 0) {
                                // Clearing happens only once the new first page has arrived, so
                                // the old rows stay visible until then.
                                if (pageNum == 0) {
                                    clearList();
                                    endOfFeed = false;
                                    nextNumOfPages = 0;
                                }

                                nextNumOfPages++;
                                boolean isLeftTileFilled = false;
                                // Type 1 tiles are paired into rows. The first of a pair goes to
                                // the left lists and the next one to the right lists; a type 3 tile
                                // or the end of the page leaves that right side empty. The pairing
                                // restarts with each page because isLeftTileFilled is local to
                                // this callback.
                                for (int i=0; i<result.size(); i++) {
                                    // Trace for tile types [1,1,1,3,1]. Row 0 gets the first tile
                                    // on the left and the second on the right. Row 1 gets the
                                    // third tile with an empty right side. Row 2 is the type 3
                                    // tile. Row 3 is the last tile with an empty right side from
                                    // the end-of-page step. That adds 4 rows.
                                    JsonObject currentObj = result.get(i).getAsJsonObject();
                                    int currentTileType = currentObj.get("TileType").getAsInt();

                                    // Tile types other than 1 and 3 match no case and are skipped
                                    // without adding a row.
                                    switch (currentTileType) {
                                        case 1: {
                                            // For Tablet News Tile
                                            if (isLeftTileFilled) {
                                                // Fills the right side of the row that the previous
                                                // type 1 tile opened, so nothing is added to
                                                // tileType or thumbnail2x1.
                                                title_right.add(currentObj.get("Title").getAsString());
                                                categoryColor_right.add(currentObj.get("CategoryColor").getAsString());
                                                description_right.add(currentObj.get("Description").getAsString());
                                                shareURL_right.add(currentObj.get("ShareURL").getAsString());
                                                fullDate_right.add(currentObj.get("FullDate").getAsString());
                                                isHtml_right.add(currentObj.get("IsHtml").getAsString());
                                                businessUnitID_right.add(currentObj.get("BusinessUnitID").getAsInt());
                                                businessUnitTitle_right.add(currentObj.get("BusinessUnitTitle").getAsString());
                                                thumbnail1x1_right.add(currentObj.get("Thumbnail1x1").getAsString());
                                                isWithoutLabel_right.add(currentObj.get("IsWithoutLabel").getAsString());

                                                isLeftTileFilled = false;
                                            } else {
                                                tileType.add(currentTileType);
                                                title.add(currentObj.get("Title").getAsString());
                                                categoryColor.add(currentObj.get("CategoryColor").getAsString());
                                                description.add(currentObj.get("Description").getAsString());
                                                shareURL.add(currentObj.get("ShareURL").getAsString());
                                                fullDate.add(currentObj.get("FullDate").getAsString());
                                                isHtml.add(currentObj.get("IsHtml").getAsString());
                                                businessUnitID.add(currentObj.get("BusinessUnitID").getAsInt());
                                                businessUnitTitle.add(currentObj.get("BusinessUnitTitle").getAsString());
                                                thumbnail1x1.add(currentObj.get("Thumbnail1x1").getAsString());
                                                isWithoutLabel.add(currentObj.get("IsWithoutLabel").getAsString());

                                                // Keeps thumbnail2x1 the same length as the other
                                                // left lists; type 1 rows use the 1x1 thumbnail.
                                                thumbnail2x1.add("");

                                                isLeftTileFilled = true;
                                            }
                                            break;
                                        }
                                        case 3: // Full-width tile; the right column gets empty placeholders
                                            // An open row with only a left tile is closed with an
                                            // empty right side first, so the full-width tile
                                            // starts its own row.
                                            if (isLeftTileFilled) {
                                                addEmptyRightTile();
                                                isLeftTileFilled = false;
                                            }
                                            tileType.add(currentTileType);
                                            title.add(currentObj.get("Title").getAsString());
                                            categoryColor.add(currentObj.get("CategoryColor").getAsString());
                                            categoryColor_right.add("");

                                            description.add(currentObj.get("Description").getAsString());
                                            description_right.add("");

                                            shareURL.add(currentObj.get("ShareURL").getAsString());
                                            shareURL_right.add("");

                                            fullDate.add(currentObj.get("FullDate").getAsString());
                                            fullDate_right.add("");

                                            isHtml.add(currentObj.get("IsHtml").getAsString());
                                            isHtml_right.add("");

                                            businessUnitID.add(currentObj.get("BusinessUnitID").getAsInt());
                                            // -1 marks a right side with no tile; the empty
                                            // strings play the same role for the text fields.
                                            businessUnitID_right.add(-1);

                                            businessUnitTitle.add(currentObj.get("BusinessUnitTitle").getAsString());
                                            businessUnitTitle_right.add("");

                                            // Full-width rows use the 2x1 thumbnail, so the 1x1
                                            // slots stay empty on both sides.
                                            thumbnail1x1.add("");
                                            thumbnail1x1_right.add("");

                                            thumbnail2x1.add(currentObj.get("Thumbnail2x1").getAsString());
                                            isWithoutLabel.add(currentObj.get("IsWithoutLabel").getAsString());
                                            isWithoutLabel_right.add("");
                                            title_right.add("");
                                            break;
                                    }
                                }
                                // A type 1 tile left unpaired at the end of the page gets an empty
                                // right side, keeping the right lists as long as the left ones.
                                if (isLeftTileFilled)
                                    addEmptyRightTile();

                                // Saves the whole accumulated list, not only this page, so storage
                                // always mirrors memory after a success.
                                saveListToLocal(context.getApplicationContext());
                                isRefreshing = false;
                                hasRefreshOnce = true;

                                if (mListener != null)
                                    mListener.onFeedLoaded();

                            } else {
                                // A failure does not clear the existing rows. It only stops
                                // further paging until a page 0 fetch succeeds.
                                endOfFeed = true;
                                isRefreshing = false;

                                if (mListener != null)
                                    mListener.onFeedLoaded();
                            }
                        }
                    });
        }
    }

    /**
     * The right side of a row whose type 1 tile has no partner: empty and without a label.
     */
    private void addEmptyRightTile() {
        // Unlike the type 3 placeholders, this sets isWithoutLabel_right to "y" rather than an
        // empty string.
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
    }

    public void saveListToLocal(Context context) {

        // The same file name must be used in loadListFromLocal.
        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCE_NEWS_LIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // SIZE is the row count, and loadListFromLocal reads exactly that many indexes. Keys left
        // over from a longer earlier save are therefore never read back. Paging state and flags
        // are not stored.
        editor.putInt("SIZE", title.size());

        for (int i=0; i<title.size(); i++) {

            // Each field is stored under its own key made of a fixed prefix plus the row index,
            // for example TITLE_0 and TITLE_RIGHT_0 for the first row.
            editor.putInt("TILETYPE_" + i, tileType.get(i));
            editor.putString("TITLE_" + i, title.get(i));
            editor.putString("DESCRIPTION_" + i, description.get(i));
            editor.putString("FULL_DATE_" + i, fullDate.get(i));
            editor.putString("SHARE_URL_" + i, shareURL.get(i));
            editor.putString("IS_HTML_" + i, isHtml.get(i));
            editor.putString("THUMBNAIL1X1_" + i, thumbnail1x1.get(i));
            editor.putString("THUMBNAIL2X1_" + i, thumbnail2x1.get(i));
            editor.putString("IS_WITHOUT_LABEL_" + i, isWithoutLabel.get(i));
            editor.putString("CATEGORY_COLOR_" + i, categoryColor.get(i));
            editor.putInt("BUSINESS_UNIT_ID_" + i, businessUnitID.get(i));
            editor.putString("BUSINESS_UNIT_TITLE_" + i, businessUnitTitle.get(i));

            editor.putString("TITLE_RIGHT_" + i, title_right.get(i));
            editor.putString("DESCRIPTION_RIGHT_" + i, description_right.get(i));
            editor.putString("FULL_DATE_RIGHT_" + i, fullDate_right.get(i));
            editor.putString("SHARE_URL_RIGHT_" + i, shareURL_right.get(i));
            editor.putString("IS_HTML_RIGHT_" + i, isHtml_right.get(i));
            editor.putString("THUMBNAIL1X1_RIGHT_" + i, thumbnail1x1_right.get(i));
            editor.putString("IS_WITHOUT_LABEL_RIGHT_" + i, isWithoutLabel_right.get(i));
            editor.putString("CATEGORY_COLOR_RIGHT_" + i, categoryColor_right.get(i));
            editor.putInt("BUSINESS_UNIT_ID_RIGHT_" + i, businessUnitID_right.get(i));
            editor.putString("BUSINESS_UNIT_TITLE_RIGHT_" + i, businessUnitTitle_right.get(i));
        }

        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    public void loadListFromLocal(Context context) {

        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCE_NEWS_LIST", Context.MODE_PRIVATE);

        // With no saved data, or a SIZE of 0, the current lists are kept unchanged and the
        // listener is not called.
        int sizeOfList = settings.getInt("SIZE", 0);
        if (sizeOfList > 0) {

            // Cleared before refilling, so loading replaces the in-memory rows instead of
            // appending to them.
            clearList();

            for (int i=0; i<sizeOfList; i++) {

                // A missing key falls back to 0 or an empty string. Note this differs from the -1
                // the fetch uses for an empty right business unit.
                tileType.add(settings.getInt("TILETYPE_"+i, 0));
                title.add(settings.getString("TITLE_"+i, ""));
                description.add(settings.getString("DESCRIPTION_"+i, ""));
                fullDate.add(settings.getString("FULL_DATE_"+i, ""));
                shareURL.add(settings.getString("SHARE_URL_"+i, ""));
                isHtml.add(settings.getString("IS_HTML_"+i, ""));
                thumbnail1x1.add(settings.getString("THUMBNAIL1X1_"+i, ""));
                thumbnail2x1.add(settings.getString("THUMBNAIL2X1_"+i, ""));
                isWithoutLabel.add(settings.getString("IS_WITHOUT_LABEL_"+i, ""));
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
                categoryColor_right.add(settings.getString("CATEGORY_COLOR_RIGHT_"+i, ""));
                businessUnitID_right.add(settings.getInt("BUSINESS_UNIT_ID_RIGHT_"+i, 0));
                businessUnitTitle_right.add(settings.getString("BUSINESS_UNIT_TITLE_RIGHT_"+i, ""));
            }

            // The endOfFeed and paging fields are not restored, so they keep whatever values they
            // had before the load.
            if (mListener != null)
                mListener.onFeedLoaded();

        }
    }

    /**
     * Has one callback for "the lists have changed or a fetch finished". The receiver reads the
     * public lists directly for the details.
     */
    public interface NewsListListener {
        void onFeedLoaded();
    }

}
