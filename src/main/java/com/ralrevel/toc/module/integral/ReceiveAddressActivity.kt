/*
 * Collects a delivery name, phone, city and street detail for a points-mall exchange and posts
 * them with the good id taken from the launching intent. onCreate wires up the city picker, the
 * clear icons and the submit button, then fills the fields from a stored map. finish writes the
 * current field values back to that same map, so the next visit starts from the last entries
 * whether or not the exchange went through. Submitting checks the fields in a fixed order and
 * stops at the first failure with a toast. A successful response shows a non-cancelable dialog
 * whose dismissal closes the screen.
 */
package com.ralrevel.toc.module.integral

import com.privetor.data.DataLoader
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.widget.ImageView
import app.extensions.add as addToActivity

import app.extensions.hide

import app.extensions.show

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.component.TextChangeWatcher
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.integral.ExChangeInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.ralrevel.toc.helper.CurrentUser
import com.branerio.result.QQResult
import kotlinx.android.synthetic.main.activity_receive_address.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class ReceiveAddressActivity : NoFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_address)
        initTitleBar("收货地址", R.drawable.left_arrow, 0)
        icon1.onClick { finish() }

        // The picker is started with "getAll" set to false. The label changes only when a
        // non-empty cityName comes back, so backing out of the picker keeps the earlier city.
        lin_sell_city.onClick {
            QQResult.with(this@ReceiveAddressActivity)
                    .startWithPairs(Intent(this@ReceiveAddressActivity, GetAllCityActivity::class.java), "getAll" to false)
                    .subscribe({
                        val cityName: String? = it.getStringExtra("cityName")
                        if (!cityName.isNullOrEmpty()) {
                            tv_sell_city.text = cityName
                        }
                    }, { it.printStackTrace() })
                    .addToActivity(this@ReceiveAddressActivity)
        }

        // Each input gets its own watcher and its own clear icon, so the two icons toggle
        // independently.
        et_name.addTextChangedListener(ClearIconWatcher(iv_name_cha, Handler()))
        iv_name_cha.onClick { et_name.setText("") }

        et_tel.addTextChangedListener(ClearIconWatcher(iv_phone_cha, Handler()))
        iv_phone_cha.onClick { et_tel.setText("") }

        tv_submit.onClick {
            validateAndSubmit()
        }
        // Stored values are restored after the watchers are attached, so setting them goes through
        // the watchers and the clear icons match the restored text.
        loadSavedAddress()
    }

    /**
     * Every exit path goes through here: the title-bar back icon, the back key and the dialog
     * dismissal after a successful exchange.
     */
    override fun finish() {
        super.finish()
        // Remember the entered address for the next exchange
        saveAddress()
    }

    private fun validateAndSubmit() {
        // The name is only checked for being non-empty, while the phone must pass
        // AppUtils.isMobilePhone.
        if (et_name.text.isNullOrEmpty()) {
            showToastMessage("请输入姓名")
            return
        }
        // For example, an empty name fails at the first check, and the phone is never looked at.
        if (!AppUtils.isMobilePhone(et_tel.text.toString())) {
            showToastMessage("请输入正确手机号码")
            return
        }
        if (tv_sell_city.text.isNullOrEmpty()) {
            showToastMessage("请选择所在城市")
            return
        }
        val addressText = et_address.text
        // Whitespace does not count toward the minimum; "  ab  " trims to 2 characters and is
        // rejected.
        if (addressText.isNullOrEmpty() || addressText.trim().length < 5) {
            showToastMessage("请输入正确地址")
            return
        }
        submitExchange(intent.getStringExtra("id"))
    }

    private fun submitExchange(id: String) {
        HttpClient.fromContext(this@ReceiveAddressActivity)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("good_id", id)
                .addParam("receiver_tel", et_tel.text.toString())
                .addParam("receiver_name", et_name.text.toString())
                .addParam("address", Data.getCityProvinceName(Data.getCityID(tv_sell_city.text.toString())) + tv_sell_city.text.toString() + et_address.text)
                .setUrl("score/User_authorized/exchange")
                .post(object : HttpClient.HttpCallback<JsonObjectInfo<ExChangeInfo?>>() {
                    override fun onSuccess(info: JsonObjectInfo<ExChangeInfo?>?) {
                        // A response that arrives but is not successful by HttpClient.isSuccess
                        // shows the server's msg instead of the dialog.
                        if (HttpClient.isSuccess(info)) {
                            DialogBuilder(this@ReceiveAddressActivity)
                                    .setTitle("兑换成功")
                                    .setMessage("我们将尽快发货，您可以到“积分商城-我的兑换”中查看商品！")
                                    .setSureText("前往查看")
                                    .setCancelable(false)
                                    .setSureListener { this@ReceiveAddressActivity.startActivity<MyChangeActivity>() }
                                    .setDismissListener { finish() }
                                    .create()
                                    .show()
                        } else {
                            showToastMessage(info?.msg)
                        }
                    }

                    override fun onFailed(message: String?) {
                        super.onFailed(message)
                        showToastMessage(message)
                    }
                })
    }


    private fun loadSavedAddress() {
        val addressMap = DataLoader.getInstance(this).loadMap("address_map")
        et_name.setText(addressMap["address_name"])
        tv_sell_city.setText(addressMap["address_city"])
        et_address.setText(addressMap["address_detail"])
        // The login name is used as a phone fallback only when no phone was stored and a user is
        // logged in. A stored phone always wins.
        if (addressMap["address_tel"].isNullOrEmpty()) {
            if (isLoggedIn()) {
                et_tel.setText(CurrentUser.userName)
            }
        } else {
            et_tel.setText(addressMap["address_tel"])
        }
    }

    private fun saveAddress() {
        // These keys must match the ones read in loadSavedAddress, or the restored fields come
        // back empty.
        val saveMap: java.util.HashMap<String, String> = java.util.HashMap()
        saveMap["address_name"] = et_name.text.toString()
        saveMap["address_tel"] = et_tel.text.toString()
        saveMap["address_city"] = tv_sell_city.text.toString()
        saveMap["address_detail"] = et_address.text.toString()
        DataLoader.getInstance(this).saveMap("address_map", saveMap)
    }


    // Shows the clear icon while the field has text and hides it when empty
    class ClearIconWatcher(val view: ImageView, handler: Handler) : TextChangeWatcher(handler) {
        override fun afterTextChanged(editable: Editable?) {
            if (editable == null) throw NullPointerException()
            // A length is never negative, so exactly one branch runs for each change.
            when {
                editable.length > 0 -> view.show()
                editable.length == 0 -> view.hide()
            }
        }

    }
}
