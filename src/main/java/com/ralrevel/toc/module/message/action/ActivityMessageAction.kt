/*
 * Launches one fixed activity class with the bound params as extras, after the base open has
 * logged its tracking event.
 */
package com.ralrevel.toc.module.message.action

import android.app.Activity
import android.content.Context
import android.content.Intent

open class ActivityMessageAction(private val activityClass: Class<out Activity>) :
    BaseMessageAction() {

    override fun open(context: Context) {
        super.open(context)
        val intent = Intent(context, activityClass)
        if (getParams() != null) {
            intent.putExtras(getParams()!!)
        }
        // Starting an activity from a non-activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
