/*
 * Gathers the app's shared fixed values in one place: int ids for screens and map locations, and
 * String keys for bundles, preferences, download names, map tables and the field names of fetched
 * and stored records. No logic runs here. Code that writes a value and code that reads it back
 * stay matched only if both go through the same field. Ids are plain ints, so their meaning comes
 * only from comparing a value against these fields.
 */
package com.valdavio.sunwaylifestyle;

/**
 * Holds only static final primitives and String literals, which are compile-time constants: javac
 * copies their values into every class that uses them, so changing a value means recompiling those
 * classes as well, or they keep the old one.
 */
public class Constants {

    /* Fragments ID */
    public static final int PROMOTION_FRAGMENT = 0;
    /**
     * Ids 0 to 6 run without gaps from PROMOTION_FRAGMENT to SUNFAIRIES_FRAGMENT, so they can act
     * directly as positions in a seven-entry list or array.
     */
    public static final int NEWS_FRAGMENT = 1;
    public static final int PLACES_FRAGMENT = 2;
    public static final int MAP_FRAGMENT = 3;
    public static final int PALS_FRAGMENT = 4;
    public static final int INFO_FRAGMENT = 5;
    public static final int SUNFAIRIES_FRAGMENT = 6;

    /**
     * Holds 5, the same value as INFO_FRAGMENT, which is the highest id left when
     * SUNFAIRIES_FRAGMENT (6) is taken out of the 0 to 6 run. Java does not compile duplicate case
     * labels, so one switch cannot name both this and INFO_FRAGMENT.
     */
    public static final int WITHOUT_SUNFAIRIES_FRAGMENT = 5;

    /**
     * Every id from here up is 7 or more, above the 0 to 6 run, so none of them equals one of the
     * seven main screen ids.
     */
    public static final int MAP_SEARCH_FRAGMENT = 7;
    public static final int MAP_SEARCH_LOC_FRAGMENT = 8;
    public static final int MAP_SEARCH_NAV_FRAGMENT = 9;
    public static final int MAP_SEARCH_NAV_EXTRA__FRAGMENT = 10;
    public static final int MAP_INFO_VIEWPAGER = 11;
    public static final int MAP_DIRECTION_LIST_FRAGMENT = 12;
    public static final int FEED_DETAIL_FRAGMENT = 13;
    public static final int PLACES_VIEWPAGER_FRAGMENT = 14;
    public static final int PLACES_DETAILS_FRAGMENT = 15;
    public static final int PLACES_IMAGE_FRAGMENT = 16;

    /* Sunwaypals Fragment */
    public static final int PALS_LOGIN_CONTENT_FRAGMENT = 18;
    public static final int PALS_SIGNUP_FRAGMENT = 19;
    public static final int PALS_BARCODE_SCANNER_FRAGMENT = 20;
    public static final int PALS_FROM_PLACE_FRAGMENT = 21; // Login page from place content; 1
    public static final int PALS_LOGIN_CONTENT_FROM_PLACE_FRAGMENT = 23; // Login page from place content; 2
    public static final int PALS_FROM_PROMOTION_FRAGMENT = 24; // Login page from promotion details fragment; 1
    public static final int PALS_LOGIN_CONTENT_FROM_PROMOTION_FRAGMENT = 26; // Login page from promotion details fragment; 2

    /* Sunfairies Fragment */
    public static final int SUNFAIRIES_GAME_CAPTURE_FRAGMENT = 27;
    public static final int SUNFAIRIES_VOUCHER_LIST_FRAGMENT = 28;
    public static final int SUNFAIRIES_VOUCHER_REDEEM_FRAGMENT = 29;

    /* Map Location Constants */
    public static final int MAP_VALDAVIO_RESORT_CITY = 30;
    /**
     * Both map location ids, 30 and 31, come after the highest screen id, 29, so no location id
     * equals any screen id above.
     */
    public static final int MAP_VALDAVIO_IPOH = 31;

    /**
     * These bundle keys hold the same text as their constant name, so a key seen in a saved bundle
     * or a log leads straight back to its field.
     */
    public static final String BUNDLE_SHARE_URL = "BUNDLE_SHARE_URL";
    public static final String BUNDLE_FEED_TYPE = "BUNDLE_FEED_TYPE";
    public static final String BUNDLE_COLOR = "BUNDLE_COLOR";

