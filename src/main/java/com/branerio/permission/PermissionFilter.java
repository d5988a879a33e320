/*
 * Maps a set of PermissionInfo entries onto a StyledTextBuilder, returning the builder to use.
 */
package com.branerio.permission;

import android.content.pm.PermissionInfo;

import com.ralrevel.toc.helper.StyledTextBuilder;

import java.util.Set;

public interface PermissionFilter {
    StyledTextBuilder filter(Set<PermissionInfo> set, StyledTextBuilder builder);
}
