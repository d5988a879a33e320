/*
 * Holds two lists of services: the ones shown and named groups. Both are built from HomeInfo items
 * whose equality and hash depend only on id, so lists and sets treat entries with the same id as
 * one.
 */
package com.privetor.data.traffic;

import java.util.List;

/**
 * The traffic-service catalogue: the services shown on the page (home) and all services grouped
 * for the picker (list).
 */
public class TrafficServiceListInfo {
    public List<HomeInfo> home;
    public List<ListInfoX> list;

    /** A service: its id and name. The page adds an id "0" entry for "more". */
    public static class HomeInfo {
        public String id;
        public String name;

        /**
         * Kept beside the two-argument constructor so instances can still be made without
         * arguments.
         */
        public HomeInfo() {
        }

        public HomeInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Two entries are the same service when their ids match. */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof HomeInfo)) {
                return false;
            }
            String other = ((HomeInfo) o).id;
            // Example: HomeInfo("3","A") equals HomeInfo("3","B") because names are ignored, and
            // two null ids are equal.
            return id == null ? other == null : id.equals(other);
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }
    }

    /** A group of services with its name. */
    public static class ListInfoX {
        public String name;
        public List<HomeInfo> list;
    }
}
