/*
 * Shows a list of role options passed in through the intent extra "list", logs a tracking event,
 * and submits the chosen role's type to "home/submit_role". Both a row tap and the skip view go
 * through submitType, which shows a loading dialog for the request. The screen closes whether the
 * request succeeds or fails, and only success stores "hasIdentity" as true.
 */
package com.ralrevel.toc.module.identity_selection

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.Track
import app.extensions.PrefUtil
import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.component.LoadingDialog
import com.privetor.data.identity.IdentityInfo
import com.google.gson.JsonObject
import org.jetbrains.anko.sdk27.coroutines.onClick

class IdentitySelectionActivity : NewBaseActivity() {

    override fun getLayoutId() = R.layout.activity_identity_selection

    /**
     * The loading dialog is created here, before any click handler is attached, because submitType
     * uses it.
     */
    override fun initData() {
        loadingDialog = LoadingDialog(this)
        findViewById<RecyclerView>(R.id.rv_list).run {
            layoutManager = LinearLayoutManager(this@IdentitySelectionActivity)
            adapter = RBAdapter<IdentityInfo.RoleListInfo>(this@IdentitySelectionActivity)
                .setLayoutId(R.layout.item_identity_select)
                .setDataList(intent.getSerializableExtra("list") as ArrayList<IdentityInfo.RoleListInfo>)
                .setBindListener { holder, data ->
                    holder?.setText(com.caltevio.activity.R.id.tv_desc, data?.name)

                    // The tracked name and the submitted type both come from the same row's data,
                    // so a null row sends a null type.
                    holder?.itemView?.onClick {
                        Track().addParam("身份类型", data?.name).logEvent("用户身份类型选择")

                        submitType(data?.type)
                    }
                }
        }

        // Skipping the selection submits type "0"
        findViewById<TextView>(R.id.tv_jump).onClick {
            Track().addParam("身份类型", "跳过").logEvent("用户身份类型选择")

            submitType("0")
        }
    }

    fun submitType(type: String?) {
        loadingDialog.setMessage("提交中")
        loadingDialog.showDialog()
        HttpClient
            .fromContext(this)
            .addParam("type", type)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .url("home/submit_role")
            .request(object : HttpClient.HttpCallback<JsonObject>() {
                // On failure the dialog is dismissed and the screen closes without writing
                // "hasIdentity".
                override fun onFailed(error: String?) {
                    loadingDialog.dismissDialog()

                    finish()
                }

                override fun onSuccess(result: JsonObject?) {
                    loadingDialog.dismissDialog()

                    // The flag is written only after the server answers with success, and before
                    // finish.
                    PrefUtil.put(this@IdentitySelectionActivity, "hasIdentity", true)
                    finish()
                }
            })
    }
}
