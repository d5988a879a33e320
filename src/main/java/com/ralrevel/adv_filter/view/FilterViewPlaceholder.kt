/*
 * Declares an empty class that has no members and no behaviour.
 */
package com.ralrevel.adv_filter.view

class FilterViewPlaceholder {}
