/*
 * Supplies a new, empty string-to-string hash map on each call.
 */
package com.ralrevel.toc.module.video

object StringMapFactory : () -> HashMap<String, String> {
    override fun invoke() = HashMap<String, String>()
}
