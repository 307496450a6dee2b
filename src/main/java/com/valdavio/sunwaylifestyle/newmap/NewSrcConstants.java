/*
 * Holds the table and column names of the map database, plus two static lookup tables built once
 * when the class loads. TABLE_STRUCTURE maps each table name to the columns that
 * NewSrcDBHelper.retrieveDataFromTable both requires to be non-blank and copies into each result
 * row. PIN_DATA is a fixed list of point entries. Each entry uses the same four column names that
 * retrievePOIFromTable puts into its rows, so both have the same shape. The helper builds its
 * queries by concatenating these names, so they must match the stored database exactly.
 */
package com.valdavio.sunwaylifestyle.newmap;

import java.util.ArrayList;
import java.util.HashMap;

public class NewSrcConstants {

	/* Table Name */
	public static final String TABLE_POLYLINE_LAYER_1 = "TablePolyline_Layer1";
	public static final String TABLE_POLYLINE_LAYER_2 = "TablePolyline_Layer2";
	public static final String TABLE_POINT_LAYER_1 = "TablePoint_Layer1";
	public static final String TABLE_POINT_LAYER_2 = "TablePoint_Layer2";
	public static final String TABLE_POLYGON_LAYER_1 = "TablePolygon_Layer1";
	public static final String TABLE_POLYGON_LAYER_2 = "TablePolygon_Layer2";
	/**
	 * Rows of this table are reached through RouteId, the key that getDirectionId reads from a
	 * polyline table and that getPathDescription and getPathIcon look up here.
	 */
	public static final String TABLE_DIRECTION_LIST = "TableDirectionList";

	/* Table Coloumn Name */
	// fields for TablePolyline_Layer1 and TablePolyline_Layer2
	public static final String COLUMN_ROUTE_ID = "RouteId";
	/**
	 * LocationFrom and LocationTo together pick a route. getDirectionId and
	 * retrieveRoutePointByNames bind both values, so the pair is direction-sensitive: (A, B) does
	 * not find a row stored as (B, A).
	 */
	public static final String COLUMN_LOCATION_FROM = "LocationFrom";
	public static final String COLUMN_LOCATION_TO = "LocationTo";
	public static final String COLUMN_ROUTE_POINTS = "RoutePoints";
	public static final String COLUMN_ROUTE_MARKER = "RouteMarkers";

	// fields for TablePoint_Layer1 and TablePoint_Layer2
	public static final String COLUMN_POINT_NAME = "PointName";
	public static final String COLUMN_POINT_ZOOM_LAYER = "PointZoomLayer";
	public static final String COLUMN_POINT_ID = "PointID";
	/**
	 * Stored as one text value; the PIN_DATA entries hold two decimals joined by a comma, and the
	 * helper returns it through getString as a single string.
	 */
	public static final String COLUMN_POINT_COOR = "PointCoor";

	// fields for TablePolygon_Layer1 and TablePolygon_Layer2
	public static final String COLUMN_BUID = "BuId";
	/**
	 * Listed only in the polygon layer 2 column list, and read from that table by
	 * retrievePOIFromTable.
	 */
	public static final String COLUMN_PIN_ICON = "PinIcon";
	public static final String COLUMN_AREA_ICON = "AreaIcon";
	/**
	 * AreaName is the join key: retrievePOIFromTable and retrieveCoordinateByName match it against
	 * PointName of point layer 2.
	 */
	public static final String COLUMN_AREA_NAME = "AreaName";
	public static final String COLUMN_AREA_ID = "AreaId";
	public static final String COLUMN_AREA_POINTS = "AreaPoints";
	/**
	 * Listed only for polygon layer 1, in the place PinIcon takes for layer 2.
	 */
	public static final String COLUMN_GEO_POINTS = "GeoPoints";

	// fields for TableDirectionList
	public static final String COLUMN_PATH_DESCRIPTION = "PathDescription";
	public static final String COLUMN_PATH_ICON = "PathIcon";

	/**
	 * Shared by every caller. retrieveDataFromTable uses the stored list directly, so editing a
	 * list here changes both which rows that method filters out and which keys its maps carry for
	 * that table.
	 */
	public static final HashMap<String, ArrayList<String>> TABLE_STRUCTURE = tableStructureMapping();

