/*
 * Routes a request for the car-model picker: from an Activity it starts CarSelectorActivity for a
 * result, deriving two extras from the incoming bundle; any other context falls back to the base
 * class.
 */
package app.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.extensions.choose
import com.privetor.activity.CarSelectorActivity

class CarSelectorRoute : Route(CarSelectorActivity::class.java, "H5车型选择器") {
    override fun dispatch(context: Context, args: Bundle): Boolean {
        if (context is Activity) {
            val start = Intent(context, activityClass)
            // The `limited_model` flag defaults to true, so `enableNoLimit` stays false unless the
            // caller explicitly passes false.
            val enableNoLimit = !args.getBoolean("limited_model", true)
            // The level becomes 3 or 2 depending on `selected_model`, which defaults to false when
            // absent.
            val carSelectLevel = choose(!args.getBoolean("selected_model", false), 3, 2)
            start.putExtra("carSelectLevel", carSelectLevel)
            start.putExtra("enableNoLimit", enableNoLimit)
            context.startActivityForResult(start, RequestCodes.CAR_REQUEST_CODE)
            return true
        }
        // A non-Activity context cannot receive a result, so the inherited dispatch answers false.
        return super.dispatch(context, args)
    }
}
