/*
 * Holds a file-private log tag named after PushChannelActivity.
 */
package com.ralrevel.price.push

private const val TAG = "PushChannelActivity"
