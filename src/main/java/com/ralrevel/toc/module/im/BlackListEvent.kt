package com.ralrevel.toc.module.im

/** Posted when a user was blacklisted (1) or taken off the blacklist (2). */
class BlackListEvent(val type: Int)
