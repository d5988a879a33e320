package com.branerio.permission;

import android.content.pm.PermissionInfo;

import extra.hint.text.span.HintTextBuilder;

import java.util.Set;

/**
 * Lets callers add to the hint text for the given permission infos and return the builder to use.
 */
public interface PermissionFilter {
    HintTextBuilder filter(Set<PermissionInfo> set, HintTextBuilder builder);
}
