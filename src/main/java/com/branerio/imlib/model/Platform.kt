package com.branerio.imlib.model

/**
 * Where a custom message was sent from: the app, system and app versions, the device model, the
 * sender's and the receiver's IM identifiers and two flags.
 */
class Platform(
    val app: String,
    val system_version: String,
    val app_version: String,
    val model: String,
    val identifier: String,
    val target: String,
    val flag1: String,
    val flag2: String
)
