package com.branerio.result

import android.app.Fragment
import android.content.Intent
import android.os.Bundle

/**
 * Headless fragment (platform fragments) that starts the request's intent for a result, publishes
 * the answer through ApkInstaller and removes itself.
 */
class InvisibleFragment : Fragment() {
    private var request: ActivityResultRequest? = null

    fun setRequest(request: ActivityResultRequest) {
        this.request = request
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        request?.let { startActivityForResult(it.intent, ApkInstaller.launchCode(it)) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val current = request ?: return
        if (requestCode != ApkInstaller.launchCode(current)) return
        request = null
        ApkInstaller.publish(current, resultCode, data)
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}
