/*
 * Declares an empty class with no members, state or behavior.
 */
package com.ralrevel.adv_filter.view

class EmptyMarker
