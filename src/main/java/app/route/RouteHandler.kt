/*
 * Contract for path-based navigation from a context with a bundle of arguments: `tryNavigate`
 * reports a Boolean, while `navigate` returns nothing.
 */
package app.route

import android.content.Context
import android.os.Bundle

interface RouteHandler {
    fun tryNavigate(context: Context, path: String, bundle: Bundle): Boolean

    fun navigate(context: Context, path: String, bundle: Bundle)
}
