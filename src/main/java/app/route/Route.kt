/*
 * Base route pairing an optional target activity with a descriptive label; the default dispatch
 * returns false, meaning the request was not handled.
 */
package app.route

import android.app.Activity
import android.content.Context
import android.os.Bundle

open class Route(val activityClass: Class<out Activity>?, val target: String) {
    /**
     * For routes with no fixed activity class.
     */
    constructor(target: String) : this(null, target)

    open fun dispatch(context: Context, args: Bundle): Boolean = false
}
