/*
 * Only the url extra reaches the router's constructor. The router runs as a Runnable posted to the
 * decor view, so it starts after onCreate returns.
 */
package com.ralrevel.toc.module.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.privetor.activity.R

/**
 * Splash host for links that start the app (TempActivity sends "router" here): shows the splash
 * and hands the intent's url, from, router and fragment to SplashRouter, which opens the target
 * and finishes this screen.
 */
class SplashActivity : AppCompatActivity() {
    private var splashRouter: SplashRouter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_router)
        splashRouter = SplashRouter(intent.getStringExtra("url"), this).also {
            window.decorView.post(it)
        }
    }

    override fun onDestroy() {
        // Drops the posted router if the screen is destroyed before it runs.
        splashRouter?.let { window.decorView.removeCallbacks(it) }
        super.onDestroy()
    }
}
