/*
 * Builds a history entry from two comma lists, keeping the full strings and pulling out the last
 * item of each as the series. Identity and ordering then rest only on that series id and the time
 * stamp.
 */
package com.privetor.data.newcar;

/**
 * A new-car series the user looked at, kept in the "newCarHistory" preference (at most six). The
 * page hands over the ids and names as "brand,series" lists; the series is the last of each. Two
 * entries are equal when they are the same series, and newer entries sort first.
 */
public class NewCarHistoryInfo implements Comparable<NewCarHistoryInfo> {
    public String ids;
    public String names;
    public String series_id;
    public String series_name;
    /**
     * Zero until a caller sets it, because the constructor leaves it alone; compareTo orders by
     * it.
     */
    public long time;

    public NewCarHistoryInfo(String ids, String names) {
        this.ids = ids;
        this.names = names;
        this.series_id = last(ids);
        this.series_name = last(names);
    }

    private static String last(String list) {
        if (list == null) {
            return null;
        }
        String[] parts = list.split(",");
        // Example: "12, 345" splits into "12" and " 345", and trim gives "345". A list with no
        // comma returns itself trimmed.
        return parts[parts.length - 1].trim();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewCarHistoryInfo)) {
            return false;
        }
        String other = ((NewCarHistoryInfo) o).series_id;
        // Null-aware comparison: two entries with null series ids are equal, and names play no
        // part.
        return series_id == null ? other == null : series_id.equals(other);
    }

    @Override
    public int hashCode() {
        return series_id == null ? 0 : series_id.hashCode();
    }

    @Override
    public int compareTo(NewCarHistoryInfo o) {
        // Arguments are swapped so larger times come first. With times 200 and 100, the 200 entry
        // compares below the other and sorts ahead.
        return Long.compare(o.time, time);
    }
}
