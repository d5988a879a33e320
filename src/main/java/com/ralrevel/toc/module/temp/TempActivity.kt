package com.ralrevel.toc.module.temp

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.extensions.isNotEmptyText

import com.privetor.activity.NaviActivity
import com.privetor.util.AppManager
import com.ralrevel.toc.module.splash.SplashActivity
import org.jetbrains.anko.startActivity

class TempActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routeDealerLink()
    }

    private fun routeDealerLink() {
        val data = intent.data ?: return
        val scheme = data.scheme ?: return
        // A missing URI or another scheme returns early, leaving this activity open without
        // navigating.
        if ("dealer" != scheme) return
        val path = data.path
        val host = data.authority
        val dataString = intent.dataString

        val router = if (isNotEmptyText(dataString)) {
            dataString!!.replace("$scheme://", "")
        } else {
            host + path
        }

        // The return stops the scan at the first NaviActivity found.
        AppManager.getActivities().forEach {
            if (it.javaClass == NaviActivity::class.java) {
                startActivity<NaviActivity>("router" to router)
                finish()
                return
            }
        }

        startActivity<SplashActivity>("router" to router)
        finish()
    }


    private var cachedViews: HashMap<Int, View?>? = null

    fun findCachedViewById(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = hashMapOf()
        }
        // A cached null counts as a miss, so an absent view is looked up again on every call.
        var view = cachedViews!![id]
        if (view == null) {
            view = findViewById(id)
            cachedViews!![id] = view
        }
        return view
    }

    fun clearCachedViews() {
        cachedViews?.clear()
    }
}
