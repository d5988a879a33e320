/*
 * A zero-argument function that returns a new, empty string-to-string HashMap on each call.
 */
package com.ralrevel.toc.module.topic.detail

object HashMapFactory : Function0<HashMap<String, String>> {
    override fun invoke(): HashMap<String, String> {
        return HashMap<String, String>()
    }
}