	/**
	 * Returns a new map with one column list per table. The order of each list sets the order of
	 * the non-blank checks in the generated WHERE clause, but not the key order in result rows,
	 * which are HashMaps.
	 */
	private static HashMap<String, ArrayList<String>> tableStructureMapping() {

		HashMap<String, ArrayList<String>> tables = new HashMap<String, ArrayList<String>>();

		// RouteId is included so each row from retrieveDataFromTable carries its route key; it
		// also means rows with a blank RouteId are dropped.
		ArrayList<String> tableDirectionListColumn = new ArrayList<String>();
		tableDirectionListColumn.add(COLUMN_PATH_DESCRIPTION);
		tableDirectionListColumn.add(COLUMN_PATH_ICON);
		tableDirectionListColumn.add(COLUMN_ROUTE_ID);
		tables.put(TABLE_DIRECTION_LIST, tableDirectionListColumn);

		ArrayList<String> tablePoint1Columns = new ArrayList<String>();
		tablePoint1Columns.add(COLUMN_POINT_NAME);
		tablePoint1Columns.add(COLUMN_POINT_ID);
		tablePoint1Columns.add(COLUMN_POINT_ZOOM_LAYER);
		tablePoint1Columns.add(COLUMN_POINT_COOR);
		tables.put(TABLE_POINT_LAYER_1, tablePoint1Columns);

		// Same columns as layer 1, but a separate list instance, so the two entries can be changed
		// independently.
		ArrayList<String> tablePoint2Columns = new ArrayList<String>();
		tablePoint2Columns.add(COLUMN_POINT_NAME);
		tablePoint2Columns.add(COLUMN_POINT_ID);
		tablePoint2Columns.add(COLUMN_POINT_ZOOM_LAYER);
		tablePoint2Columns.add(COLUMN_POINT_COOR);
		tables.put(TABLE_POINT_LAYER_2, tablePoint2Columns);

		// Layer 1 lists GeoPoints and omits PinIcon. Every listed name appears in the WHERE
		// clause, so adding a column the table lacks makes rawQuery throw.
		ArrayList<String> tablePolygon1Columns = new ArrayList<String>();
		tablePolygon1Columns.add(COLUMN_GEO_POINTS);
		tablePolygon1Columns.add(COLUMN_BUID);
		tablePolygon1Columns.add(COLUMN_AREA_ICON);
		tablePolygon1Columns.add(COLUMN_AREA_NAME);
		tablePolygon1Columns.add(COLUMN_AREA_ID);
		tablePolygon1Columns.add(COLUMN_AREA_POINTS);
		tables.put(TABLE_POLYGON_LAYER_1, tablePolygon1Columns);

		// Layer 2 swaps GeoPoints for PinIcon; otherwise it matches layer 1.
		ArrayList<String> tablePolygon2Columns = new ArrayList<String>();
		tablePolygon2Columns.add(COLUMN_PIN_ICON);
		tablePolygon2Columns.add(COLUMN_BUID);
		tablePolygon2Columns.add(COLUMN_AREA_ICON);
		tablePolygon2Columns.add(COLUMN_AREA_NAME);
		tablePolygon2Columns.add(COLUMN_AREA_ID);
		tablePolygon2Columns.add(COLUMN_AREA_POINTS);
		tables.put(TABLE_POLYGON_LAYER_2, tablePolygon2Columns);

		// Both polyline lists include RoutePoints and RouteMarkers, so retrieveDataFromTable drops
		// any route whose points or markers are blank or NULL.
		ArrayList<String> tablePolyline1Columns = new ArrayList<String>();
		tablePolyline1Columns.add(COLUMN_ROUTE_POINTS);
		tablePolyline1Columns.add(COLUMN_ROUTE_MARKER);
		tablePolyline1Columns.add(COLUMN_ROUTE_ID);
		tablePolyline1Columns.add(COLUMN_LOCATION_FROM);
		tablePolyline1Columns.add(COLUMN_LOCATION_TO);
		tables.put(TABLE_POLYLINE_LAYER_1, tablePolyline1Columns);

		ArrayList<String> tablePolyline2Columns = new ArrayList<String>();
		tablePolyline2Columns.add(COLUMN_ROUTE_POINTS);
		tablePolyline2Columns.add(COLUMN_ROUTE_MARKER);
		tablePolyline2Columns.add(COLUMN_ROUTE_ID);
		tablePolyline2Columns.add(COLUMN_LOCATION_FROM);
		tablePolyline2Columns.add(COLUMN_LOCATION_TO);
		tables.put(TABLE_POLYLINE_LAYER_2, tablePolyline2Columns);

		return tables;
	}

