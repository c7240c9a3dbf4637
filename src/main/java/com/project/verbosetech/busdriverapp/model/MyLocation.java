/*
 * A fix that is stored as JSON in preferences and read back whole by Helper.getLastLocation.
 */
package com.project.verbosetech.busdriverapp.model;

/**
 * A position and the time in ms at which it was taken.
 */
public class MyLocation {
    private Double latitude, longitude;
    /**
     * Milliseconds since the epoch, as System.currentTimeMillis gives them; the tests subtract
     * 10000 to mean ten seconds ago.
     */
    private long timeStamp;

    public MyLocation(Double latitude, Double longitude, long timeStamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeStamp = timeStamp;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
