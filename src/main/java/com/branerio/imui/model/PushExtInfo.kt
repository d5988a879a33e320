/*
 * A plain mutable holder: any field the JSON lacks stays null.
 */
package com.branerio.imui.model

/**
 * The "ext" JSON of an IM offline push: who sent it and the kind of conversation.
 */
class PushExtInfo {
    var identifier: String? = null
    var nick_name: String? = null
    var conversation_type: String? = null
}
