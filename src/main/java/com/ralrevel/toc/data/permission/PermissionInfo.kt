package com.ralrevel.toc.data.permission

/** The system privileges page (home/system_privileges): its title and one row per privilege. */
class PermissionInfo(val title: String?, val privileges_info: List<PrivilegesInfo>?)
