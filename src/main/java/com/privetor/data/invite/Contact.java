/*
 * getType is a fixed 0 here, so any row type other than a heading can only come from an override
 * in a subclass.
 */
package com.privetor.data.invite;

/**
 * A row of the invite-contacts list. A plain Contact is the index letter heading a group (type 0);
 * InviteContact is a person (type 1).
 */
public class Contact {
    /** The index letter the row belongs to. */
    public String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** 0 for a heading row. */
    public int getType() {
        return 0;
    }
}
