package com.ralrevel.toc.helper

import android.view.View

/**
 * Starts an image request that uses this view's context and loads into this view.
 */
fun View.loader(): ImageRequestBuilder = ImageRequestBuilder(context).into(this);
