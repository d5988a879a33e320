/*
 * Carries the permissions to ask for and passes the map of permission to granted to the single
 * callback set on it.
 */
package com.branerio.permission;

import java.util.Map;

class SystemPermissionRequest {
    /**
     * Set by PermissionRequest before the fragment is added.
     */
    ResultListener callback;
    String[] permissions;

    public SystemPermissionRequest(String[] permissions) {
        this.permissions = permissions;
    }

    /**
     * The callback must be set before a result arrives; a null callback throws here.
     */
    protected void dispatchResult(Map<String, Boolean> resultMap) {
        this.callback.onResult(resultMap);
    }

    protected void setCallback(ResultListener callback) {
        this.callback = callback;
    }
}
