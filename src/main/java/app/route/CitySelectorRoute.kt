/*
 * Opens the city picker for a result when given an Activity and copies one flag into it; other
 * contexts defer to the base route.
 */
package app.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.privetor.activity.GetAllCityActivity

class CitySelectorRoute : Route(GetAllCityActivity::class.java, "H5城市选择器") {
    override fun dispatch(context: Context, args: Bundle): Boolean {
        if (context is Activity) {
            val start = Intent(context, activityClass)
            // Becomes the `getAll` extra, defaulting to false.
            start.putExtra("getAll", args.getBoolean("selected_all", false))
            // The result returns tagged with CITY_REQUEST_CODE.
            context.startActivityForResult(start, RequestCodes.CITY_REQUEST_CODE)
            return true
        }
        return super.dispatch(context, args)
    }
}