	/**
	 * Fifteen entries, each a map with exactly the keys AreaName, AreaIcon, PinIcon and PointCoor,
	 * the keys every row from retrievePOIFromTable carries. Four of the names here are among those
	 * that query's where clause leaves out, so this list does not mirror that query's result.
	 */
	public static final ArrayList<HashMap<String, Object>> PIN_DATA = samplePinData();

	/**
	 * Entries are appended in source order, which becomes the order of the returned list.
	 */
	private static ArrayList<HashMap<String, Object>> samplePinData() {
		ArrayList<HashMap<String, Object>> pinData = new ArrayList<HashMap<String, Object>>();

		// Each block follows the same steps: new map, four puts with the column constants as keys,
		// then add. A new entry needs all four keys so that code reading by those keys finds every
		// field.
		HashMap<String, Object> valdavioPyramidIce = new HashMap<String, Object>();
		valdavioPyramidIce.put(NewSrcConstants.COLUMN_AREA_NAME, "Valdavio Pyramid Ice");
		valdavioPyramidIce.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_icons_valdavio_pyramid_ice.jpg");
		valdavioPyramidIce.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_36_Icesketing-01.png");
		// The coordinate is kept as a string of two comma-separated decimals, the same form
		// PointCoor holds in the database.
		valdavioPyramidIce.put(NewSrcConstants.COLUMN_POINT_COOR, "3.072935,101.607660");
		pinData.add(valdavioPyramidIce);

		HashMap<String, Object> asianAvenue = new HashMap<String, Object>();
		asianAvenue.put(NewSrcConstants.COLUMN_AREA_NAME, "Asian Avenue");
		asianAvenue.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_asian_avenue.jpg");
		asianAvenue.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_51_fashion-01.png");
		asianAvenue.put(NewSrcConstants.COLUMN_POINT_COOR, "3.071652464862817,101.604984998703");
		pinData.add(asianAvenue);

		HashMap<String, Object> propertyGallery = new HashMap<String, Object>();
		propertyGallery.put(NewSrcConstants.COLUMN_AREA_NAME, "Valdavio Property Gallery @ Valdavio Pyramid");
		propertyGallery.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_valdavio_property_gallery.jpg");
		propertyGallery.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_49_hall-01.png");
		propertyGallery.put(NewSrcConstants.COLUMN_POINT_COOR, "3.07187744670078,101.60628318786621");
		pinData.add(propertyGallery);

		HashMap<String, Object> marrakesh = new HashMap<String, Object>();
		marrakesh.put(NewSrcConstants.COLUMN_AREA_NAME, "Marrakesh");
		marrakesh.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_marrakesh.jpg");
		marrakesh.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_05_western-01.png");
		marrakesh.put(NewSrcConstants.COLUMN_POINT_COOR, "3.0716631782847568,101.60696983337401");
		pinData.add(marrakesh);

		HashMap<String, Object> oasisBoulevard = new HashMap<String, Object>();
		oasisBoulevard.put(NewSrcConstants.COLUMN_AREA_NAME, "Oasis Boulevard");
		oasisBoulevard.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_oasis_boulevard.jpg");
		oasisBoulevard.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_01_juice-01.png");
		oasisBoulevard.put(NewSrcConstants.COLUMN_POINT_COOR, "3.0724773980368747,101.60496354103088");
		pinData.add(oasisBoulevard);

		HashMap<String, Object> fashionCentral = new HashMap<String, Object>();
		fashionCentral.put(NewSrcConstants.COLUMN_AREA_NAME, "Fashion Central");
		fashionCentral.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_fashion_central.jpg");
		// Icon file names may repeat across entries; nothing here requires them to be unique.
		fashionCentral.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_51_fashion-01.png");
		fashionCentral.put(NewSrcConstants.COLUMN_POINT_COOR, "3.0721024284913274,101.60835385322571");
		pinData.add(fashionCentral);

		HashMap<String, Object> tgvCinemas = new HashMap<String, Object>();
		tgvCinemas.put(NewSrcConstants.COLUMN_AREA_NAME, "TGV Cinemas");
		tgvCinemas.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_tgv.jpg");
		tgvCinemas.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_34_cinema-01.png");
		tgvCinemas.put(NewSrcConstants.COLUMN_POINT_COOR, "3.0725631053430953,101.60617589950562");
		pinData.add(tgvCinemas);

		HashMap<String, Object> theAtrium = new HashMap<String, Object>();
		theAtrium.put(NewSrcConstants.COLUMN_AREA_NAME, "The Atrium");
		theAtrium.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_atrium.jpg");
		theAtrium.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_02_cafe-01.png");
		theAtrium.put(NewSrcConstants.COLUMN_POINT_COOR, "3.0723702638944586,101.60733461380003");
		pinData.add(theAtrium);

		HashMap<String, Object> celsius = new HashMap<String, Object>();
		celsius.put(NewSrcConstants.COLUMN_AREA_NAME, "Celsius");
		celsius.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_celsius.jpg");
		celsius.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_05_western-01.png");
		celsius.put(NewSrcConstants.COLUMN_POINT_COOR, "3.0712346413236937,101.60837531089783");
		pinData.add(celsius);

		HashMap<String, Object> businessCentre = new HashMap<String, Object>();
		businessCentre.put(NewSrcConstants.COLUMN_AREA_NAME, "Business Centre");
		businessCentre.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_business_centre.jpg");
		businessCentre.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_42_business-01.png");
		businessCentre.put(NewSrcConstants.COLUMN_POINT_COOR, "3.0726380992303657,101.608407497406");
		pinData.add(businessCentre);

		HashMap<String, Object> mandaraSpa = new HashMap<String, Object>();
		mandaraSpa.put(NewSrcConstants.COLUMN_AREA_NAME, "Mandara Spa");
		mandaraSpa.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_mandara_spa.jpg");
		mandaraSpa.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_31_spa-01.png");
		mandaraSpa.put(NewSrcConstants.COLUMN_POINT_COOR, "3.072488111450545,101.60816073417662");
		pinData.add(mandaraSpa);

		HashMap<String, Object> westLakeGarden = new HashMap<String, Object>();
		westLakeGarden.put(NewSrcConstants.COLUMN_AREA_NAME, "West Lake Garden Chinese Restaurant");
		westLakeGarden.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_icons_west_lake_garden_chinese_restaurant.jpg");
		westLakeGarden.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_05_western-01.png");
		westLakeGarden.put(NewSrcConstants.COLUMN_POINT_COOR, "3.071823879600801,101.60734534263611");
		pinData.add(westLakeGarden);

		HashMap<String, Object> fuzion = new HashMap<String, Object>();
		fuzion.put(NewSrcConstants.COLUMN_AREA_NAME, "Fuzion");
		fuzion.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_icons_fuzion.jpg");
		fuzion.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_06_western-01.png");
		fuzion.put(NewSrcConstants.COLUMN_POINT_COOR, "3.071770312498137,101.60803198814392");
		pinData.add(fuzion);

		HashMap<String, Object> grandLagoonBallroom = new HashMap<String, Object>();
		grandLagoonBallroom.put(NewSrcConstants.COLUMN_AREA_NAME, "Grand Lagoon Ballroom");
		grandLagoonBallroom.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_lagoon_ballroom.jpg");
		grandLagoonBallroom.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_37_pub&bistro&ballroom-01.png");
		grandLagoonBallroom.put(NewSrcConstants.COLUMN_POINT_COOR, "3.0721345687432544,101.60650849342345");
		pinData.add(grandLagoonBallroom);

		HashMap<String, Object> onTheRockz = new HashMap<String, Object>();
		onTheRockz.put(NewSrcConstants.COLUMN_AREA_NAME, "On the Rockz - Pool Bar");
		onTheRockz.put(NewSrcConstants.COLUMN_AREA_ICON, "2nd_level_POI_logo_pool_bar.jpg");
		onTheRockz.put(NewSrcConstants.COLUMN_PIN_ICON, "icons_01_juice-01.png");
		onTheRockz.put(NewSrcConstants.COLUMN_POINT_COOR, "3.0717488856563313,101.60571455955505");
		pinData.add(onTheRockz);

		// Returned as a mutable ArrayList; PIN_DATA holds this one instance.
		return pinData;
	}
}
