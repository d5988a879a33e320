/*
 * Runs the given action when the permission library reports the permission as granted.
 */
package com.ralrevel.toc.module.im

import com.branerio.permission.GrantedListener

internal class PermissionCallback(private val action: () -> Unit) : GrantedListener {
    override fun onGranted() = action()
}
