package com.lantador.airride.database;

/**
 * One recorded ride as SportFragment saves it, every field a string: the track (a JSON array of
 * altitude/longitude/latitude objects), the start in epoch seconds, the distance, the riding time
 * in seconds, and the top and average speeds.
 */
public class GPSInfo {

    private String location;
    private String timeInterval;
    private String distance;
    private String time;
    private String topSpeed;
    private String avgSpeed;

    public GPSInfo() {
    }

    public GPSInfo(String location, String timeInterval, String distance, String time, String topSpeed, String avgSpeed) {
        this.location = location;
        this.timeInterval = timeInterval;
        this.distance = distance;
        this.time = time;
        this.topSpeed = topSpeed;
        this.avgSpeed = avgSpeed;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTopSpeed() {
        return topSpeed;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }
}
