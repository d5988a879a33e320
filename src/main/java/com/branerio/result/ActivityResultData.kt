package com.branerio.result

import android.content.Intent

/**
 * A result delivered to a result fragment, tagged with the request code of its request.
 */
class ActivityResultData(val requestCode: Int, val resultCode: Int, val intent: Intent)
