/*
 * Shows a paged list of posts requested with only_mine=1, with pull-to-refresh, load-more, per-row
 * delete and opening a post's detail screen. loadPage fetches a page into the refresh list, and
 * the adapter binds each VideoListBean row through bindListData and bindCoverImages. Deleting a
 * post and returning from a detail screen both feed back into the list. A successful delete
 * triggers a fresh load from page 1, and a detail screen's returned counts are written into the
 * bean before the adapter is notified.
 */
package com.ralrevel.toc.module.post

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.refresh.TopicFooterLayout
import com.branerio.library.callback.LoadMoreListener
import com.branerio.library.callback.RefreshListener
import com.privetor.data.BaseModel
import com.privetor.data.JsonObjectInfo
import com.privetor.data.infomation.InformationInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.AdSizeUtil
import com.ralrevel.toc.component.DebounceClickListener
import com.ralrevel.toc.helper.AdHelper
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.ralrevel.toc.module.video.VideoActivity
import com.branerio.result.QQResult
import app.event.Event
import app.net.HttpClient
import app.network.AdApiClient
import app.network.ApiClient
import app.extensions.add as addToActivity

import app.extensions.hide

import app.extensions.loadCircle

import app.extensions.loadImage

import app.extensions.setVisible

import app.extensions.show

import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_topic_new.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.json.JSONObject

/**
 * 我的帖子
 */
class MyPostActivity : NoFragmentActivity() {
    /**
     * Created on first access, which is in onCreate when it is handed to refresh. Every row uses
     * the same item layout and is bound by bindListData.
     */
    private val adapter: GenericListAdapter<VideoListBean> by lazy {
        GenericListAdapter<VideoListBean>(this).setLayoutId(R.layout.item_list_car_friend).setItemBinder(::bindListData)
    }
    /**
     * Next page number to request. It is reset to 1 on refresh and advanced only after a
     * successful response that carries a non-null info list.
     */
    private var pageNo = 1
    /**
     * Sets up the title bar, back icon, footer, empty-state layout and both listeners.
     * triggerRefresh is called last, after both listeners are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_topic_new)
        setTitleBar("我的帖子", R.drawable.left_arrow, 0)
        findViewById<View>(R.id.icon1).onClick { finish() }
        val footerLayout = TopicFooterLayout(this)
        footerLayout.createFooterView(AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT))
        refresh.setAdapter(adapter)
            .replaceNoDataLayout(MyPostNoDataLayout(this))
            .setSwipeEnabled(true)
            .setFooter(footerLayout)
            .setRefreshListener(object : RefreshListener {
                override fun onRefresh() {
                    loadPage(true)
                }
            })
            .setLoadMoreListener(object : LoadMoreListener {
                override fun onLoadMore() {
                    loadPage(false)
                }
            })
            .triggerRefresh()
    }

    /**
     * isInit true means a refresh: paging restarts at page 1, the spinner is shown and the list
     * scrolls to the top before the request. Otherwise the current pageNo is requested as the next
     * load-more page.
     */
    private fun loadPage(isInit: Boolean) {
        if (isInit) {
            pageNo = 1
            refresh.swipeRefreshLayout.isRefreshing = true
            refresh.listView.setSelection(0)
        }
        // The request carries statistics parameters plus screen and device values for the ad
        // request. Common ad parameters and app parameters are then merged in by the builder
        // below.
        val params = AppUtils.buildStatisticsParams(this)
        val screenInfo = AdHelper.getScreenInfo(this)
        params["density"] = screenInfo.densityDpi
        params["dvw"] = screenInfo.screenWidth
        params["dvh"] = screenInfo.screenHeight
        // The ad width is the full screen width, and only the height goes through
        // AdSizeUtil.getAdHeight.
        params["adw"] = screenInfo.screenWidth
        params["adh"] = AdSizeUtil.getAdHeight(this, screenInfo.screenHeight)
        params["ua"] = AdHelper.getUserAgent(this)
        params["mac"] = AdHelper.getMacAddress()
        params["adtype"] = "1"
        // pageNo is sent as a string, so page 1 goes out as "1".
        HttpClient.fromContext(this).addParam("page", "" + pageNo)
            .addParams(AdApiClient.addCommonParams(params, AdApiClient.TYPE_AD_PRIMARY))
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .addParam("only_mine", "1")
            .addParam("module_type", "1")
            .url("topic/list").request(object : HttpClient.HttpCallback<JsonObjectInfo<InformationInfo>>() {
                override fun onSuccess(data: JsonObjectInfo<InformationInfo>) {
                    if (data.code == 1) {
                        val info = data.data!!.info
                        if (info != null) {
                            // The page advances only here. A response with code 1 but null info
                            // just stops refreshing and leaves pageNo unchanged, so the next
                            // load-more asks for the same page again.
                            pageNo++
                            if (isInit) {
                                // The first page goes to onLoadSuccess and later pages go to
                                // setList, matching the isInit flag captured when the request was
                                // made.
                                refresh.onLoadSuccess(info)
                            } else {
                                refresh.setList(info)
                            }
                        } else {
                            refresh.finishRefreshing()
                        }
                    } else {
                        // A non-1 code stops the refresh indicator and shows the server's message.
                        refresh.finishRefreshing()
                        showError(data.msg)
                    }
                }

                // A failed request only stops the refresh indicator; no message is shown here.
                override fun onFailed(msg: String) {
                    refresh.finishRefreshing()
                }
            })
    }

