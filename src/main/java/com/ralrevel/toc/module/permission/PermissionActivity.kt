/*
 * Lists the system permission categories fetched from the server. Each row has a description, a
 * details link, and a button whose label and colour show whether the app holds the matching
 * Android permissions. initListeners requests home/system_privileges and loads privileges_info
 * into the lazily built adapter. Each row's key is looked up in permissionMap and checked with
 * hasPermissions. Tapping the button opens the app's settings screen rather than requesting the
 * permission, and onResume rebinds the rows so changes made there show on return.
 */
package com.ralrevel.toc.module.permission

import android.content.pm.PackageManager
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.extensions.getColorCompat

import app.extensions.toast

import app.ui.misc.LinkSpan
import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.DrawableTextView
import com.privetor.data.JsonObjectInfo
import com.ralrevel.toc.data.permission.PermissionInfo
import com.ralrevel.toc.data.permission.PrivilegesInfo
import com.ralrevel.toc.helper.AppSettingsOpener
import com.ralrevel.toc.helper.StyledTextBuilder
import kotlinx.android.synthetic.main.activity_permission.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class PermissionActivity : NewBaseActivity() {

    // "notification" is not a runtime permission; it stands for the app's notification setting
    val permissionMap = hashMapOf(
            "message_remind" to arrayOf("notification"),
            "contact" to arrayOf(android.Manifest.permission.READ_CONTACTS),
            "address" to arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION),
            "camera" to arrayOf(android.Manifest.permission.CAMERA),
            "storage" to arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE),
            "telephone" to arrayOf(android.Manifest.permission.READ_PHONE_STATE),
            "voice" to arrayOf(android.Manifest.permission.RECORD_AUDIO)
    )
    /**
     * A row whose key is missing from permissionMap gets an empty array, which hasPermissions
     * reports as not granted, so that row always shows the orange settings label.
     */
    private val adapter by lazy {
        RBAdapter<PrivilegesInfo>(this)
            .setLayoutId(R.layout.item_permission)
            .setBindListener(object : ItemBinder<PrivilegesInfo> {
                override fun convert(holder: HolderHelper, info: PrivilegesInfo) {
                    holder.setText(R.id.tv_title, info.title)
                    // The description is followed by two spaces and then a link span to the row's
                    // jump_url. It is applied with links enabled so the span responds to taps.
                    StyledTextBuilder()
                        .appendText("${info.desc}  ")
                        .appendSpan("查看详情 >", LinkSpan(this@PermissionActivity, info.jump_url))
                        .applyToWithLinks(holder.getView(R.id.tv_desc) as TextView)

                    val hasPermission = hasPermissions(permissionMap[info.key] ?: arrayOf())
                    val dtJump = holder.getView(R.id.dt_jump) as DrawableTextView
                    if (hasPermission) {
                        dtJump.apply {
                            text = "已允许"
                            setTextColor(getColorCompat(this@PermissionActivity, R.color.text1))
                        }
                    } else {
                        dtJump.apply {
                            text = "设置"
                            setTextColor(getColorCompat(this@PermissionActivity, R.color.orange))
                        }
                    }
                    // The same listener is set in both states, so a granted row also opens app
                    // settings.
                    dtJump.onClick { AppSettingsOpener.openAppSettings(this@PermissionActivity) }
                }
            })
    }

    /**
     * Returns false for an empty array. If the first entry is "notification", only the app's
     * notification switch is checked and any further entries are ignored. Otherwise every entry
     * must be granted; for example, "address" counts as allowed only when both fine and coarse
     * location are granted.
     */
    fun hasPermissions(permission: Array<String>): Boolean {
        return permission.isEmpty().not() && if (permission[0] == "notification") NotificationManagerCompat.from(this).areNotificationsEnabled()
                       else permission.all {
                           ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
                       }
    }
    override fun initData() {
        setTitleBar("系统权限", R.drawable.left_arrow, -1)
        rv_permission.adapter = adapter
        rv_permission.layoutManager = LinearLayoutManager(this)
    }

    override fun initListeners() {
        // The request is sent from initListeners, so rows arrive asynchronously after initData has
        // attached the adapter and layout manager.
        HttpClient.fromContext(this).setParams(ApiClient.commonParams())
                .setPath("home/system_privileges")
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<PermissionInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<PermissionInfo>?) {
                        // On a non-success response, the server message is toasted and the current
                        // list is left unchanged. A null data body returns without any toast.
                        if (!HttpClient.isSuccess(info)) {
                            toast(info?.msg)
                            return
                        }
                        val data = info?.data ?: return
                        tv_tip.text = data.title
                        // The tip text and the rows are both replaced from the same payload.
                        adapter.setDataList(data.privileges_info)
                        adapter.notifyChanged()
                    }
                })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_permission
    }

    override fun onResume() {
        super.onResume()
        // Rebinding reruns hasPermissions for every row, picking up changes made in the settings
        // screen. Before data has arrived, this refreshes an empty list.
        adapter.notifyChanged()
    }
}
