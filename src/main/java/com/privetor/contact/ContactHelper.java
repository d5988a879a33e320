/*
 * Holds only a listener interface, which an implementer uses to learn when one lookup begins and
 * how it ends.
 */
package com.privetor.contact;

/**
 * Reaching a car's seller by phone.
 */
public class ContactHelper {

    /** Follows a lookup of the seller's number: it starts, then gives the number or fails. */
    public interface OnContactListener {
        void onStart();

        void onSuccess(String tel);

        void onFail(String tel);
    }
}