    /* Main Fragment */
    public static final String FROM_MAIN_FRAGMENT = "FROM_MAIN_FRAGMENT";
    public static final String BUNDLE_TITLE = "BUNDLE_TITLE";

    public static final String promotionTitle = "Promotions";
    public static final String newsTitle = "News";
    public static final String placesTitle = "Places";
    public static final String faerieTitle = "iFaerie";


    /* Map Fragment */

    public static final String tablePolygonLayer1 = "TablePolygon_Layer1";
    /**
     * Layer 1 and layer 2 each get a polygon, a polyline and a point table name that differ only
     * in the _Layer1 or _Layer2 ending. The direction list name has no layer ending.
     */
    public static final String tablePolylineLayer1 = "TablePolyline_Layer1";
    public static final String tablePointLayer1 = "TablePoint_Layer1";
    public static final String tableDirectionList = "TableDirectionList";
    public static final String tablePolygonLayer2 = "TablePolygon_Layer2";
    public static final String tablePolylineLayer2 = "TablePolyline_Layer2";
    public static final String tablePointLayer2 = "TablePoint_Layer2";

    /* Map Direction List Fragment */
    public static final String CLICKED_ROUTE = "clicked_route";

    /* Map Db Version */
    public static final String MAP_VERSION = "map_version";
    /**
     * The map version and the database version are kept under separate keys, map_version and
     * db_version, so each version can be stored and checked on its own.
     */
    public static final String DB_VERSION = "db_version";

    /**
     * The three LOGIN_TO_PALS_FROM_SUNFAIRIES keys differ only in their last word: ori, voucher or
     * capture.
     */
    public static final String LOGIN_TO_PALS_FROM_SUNFAIRIES_ORI = "login_to_pals_from_sunfairies_ori";
    public static final String LOGIN_TO_PALS_FROM_SUNFAIRIES_VOUCHER = "login_to_pals_from_sunfairies_voucher";
    public static final String LOGIN_TO_PALS_FROM_SUNFAIRIES_CAPTURE = "login_to_pals_from_sunfairies_capture";

    //////////// LOCATION SEARCH RESULT BUNDLE ///////////
    public static final String LOCATION_SEARCH_POINTX = "LocationSearch_PointX";
    /**
     * The PointX, PointY, ZoomLayer and Name keys all extend the text of LOCATION_SEARCH with an
     * underscore and a suffix. They are still separate keys, so each value has to be read under
     * its own constant.
     */
    public static final String LOCATION_SEARCH_POINTY = "LocationSearch_PointY";
    public static final String LOCATION_SEARCH_ZOOMLAYER = "LocationSearch_ZoomLayer";
    public static final String LOCATION_SEARCH_NAME = "LocationSearch_Name";
    public static final String LOCATION_SEARCH = "LocationSearch";
    public static final String LOCATION_FROM = "LocationFrom";
    public static final String LOCATION_TO = "LocationTo";
    /**
     * Unlike the key-style strings around them, the TAB_ values are ordinary capitalised words,
     * and TAB_INFO_POI contains spaces.
     */
    public static final String TAB_SEARCHLOCATION = "Search";
    public static final String TAB_SEARCHNAVIGATION = "Route";
    public static final String TAB_INFO_DETAILS = "Details";
    public static final String TAB_INFO_POI = "Point of Interests";

    /**
     * The field is named SELECTED_MAP_LOCATION, but its key text is SELECTED_LOCATION_NAME.
     * Writing the text by hand from the field name would give a different key, so always use the
     * constant.
     */
    public static final String SELECTED_MAP_LOCATION = "SELECTED_LOCATION_NAME";

    /* Database Download File */
    public static final String DOWNLOADED_FILES_URL = "https://cms.example/version/sunwaymap.zip";
    public static final String DOWNLOADED_FILES_ZIP = "zipped_sunwaymap";
    public static final String DOWNLOADED_FILES_UNZIP = "sunwaymap";
    /**
     * Each extracted folder name is its archive name below without the .zip ending: databases.zip
     * gives databases, maptiles.zip gives maptiles and images.zip gives images.
     */
    public static final String DOWNLOADED_SUB_FILES_UNZIP_DATABASES = "databases";
    public static final String DOWNLOADED_SUB_FILES_UNZIP_MAPTILES = "maptiles";
    public static final String DOWNLOADED_SUB_FILES_UNZIP_IMAGES = "images";
    public static final String DOWNLOADED_SUB_FILES_ZIP_DATABASES = "databases.zip";
    public static final String DOWNLOADED_SUB_FILES_ZIP_MAPTILES = "maptiles.zip";
    public static final String DOWNLOADED_SUB_FILES_ZIP_IMAGES = "images.zip";
    public static final String DOWNLOADED_FILES_URL_TEST = "http://www.smarty.net/files/Smarty-3.1.7.zip";


