/*
 * Starts any activity named in the bundle by reflection, forwarding the whole bundle as extras.
 */
package app.route

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.extensions.isEmptyText

class ClassNameRoute : Route("通用路由，通过类名反射跳转") {
    override fun dispatch(context: Context, args: Bundle): Boolean {
        // fully qualified name of the activity to start
        val className = args.getString("Android")
        // When `isEmptyText` reports no name, nothing starts but the route still claims the
        // request.
        if (isEmptyText(className)) return true
        try {
            val start = Intent(context, Class.forName(className!!))
            start.putExtras(args)
            context.startActivity(start)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }
}
