package com.valdavio.sunwaylifestyle;

public class ConvertCoorToPx {

    double lat;
    double lng;

    private static final double MinLongitude = -7677;
    private static final double MaxLongitude = 0;

    private static final double MinLatitude = 0;
    private static final double MaxLatitude = 7677;

    public ConvertCoorToPx(double lat, double lng){
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Maps lng -180..180 to x 0..8200 and lat 90..-90 to y 0..8600, with y growing southward. For
     * example, lat 45, lng 90 gives "6150.0,2150.0".
     */
    public String Convert(){

        double mapWidth = 8200;
        double mapHeight = 8600;

        /**
         * mapWidth / 360 : for every 1 degree of longitude; multiply by this to get how many pixels is needed for that 1 degrees
         * mapHeight / 180 : for every 1 degree of latitude; multiply by this to get how many pixels is needed for that 1 degrees
         */
        double xCoord = Math.round((lng + 180) *(mapWidth / 360));
        double yCoord = Math.round((-1 *lat + 90) * (mapHeight / 180));

        return xCoord + "," + yCoord;
    }

    private static double Clip(double n, double minValue, double maxValue)
    {
        return Math.min(Math.max(n, minValue), maxValue);
    }
}
