/*
 * Declares a marker annotation with source retention, so it is not available at runtime.
 */
package com.ralrevel.toc.component.mine

@Retention(AnnotationRetention.SOURCE)
annotation class SourceRetention