    public static final String SUNFAIRIES_VOUVHER_LIST_TITLE_FRAGMENT = "Voucher List";
    public static final String SUNFAIRIE_IS_FROM_CAPTURE = "sunfairies_is_from_capture";

    public static final String SUNFAIRIE_HAS_BEEN_CAPTURED = "sunfairieHasBeenCaptured";
    public static final String SUNFAIRIE_MESSAGE = "sunfairieMessage";
    public static final String SUNFAIRIE_QUIZ = "sunfairieQuiz";
    public static final String SUNFAIRIE_HAS_MESSAGE = "sunfairieHasMessage";
    public static final String SUNFAIRIE_CAPTURED_VOUCHER = "Voucher";
    public static final String SUNFAIRIE_CAPTURED_GREETING = "Greeting";
    /**
     * SUNFAIRIE_TOTAL and SUNFAIRIE_LAST_DATETIME are this key's text with _Total or _LastDateTime
     * added. Renaming this key without changing those two breaks the shared prefix.
     */
    public static final String SUNFAIRIE_TITLE = "PalsFairies2015";
    public static final String SUNFAIRIE_TOTAL = "PalsFairies2015_Total";
    public static final String SUNFAIRIE_LAST_DATETIME = "PalsFairies2015_LastDateTime";
    public static final int SUNFAIRIE_EVENT_ID = 5;

    public static final String DIRECTION_ID = "direction_id";
    public static final String TRANSITION_ID = "transition_id";

    public static final String TRANSITION_TYPE = "transition_type";
    /**
     * The values are the words Entering and Exiting. Comparing against these constants, and not
     * against typed text, keeps the spelling and case the same on both sides.
     */
    public static final String TRANSITION_ENTER = "Entering";
    public static final String TRANSITION_EXIT = "Exiting";

    public static final String NOTICE_HOURS = "HOURS";
    public static final String BROADCAST_INFO = "BROADCAST_DATA";

    public static final String NUMBER_OF_VOUCHERS = "numberOfVouchers";
    /**
     * Both values are lower case. Java's String.equals is case-sensitive, so "Add" or "Remove"
     * would not match them.
     */
    public static final String REQUEST_TYPE_ADD = "add";
    public static final String REQUEST_TYPE_REMOVE = "remove";

    public static final String SHARED_PREFERENCE_NEWS_LIST = "SHARED_PREFERENCE_NEWS_LIST";
    public static final String SHARED_PREFERENCE_PROMOTION_LIST = "SHARED_PREFERENCE_PROMOTION_LIST";
    public static final String SHARED_PREFERENCE_PLACES_LIST = "SHARED_PREFERENCE_PLACES_LIST";
    public static final String SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST = "SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST";
    public static final String SHARED_PREFERENCE_LOGIN_VALIDATION = "SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST";


    /**
     * The two keys differ only in FromPromo versus FromNews, so the promotion and news cases each
     * get their own key.
     */
    public static final String TILE_ITEM_DETAIL_CLICKED_FROM_PROMO = "tileItemDetailClickedFromPromo";
    public static final String TILE_ITEM_DETAIL_CLICKED_FROM_NEWS = "tileItemDetailClickedFromNews";


    public static final String PREFS_NAME = "MyPrefsFile";

    public static final String LOGIN_VALIDATION_1 = "LoginValidation";
    public static final String LOGIN_VALIDATED_1 = "LoginValidated";

    /**
     * Like the GEO_ keys below, these key texts end in _1. Changing that ending produces new key
     * names, so any value saved under the old names is no longer found when read.
     */
    public static final String SP_GEO = "sp_geo_1";
    public static final String SP_GEO_CHECK_REPEATED = "sp_geo_check_repeated_1";


