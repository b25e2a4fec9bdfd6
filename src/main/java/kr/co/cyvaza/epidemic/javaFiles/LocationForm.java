/*
 * Immutable value carried from GpsInfo into DBHelper and into the server request. Its time string
 * must keep the fixed format for DBHelper's text comparisons to order it.
 */
package kr.co.cyvaza.epidemic.javaFiles;

/**
 * One stored position, with its time as "yyyy-MM-dd HH:mm:ss".
 */
public class LocationForm {
    private final double latitude;
    private final double longitude;
    private final String time;

    public LocationForm(double latitude, double longitude, String time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getTime() { return time; }
}
