/*
 * Holds the user's loan applications as ListInfo rows. Each row carries the model, city, time and
 * status of one application, plus the platforms it went to. Every value is a string and nothing is
 * parsed here.
 */
package com.privetor.data.carloan;

import java.util.List;

/**
 * The user's loan applications.
 */
public class CarLoanHistoryInfo {
    public List<ListInfo> list;

    public List<ListInfo> getList() {
        return list;
    }

    public void setList(List<ListInfo> list) {
        this.list = list;
    }

    public static class ListInfo {
        public String id;
        public String modelName;
        public String cityName;
        /**
         * Raw text with no date parsing, so format or compare it where it is used.
         */
        public String datetime;
        /**
         * A status string rather than a code number, so checks must match the exact text.
         */
        public String status;
        /**
         * Null until set and possibly empty; each entry supplies only an icon.
         */
        public List<ChannelsInfo> channels;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List<ChannelsInfo> getChannels() {
            return channels;
        }

        public void setChannels(List<ChannelsInfo> channels) {
            this.channels = channels;
        }
    
        /** A loan platform the application went to: its icon. */
        public static class ChannelsInfo {
            /**
             * ChannelsInfo has a getter but no setter, so the icon can only be written through
             * this public field.
             */
            public String icon;

            public String getIcon() {
                return icon;
            }
        }
    }
}
