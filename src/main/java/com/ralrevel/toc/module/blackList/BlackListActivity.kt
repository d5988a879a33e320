/*
 * Screen shown to a blacklisted user, with a title bar, an explanatory text linking to the posting
 * rules page, and a contact button. That button asks for confirmation before opening the dialer
 * with the service number. After the views are wired, it requests the user's blacklist record from
 * the server and shows the reason text and a grid of proof images. Tapping an image opens
 * BlackListImagePreviewActivity. The image adapter is built lazily and attached to the
 * RecyclerView only after a successful response.
 */
package com.ralrevel.toc.module.blackList

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.net.HttpClient

import app.extensions.loadImage

import app.ui.misc.LinkSpan
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.blackList.BlackListInfo
import com.privetor.util.DialogBuilder
import com.ralrevel.toc.helper.StyledTextBuilder
import java.text.MessageFormat
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class BlackListActivity : NoFragmentActivity() {

    /**
     * Lazy, so the adapter, which needs the activity as context and its resources, is built on
     * first access in onSuccess rather than at construction.
     */
    private val blackListPicAdapterDelegate = lazy {
        RBAdapter<String>(this)
            .setLayoutId(R.layout.item_black_list_pic)
            .setBindListener(object : ItemBinder<String> {
                override fun convert(holder: HolderHelper, bean: String) {
                    val picIv = holder.getView(com.caltevio.activity.R.id.iv_pic) as ImageView
                    // Square side is a third of the screen width less 60dp; e.g. 1080 px wide at
                    // density 3 gives (1080 - 180) / 3 = 300 px.
                    val size =
                        ((resources.displayMetrics.widthPixels - dip(60)) * 1.0f / 3).toInt()
                    val lp = picIv.layoutParams
                    lp.height = size
                    lp.width = size
                    picIv.layoutParams = lp
                    picIv.loadImage(bean, R.drawable.button_0dp_solid_f5f5f5)
                    holder.itemView.onClick {
                        // Passes the image URL under the key "img", which the preview activity
                        // reads back.
                        startActivity<BlackListImagePreviewActivity>("img" to bean)
                    }
                }
            })
    }
    private val blackListPicAdapter by blackListPicAdapterDelegate

    private fun initViews() {
        setTitleBar("提示", R.drawable.left_arrow, 0)
        findViewById<ImageButton>(R.id.icon1).onClick { finish() }

        StyledTextBuilder()
            .appendText("您好，由于您的违规操作，已被平台管理员拉入黑名单，点击了解，")
            .appendSpan(
                "发帖规范与黑名单",
                LinkSpan(this, DataLoader.getServerURL() + "/h5pages/H5pages/postRulePer")
            )
            .appendText("。")
            .applyToWithLinks(findViewById<TextView>(R.id.tv_desc))

        findViewById<TextView>(R.id.tv_contact).onClick {
            DialogBuilder(this@BlackListActivity)
                .setMessage(MessageFormat.format("确定拨打:{0}吗？\n(在拨号界面直接拨号即可)", DataLoader.getTel()))
                .setTitle("联系我们")
                .setSureListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + DataLoader.getTel()))
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            showError("未找到系统拨号页面")
                        }
                    }
                }).create().show()
        }
        loadBlackInfo()
    }

    private fun loadBlackInfo() {
        HttpClient.fromContext(this)
            .params(ApiClient.buildDefaultParams(ApiClient.API_SERVER))
            .path("util/user_authorized/black_info")
            .request(object : HttpClient.HttpCallback<JsonObjectInfo<BlackListInfo>>() {

                override fun onSuccess(info: JsonObjectInfo<BlackListInfo>?) {
                    // On a rejected response the server message is shown and the views keep their
                    // layout defaults.
                    if (!HttpClient.isSuccess(info)) {
                        showError(info?.msg)
                        return
                    }
                    // data may itself be null; the reason text and image list then receive null.
                    val data = info!!.data
                    findViewById<TextView>(R.id.tv_reason).text = data?.reason
                    blackListPicAdapter.setDataList(data?.proofImages)
                    // Attached only here, after its list is set, so the lazy delegate is first
                    // touched on success.
                    findViewById<RecyclerView>(R.id.rl_pic).adapter = blackListPicAdapter
                }

                override fun onFailed(error: String?) {
                    super.onFailed(error)
                    showError(error)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list_tip)
        initViews()
    }

}
