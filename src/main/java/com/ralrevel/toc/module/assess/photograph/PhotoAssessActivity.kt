/*
 * Lets the user start a camera-based car lookup from this screen. Tapping the camera icon requests
 * camera and storage permissions; once they are granted, it logs an analytics event and opens
 * CarIdentifyActivity for a result. When that activity returns RESULT_OK with data,
 * onActivityResult logs a second event and opens PhotoAssessResultActivity with the returned
 * extras. The requestCode field is what links the launch to its result.
 */
package com.ralrevel.toc.module.assess.photograph

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.util.EventTracker
import com.ralrevel.toc.module.search.CarIdentifyActivity
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

class PhotoAssessActivity:BaseActivity(){
    /**
     * Used by both the launch and the result check, so the two must stay equal or the returned
     * result is ignored.
     */
    val requestCode=1
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled return or one without data does nothing, and the user stays on this screen.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            EventTracker.trackSimpleEvent("进入拍照查车价报告页","来源","拍照查车价查询页")
            // putExtras copies every extra of the returned intent, so the result screen receives
            // whatever CarIdentifyActivity put there.
            startActivity(Intent(this, PhotoAssessResultActivity::class.java).putExtras(data))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_assess)
        findViewById<ImageView>(R.id.iv_back).onClick{
            finish()
        }
        findViewById<ImageView>(R.id.iv_camera).onClick{
            // Only onGranted is handled here, so nothing is launched unless the request reports
            // all three permissions as granted.
            PermissionRequest.with(this@PhotoAssessActivity,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object :GrantedListener{
                        override fun onGranted() {
                            EventTracker.trackSimpleEvent("拍照查车价点拍车按钮","操作","拍车按钮")
                            startActivityForResult<CarIdentifyActivity>(requestCode, "title" to "请拍摄车辆")
                        }
                    })
        }
    }

}
