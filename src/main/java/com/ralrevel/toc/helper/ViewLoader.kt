@file:JvmName("ViewLoaderKt")

package com.ralrevel.toc.helper

import android.view.View

/**
 * Starts an image request that uses this view's context and loads into this view.
 */
fun View.createLoader(): ImageRequestBuilder = ImageRequestBuilder(context).into(this);

/** Same as [View.createLoader]; Java reaches it as ViewLoaderKt.with(view). */
@JvmName("with")
fun createLoader(view: View): ImageRequestBuilder = view.createLoader()
