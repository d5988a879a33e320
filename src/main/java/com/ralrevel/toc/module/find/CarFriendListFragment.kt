/*
 * Shows a paged list of topic posts for one column, loaded from the "topic/list" endpoint into a
 * RefreshLayout. newInstance stores the column id in the arguments, onViewCreated copies it into
 * columnId, onFirstViewCreated wires the adapter, footer and listeners, and onFirstVisible asks
 * the list to refresh. loadData requests pages with the shared page counter and keeps the first
 * category list it receives. bindListData and bindCover fill each row, and a row click opens the
 * detail screen and writes the returned counts back into the row's bean.
 */
package com.ralrevel.toc.module.find

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.extensions.add as addToFragment

import app.extensions.emptyImage
import app.extensions.emptyText
import app.extensions.footer
import app.extensions.hide
import app.extensions.loadCircle
import app.extensions.loadImage
import app.extensions.setVisible
import app.extensions.show
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.refresh.TopicFooterLayout
import com.privetor.data.JsonObjectInfo
import com.privetor.data.infomation.CategoryInfo
import com.privetor.data.infomation.InformationInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.fragment.BaseFragment
import com.privetor.util.EventTracker
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.DebounceClickListener
import com.ralrevel.toc.module.integral.IntegralManager
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.branerio.library.RefreshLayout
import com.branerio.result.QQResult
import kotlinx.android.synthetic.main.fragment_car_friend_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.json.JSONObject

class CarFriendListFragment : BaseFragment() {

