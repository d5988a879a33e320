/*
 * Holds a tracking event and sends it through EventTracker only when a name is present. getEvent
 * and getValue return the same field, so changing value changes both.
 */
package com.privetor.data.home;

import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;

import java.io.Serializable;

/**
 * A tracking event attached to a button or banner by the server: event name, property key and
 * property value. The value doubles as the event id handed to the login check before a route.
 */
public class HomeZhugeEvent implements Serializable {
    public String name;
    public String key;
    public String value;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /** The event id passed on with the route (the value). */
    public String getEvent() {
        return value;
    }

    /** Whether the event has a name to send. */
    public boolean notNulll() {
        // The name alone decides; key and value may be empty and are sent as they are.
        return AppUtils.isNotEmpty(name);
    }

    /** Sends this event once, when it has a name. */
    public void oneZhugeTrack() {
        if (notNulll()) {
            // No sent flag is kept, so every call tracks the event again.
            EventTracker.trackSimpleEvent(name, key, value);
        }
    }
}
