-- Valdavio Ipoh City map data. The build runs this through sqlite3 into assets/databases/map_ipoh,
-- read with SQLiteAssetHelper by NewSrcDBHelper. Coordinates are "y,x" in the map's own units.
-- No area has a business unit in the places feed: BuId is the text 'null'.

CREATE TABLE TablePolygon_Layer1 (AreaId INTEGER, AreaName TEXT, AreaPoints TEXT, AreaIcon TEXT, GeoPoints TEXT, BuId TEXT);
CREATE TABLE TablePolygon_Layer2 (AreaId INTEGER, AreaName TEXT, AreaPoints TEXT, AreaIcon TEXT, PinIcon TEXT, BuId TEXT);
CREATE TABLE TablePoint_Layer1 (PointID INTEGER, PointName TEXT, PointCoor TEXT, PointZoomLayer INTEGER);
CREATE TABLE TablePoint_Layer2 (PointID INTEGER, PointName TEXT, PointCoor TEXT, PointZoomLayer INTEGER);

-- Areas: the map's hot spots
INSERT INTO TablePolygon_Layer1 VALUES
(1, 'Valdavio Ipoh Hotel', '101.0,-122.0;101.0,-90.9;67.2,-90.9;67.2,-153.2;101.0,-153.2', 'area_ipoh_hotel.png', '84.1,-122.0', 'null'),
(2, 'Hot Springs', '101.0,-22.3;101.0,13.0;62.0,13.0;62.0,-57.6;101.0,-57.6', 'area_hot_springs.png', '81.5,-22.3', 'null'),
(3, 'Adventure Park', '51.6,-101.2;51.6,-49.3;15.2,-49.3;15.2,-153.2;51.6,-153.2', 'area_adventure_park.png', '33.4,-101.2', 'null');

-- Points of interest: the pins
INSERT INTO TablePolygon_Layer2 VALUES
(11, 'Spa Pavilion', '82.8,-28.5', 'area_hot_springs.png', 'pin_spa.png', 'null'),
(12, 'Cave Walk', '36.0,-124.1', 'area_adventure_park.png', 'pin_pool.png', 'null'),
(13, 'Food Court', '30.8,-78.4', 'area_adventure_park.png', 'pin_dining.png', 'null');

-- Where each location lies (layer 1: the search list; layer 2: the search map)
INSERT INTO TablePoint_Layer2 VALUES
(1, 'Valdavio Ipoh Hotel', '84.1,-122.0', 1),
(2, 'Hot Springs', '81.5,-22.3', 1),
(3, 'Adventure Park', '33.4,-101.2', 1),
(4, 'Spa Pavilion', '82.8,-28.5', 2),
(5, 'Cave Walk', '36.0,-124.1', 2),
(6, 'Food Court', '30.8,-78.4', 2);
INSERT INTO TablePoint_Layer1 SELECT * FROM TablePoint_Layer2;