    /**
     * Called by the adapter for every row. Each view is explicitly shown or hidden in every
     * branch, so nothing depends on the state a holder's views were left in.
     */
    private fun bindListData(holder: HolderHelper, post: VideoListBean) {
        // Rows without a uuid are hidden instead of bound, since deleting and opening a post both need it.
        if (post.uuid.isNotEmpty()) {
            holder.itemView.show()
            //设置头像和昵称
            if (post.head_img.isNotEmpty()) {
                holder.getView<ImageView>(R.id.iv_head).loadCircle(post.head_img, R.drawable.img_head_portrait_user)
            } else {
                holder.getView<ImageView>(R.id.iv_head).setImageResource(R.drawable.img_head_portrait_user)

            }
            holder.getView<TextView>(R.id.tv_name).text = post.author
            //显示分类名称
            holder.getView<View>(R.id.tv_column).show()
            holder.setText(R.id.tv_column, post.category_name)
            //设置帖子标题
            if (post.type == "4") {
                val videoInfo = post.videoInfo
                val carType = if (videoInfo?.carType == "1") "新车" else "二手车"
                holder.getView<TextView>(R.id.tv_title).show()
                holder.getView<TextView>(R.id.tv_title).text = carType + " " + videoInfo?.modelName
            } else if (post.title.isNotEmpty()) {
                holder.getView<TextView>(R.id.tv_title).show()
                holder.getView<TextView>(R.id.tv_title).text = post.title
            } else {
                holder.getView<TextView>(R.id.tv_title).hide()
            }
            //设置描述
            if (post.short_content.isNotEmpty()) {
                holder.getView<TextView>(R.id.tv_desc).show()
                holder.getView<TextView>(R.id.tv_desc).text = post.short_content
            } else {
                holder.getView<TextView>(R.id.tv_desc).hide()
            }
            //设置图片框
            bindCoverImages(holder, post)
            // 显示元信息
            holder.setText(R.id.tv_time, post.post_time)
            holder.setText(R.id.tv_see, post.visit_count)
            holder.setText(R.id.tv_zan, post.comment_count)
            holder.getView<View>(R.id.tv_delete).show()
            // Tapping delete only opens a confirmation dialog. deleteTopic runs solely from the
            // dialog's sure listener, with this row's uuid.
            holder.getView<View>(R.id.tv_delete).onClick {
                DialogBuilder(this@MyPostActivity)
                        .setMessage("确定要删除该帖吗？")
                        .setSureListener {
                            deleteTopic(post.uuid)
                        }
                        .create()
                        .show()
            }
            // Row taps go through DebounceClickListener. Type "4" opens the video screen and every
            // other type opens the topic detail screen.
            holder.itemView.setOnClickListener(DebounceClickListener {
                if (post.type == "4") {
                    //打开视频详情界面
                    openVideoActivity(post)
                } else {
                    //打开话题详情界面
                    openTopicDetail(post)
                }
            })
        } else {
            holder.itemView.hide()
        }
    }

    /**
     * Sends the uuid to the delete endpoint with app parameters. A null body is ignored, and
     * success or failure is read from BaseModel.status on the response text.
     */
    private fun deleteTopic(uuid: String) {
        HttpClient.fromContext(this).addParam("uuid", uuid).addParams(ApiClient.buildParams(ApiClient.TYPE_APP)).url("topic_authorized/destory").request(object : HttpClient.HttpCallback<JsonObject>() {
            override fun onFailed(msg: String?) {
                // On failure the message passed to onFailed is shown after the superclass
                // handling.
                super.onFailed(msg)
                showError(msg)
            }

            override fun onSuccess(data: JsonObject?) {
                data ?: return
                val baseModel = BaseModel(data.toString())
                if (baseModel.status) {
                    // Other EventBus subscribers are told to refresh their video lists. The event
                    // is tracked, and this list reloads through triggerRefresh.
                    EventBus.getDefault().post(Event.EventType.REFRESH_VIDEO_LIST)
                    EventTracker.trackSimpleEvent("删除我的帖子", "来源", "个人中心")
                    refresh.triggerRefresh()
                } else {
                    showError(baseModel.msg)
                }
            }
        })
    }

