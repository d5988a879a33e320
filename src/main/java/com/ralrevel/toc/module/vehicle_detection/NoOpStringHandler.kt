/*
 * Accepts a nullable string, discards it and returns Unit each time.
 */
package com.ralrevel.toc.module.vehicle_detection

internal object NoOpStringHandler : Function1<String?, Unit> {
    override fun invoke(p1: String?) = Unit
}
