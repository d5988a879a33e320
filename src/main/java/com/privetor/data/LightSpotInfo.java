/*
 * A single list of id and name pairs, both strings; ListInfo adds nothing beyond accessors.
 */
package com.privetor.data;

import java.util.List;

/**
 * The highlight-configuration options (id and name) that car lists can filter and label by.
 */
public class LightSpotInfo {
    /**
     * Null if the answer carries no list; otherwise the order is kept as received.
     */
    public List<ListInfo> list;

    public List<ListInfo> getList() {
        return list;
    }

    public void setList(List<ListInfo> list) {
        this.list = list;
    }

    public static class ListInfo {
        /**
         * A text id, so compare it with equals, not ==.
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
