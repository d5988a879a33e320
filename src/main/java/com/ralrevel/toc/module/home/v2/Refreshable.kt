/*
 * Lets a caller ask an implementer to refresh its content.
 */
package com.ralrevel.toc.module.home.v2

interface Refreshable {
    fun refreshContent()
}
