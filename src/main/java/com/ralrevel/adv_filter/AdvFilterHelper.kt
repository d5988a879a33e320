/*
 * Declares an empty class with no members or behavior.
 */
package com.ralrevel.adv_filter

class AdvFilterHelper {
}
