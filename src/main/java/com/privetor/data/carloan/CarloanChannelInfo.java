/*
 * Describes one loan platform, and getFlag turns its option names into single-bit flags that can
 * be OR-ed together.
 */
package com.privetor.data.carloan;

import java.util.List;

/**
 * A loan platform offered for a city: its name and icon, and the form fields it needs (options).
 * Each option name maps to one flag bit, so the fields of several platforms can be merged.
 */
public class CarloanChannelInfo {
    public String channelName;
    public String icon;
    public List<Option> options;

    /** The flag bit of a form field: model_id 1, id_no 2, customer_name 4; any other name 0. */
    public static int getFlag(String name) {
        // Putting the literal first means a null name skips every branch and returns 0 instead of
        // throwing.
        if ("model_id".equals(name)) {
            return 1;
        } else if ("id_no".equals(name)) {
            return 2;
        } else if ("customer_name".equals(name)) {
            return 4;
        }
        // An unknown name adds nothing to a mask. For example, options model_id and customer_name
        // give 1 | 4 = 5, leaving id_no's bit 2 clear.
        return 0;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getIcon() {
        return icon;
    }

    public List<Option> getOptions() {
        return options;
    }

    /** A form field a platform asks for. */
    public static class Option {
        public String name;

        public String getName() {
            return name;
        }
    }
}
