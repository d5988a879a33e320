/*
 * Adapts two optional single-method callbacks to PermissionListener. Each event is forwarded to
 * its callback and ignored when that callback is null.
 */
package com.branerio.permission;

import java.util.List;

class PermissionListenerAdapter implements PermissionListener {
    GrantedListener grantedCallback;
    DeniedListener deniedCallback;

    public PermissionListenerAdapter(GrantedListener grantedCallback, DeniedListener deniedCallback) {
        this.grantedCallback = grantedCallback;
        this.deniedCallback = deniedCallback;
    }

    @Override
    public void onDenied(List<String> denied) {
        // Either callback may be null, so a caller can listen for only one outcome.
        if (this.deniedCallback != null) {
            this.deniedCallback.onDenied(denied);
        }
    }

    @Override
    public void onGranted() {
        if (this.grantedCallback != null) {
            this.grantedCallback.onGranted();
        }
    }
}
