/*
 * Runs one start-for-result from a platform fragment: setRequest must come before the fragment is
 * added, because onCreate launches the intent under ResultPublisher.launchCode.
 */
package com.branerio.result

import android.app.Fragment
import android.content.Intent
import android.os.Bundle

/**
 * Headless fragment (platform fragments) that starts the request's intent for a result, publishes
 * the answer through ResultPublisher and removes itself.
 */
class InvisibleFragment : Fragment() {
    private var request: ActivityResultRequest? = null

    fun setRequest(request: ActivityResultRequest) {
        this.request = request
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        request?.let { startActivityForResult(it.intent, ResultPublisher.launchCode(it)) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val current = request ?: return
        if (requestCode != ResultPublisher.launchCode(current)) return
        // Cleared before publishing, so a repeated callback with the same code publishes nothing.
        request = null
        ResultPublisher.publish(current, resultCode, data)
        // State loss is allowed because the result can arrive after the host has saved its state.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}
