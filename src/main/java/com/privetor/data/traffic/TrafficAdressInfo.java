/*
 * Holds a list of nearby traffic offices, each with a name, an address, hours, a distance, a phone
 * number and coordinates, all as strings. Getters and setters pass the public fields through
 * unchanged. The list stays null until set.
 */
package com.privetor.data.traffic;

import java.util.List;

/**
 * Traffic offices near the user.
 */
public class TrafficAdressInfo {
    public List<ListInfo> list;

    public List<ListInfo> getList() {
        return list;
    }

    public void setList(List<ListInfo> list) {
        this.list = list;
    }

    public static class ListInfo {
        public String name;
        public String address;
        public String workHours;
        /**
         * Text as delivered, with no unit fixed here; this class does not compute it from the
         * coordinates.
         */
        public String distance;
        public String tel;
        /**
         * Both coordinates are strings, so callers must parse them to numbers before use and cope
         * with text that does not parse.
         */
        public String latitude;
        public String longitude;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getWorkHours() {
            return workHours;
        }

        public void setWorkHours(String workHours) {
            this.workHours = workHours;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