    /**
     * Records a tracking event with source, title and category, then opens TopicDetailActivity
     * with the uuid and cover image. The result extra "newCount" is read as a Pair.
     */
    private fun openTopicDetail(bean: VideoListBean) {
        val props = JSONObject()
        props.put("来源", "个人中心我的帖子")
        props.put("名称", bean.title)
        props.put("栏目分类", bean.category_name)
        EventTracker.trackEvent("进入话题详情页", props)
        val parts: Array<Pair<String, Any?>> = arrayOf("uuid" to bean.uuid, "image" to bean.cover_image)
        QQResult.with(this)
            .startWithPairs(Intent(this, TopicDetailActivity::class.java), *parts)
            .map {
                it.getSerializableExtra("newCount") as Pair<String?, String?>
            }
            .subscribe({
                // Each count is replaced only when the returned value is non-null, so a null first
                // or second keeps the row's current number. notifyChanged then redraws the list.
                it.first?.let { fir -> bean.visit_count = fir }
                it.second?.let { sec -> bean.comment_count = sec }
                refresh.adapter.notifyChanged()
            }, {
                it.printStackTrace()
            })
            .addToActivity(this)
    }

    /**
     * Opens VideoActivity with two boolean flags and the uuid. The result extra "counts" is read
     * as a Pair.
     */
    private fun openVideoActivity(bean: VideoListBean) {
        val parts: Array<Pair<String, Any?>> = listOf(
                "isVideoSellCar" to true,
                "fromMsg" to true,
                "uuid" to bean.uuid).toTypedArray()
        QQResult.with(this)
            .startWithPairs(Intent(this, VideoActivity::class.java), *parts)
            .subscribe({
                val counts = it.getSerializableExtra("counts") as Pair<String, String>
                // Unlike openTopicDetail, both counts are overwritten unconditionally from the
                // returned pair before the adapter is notified.
                bean.apply {
                    visit_count = counts.first
                    comment_count = counts.second
                }
                adapter.notifyChanged()
            }, {
                it.printStackTrace()
            })
            .addToActivity(this)
    }

    /**
     * Lays out up to three cover images depending on how many covers exist. No covers hides the
     * whole image area. Two or more covers show a row of equal thumbnails, and exactly one cover
     * shows a single wide image.
     */
    private fun bindCoverImages(holder: HolderHelper, post: VideoListBean) {
        val rl_image = holder.getView<RelativeLayout>(R.id.rl_image)
        val ll_image = holder.getView<LinearLayout>(R.id.ll_image)
        val view_back = holder.getView<View>(R.id.view_back)
        val iv_pause = holder.getView<ImageView>(R.id.iv_pause)
        if (post.coverImageFormat.isNullOrEmpty()) {
            rl_image.hide()
        } else {
            rl_image.show()
            val firstCover = post.coverImageFormat[0]
            val iv_gif1 = holder.getView<View>(R.id.iv_gif1)
            // The gif badge appears only when the cover's ext is exactly "gif"; every other value
            // hides it.
            iv_gif1.setVisible(firstCover.ext == "gif")
            val iv_img1 = holder.getView<ImageView>(R.id.iv_img1)
            iv_img1.loadImage(firstCover.image)
            if (post.coverImageFormat.size > 1) {
                holder.getView<View>(R.id.fl_img2).show()
                val secondCover = post.coverImageFormat[1]
                val iv_gif2 = holder.getView<View>(R.id.iv_gif2)
                iv_gif2.setVisible(secondCover.ext == "gif")
                val iv_img2 = holder.getView<ImageView>(R.id.iv_img2)
                iv_img2.loadImage(secondCover.image)
                if (post.coverImageFormat.size > 2) {
                    val thirdCover = post.coverImageFormat[2]
                    val iv_gif3 = holder.getView<View>(R.id.iv_gif3)
                    iv_gif3.setVisible(thirdCover.ext == "gif")
                    holder.getView<View>(R.id.fl_img3).show()
                    val iv_img3 = holder.getView<ImageView>(R.id.iv_img3)
                    iv_img3.loadImage(thirdCover.image)
                } else {
                    holder.getView<View>(R.id.fl_img3).hide()
                }
                val windowMetrics = resources.displayMetrics
                val sWidth = windowMetrics.widthPixels
                //多图时按三等分宽度计算高度
                val height = (sWidth - dip(42)) / 3f
                ll_image.layoutParams.height = height.toInt()
                // Assigning the same params object back through the setter makes the view
                // re-layout with the changed height; only mutating the field would not.
                ll_image.layoutParams = ll_image.layoutParams
                // The video overlay and pause icon are used only in the single-image layout, so
                // they are hidden for multi-image rows.
                view_back.hide()
                iv_pause.hide()
            } else {
                holder.getView<View>(R.id.fl_img2).hide()
                holder.getView<View>(R.id.fl_img3).hide()
                val windowMetrics = resources.displayMetrics
                val sWidth = windowMetrics.widthPixels
                //单图按 690:388 的比例计算高度
                val height = (sWidth - dip(30)) * 388f / 690
                ll_image.layoutParams.height = height.toInt()
                ll_image.layoutParams = ll_image.layoutParams
                // Type "4" posts get a dark back view sized to the image height plus a pause icon
                // over the single cover. Other types hide both.
                if ("4" == post.type) {
                    view_back.layoutParams.height = height.toInt()
                    view_back.layoutParams = view_back.layoutParams
                    view_back.show()
                    iv_pause.show()
                } else {
                    view_back.hide()
                    iv_pause.hide()
                }
            }
        }
    }
}
