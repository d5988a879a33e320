package com.branerio.result

import android.content.Intent

/**
 * One start-for-result: the intent to launch and the request code its result comes back with.
 */
class ActivityResultRequest(val intent: Intent, val requestCode: Int)
