/*
 * Receives the list of permission names that were denied.
 */
package com.branerio.permission;

import java.util.List;

public interface DeniedListener {
    void onDenied(List<String> list);
}
