/*
 * One row of the IM session list: who the peer is, how to show them, and the latest activity.
 */
package com.ralrevel.toc.module.im

/** A conversation in the session list (ChatInfo): the peer, its name and face, the last message and unread count. */
interface IMSession {
    val peer: String
    val groupName: String?
    val headUrl: String?
    val lastText: String?
    val time: Long
    /**
     * The number of unread messages in this conversation.
     */
    val unreadCount: Long
}
