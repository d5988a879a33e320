package com.ralrevel.toc.data.permission

/** One privilege row: its key (which permissions it stands for), title, text and detail link. */
class PrivilegesInfo(val key: String?, val title: String?, val desc: String?, val jump_url: String?)
