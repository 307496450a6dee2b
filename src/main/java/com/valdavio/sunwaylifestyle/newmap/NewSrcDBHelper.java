/*
 * Reads the map database packaged with the app through SQLiteAssetHelper and turns query results
 * into plain Java values. Each method opens the database with getReadableDatabase, builds a SQL
 * string from the NewSrcConstants names, runs it with rawQuery, and copies the needed columns into
 * HashMaps keyed by column name, strings or arrays. The methods returning lists of maps and the
 * three single-value getters close the cursor and database before returning, so each such call
 * opens afresh. Every field is read with getString, so callers always receive text.
 */
package com.valdavio.sunwaylifestyle.newmap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class NewSrcDBHelper extends SQLiteAssetHelper {

	/**
	 * SQLiteAssetHelper looks for a packaged database under this name in the app's assets and
	 * copies it into app storage on first open.
	 */
	private static final String DATABASE_NAME = "map";
    private static final int DATABASE_VERSION = 1;

    public NewSrcDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens a differently named asset database with the same version; the queries still assume the
     * table and column names from NewSrcConstants.
     */
    public NewSrcDBHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

	/**
	 * Returns one map per row of tablename, keyed by that table's columns from TABLE_STRUCTURE.
	 * Rows that are blank or NULL in any listed column are skipped, and each entry of conditions
	 * adds key=? with its value bound. Example: TableDirectionList with {RouteId: 7} builds "...
	 * where PathDescription!='' and PathDescription!=' ' and PathIcon!='' and PathIcon!=' ' and
	 * RouteId!='' and RouteId!=' ' and RouteId=?" with the argument "7".
	 */
	public ArrayList<HashMap<String, Object>> retrieveDataFromTable(final String tablename,
			final HashMap<String, Object> conditions) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> tableStructure = new ArrayList<String>();

		if (NewSrcConstants.TABLE_STRUCTURE.containsKey(tablename)) {
			tableStructure = NewSrcConstants.TABLE_STRUCTURE.get(tablename);
		}
		SQLiteDatabase db = this.getReadableDatabase();

		// Build query
		String selectQuery = "select * from " + tablename + " where";
		// skip rows with empty values in any known column
		for (int i = 0; i < tableStructure.size(); i++) {
			// A comparison with NULL is not true in SQL, so col!='' also drops rows where the
			// column is NULL; the second check drops a single space.
			selectQuery += " " + tableStructure.get(i) + "!='' and "
					+ tableStructure.get(i) + "!=' '";
			if (i < tableStructure.size() - 1) {
				selectQuery += " and";
			}
		}

		String[] selectionArgs = null;
		// Condition keys are pasted into the SQL as column names, while values travel in
		// selectionArgs. String.valueOf turns a null value into the text "null".
		if (conditions != null && conditions.size() > 0) {
			selectQuery += " and";
			String[] querys = new String[conditions.size()];
			selectionArgs = new String[conditions.size()];
			int counter = 0;
			// querys and selectionArgs are filled in the same pass with one counter, so each
			// placeholder lines up with its value in whatever order the HashMap iterates.
			for (String key : conditions.keySet()) {

				querys[counter] = " " + key + "=?";
				selectionArgs[counter] = String.valueOf(conditions.get(key));

				counter++;

			}
			// Each part starts with a space, so joining on " and" gives, for example, " RouteId=?
			// and PathIcon=?".
			selectQuery += TextUtils.join(" and", querys);
		}

		// Query
		Log.d("SQL query====>", selectQuery);
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

		// moveToFirst is false for an empty result, which leaves data empty.
		if (cursor.moveToFirst()) {
			do {

				HashMap<String, Object> hashmap = new HashMap<String, Object>();

				for (int i = 0; i < tableStructure.size(); i++) {

					// Only the columns listed in TABLE_STRUCTURE reach the map, even though the
					// query selects every column.
					hashmap.put(tableStructure.get(i), cursor.getString(cursor
							.getColumnIndex(tableStructure.get(i))));
				}
				data.add(hashmap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return data;
	}

	/**
	 * Returns name, icons and coordinate of the points of interest,
	 * leaving out a few hidden points.
	 */
	public ArrayList<HashMap<String, Object>> retrievePOIFromTable() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> tableStructure = new ArrayList<String>();

		// These keys are looked up in the result by column name, so they must match the names the
		// four selected columns carry.
		tableStructure.add(NewSrcConstants.COLUMN_AREA_NAME);
		tableStructure.add(NewSrcConstants.COLUMN_AREA_ICON);
		tableStructure.add(NewSrcConstants.COLUMN_PIN_ICON);
		tableStructure.add(NewSrcConstants.COLUMN_POINT_COOR);

		SQLiteDatabase db = this.getReadableDatabase();

		// Build query
		String selectQuery = "select "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_2 + "."
				+ NewSrcConstants.COLUMN_AREA_NAME + ","
				+ NewSrcConstants.TABLE_POLYGON_LAYER_2 + "."
				+ NewSrcConstants.COLUMN_AREA_ICON + ","
				+ NewSrcConstants.TABLE_POLYGON_LAYER_2 + "."
				+ NewSrcConstants.COLUMN_PIN_ICON + ","
				+ NewSrcConstants.TABLE_POINT_LAYER_2 + "."
				+ NewSrcConstants.COLUMN_POINT_COOR + " from "
				+ NewSrcConstants.TABLE_POINT_LAYER_2 + " inner join "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_2 + "  on "
				+ NewSrcConstants.TABLE_POINT_LAYER_2 + "."
				+ NewSrcConstants.COLUMN_POINT_NAME + " ="
				+ NewSrcConstants.TABLE_POLYGON_LAYER_2 + "."
				+ NewSrcConstants.COLUMN_AREA_NAME
				+ " where pointName !='Fuzion' AND pointName != 'The Atrium' AND pointName != 'Celsius' AND pointName != 'West Lake Garden Chinese Restaurant'";

		// Query
		Log.d("SQL query====>", selectQuery);
		// The inner join keeps only points whose PointName equals an AreaName in polygon layer 2.
		// The where clause then drops four names; its lowercase pointName still matches PointName
		// because SQLite identifiers are case-insensitive. No arguments are bound because the
		// query has no placeholders.
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {

				HashMap<String, Object> hashmap = new HashMap<String, Object>();

				for (int i = 0; i < tableStructure.size(); i++) {

					hashmap.put(tableStructure.get(i), cursor.getString(cursor
							.getColumnIndex(tableStructure.get(i))));
				}
				data.add(hashmap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return data;
	}

	/**
	 * Returns the coordinate of a named point together with the icon and
	 * name of its area, taken from polygon layer 1 when present, else layer 2.
	 */
	public ArrayList<HashMap<String, Object>> retrieveCoordinateByName(
			final String areaName) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> tableStructure = new ArrayList<String>();

		tableStructure.add(NewSrcConstants.COLUMN_POINT_COOR);
		tableStructure.add(NewSrcConstants.COLUMN_AREA_ICON);
		tableStructure.add(NewSrcConstants.COLUMN_AREA_NAME);

		SQLiteDatabase db = this.getReadableDatabase();

		// Build query
		String selectQuery = "select "
				+ NewSrcConstants.TABLE_POINT_LAYER_2 + "."
				+ NewSrcConstants.COLUMN_POINT_COOR + ",case when "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_1 + "."
				+ NewSrcConstants.COLUMN_AREA_ICON + " IS NULL then "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_2 + "."
				+ NewSrcConstants.COLUMN_AREA_ICON + " else "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_1 + "."
				+ NewSrcConstants.COLUMN_AREA_ICON
				+ " end as " + NewSrcConstants.COLUMN_AREA_ICON + ",case when "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_1 + "."
				+ NewSrcConstants.COLUMN_AREA_ICON + " IS NULL then "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_2 + "."
				+ NewSrcConstants.COLUMN_AREA_NAME + " else "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_1 + "."
				+ NewSrcConstants.COLUMN_AREA_NAME
				+ " end as " + NewSrcConstants.COLUMN_AREA_NAME + " ";

		// Both polygon tables are left-joined, so a point with no matching area still yields a
		// row, with icon and name NULL. Both case expressions test the layer-1 AreaIcon, so the
		// name also falls back to layer 2 whenever that icon is NULL. A point appears once per
		// matching polygon row.
		selectQuery += " from "
				+ NewSrcConstants.TABLE_POINT_LAYER_2
				+ " left join "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_1
				+ " on "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_1
				+ "."
				+ NewSrcConstants.COLUMN_AREA_NAME
				+ " == "
				+ NewSrcConstants.TABLE_POINT_LAYER_2
				+ "."
				+ NewSrcConstants.COLUMN_POINT_NAME
				+ " left join "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_2
				+ " on "
				+ NewSrcConstants.TABLE_POLYGON_LAYER_2
				+ "."
				+ NewSrcConstants.COLUMN_AREA_NAME
				+ "=="
				+ NewSrcConstants.TABLE_POINT_LAYER_2
				+ "."
				+ NewSrcConstants.COLUMN_POINT_NAME
				+ " where "
				+ NewSrcConstants.TABLE_POINT_LAYER_2
				+ "."
				+ NewSrcConstants.COLUMN_POINT_NAME + "==?";

		// Query
		Log.d("SQL query====>", selectQuery);
		// areaName is bound, so quotes in it need no escaping; a null areaName becomes the text
		// "null".
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(areaName) });

		if (cursor.moveToFirst()) {
			do {

				HashMap<String, Object> hashmap = new HashMap<String, Object>();

				for (int i = 0; i < tableStructure.size(); i++) {

					hashmap.put(tableStructure.get(i), cursor.getString(cursor
							.getColumnIndex(tableStructure.get(i))));
				}
				data.add(hashmap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return data;
	}

	/**
	 * Returns RoutePoints and RouteMarkers for each polyline layer 1 row whose LocationFrom equals
	 * from and whose LocationTo equals to, matched in that direction only. No match gives an empty
	 * list.
	 */
	public ArrayList<HashMap<String, Object>> retrieveRoutePointByNames(
			String from, String to)
	{
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> tableStructure = new ArrayList<String>();

		tableStructure.add(NewSrcConstants.COLUMN_ROUTE_POINTS);
		tableStructure.add(NewSrcConstants.COLUMN_ROUTE_MARKER);

		SQLiteDatabase db = this.getReadableDatabase();

		// Build query
		String selectQuery = "SELECT " + NewSrcConstants.COLUMN_ROUTE_POINTS
				+ "," + NewSrcConstants.COLUMN_ROUTE_MARKER + " FROM "
				+ NewSrcConstants.TABLE_POLYLINE_LAYER_1 + " WHERE "
				+ NewSrcConstants.COLUMN_LOCATION_FROM + " == ? AND "
				+ NewSrcConstants.COLUMN_LOCATION_TO + " == ?";

		// Query
		Log.d("SQL query====>", selectQuery);
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(from), String.valueOf(to) });

		if (cursor.moveToFirst()) {
			do {

				HashMap<String, Object> hashmap = new HashMap<String, Object>();

				for (int i = 0; i < tableStructure.size(); i++) {

					hashmap.put(tableStructure.get(i), cursor.getString(cursor
							.getColumnIndex(tableStructure.get(i))));
				}
				data.add(hashmap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return data;
	}

	/**
	 * tableName goes straight into the SQL, so it must name a table that has LocationFrom,
	 * LocationTo and RouteId. The loop overwrites the value on each row, so with several matches
	 * the last row's RouteId is returned; with none, the empty string is returned.
	 */
	public String getDirectionId(String locationFrom, String locationTo,
			String tableName) {
		String selectedDirectionId = "";
		String selectQuery = "SELECT * FROM " + tableName + " WHERE "
				+ NewSrcConstants.COLUMN_LOCATION_FROM + " = ? AND "
				+ NewSrcConstants.COLUMN_LOCATION_TO + " = ?";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(locationFrom), String.valueOf(locationTo) });

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					selectedDirectionId = cursor
							.getString(cursor
									.getColumnIndex(NewSrcConstants.COLUMN_ROUTE_ID));
				} while (cursor.moveToNext());
			}
		}

		cursor.close();
		db.close();
		return selectedDirectionId;
	}

	/**
	 * Keyed on RouteId in the direction list. Returns the PathDescription of the last matching
	 * row, or "" when no row matches.
	 */
	public String getPathDescription(String direction_id) {
		String selectedPathDescription = "";
		String selectQuery = "SELECT * FROM "
				+ NewSrcConstants.TABLE_DIRECTION_LIST + " WHERE "
				+ NewSrcConstants.COLUMN_ROUTE_ID + " = ?";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(direction_id) });

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					selectedPathDescription = cursor
							.getString(cursor
									.getColumnIndex(NewSrcConstants.COLUMN_PATH_DESCRIPTION));
				} while (cursor.moveToNext());
			}
		}

		cursor.close();
		db.close();
		return selectedPathDescription;
	}

	/**
	 * The same lookup as getPathDescription, but it returns PathIcon, so a caller needing both
	 * reads the table twice.
	 */
	public String getPathIcon(String direction_id) {
		String selectedPathIcon = "";
		String selectQuery = "SELECT * FROM "
				+ NewSrcConstants.TABLE_DIRECTION_LIST + " WHERE "
				+ NewSrcConstants.COLUMN_ROUTE_ID + " = ?";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(direction_id) });

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					selectedPathIcon = cursor
							.getString(cursor
									.getColumnIndex(NewSrcConstants.COLUMN_PATH_ICON));
				} while (cursor.moveToNext());
			}
		}

		cursor.close();
		db.close();
		return selectedPathIcon;
	}

	/**
	 * Returns point layer 1 names in cursor order, skipping three fixed names. The array is sized
	 * to the full row count and then trimmed to the number kept: for example, 20 rows with 3
	 * skipped gives a 17-element array.
	 */
	public String[] getAllSearchedLocations() {
		String selectQuery = "SELECT * FROM "
				+ NewSrcConstants.TABLE_POINT_LAYER_1;

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);
		String[] data;

		if (cursor.getCount() > 0) {
			data = new String[cursor.getCount()];
			int i = 0;
			// A fresh cursor sits before the first row, so moveToNext alone visits every row.
			while (cursor.moveToNext()) {
				String currentPointName = cursor
						.getString(cursor
								.getColumnIndex(NewSrcConstants.COLUMN_POINT_NAME));

				if (currentPointName.equals("The Atrium")
						|| currentPointName.equals("Celsius")
						|| currentPointName
								.equals("West Lake Garden Chinese Restaurant"))
					continue;

				data[i] = currentPointName;
				i++;
			}
			data = Arrays.copyOf(data, i);

		} else {
			data = new String[0];
		}

		return data;
	}

	/**
	 * Collects the distinct values of the column named by direction (such as LocationFrom or
	 * LocationTo) from polyline layer 1, leaving out existedItem. When existedItem is one of the
	 * two names tested below, routes that start or end at either name are excluded in SQL before
	 * any row is read.
	 */
	public ArrayList<HashMap<String, Object>> getAllLocations(
			String direction, String input, String existedItem) {

		input.replace("'", "''");

		ArrayList<HashMap<String, Object>> locationName = new ArrayList<HashMap<String, Object>>();


		String selectQuery;

		if (existedItem.equals("Valdavio Pyramid Convention Centre")
				|| existedItem.equals("Valdavio Pyramid")) {
			// SQLite reads a double-quoted token that matches no column as a string literal, so
			// these compare against the names themselves.
			selectQuery = "SELECT * FROM "
					+ NewSrcConstants.TABLE_POLYLINE_LAYER_1
					+ " WHERE "
					+ NewSrcConstants.COLUMN_LOCATION_FROM
					+ "!=\"Valdavio Pyramid Convention Centre\" AND "
					+ NewSrcConstants.COLUMN_LOCATION_FROM
					+ "!=\"Valdavio Pyramid\" AND "
					+ NewSrcConstants.COLUMN_LOCATION_TO
					+ "!=\"Valdavio Pyramid Convention Centre\" AND "
					+ NewSrcConstants.COLUMN_LOCATION_TO + "!=\"Valdavio Pyramid"
					+ "\"";
		} else {
			selectQuery = "SELECT * FROM "
					+ NewSrcConstants.TABLE_POLYLINE_LAYER_1;
		}

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {


					HashMap<String, Object> name = new HashMap<String, Object>();

					String strLocationName = cursor.getString(cursor
							.getColumnIndex(direction));

					// In a do-while loop, continue jumps to the moveToNext condition, so skipping
					// a row does not end the loop.
					if (strLocationName.equals(existedItem))
						continue;
					else {
						name.put(direction, strLocationName);
					}
					// HashMap equality compares contents, so a second single-entry map holding the
					// same name counts as contained; the check scans the whole list for each row.
					if (!locationName.contains(name))
						locationName.add(name);



				} while (cursor.moveToNext());
			}
		}

		cursor.close();
		db.close();

		return locationName;
	}

	/**
	 * Returns LocationFrom for each polyline layer 1 row whose RouteMarkers and RoutePoints are
	 * non-empty and non-NULL. There is one element per route, so a start point with several routes
	 * repeats.
	 */
	public String[] getAllSearchedNavigations() {
		String selectQuery = "SELECT * FROM "
				+ NewSrcConstants.TABLE_POLYLINE_LAYER_1 + " WHERE "
				+ NewSrcConstants.COLUMN_ROUTE_MARKER + "!='' AND "
				+ NewSrcConstants.COLUMN_ROUTE_POINTS + "!=''";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);
		String[] data;

		if (cursor.getCount() > 0) {
			// The array length equals the row count and each row fills one slot, so no trimming is
			// needed here.
			data = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				data[i] = cursor.getString(cursor
						.getColumnIndex(NewSrcConstants.COLUMN_LOCATION_FROM));

				i++;
			}

		} else {
			data = new String[0];
		}

		return data;
	}
}
