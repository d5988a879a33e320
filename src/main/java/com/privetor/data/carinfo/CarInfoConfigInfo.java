/*
 * Wraps the list of selectable vehicle types, where each TypesInfo pairs a text id with a display
 * name. The outer list is null until it is set.
 */
package com.privetor.data.carinfo;

import java.util.List;

/**
 * Settings of the vehicle-information query: the vehicle types to choose from.
 */
public class CarInfoConfigInfo {
    public List<TypesInfo> types;

    public List<TypesInfo> getTypes() {
        return types;
    }

    public void setTypes(List<TypesInfo> types) {
        this.types = types;
    }

    public static class TypesInfo {
        /**
         * Kept as text even when it looks numeric, so compare ids with equals, not ==.
         */
        public String id;
        public String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