    /**
     * The category travels in the arguments bundle so Android can rebuild the fragment with it; a
     * null category later becomes an empty columnId.
     */
    companion object Factory {
        fun newInstance(category: String?): CarFriendListFragment {
            val fragment = CarFriendListFragment()
            val args = Bundle()
            args.putString("category", category)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Next page to request: reset to 1 on refresh and raised only after a response that carries a
     * list, so a failed load asks for the same page again.
     */
    private var page = 1
    /**
     * Sent as column_id on every request; stays empty when no category argument was given.
     */
    private var columnId = ""
    /**
     * Filled from the first successful response that holds categories and never replaced
     * afterwards; only the click tracking reads it.
     */
    private var categories = listOf<CategoryInfo>()

    /**
     * Scrolls to the top, starts a refresh and shows the spinner 64dp down; the context for the
     * dip conversion falls back from activity to context to the application instance when the
     * earlier ones are null.
     */
    override fun onFirstVisible() {
        refresh_list.recyclerView.scrollToPosition(0)
        refresh_list.triggerRefresh()
        refresh_list.getSwipeRefreshLayout().setProgressViewOffset(true, 0, (activity ?: context ?: Car300Application.getInstance()).dip(64))
        refresh_list.getSwipeRefreshLayout().isRefreshing = true
    }

    /**
     * Swipe is disabled, so a refresh comes only from triggerRefresh; both listeners go through
     * loadData, where true restarts at page 1 and false appends the next page.
     */
    override fun onFirstViewCreated() {
        refresh_list
                .setAdapter(RBAdapter<VideoListBean>(context).setLayoutId(R.layout.item_list_car_friend)
                        .setBindListener(this::bindListData))
                .setFooter(TopicFooterLayout(context).apply {
                    createFooterView(AbsListView.LayoutParams(matchParent, wrapContent))
                })
                .setErrorLayout(R.layout.layout_topic_bad_network)
                .setEmptyImage(R.drawable.message_default)
                .setEmptyText("暂无数据")
                .setSwipeEnabled(false)
                .setRefreshListener { loadData(true) }
                .setLoadMoreListener { loadData(false) }
                .setLayoutManager(LinearLayoutManager(context))

    }

    /**
     * Rows are recycled, so every optional view gets an explicit show or hide in both branches;
     * otherwise a hidden view from an earlier row would stay hidden.
     */
    private fun bindListData(holder: HolderHelper, bean: VideoListBean) {
        val iconName = holder.getView<ImageView>(R.id.iv_head)
        if (bean.head_img.isNotEmpty()) {
            iconName.loadCircle(bean.head_img, R.drawable.img_head_portrait_user)
        } else {
            iconName.setImageResource(R.drawable.img_head_portrait_user)
        }
        holder.getView<TextView>(R.id.tv_name).text = bean.author

        holder.getView<TextView>(R.id.tv_car_desc).apply {
            val subTitle = bean.yourcheSubTitle
            if (subTitle.isNullOrEmpty()) {
                hide()
            } else {
                show()
                text = subTitle
            }
        }

        val title = holder.getView<TextView>(R.id.tv_title)
        if (bean.title.isNotEmpty()) {
            title.show()
            title.text = bean.title
        } else {
            title.hide()
        }

        holder.getView<TextView>(R.id.tv_desc).apply {
            // Whitespace-only content counts as empty, and the text shown is the trimmed form.
            if (bean.short_content.trim().isNotEmpty()) {
                show()
                text = bean.short_content.trim()
            } else {
                hide()
            }
        }

        bindCover(holder, bean)

        with(holder) {
            setText(R.id.tv_time, bean.post_time)
            setText(R.id.tv_see, bean.visit_count)
            setText(R.id.tv_zan, bean.comment_count)
            itemView.setOnClickListener(DebounceClickListener {
                // A row without a uuid is still bound, but its click does nothing, since the
                // click handler needs the uuid to open the detail page.
                if (bean.uuid.isEmpty()) return@DebounceClickListener
                // The task is reported before the tracking event and before the detail screen
                // opens.
                IntegralManager.doTask("task_scan")

                val json = JSONObject().apply {
                    put("来源", "发现车友圈")
                    put("名称", bean.title)

                    // With a column id set, the label is the name of the category whose id
                    // matches, and it is left out when none matches. Without a column id the first
                    // category is used, e.g. columnId "" with categories [A, B] logs A.
                    if (columnId.isNotEmpty()) {
                        categories.indices
                                .firstOrNull { columnId == categories[it].id }
                                ?.let { put("栏目分类", categories[it].name) }
                    } else if (categories.isNotEmpty()){
                        put("栏目分类", categories[0].name)
                    }
                }
                EventTracker.trackEvent("进入话题详情页", json)

                // The click can only fire while the view is attached, and the code relies on
                // activity being non-null then.
                val fragmentActivity = activity!!
                // The detail screen is started for a result, and the subscription is handed to the
                // fragment through the add extension.
                QQResult.with(fragmentActivity).startWithPairs(Intent(fragmentActivity, TopicDetailActivity::class.java),
                        "uuid" to bean.uuid,
                        "image" to bean.cover_image)
                        // the detail page hands back the updated visit and comment counts
                        .map { it.getSerializableExtra("newCount") as Pair<String?, String?> }
                        .subscribe({ (first, second) ->
                            first?.let { bean.visit_count = it }
                            second?.let { bean.comment_count = it }

                            refresh_list.adapter.notifyChanged()
                        }, {
                            it.printStackTrace()
                        })
                        .addToFragment(this@CarFriendListFragment)
            })
        }
    }

    /**
     * Lays out up to three cover thumbnails. With two or more images the strip is a third of the
     * screen width minus 42dp tall, e.g. 1080px at density 3 gives (1080 − 126) / 3 = 318px. A
     * single image uses a 690:388 ratio of the width minus 30dp, e.g. (1080 − 90) × 388 / 690 ≈
     * 556px.
     */
    private fun bindCover(holder: HolderHelper, bean: VideoListBean) {
        val coverImages = bean.coverImageFormat
        with(holder) {
            val llImg = getView<LinearLayout>(R.id.ll_image)
            val viewBack = getView<View>(R.id.view_back)
            val ivPause = getView<ImageView>(R.id.iv_pause)
            // An empty or null cover list hides the strip and the video overlay together.
            if (coverImages!=null && coverImages.isNotEmpty()) {
                llImg.show()
                getView<View>(R.id.iv_gif1).setVisible(coverImages[0].ext == "gif")
                getView<ImageView>(R.id.iv_img1).loadImage(coverImages[0].image)
                val flImg3 = getView<FrameLayout>(R.id.fl_img3)
                val flImg2 = getView<FrameLayout>(R.id.fl_img2)
                if (coverImages.size > 1) {
                    flImg2.show()
                    getView<View>(R.id.iv_gif2).setVisible(coverImages[1].ext == "gif")
                    getView<ImageView>(R.id.iv_img2).loadImage(coverImages[1].image)
                    if (coverImages.size > 2) {
                        getView<View>(R.id.iv_gif3).setVisible(coverImages[2].ext == "gif")
                        flImg3.show()
                        getView<ImageView>(R.id.iv_img3).loadImage(coverImages[2].image)
                    } else {
                        flImg3.hide()
                    }
                    llImg.layoutParams.height = ((context!!.resources.displayMetrics.widthPixels - (activity ?: context ?: Car300Application.getInstance()).dip(42)) / 3f).toInt()

                    // Assigning the same params object back makes the view apply the new height,
                    // which changing the field alone does not do.
                    llImg.layoutParams = llImg.layoutParams
                    viewBack.hide()
                    ivPause.hide()
                } else {
                    flImg2.hide()
                    flImg3.hide()
                    llImg.layoutParams.height = (388f * (context!!.resources.displayMetrics.widthPixels - (activity ?: context ?: Car300Application.getInstance()).dip(30)) / 690).toInt()
                    llImg.layoutParams = llImg.layoutParams

                    // Only a single mp4 cover gets the dark overlay and pause icon; the overlay is
                    // sized to the strip's height.
                    if ("mp4" == coverImages[0].ext) {
                        viewBack.layoutParams.height = llImg.layoutParams.height
                        viewBack.layoutParams = viewBack.layoutParams
                        viewBack.show()
                        ivPause.show()
                    } else {
                        viewBack.hide()
                        ivPause.hide()
                    }
                }
            } else {
                llImg.hide()
                viewBack.hide()
                ivPause.hide()
            }
        }
    }

    /**
     * Both the refresh and the load-more path come here; only isRefresh decides whether page
     * resets and whether the list is replaced or appended.
     */
    private fun loadData(isRefresh:Boolean) {
        // The list is looked up again from rootView, and each use is null-safe.
        val refreshLayout = rootView.findViewById<RefreshLayout>(R.id.refresh_list)
        if (isRefresh)
            page = 1
        HttpClient.fromFragment(this)
                .param("page", "${page}")
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .param("column_id", columnId)
                .param("module_type", "1")
                .url("topic/list")
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<InformationInfo>>() {
                    override fun onSuccess(obj: JsonObjectInfo<InformationInfo>) {
                        // A response that is not a success is routed to onFailed with its message,
                        // so server errors and transport errors get the same handling.
                        if (!HttpClient.isSuccess(obj)) {
                            onFailed(obj.msg)
                            return
                        }
                        if (categories.isEmpty()) categories = obj.data.category?: emptyList()
                        val list = obj.data.info
                        // A missing info list is also treated as a failure: page is not raised and
                        // the error layout shows. An empty list still counts as data and moves
                        // page forward.
                        if (list != null) {
                            page++
                            if (isRefresh)
                                refreshLayout?.setData(list)
                            else
                                refreshLayout?.addData(list)
                        } else {
                            onFailed(obj.msg)
                        }
                    }

                    // Shows the error layout on the list and a toast with the message, which may
                    // be null when the failure comes from a response without one.
                    override fun onFailed(s: String?) {
                        refreshLayout?.showLoadError()
                        showToast(s)
                    }
                })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle or a null category both give an empty column filter.
        columnId =  arguments?.getString("category")?:""
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated without attaching it; the container only supplies the layout
        // params.
        return inflater!!.inflate(R.layout.fragment_car_friend_list, container, false)
    }
}
