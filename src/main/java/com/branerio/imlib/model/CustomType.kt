/*
 * CustomElem.create matches the payload's "type" string against these names exactly.
 */
package com.branerio.imlib.model

/**
 * Kinds of custom IM messages: a revoke notice (the user was muted) or a shared item card.
 */
enum class CustomType {
    revoke,
    share
}
