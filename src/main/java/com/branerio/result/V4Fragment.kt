/*
 * Support-fragment counterpart of InvisibleFragment: setRequest must precede adding it, since
 * onCreate launches the intent under ResultPublisher.launchCode.
 */
package com.branerio.result

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Headless support fragment that starts the request's intent for a result, publishes the answer
 * through ResultPublisher and removes itself.
 */
class V4Fragment : Fragment() {
    private var request: ActivityResultRequest? = null

    fun setRequest(request: ActivityResultRequest) {
        this.request = request
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        request?.let { startActivityForResult(it.intent, ResultPublisher.launchCode(it)) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val current = request ?: return
        // Only the masked code can come back, so it is compared instead of the stored one.
        if (requestCode != ResultPublisher.launchCode(current)) return
        request = null
        ResultPublisher.publish(current, resultCode, data)
        // parentFragmentManager throws once the fragment is detached, unlike the nullable chain on
        // the platform side.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
