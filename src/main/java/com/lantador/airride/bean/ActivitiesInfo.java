/*
 * Plain data holders for a ride as the ride list uses it. ActivitiesBean carries the ride's
 * figures as text plus a list of LocationBean track points, each holding one point's altitude,
 * longitude and latitude as text. ActivitiesAcvitity fills them from GPSInfo rows. Nothing here
 * parses or validates the values.
 */
package com.lantador.airride.bean;

import java.util.List;

/**
 * Rides as the ride list shows them: each ride's figures and its track points, all strings.
 */
public class ActivitiesInfo {

    /**
     * All fields start as null. ActivitiesAcvitity.toBean sets every one of them, and it always
     * sets the location list, which can be empty.
     */
    public static class ActivitiesBean {
        private String timeInterval;
        private String distance;
        private String time;
        private String topSpeed;
        private String avgSpeed;
        private List<LocationBean> location;

        public String getTimeInterval() {
            return timeInterval;
        }

        public void setTimeInterval(String timeInterval) {
            this.timeInterval = timeInterval;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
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

        public void setTopSpeed(String topSpeed) {
            this.topSpeed = topSpeed;
        }

        public String getAvgSpeed() {
            return avgSpeed;
        }

        public void setAvgSpeed(String avgSpeed) {
            this.avgSpeed = avgSpeed;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller's changes show up in the bean.
         */
        public List<LocationBean> getLocation() {
            return location;
        }

        public void setLocation(List<LocationBean> location) {
            this.location = location;
        }

        /**
         * Keeps the strings exactly as read from the stored JSON with no number conversion, so any
         * caller that needs numbers must parse them itself.
         */
        public static class LocationBean {
            private String altitude;
            private String longitude;
            private String latitude;

            public String getAltitude() {
                return altitude;
            }

            public void setAltitude(String altitude) {
                this.altitude = altitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            public String getLatitude() {
                return latitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }
        }
    }
}
