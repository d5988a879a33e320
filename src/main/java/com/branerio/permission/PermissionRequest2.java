package com.branerio.permission;

import java.util.Map;

class PermissionRequest2 {
    ResultListener callback;
    String[] permissions;

    public PermissionRequest2(String[] permissions) {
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
