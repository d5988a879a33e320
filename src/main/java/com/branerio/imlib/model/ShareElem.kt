/*
 * Gson fills this card from the data object of a share payload.
 */
package com.branerio.imlib.model

/**
 * A shared item card: the link it opens, its share and source types and the card text.
 */
class ShareElem(
    val jump_url: String?,
    val share_type: Int,
    val source_type: Int,
    val msg: Msg
) {
    /**
     * Each field stays null when the JSON has no such member.
     */
    class Msg {
        var title: String? = null
        var content: String? = null
        var module: String? = null
        var pic_url: String? = null
    }
}
