-- Valdavio Resort City map data. The build runs this through sqlite3 into assets/databases/map,
-- read with SQLiteAssetHelper by DatabaseHelper and NewSrcDBHelper. Coordinates are "lat,lng".
-- BuId is "place index,unit index" in the places feed, or the text 'null' for none. Names are
-- spelled as the places feed's units and the POI server's titles (AreaId = its areaid / POI_ID).

CREATE TABLE TablePolygon_Layer1 (AreaId INTEGER, AreaName TEXT, AreaPoints TEXT, AreaIcon TEXT, GeoPoints TEXT, BuId TEXT);
CREATE TABLE TablePolygon_Layer2 (AreaId INTEGER, AreaName TEXT, AreaPoints TEXT, AreaIcon TEXT, PinIcon TEXT, BuId TEXT);
CREATE TABLE TablePoint_Layer1 (PointID INTEGER, PointName TEXT, PointCoor TEXT, PointZoomLayer INTEGER);
CREATE TABLE TablePoint_Layer2 (PointID INTEGER, PointName TEXT, PointCoor TEXT, PointZoomLayer INTEGER);
CREATE TABLE TablePolyline_Layer1 (RouteId INTEGER, LocationFrom TEXT, LocationTo TEXT, RoutePoints TEXT, RouteMarkers TEXT);
CREATE TABLE TablePolyline_Layer2 (RouteId INTEGER, LocationFrom TEXT, LocationTo TEXT, RoutePoints TEXT, RouteMarkers TEXT);
CREATE TABLE TableDirectionList (RouteId INTEGER, PathDescription TEXT, PathIcon TEXT, PathImage TEXT);

-- Areas: the map's hot spots
INSERT INTO TablePolygon_Layer1 VALUES
(1, 'Valdavio Resort Hotel', '3.071607,101.603222;3.071607,101.605007;3.068758,101.605007;3.068758,101.601437;3.071607,101.601437', 'area_resort_hotel.png', '3.070182,101.603222', '0,0'),
(2, 'Valdavio Water Park', '3.071607,101.609411;3.071607,101.611434;3.068046,101.611434;3.068046,101.607388;3.071607,101.607388', 'area_water_park.png', '3.069826,101.609411', '2,0'),
(3, 'Lakeside Promenade', '3.064485,101.606198;3.064485,101.610958;3.062586,101.610958;3.062586,101.601437;3.064485,101.601437', 'area_lakeside_promenade.png', '3.063535,101.606198', 'null'),
(4, 'Lagoon Villas', '3.067808,101.603222;3.067808,101.605007;3.065672,101.605007;3.065672,101.601437;3.067808,101.601437', 'area_lagoon_villas.png', '3.066740,101.603222', '0,1'),
(5, 'Ice Rink', '3.067096,101.609173;3.067096,101.610958;3.065434,101.610958;3.065434,101.607388;3.067096,101.607388', 'area_ice_rink.png', '3.066265,101.609173', '2,1');

-- Points of interest: the pins
INSERT INTO TablePolygon_Layer2 VALUES
(11, 'Hotel Lobby', '3.070182,101.602389', 'area_resort_hotel.png', 'pin_hotel.png', 'null'),
(12, 'Hotel Spa', '3.069470,101.603341', 'area_resort_hotel.png', 'pin_spa.png', 'null'),
(13, 'Rooftop Pool', '3.070895,101.604293', 'area_resort_hotel.png', 'pin_pool.png', 'null'),
(21, 'Wave Pool', '3.070420,101.608578', 'area_water_park.png', 'pin_pool.png', 'null'),
(22, 'Lazy River', '3.068995,101.610244', 'area_water_park.png', 'pin_pool.png', 'null'),
(31, 'Lakeside Grill', '3.063535,101.603817', 'area_lakeside_promenade.png', 'pin_dining.png', '1,0'),
(32, 'Noodle House', '3.063535,101.608578', 'area_lakeside_promenade.png', 'pin_dining.png', '1,1');

-- Where each location lies (layer 1: the search list; layer 2: the search map)
INSERT INTO TablePoint_Layer2 VALUES
(1, 'Valdavio Resort Hotel', '3.070182,101.603222', 1),
(2, 'Valdavio Water Park', '3.069826,101.609411', 1),
(3, 'Lakeside Promenade', '3.063535,101.606198', 1),
(4, 'Lagoon Villas', '3.066740,101.603222', 1),
(5, 'Ice Rink', '3.066265,101.609173', 1),
(6, 'Hotel Lobby', '3.070182,101.602389', 2),
(7, 'Hotel Spa', '3.069470,101.603341', 2),
(8, 'Rooftop Pool', '3.070895,101.604293', 2),
(9, 'Wave Pool', '3.070420,101.608578', 2),
(10, 'Lazy River', '3.068995,101.610244', 2),
(11, 'Lakeside Grill', '3.063535,101.603817', 2),
(12, 'Noodle House', '3.063535,101.608578', 2);
-- The three names the search list leaves out are in layer 1 once each.
INSERT INTO TablePoint_Layer1 SELECT * FROM TablePoint_Layer2;
INSERT INTO TablePoint_Layer1 VALUES
(13, 'The Atrium', '3.069233,101.603103', 2),
(14, 'Celsius', '3.066384,101.609292', 2),
(15, 'West Lake Garden Chinese Restaurant', '3.063535,101.606198', 2);

-- Routes (one way each; both ends are also some route's start) and their steps in order
INSERT INTO TablePolyline_Layer1 VALUES
(1, 'Valdavio Resort Hotel', 'Valdavio Water Park', '3.070182,101.605007;3.070182,101.606198;3.069233,101.606198;3.069233,101.607388', '1;Valdavio Resort Hotel;area_resort_hotel.png;3.070182|101.605007*2;Valdavio Water Park;area_water_park.png;3.069233|101.607388'),
(2, 'Valdavio Water Park', 'Valdavio Resort Hotel', '3.069233,101.607388;3.069233,101.606198;3.070182,101.606198;3.070182,101.605007', '1;Valdavio Water Park;area_water_park.png;3.069233|101.607388*2;Valdavio Resort Hotel;area_resort_hotel.png;3.070182|101.605007');
INSERT INTO TableDirectionList VALUES
(1, 'Leave Valdavio Resort Hotel by the east entrance', 'dir_start.png', ''),
(1, 'Turn right at the fountain', 'dir_right.png', ''),
(1, 'Turn left onto the water park walk', 'dir_left.png', ''),
(1, 'Arrive at Valdavio Water Park', 'dir_arrive.png', ''),
(2, 'Leave Valdavio Water Park by the west gate', 'dir_start.png', ''),
(2, 'Turn right at the fountain', 'dir_right.png', ''),
(2, 'Turn left towards the hotel', 'dir_left.png', ''),
(2, 'Arrive at Valdavio Resort Hotel', 'dir_arrive.png', '');