    ///////////////////////////////// SUNFAIRIES ///////////////////////////////////
    public static final String SUNFAIRIES_URL_HEADER = "http://fairies.example/";

    /* Table field */
    public static final String keySunfairieId = "Id";
    /**
     * voucher_ID is a different key from keySunfairieVoucherId ("VoucherId") in the network
     * section. String keys compare case-sensitively, so the two constants cannot be swapped for
     * each other.
     */
    public static final String keySunfairieVoucherID = "voucher_ID";
    public static final String keyPromoEventID = "EventID";
    public static final String keySunfairieVoucherTitle = "voucher_Title";
    public static final String keySunfairieMainEventID = "mainEventID";
    public static final String keySunfairieVoucherDesc = "voucher_Desc";
    public static final String keySunfairieVoucherType = "voucher_Type";
    public static final String keySunfairieVoucherSteps = "voucher_Steps";
    public static final String keySunfairieLifeSpan = "voucher_Lifespan";
    public static final String keySunfairieMainCityID = "mainCityID";
    public static final String keySunfairieMainCityName = "mainCityName";
    public static final String keySunfairieVoucherExpired = "voucher_Expired";
    public static final String keySunfairieVoucherLocation = "voucher_Location";
    public static final String keySunfairieVoucherImage = "voucher_Image";
    public static final String keySunfairieDateAdded = "DateAdded";
    public static final String keySunfairieDateModified = "DateModified";
    public static final String keySunfairieMainLogoImage = "mainLogoImage";
    public static final String keySunfairieMainDescription = "mainDescription";
    public static final String keySunfairieMainPlayButtonImage = "mainplayButtonImage";
    public static final String keySunfairieMainVoucherButtonImage = "mainVoucherButtonImage";
    /**
     * These two expiry keys, Expire1 and Expire2, are separate from keySunfairieVoucherExpired
     * ("voucher_Expired") above, so each of the three reads its own entry.
     */
    public static final String keySunfairieVoucherExpired1 = "voucher_DateTime_Expire1";
    public static final String keySunfairieVoucherExpired2 = "voucher_DateTime_Expire2";
    public static final String keySunfairieMainColor = "mainColor";


    ///////////////////// SUNFAIRIES NETWORK ACCESS ///////////////////////

    public static final String keySunfairieName = "Name";
    public static final String keySunfairieDescription = "Description";
    public static final String keySunfairieImage = "Image";
    public static final String keySunfairieStartDateTime = "StartDateTime";
    public static final String keySunfairieEndDateTime = "EndDateTime";
    public static final String keySunfairieStartRedeemDateTime = "StartRedeemDateTime";
    public static final String keySunfairieEndRedeemDateTime = "EndRedeemDateTime";
    public static final String keySunfairieGreetingCode = "GreetingCode";
    /**
     * GreetingCodeX, GreetingCodeY, GreetingCodeWidth and GreetingCodeHeight share the
     * GreetingCode prefix with keySunfairieGreetingCode and keySunfairieRenderGreetingCode.
     * Renaming the prefix means changing all of them.
     */
    public static final String keySunfairieGreetingCodeX = "GreetingCodeX";
    public static final String keySunfairieGreetingCodeY = "GreetingCodeY";
    public static final String keySunfairieGreetingCodeWidth = "GreetingCodeWidth";
    public static final String keySunfairieGreetingCodeHeight = "GreetingCodeHeight";
    public static final String keySunfairieDisclaimer = "Disclaimer";
    public static final String keySunfairieTermsAndConditions = "TermsAndConditions";

