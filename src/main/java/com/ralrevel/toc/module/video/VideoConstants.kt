/*
 * Declares one top-level string key shared across the video package.
 */
package com.ralrevel.toc.module.video

const val lastVersionKey = "video_last_version"
