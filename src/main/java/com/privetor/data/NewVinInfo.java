/*
 * Extends VinInfo with the upload task id and a nested vehicle type. They have getters only, so
 * values are written straight to the public fields.
 */
package com.privetor.data;

/**
 * A driving licence read from a photo: the VinInfo fields plus the upload task id and the car
 * type the licence shows.
 */
public class NewVinInfo extends VinInfo {
    public String uploadTaskId;
    public CarType carType;

    public String getUploadTaskId() {
        return uploadTaskId;
    }

    public CarType getCarType() {
        return carType;
    }

    /** A vehicle type: its id (sent as car_type) and its name. */
    public static class CarType implements java.io.Serializable {
        /**
         * Static nested and Serializable, so it holds no link to an enclosing NewVinInfo and can
         * be serialized on its own.
         */
        public String id;
        public String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