    public static final String keySunfairieRenderGreetingCode = "RenderGreetingCode";
    public static final String keySunfairieMaximumDailyRelease = "MaximumDailyRelease";
    public static final String keySunfairieStatus = "Status";
    public static final String keySunfairieType = "Type";
    public static final String keySunfairieIsEnabled = "IsEnabled";
    public static final String keySunfairieDisplayOrder = "DisplayOrder";
    public static final String keySunfairieMaximumUserRedeemCount = "MaximumUserRedeemCount";
    public static final String keySunfairieCaughtDateTime = "CaughtDateTime";
    public static final String keySunfairieHasMortalLifespan = "HasMortalLifespan";
    public static final String keySunfairieCaughtVoucherLifespan = "CaughtVoucherLifespan";
    public static final String keySunfairieAssignmentDateTime = "AssignmentDateTime";
    public static final String keySunfairieHasRedeemed = "HasRedeemed";
    public static final String keySunfairieVoucherId = "VoucherId";
    public static final String keySunfairieVoucherCode = "VoucherCode";
    public static final String keySunfairieVoucherUnitId = "VoucherUnitId";
    public static final String keySunfairieExpiryDateTime = "ExpiryDateTime";
    public static final String keySunfairieRedemptionLifespan = "RedemptionLifespan";
    public static final String keySunfairieHasExpired = "HasExpired";
    public static final String keySunfairieNumberAvailable = "numberOfFairies";
    public static final String keySunfairieColor = "sunfairie_Color";

    public static final String keySunfairieFairieID = "sunfairie_ID";


    ////////////////////////////////// VALDAVIO PALS  ////////////////////////////////////////
    public static final String VALDAVIO_PALS_URL_HEADER = "https://palsproxy.example/" + "service/";


    // dates
    public static final String BUNDLE_FULL_DATE = "BUNDLE_FULL_DATE";

    public static final String BUNDLE_DESCRIPTION = "BUNDLE_DESCRIPTION";

    public static final String BUNDLE_HAS_INTERNET_CONNECTION = "BUNDLE_HAS_INTERNET_CONNECTION";

    public static final String BUNDLE_BUSINESS_ID = "BUNDLE_BUSINESS_ID";
    public static final String BUNDLE_BUSINESS_TITLE = "BUNDLE_BUSINESS_TITLE";

    public static final String BUNDLE_PLACES_ID = "BUNDLE_PLACES_ID";

    public static final String BUNDLE_PLACES_IMAGE_URL = "BUNDLE_PLACES_IMAGE_URL";
    public static final String BUNDLE_PLACES_BU_ID = "BUNDLE_PLACES_BU_ID";


    public static final String BUNDLE_IS_HTML = "BUNDLE_IS_HTML";
    public static final String BUNDLE_IS_VALDAVIO_PALS = "BUNDLE_IS_VALDAVIO_PALS";

    ///////////// VALDAVIO PALS  VALDAVIO_PALS_BUNDLE  - PALS PACK /////////////////////////////

    public static final String VALDAVIO_PALS_BUNDLE_ID_1 = "ValdavioPalsBundleId";
    public static final String VALDAVIO_PALS_BUNDLE_PALS_ID_1 = "ValdavioPalsBundlePalsId";
    public static final String VALDAVIO_PALS_BUNDLE_DATE_ADDED_1 = "ValdavioPalsBundleDateAdded";

    /**
     * Some of these values keep the ValdavioPalsBundle prefix; QRData, FromPals, FromPlace,
     * FromPlaceOrPals and FloatingPoints do not. Always go through the constant.
     */
    public static final String VALDAVIO_PALS_BUNDLE_QR_DATA_1 = "QRData";
    public static final String VALDAVIO_PALS_BUNDLE_FROM_PALS_1 = "FromPals";
    public static final String VALDAVIO_PALS_BUNDLE_FROM_PLACE_1 = "FromPlace";
    public static final String VALDAVIO_PALS_BUNDLE_FROM_PLACE_OR_PALS_1 = "FromPlaceOrPals";
    public static final String VALDAVIO_PALS_BUNDLE_MEEMBER_NUMBER_1 = "ValdavioPalsBundleMemberNumber";
    public static final String VALDAVIO_PALS_BUNDLE_MEEMBER_NAME_1 = "ValdavioPalsBundleMemberName";
    public static final String VALDAVIO_PALS_BUNDLE_MEEMBER_STATUS_1 = "ValdavioPalsBundleMemberStatus";
    public static final String VALDAVIO_PALS_BUNDLE_FLOATING_POINTS_1 = "FloatingPoints";
    public static final String VALDAVIO_PALS_BUNDLE_ACTIVE_POINTS_1 = "ValdavioPalsBundleActivePoints";
    public static final String VALDAVIO_PALS_BUNDLE_ACTIVE_POINTS_MONETARY_1 = "ValdavioPalsBundleActivePointsMonetary";

    public static final String VALDAVIO_PALS_BUNDLE_DISPLAY_ORDER_1 = "ValdavioPalsBundleDisplayOrder";


