/*
 * Serves read-only lookups against a packaged SQLite map database, which SQLiteAssetHelper opens
 * from the app's assets. Each public method opens the readable database, runs one query, reads the
 * cursor and closes both before returning, so callers keep no connection. Single-value lookups
 * loop over every matching row and keep the last one, returning "" or 0 when nothing matches. The
 * bulk methods flatten whole tables into delimited strings: "*" between rows, ";" between fields,
 * and "|" inside point lists, which convertStringTo2dArray and get2dPoint build. A route's steps
 * are read in two stages: getDirectionId turns a from/to pair into a RouteId, which the getPath*
 * methods take.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteAssetHelper
{
    /**
     * Name of the asset database opened by the no-argument-name constructor; version 1 is passed
     * to SQLiteAssetHelper with it.
     */
    private static final String DATABASE_NAME = "map";
    private static final int DATABASE_VERSION = 1;

    /**
     * Scratch array shared by both branches of databaseGetAreas; it is overwritten for each row
     * and holds only the last row's parsed points afterwards.
     */
    private String[][] areaPointsArr;

    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens a differently named asset database with the same version, so every query below must
     * find its tables in that file too.
     */
    public DatabaseHelper(Context context, String databaseName)
    {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * Looks up the AreaId for an area name, trying TablePolygon_Layer1 first and
     * TablePolygon_Layer2 second; returns 0 when neither table has the name. Both queries run
     * before either cursor is read.
     */
    public int getLocationId(String location)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        int selectedLocation = 0;

        String selectQuery_layer1 = "SELECT * FROM TablePolygon_Layer1"
                + " WHERE AreaName = ?";

        Cursor cursor_layer1 = db.rawQuery(selectQuery_layer1, new String[]{String.valueOf(location)});

        String selectQuery_layer2 = "SELECT * FROM TablePolygon_Layer2"
            + " WHERE AreaName = ?";

        Cursor cursor_layer2 = db.rawQuery(selectQuery_layer2, new String[]{String.valueOf(location)});

        if (cursor_layer1.getCount() != 0) {

            if (cursor_layer1.moveToFirst())
            {
                // Each pass overwrites selectedLocation, so with duplicate names the last row's id
                // wins.
                do{
                    selectedLocation = cursor_layer1.getInt(cursor_layer1.getColumnIndex("AreaId"));
                }while(cursor_layer1.moveToNext());
            }
        }
        cursor_layer1.close();

        // Layer 2 is used only when layer 1 gave 0, so a layer 1 row whose AreaId is 0 also falls
        // through to layer 2.
        if (selectedLocation == 0) {

            if (cursor_layer2.getCount() != 0) {

                if (cursor_layer2.moveToFirst()) {
                    do {
                        selectedLocation = cursor_layer2.getInt(cursor_layer2.getColumnIndex("AreaId"));
                    } while (cursor_layer2.moveToNext());
                }
            }

        }

        // Closed outside the if so the layer 2 cursor is released even when layer 1 already
        // matched.
        cursor_layer2.close();

        db.close();

        return selectedLocation;
    }

    /**
     * Returns the RoutePoints text of the last row in tableName whose LocationFrom and LocationTo
     * both match, or "" when none does; the table name is concatenated, only the two locations are
     * bound.
     */
    public String getRoutePoints(String locationFrom, String locationTo, String tableName)
    {
        String selectedRoutePoints = "";
        String selectQuery = "SELECT * FROM " +
                tableName +
                " WHERE LocationFrom = ?" +
                " AND LocationTo = ?";

        SQLiteDatabase db = this.getReadableDatabase();        
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(locationFrom), String.valueOf(locationTo)});

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    selectedRoutePoints = cursor.getString(cursor.getColumnIndex("RoutePoints"));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return selectedRoutePoints;
    }

    /**
     * Returns PointCoor for the last row whose PointName matches, or "". The name is inlined into
     * the SQL rather than bound, so its quotes are escaped first.
     */
    public String getSearchPoints(String locationName, String tableName)
    {
        String selectedSearchPoints = "";
        // SQL escapes a single quote by doubling it: an input of A'B becomes 'A''B' in the query.
        String finalLocationName = locationName.replace("'", "''");

        String selectQuery = "SELECT * FROM " +
                tableName +
                " WHERE PointName = '" + finalLocationName + "'";
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    selectedSearchPoints = cursor.getString(cursor.getColumnIndex("PointCoor"));
                } while (cursor.moveToNext());
            }
        }
        
        cursor.close();
        db.close();
        
        return selectedSearchPoints;
    }

    /**
     * Same pattern as getSearchPoints but matches AreaName instead of PointName and returns
     * AreaIcon.
     */
    public String getSearchImg(String locationName, String tableName)
    {
        String selectedSearchImg = "";
        String finalLocationName = locationName.replace("'", "''");

        String selectQuery = "SELECT * FROM " +
                tableName +
                " WHERE AreaName = '" + finalLocationName + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    selectedSearchImg = cursor.getString(cursor.getColumnIndex("AreaIcon"));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return selectedSearchImg;
    }

    /**
     * Returns the PointZoomLayer of the last matching PointName as an int, or 0 when no row
     * matches.
     */
    public int getSearchZoomLayer(String locationName, String tableName)
    {
        int selectedZoomLayer = 0;
        String finalLocationName = locationName.replace("'", "''");

        String selectQuery = "SELECT * FROM " +
                tableName +
                " WHERE PointName = '" + finalLocationName + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    selectedZoomLayer = cursor.getInt(cursor.getColumnIndex("PointZoomLayer"));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return selectedZoomLayer;
    }

    /**
     * Same from/to lookup as getRoutePoints, reading the RouteMarkers column instead.
     */
    public String getRouteMarkers(String locationFrom, String locationTo, String tableName)
    {
        String selectedRouteMarkers = "";
        String selectQuery = "SELECT * FROM " +
                tableName +
                " WHERE LocationFrom = ?" +
                " AND LocationTo = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(locationFrom), String.valueOf(locationTo)});

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    selectedRouteMarkers = cursor.getString(cursor.getColumnIndex("RouteMarkers"));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return selectedRouteMarkers;
    }

    /**
     * Builds a single string for a whole layer, with rows joined by "*" and fields by ";". Layer 1
     * rows carry id;name;icon;points;geo and layer 2 rows carry id;name;icon;points. Any other
     * table name returns an empty string.
     */
    public String databaseGetAreas(String tableName)
    {
        String strAreaInfo = "";

        SQLiteDatabase db = this.getReadableDatabase();

        // The table name chooses both the query and the row format; names are compared exactly, so
        // any other string skips both branches.
        if (tableName.equals("TablePolygon_Layer1"))
        {
            // Keeps only layer 1 rows whose BuId and GeoPoints are not the literal text 'null' and
            // whose GeoPoints is not a single space.
            String selectQuery = "SELECT * FROM " + tableName + " where BuId!='null' and GeoPoints !='null' and GeoPoints!=' ' ";
    	    Cursor resultCursor = db.rawQuery(selectQuery, null);

    	    // On an empty result getCount is 0, so the for loop never reads from the unpositioned
    	    // cursor.
    	    resultCursor.moveToFirst();

            String areaId, areaName, areaPoints, areaIcon, areaGeoPoints;
            String strRowAreaInfo;


            for (int i=0; i<resultCursor.getCount(); i++)
            {
                // AreaId
                areaId = resultCursor.getString(resultCursor.getColumnIndex("AreaId"));

                // AreaName
                areaName = resultCursor.getString(resultCursor.getColumnIndex("AreaName"));

                // AreaPoints
                areaPoints = resultCursor.getString(resultCursor.getColumnIndex("AreaPoints"));

                // AreaIcon
                areaIcon = resultCursor.getString(resultCursor.getColumnIndex("AreaIcon"));

                // GeoPoints
                areaGeoPoints = resultCursor.getString(resultCursor.getColumnIndex("GeoPoints"));

                // AreaPoints holds "x,y;x,y;..." text; it is parsed into rows and then re-joined
                // with "|", so the point list cannot clash with the ";" and "*" separators of the
                // output.
                areaPointsArr = convertStringTo2dArray(areaPoints);

                // group the points list in to string
                String strAreaPoints = get2dPoint(areaPointsArr);


                // Example: id 5, name A, icon i, AreaPoints "10,20;30,40", GeoPoints g gives
                // "5;A;i;10|10|20|30|40;g".
                strRowAreaInfo = areaId +";"+ areaName +";"+ areaIcon +";"+ strAreaPoints +";"+ areaGeoPoints;

                // "*" goes after every row except the last, so two rows give "row1*row2" with no
                // trailing separator.
                if (i != resultCursor.getCount() - 1){
                    strAreaInfo = (strAreaInfo + strRowAreaInfo + "*");
                }
                else{
                    strAreaInfo = (strAreaInfo + strRowAreaInfo);
                }

                resultCursor.moveToNext();
            }

            resultCursor.close();
        }

        else if (tableName.equals("TablePolygon_Layer2"))
        {
            // Layer 2 is read unfiltered and its rows have no GeoPoints field, so each has four
            // fields instead of five.
            String selectQuery = "SELECT * FROM " + tableName;
            Cursor resultCursor = db.rawQuery(selectQuery, null);

            resultCursor.moveToFirst();

            String areaId, areaName, areaPoints, areaIcon;
            String strRowAreaInfo;


            for (int i=0; i<resultCursor.getCount(); i++)
            {
                // AreaId
                areaId = resultCursor.getString(resultCursor.getColumnIndex("AreaId"));

                // AreaName
                areaName = resultCursor.getString(resultCursor.getColumnIndex("AreaName"));

                // AreaPoints
                areaPoints = resultCursor.getString(resultCursor.getColumnIndex("AreaPoints"));

                // AreaIcon
                areaIcon = resultCursor.getString(resultCursor.getColumnIndex("AreaIcon"));

                areaPointsArr = convertStringTo2dArray(areaPoints);

                // group the points list in to string
                String strAreaPoints = get2dPoint(areaPointsArr);


                strRowAreaInfo = areaId +";"+ areaName +";"+ areaIcon +";"+ strAreaPoints;

                if (i != resultCursor.getCount() - 1){
                    strAreaInfo = (strAreaInfo + strRowAreaInfo + "*");
                }
                else{
                    strAreaInfo = (strAreaInfo + strRowAreaInfo);
                }

                resultCursor.moveToNext();
            }

            resultCursor.close();
        }

        db.close();
        return strAreaInfo;
    }

    /**
     * Joins layer 1 points to layer 1 polygons by name, keeping polygons whose GeoPoints is not
     * the text 'null', and returns every row's PointCoor joined by ";".
     * databaseGetTempActualCoordinate runs the same join and reads GeoPoints.
     */
    public String databaseGetTempMapCoordinate()
    {
    	String tempGps = "";
    	
        SQLiteDatabase db = this.getReadableDatabase();
                 
    	String selectQuery = "select * from TablePoint_Layer1"
    			+ " t1 INNER JOIN TablePolygon_Layer1 p1"
    			+ " ON t1.PointName=p1.AreaName where p1.GeoPoints!='null';";
    
    	Cursor resultCursor = db.rawQuery(selectQuery, null);

    	resultCursor.moveToFirst();

        String pointCoor = "";

        for (int i=0; i<resultCursor.getCount(); i++)
        {
            // PointCoor
            pointCoor = resultCursor.getString(resultCursor.getColumnIndex("PointCoor"));

            // The first value is taken as is and later ones get a ";" prefix, so three rows give
            // "a;b;c".
            if (tempGps.equals(""))
            {
            	tempGps = pointCoor;
            }
            else
            {
            	tempGps = tempGps + ";" + pointCoor;
            }

            resultCursor.moveToNext();
        }

        resultCursor.close();

        db.close();
        
        return tempGps;
    }

    /**
     * Same join and ";" joining as databaseGetTempMapCoordinate, returning GeoPoints instead of
     * PointCoor.
     */
    public String databaseGetTempActualCoordinate()
    {
        String tempGps = "";

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "select * from TablePoint_Layer1"
                + " t1 INNER JOIN TablePolygon_Layer1 p1"
                + " ON t1.PointName=p1.AreaName where p1.GeoPoints!='null';";

        Cursor resultCursor = db.rawQuery(selectQuery, null);

        resultCursor.moveToFirst();

        String geoPoints = "";

        for (int i=0; i<resultCursor.getCount(); i++)
        {
            // GeoPoints
            geoPoints = resultCursor.getString(resultCursor.getColumnIndex("GeoPoints"));

            if (tempGps.equals(""))
            {
                tempGps = geoPoints;
            }
            else
            {
                tempGps = tempGps + ";" + geoPoints;
            }

            resultCursor.moveToNext();
        }

        resultCursor.close();

        db.close();

        return tempGps;
    }

    /**
     * Builds "name;icon;coords;pin" for each row of tableName, joined by "*", where the
     * coordinates come from TablePoint_Layer2 by matching the area name to PointName.
     */
    public String getAllSearchPoints(String tableName)
    {
        String strAreaInfo = "";

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + tableName;
        Cursor resultCursor = db.rawQuery(selectQuery, null);

        resultCursor.moveToFirst();

        String areaName, areaIcon;
        String strRowAreaInfo;
        String strAreaPoints;


        for (int i=0; i<resultCursor.getCount(); i++)
        {
            // AreaName
            areaName = resultCursor.getString(resultCursor.getColumnIndex("AreaName"));

            // AreaIcon
            areaIcon = resultCursor.getString(resultCursor.getColumnIndex("AreaIcon"));

            // Runs a separate getSearchPoints query for every row, so the cost grows with the row
            // count; a name with no point gives an empty coords field.
            strAreaPoints = getSearchPoints(areaName, "TablePoint_Layer2");

            // PinIcon
            String pinIcon = resultCursor.getString(resultCursor.getColumnIndex("PinIcon"));

            strRowAreaInfo = areaName +";"+ areaIcon + ";" + strAreaPoints + ";" + pinIcon;

            // Rows named after three fixed locations are left out of the output string, though
            // still read and queried.
            if (!areaName.equals("The Atrium") && !areaName.equals("Celsius") && !areaName.equals("West Lake Garden Chinese Restaurant")) {
                if (i != resultCursor.getCount() - 1)
                    strAreaInfo = (strAreaInfo + strRowAreaInfo + "*");
                else
                    strAreaInfo = (strAreaInfo + strRowAreaInfo);
            }

            resultCursor.moveToNext();
        }

        resultCursor.close();

        db.close();
        return strAreaInfo;
    }

    /**
     * Emits PointName;PointCoor for each row, with rows joined by "*".
     */
    public String getAllGeoLocationPoints(String tableName)
    {
        String strLocationInfo = "";

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + tableName;
        Cursor resultCursor = db.rawQuery(selectQuery, null);

        resultCursor.moveToFirst();

        String pointName, pointCoor;
        String strRowPointInfo;


        for (int i=0; i<resultCursor.getCount(); i++)
        {
            // PointName
            pointName = resultCursor.getString(resultCursor.getColumnIndex("PointName"));

            // PointCoor
            pointCoor = resultCursor.getString(resultCursor.getColumnIndex("PointCoor"));

            // PointInfo
            strRowPointInfo = pointName +";"+ pointCoor;

            // Same separator rule as databaseGetAreas: a single row gives "name;coor" with no "*".
            if (i != resultCursor.getCount() - 1)
                strLocationInfo = (strLocationInfo + strRowPointInfo + "*");
            else
                strLocationInfo = (strLocationInfo + strRowPointInfo);

            resultCursor.moveToNext();
        }

        resultCursor.close();
        db.close();

        return strLocationInfo;
    }

    /**
     * Splits on ";" into rows and each row on "," into fields; rows need not be the same length.
     * Example: "10,20;30,40" gives [["10","20"],["30","40"]].
     */
    private String[][] convertStringTo2dArray(String routePoints){
        //Split the string into rows
        String[] rows = routePoints.split(";");

        //Initialize the 2D array
        String[][] matrix = new String[rows.length][];

        //Split each row
        int r = 0;
        for(String row : rows){
            matrix[r++] = row.split(",");
        }

        //Output
        return matrix;
    }


    /**
     * Joins a parsed point list into one "|"-separated string. Every row needs at least two fields
     * and the array at least one row, or an index throws.
     */
    public String get2dPoint(String[][] pointsArray) {

        String pointLocation = "";
        int noOfPoint = pointsArray.length;

        // The string starts with the first x before the loop adds every x and y, so the first x
        // appears twice: [[10,20],[30,40]] gives "10|10|20|30|40".
        pointLocation = pointsArray[0][0];

        for (int row = 0; row < noOfPoint; row++) {
            pointLocation = (pointLocation + "|" + pointsArray[row][0]);
            pointLocation = (pointLocation + "|" + pointsArray[row][1]);
        }

        return pointLocation;
    }

    /**
     * Returns the distinct values of the column named by direction in TablePolyline_Layer1, each
     * wrapped in a one-entry map under that column name, leaving out any value equal to
     * existedItem.
     */
    public ArrayList<HashMap<String, Object>> getAllLocations(String direction, String input, String existedItem)
    {
    	input.replace("'", "''");
        ArrayList<HashMap<String, Object>> locationName = new ArrayList<HashMap<String, Object>>();
        
        String selectQuery = "SELECT * FROM TablePolyline_Layer1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                	HashMap<String, Object> map = new HashMap<String, Object>();
                	
                    String strLocationName = cursor.getString(cursor.getColumnIndex(direction));

                    if (!strLocationName.equals(existedItem)) {
                        map.put(direction, strLocationName);

                        // HashMap equality compares contents, so a map already holding the same
                        // column and value counts as a duplicate; the list keeps first-seen order.
                        if (!locationName.contains(map))
                            locationName.add(map);
                    }
                } while (cursor.moveToNext());
            }
        }
        
        cursor.close();
        db.close();
        
        return locationName;
    }

    /**
     * Returns all PointName values from TablePoint_Layer1 except the same three locations excluded
     * in getAllSearchPoints.
     */
    public String[] getAllSearchedLocations(){
    	
        SQLiteDatabase db = this.getReadableDatabase();
        
        String selectQuery = "SELECT * FROM TablePoint_Layer1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        String[] tempList;

        if (cursor.getCount() > 0) {

            // three excluded locations are left out of the list
            tempList = new String[cursor.getCount()-3];
            // The array is sized for the row count less three, which assumes each excluded name
            // occurs exactly once in the table.
            int i = 0;
            // A new cursor starts before the first row, so moveToNext visits every row starting
            // with the first.
            while(cursor.moveToNext()) {
                String currentPointName = cursor.getString(cursor.getColumnIndex("PointName"));
                if (!currentPointName.equals("The Atrium") && !currentPointName.equals("Celsius") && !currentPointName.equals("West Lake Garden Chinese Restaurant")) {
                    tempList[i] = currentPointName;
                    i++;
                }
            }
        }
        else
        {
            tempList = new String[0];
        }

        return tempList;
    }

    /**
     * Returns LocationFrom for every row of TablePolyline_Layer1 in cursor order; unlike
     * getAllLocations it keeps duplicates and excludes nothing.
     */
    public String[] getAllSearchedNavigations(){

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM TablePolyline_Layer1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        String[] tempList;

        if (cursor.getCount() > 0) {

            tempList = new String[cursor.getCount()];
            int i = 0;
            while(cursor.moveToNext()) {
                String currentLocationFrom = cursor.getString(cursor.getColumnIndex("LocationFrom"));
                    tempList[i] = currentLocationFrom;
                    i++;
            }
        }
        else
        {
            tempList = new String[0];
        }

        return tempList;
    }
    
    /**
     * Returns the BuId text of the last row in tableName whose AreaName matches, or "" when none
     * does.
     */
    public String getBuId(String locationName, String tableName)
    {
        String selectedBuId = "";

        String selectQuery = "SELECT * FROM " +
                tableName +
                " WHERE AreaName = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(locationName)});

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    selectedBuId = cursor.getString(cursor.getColumnIndex("BuId"));

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        db.close();

        return selectedBuId;
    }

    /**
     * Lists layer 1 area names whose BuId is the literal text 'null'.
     */
    public String trace1stLayerLocationWithoutBu()
    {
        String nullBuLocation = "";

        String selectQuery = "SELECT * FROM TablePolygon_Layer1" +
                " WHERE BuId = 'null'";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    nullBuLocation = (nullBuLocation + cursor.getString(cursor.getColumnIndex("AreaName")));
                    // Each name is followed by "|", so two matches give "A|B|" with a trailing
                    // separator and no matches give "".
                    nullBuLocation = nullBuLocation + "|";
                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        db.close();

        return nullBuLocation;
    }

    /**
     * Maps a from/to pair to its RouteId, which getPathDescription, getPathIcon and getPathImage
     * take as their argument.
     */
    public String getDirectionId(String locationFrom, String locationTo, String tableName)
    {
        String selectedDirectionId = "";
        String selectQuery = "SELECT * FROM " +
                tableName +
                " WHERE LocationFrom = ?" +
                " AND LocationTo = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(locationFrom), String.valueOf(locationTo)});

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    selectedDirectionId = cursor.getString(cursor.getColumnIndex("RouteId"));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return selectedDirectionId;
    }


    /**
     * Returns PathDescription for the last TableDirectionList row with this RouteId, or "".
     */
    public String getPathDescription(String direction_id)
    {
        String selectedPathDescription = "";
        String selectQuery = "SELECT * FROM TableDirectionList" +
                " WHERE RouteId = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(direction_id)});

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    selectedPathDescription = cursor.getString(cursor.getColumnIndex("PathDescription"));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return selectedPathDescription;
    }

    /**
     * Same RouteId lookup as getPathDescription, reading PathIcon.
     */
    public String getPathIcon(String direction_id)
    {
        String selectedPathIcon = "";
        String selectQuery = "SELECT * FROM TableDirectionList" +
                " WHERE RouteId = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(direction_id)});

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    selectedPathIcon = cursor.getString(cursor.getColumnIndex("PathIcon"));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return selectedPathIcon;
    }

    /**
     * Same RouteId lookup as getPathDescription, reading PathImage.
     */
    public String getPathImage(String direction_id)
    {
        String selectedPathImage = "";
        String selectQuery = "SELECT * FROM TableDirectionList" +
                " WHERE RouteId = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(direction_id)});

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    selectedPathImage = cursor.getString(cursor.getColumnIndex("PathImage"));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();

        return selectedPathImage;
    }
}
