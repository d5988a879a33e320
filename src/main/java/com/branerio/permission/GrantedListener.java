/*
 * Callback with no arguments for the granted outcome of a permission request.
 */
package com.branerio.permission;

public interface GrantedListener {
    void onGranted();
}