    public static final String VALDAVIO_PALS_BUNDLE_DATE_MODIFIED_1 = "ValdavioPalsBundleDateModified";

    ///////////// VALDAVIO PALS  VALDAVIO_PALS_BUNDLE #END# /////////////////////////////

    ////////////////////               GEOFENCING /\                 ///////////////////////
    public static final String GEO_TOTAL_PROMO = "TotalPromo_1";
    public static final String GEO_ENTER_ID = "geo_enter_id_1";
    public static final String GEO_ENTER_DATE = "geo_enter_date_1";
    public static final String GEO_LIST_SIZE = "GeoListSize_1";


    //// GET  REST API

    //////     GEO JSON
    public static final String GEO_BU_ID = "BusinessUnitID_1";
    public static final String GEO_BU_TITLE = "BusinessUnitTitle_1";
    public static final String GEO_CATEGORY_COLOR = "CategoryColor_1";
    public static final String GEO_DESC = "Description_1";
    public static final String GEO_EXTERNAL_URL = "ExternalURL_1";
    public static final String GEO_FULL_DATE = "FullDate_1";
    public static final String GEO_ID = "RegionID_1";
    public static final String GEO_IS_HTML = "IsHtml_1";
    public static final String GEO_IS_WITHOUT_LABEL = "IsWithoutLabel_1";
    public static final String GEO_LATITUDE = "Latitude_1";
    public static final String GEO_LONGITUDE = "Longitude_1";
    public static final String GEO_NAME = "RegionName_1";
    public static final String GEO_RADIUS = "Radius_1";
    public static final String GEO_TILE_TYPE = "TileType_1";
    public static final String GEO_TITLE = "Title_1";


    public static final String GEO_FEED_ID = "FeedID_1";
    public static final String GEO_FEED_TYPE = "FeedType_1";
    public static final String GEO_SHARE_ENABLE = "ShareEnabled_1";
    public static final String GEO_SHARE_URL = "ShareURL_1";
    public static final String GEO_THUMBNAIL_1_1 = "Thumbnail1x1_1";
    public static final String GEO_THUMBNAIL_2_1 = "Thumbnail2x1_1";

    public static final String GEO_PROMO_HOURS = "Hours_1";

    public static final String GEO_FEEDS = "Feeds_1";

    public static final String GEO_MAIN_AREA_NAME = "Valdavio_1";



    /**
     * GET_GEO_DESC has the same text, Description, as keySunfairieDescription. Equal Strings work
     * the same way as keys, so either constant reads the same entry.
     */
    public static final String GET_GEO_BU_ID = "BusinessUnitID";
    public static final String GET_GEO_BU_TITLE = "BusinessUnitTitle";
    public static final String GET_GEO_CATEGORY_COLOR = "CategoryColor";
    public static final String GET_GEO_DESC = "Description";
    public static final String GET_GEO_EXTERNAL_URL = "ExternalURL";
    public static final String GET_GEO_FULL_DATE = "FullDate";
    public static final String GET_GEO_ID = "RegionID";
    public static final String GET_GEO_IS_HTML = "IsHtml";
    public static final String GET_GEO_IS_WITHOUT_LABEL = "IsWithoutLabel";
    public static final String GET_GEO_LATITUDE = "Latitude";
    public static final String GET_GEO_LONGITUDE = "Longitude";
    public static final String GET_GEO_NAME = "RegionName";
    public static final String GET_GEO_RADIUS = "Radius";
    public static final String GET_GEO_TILE_TYPE = "TileType";
    public static final String GET_GEO_TITLE = "Title";
    public static final String GET_GEO_FEEDS = "Feeds";


    public static final String GET_GEO_FEED_TYPE = "FeedType";
    public static final String GET_GEO_SHARE_ENABLE = "ShareEnabled";
    public static final String GET_GEO_SHARE_URL = "ShareURL";
    public static final String GET_GEO_THUMBNAIL_1_1 = "Thumbnail1x1";
    public static final String GET_GEO_THUMBNAIL_2_1 = "Thumbnail2x1";
    /**
     * This key is Hours, while NOTICE_HOURS above holds HOURS in upper case. Under case-sensitive
     * comparison they are two different keys.
     */
    public static final String GET_GEO_PROMO_HOURS = "Hours";

}
