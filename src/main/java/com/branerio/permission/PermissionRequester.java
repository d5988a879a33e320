/*
 * Contract for starting a permission request and checking whether rationale should be shown.
 */
package com.branerio.permission;

import android.content.Context;

public interface PermissionRequester {
    void request(Context context, String[] permissions, boolean force);

    boolean shouldShowRationale(Context context, String[] permissions);
}
