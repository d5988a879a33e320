/*
 * Two-method callback reporting a grant, or a list of denied permission names.
 */
package com.branerio.permission;

import java.util.List;

public interface PermissionListener {
    void onDenied(List<String> list);

    void onGranted();
}
