/*
 * Puts the contacts JSON, unchanged, into a new map as its single "contacts" entry.
 */
package com.ralrevel.toc.helper

/**
 * Request parameters for inviting the picked contacts: their JSON list.
 */
object ContactsUtil {
    fun buildParams(contactsJson: String): Map<String, String> = hashMapOf("contacts" to contactsJson)
}
