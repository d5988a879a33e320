/*
 * Receives each permission's grant status as a map keyed by permission name.
 */
package com.branerio.permission;

import java.util.Map;

interface ResultListener {
    void onResult(Map<String, Boolean> map);
}
