/*
 * Declares a class with no members, constructor parameters or behavior.
 */
package com.ralrevel.adv_filter.view

class EmptyHolder
