/*
 * Holds a read-only pairing of a string name with an integer value.
 */
package com.ralrevel.basic_utils

class NamedValue(val name: String, val value: Int)
