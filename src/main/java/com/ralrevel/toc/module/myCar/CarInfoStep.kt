/*
 * Contract for an edit step that yields key-value data and validates itself.
 */
package com.ralrevel.toc.module.myCar

interface CarInfoStep {
    fun getData(): HashMap<String, String>?
    fun validate(): Boolean
}
