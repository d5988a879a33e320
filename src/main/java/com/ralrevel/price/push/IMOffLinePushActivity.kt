/*
 * Opened from an offline push, this activity shows a splash layout in onCreate, then
 * handleLaunchIntent pulls the push's ext string through PushExtParser and always finishes the
 * activity. With no ext, it opens NaviActivity at the message list. Otherwise openChatFromPush
 * parses ext with Gson into PushExtInfo and passes the identifier, nickname and conversation type
 * on to NaviActivity, falling back to the message list when parsing yields nothing.
 */
package com.ralrevel.price.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.privetor.activity.BaseActivity
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.branerio.imui.model.PushExtInfo
import com.google.gson.GsonBuilder

class IMOffLinePushActivity : BaseActivity() {

    /**
     * Returns the parsed object, or null when Gson throws on malformed input.
     */
    fun parseJson(jsonString: String?, clazz: Class<*>?): Any? {

        var any: Any? = null
        try {
            val gson = GsonBuilder().create()
            any = gson?.fromJson(jsonString, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

            return any
        }
    }

    fun handleLaunchIntent(savedInstanceState: Bundle?) {
        var extra = ""
        val receivedBundle = this.intent.extras
        if (PushExtParser.isNotNull(receivedBundle)) {
            val currentIntent: Intent? = this.intent
            extra = PushExtParser.getExtFromBundle(receivedBundle!!, currentIntent!!)

        }
        // A blank ext means there is no specific chat to open, so the message list is shown
        // instead.
        if (extra.isNullOrBlank()) {
            val intent = Intent(this, NaviActivity::class.java)
            intent.putExtra("key_open_message_list", "value_open_message_list")
            startActivity(intent)
        } else {
            openChatFromPush(this, extra)
        }
        this.finish()
    }

    fun openChatFromPush(context: Context?, ext: String) {
        val intent = Intent(this, NaviActivity::class.java)
        val model = parseJson(ext, PushExtInfo::class.java) as? PushExtInfo
        if (model == null) {
            intent.putExtra("key_open_message_list", "value_open_message_list")
            startActivity(intent)
            return
        }
        intent.putExtra("peer", model.identifier)
        intent.putExtra("name", model.nick_name)
        intent.putExtra("conversation_type", model.conversation_type)
        startActivity(intent!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        this.handleLaunchIntent(savedInstanceState)
    }

}
