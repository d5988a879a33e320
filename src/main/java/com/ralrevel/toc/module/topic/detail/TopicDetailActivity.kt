/*
 * Shows one topic and its paged comment list. onCreate reads the topic uuid, creates a
 * TopicDetailPresenter that loads the detail, and wires the list headers, the sort tabs and the
 * refresh and load-more callbacks. The presenter reports back through bindTopicDetail,
 * updateComments, onCommentLoadFailed and showStateError. bindTopicDetail renders the body in a
 * new WebView and switches the bottom bar between a normal comment mode and a guess mode. New
 * comments and replies, whether from the dialog, the guess popup or the comment detail screen, are
 * merged into the list in place. finish returns the final comment count to the caller.
 */
package com.ralrevel.toc.module.topic.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.component.TopicDetailSimpleTab
import com.branerio.library.callback.LoadMoreListener
import com.privetor.component.refresh.interfaces.NoDataLayout
import com.branerio.library.callback.RefreshListener
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.data.topic.TopicComment
import com.privetor.data.topic.TopicDetailGuessAnswerInfo
import com.privetor.data.topic.TopicDetailInfo
import com.privetor.util.AppUtils
import com.privetor.util.UiUtils
import com.privetor.util.EventTracker
import com.privetor.util.log.LocationChecks
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.component.DebounceClickListener
import com.ralrevel.toc.helper.BannerHelper
import com.ralrevel.toc.helper.BannerImageLoader
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.toc.helper.BlackListChecker
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.AppPrefs.UserCenterPrefs
import com.ralrevel.toc.helper.fromHtml
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.module.integral.IntegralManager
import com.ralrevel.toc.module.topic.TopicCommentDialog
import com.ralrevel.toc.module.topic.TopicCommentHelper
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.bean.SHARE_MEDIA
import com.youth.banner.Banner

import app.extensions.bold

import app.extensions.fontColor

import app.extensions.getColorCompat

import app.extensions.getScreenWidth

import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import app.extensions.loadCircle

import app.extensions.show

import app.extensions.toast

import app.route.Router
import app.route.goLoginCheckedWith

import app.net.config.ApiHost
import app.net.HttpClient


import kotlinx.android.synthetic.main.activity_topic_detail.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

/**
 * Acts as the view side of TopicDetailPresenter and as the comment dialog's listener. Shared
 * fields such as currentComment, inputComments and shareOnStart connect the click handlers to the
 * callbacks that arrive later.
 */
class TopicDetailActivity : BaseActivity(), TopicCommentDialog.CommentListener {
    /**
     * The "image" extra may hold several comma-separated URLs, and only the first is used as the
     * share thumbnail: "a.jpg,b.jpg" becomes "a.jpg". An empty topic title falls back to the fixed
     * promotional line, which is also used as the description.
     */
    private fun shareTopic(detailInfo: TopicDetailInfo, source: String) {
        var shareimg = intent.getStringExtra("image")
        if (shareimg != null && shareimg.contains(",")) {
            shareimg = shareimg.split(",").get(0)
        }
        // uuid is assigned in onCreate before any click handler that reaches this method is bound,
        // so the lateinit is always set here.
        val shareurl = "${DataLoader.getServerURL()}/h5pages/H5pages/topicDetail?uuid=$uuid"
        ShareUtils.showShareDialogWithLink(
            this,
            shareurl,
            if (detailInfo.getTitle().length > 0) detailInfo.getTitle() else "这篇文章已经引发热烈讨论，赶快来看看吧！",
            shareimg,
            "这篇文章已经引发热烈讨论，赶快来看看吧！",
            object : ShareUtils.ToastShareListener(this) {
                // Tracking fires when a share target actually starts, not when the dialog opens.
                // It records the source label passed in by the caller.
                override fun onStart(media: SHARE_MEDIA?) {
                    super.onStart(media)
                    EventTracker.trackSimpleEvent("话题详情页点分享按钮", "来源", source)
                }
            }
        )
        // Only logged-in users get the flag. onStart then credits the share task when the user
        // returns from the share target.
        if (LoginHelper.isLoggedIn()) shareOnStart = true
    }

    /**
     * Set by shareTopic, then consumed and cleared in onStart, so one share credits the task at
     * most once.
     */
    private var shareOnStart = false

    /**
     * Used to launch TopicCommentDetailActivity. onActivityResult ignores results that carry any
     * other code.
     */
    private val requestCode: Int = 1000
    /**
     * Null until the first bindTopicDetail. Each bind replaces it with a fresh instance, and the
     * lifecycle overrides forward pause, resume and destroy to whichever instance is current.
     */
    private var webView: WebView? = null
    private val reportReasons = arrayListOf("内容低俗", "血腥暴力", "反动议论", "非法广告", "其他问题")


    /**
     * Opens a bottom popup that lists reportReasons. Picking any row shows a confirmation message
     * and closes it, and so does the cancel view.
     */
    private fun showReportPopup() {
        val view = View.inflate(this, R.layout.pop_topic_report, null)
        val popupWindow =
            PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        val listView = view.find<ListView>(R.id.lv_list)
        listView.adapter =
            ArrayAdapter(this, R.layout.item_topic_report_pop, com.caltevio.activity.R.id.tv_content, reportReasons)
        listView.setOnItemClickListener { _, _, _, _ ->
            showError("举报成功")
            popupWindow.dismiss()
        }

        view.find<View>(com.branerio.imlib.R.id.tv_cancel).onClick {
            popupWindow.dismiss()
        }

        // Every way of closing the popup goes through this listener: picking a row, cancel, an
        // outside touch or back. So the 0.4 dimming set below is always undone.
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            val wl = window.attributes
            wl.alpha = 1f
            window.attributes = wl
        })

        popupWindow.isOutsideTouchable = true
        popupWindow.animationStyle = R.style.assess_dialog_anim
        popupWindow.showAtLocation(topic_list, Gravity.BOTTOM, 0, 0)
        // The window is dimmed after the popup is shown. The dismiss listener was registered
        // beforehand, so the dim is always paired with a restore.
        val wl = window.attributes
        wl.alpha = 0.4f
        window.attributes = wl
    }

    /**
     * Opens a full-screen popup with four fixed answers, A to D. The user picks one and submits it
     * through submitGuess.
     */
    fun showGuessPopup() {
        val view = layoutInflater.inflate(R.layout.layout_topic_detail_guess_pop, null)
        val popupWindow = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        // The header image height is screen width × 180 / 750 in integer arithmetic, then +0.5 and
        // truncated. A 1080 px wide screen gives 194400 / 750 = 259, then 259.5, then 259 px.
        view.find<ImageView>(com.caltevio.activity.R.id.iv_head).layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (UiUtils.getDisplayMetrics(this).widthPixels * 180 / 750 + 0.5f).toInt())
        view.find<View>(com.ralrevel.gdmm.R.id.close).onClick {
            popupWindow.dismiss()
        }
        val rvAnswer = view.find<RecyclerView>(R.id.rv_answer)
        // All four answers fit in one row of this 4-column grid, so vertical scrolling is turned
        // off and the grid stays fixed.
        rvAnswer.layoutManager = object : GridLayoutManager(this, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val answerList = arrayListOf(
            TopicDetailGuessAnswerInfo("A", false),
            TopicDetailGuessAnswerInfo("B", false),
            TopicDetailGuessAnswerInfo("C", false),
            TopicDetailGuessAnswerInfo("D", false)
        )
        rvAnswer.adapter = RBAdapter<TopicDetailGuessAnswerInfo>(this, answerList)
            .setLayoutId(R.layout.item_topic_detail_guess_list)
            .setBindListener(object : ItemBinder<TopicDetailGuessAnswerInfo> {
                override fun convert(holder: HolderHelper, item: TopicDetailGuessAnswerInfo) {
                    val tvItem = holder.getView(R.id.tv_item) as TextView
                    tvItem.text = item.answer
                    if (item.isChecked) {
                        tvItem.setBackgroundResource(R.drawable.button_corners_2dp_solid_white_stroke_ff6600)
                        tvItem.setTextColor(getColorCompat(R.color.orange))
                    } else {
                        tvItem.setBackgroundResource(R.drawable.button_corners_2dp_solid_white_stroke_f0f0f0)
                        tvItem.setTextColor(getColorCompat(R.color.text1))
                    }
                    // A tap enforces single choice. It marks the tapped letter checked and all
                    // others unchecked, then rebinds every item so the orange and grey styles
                    // follow.
                    holder.getItemView().setOnClickListener {
                        for (i in 0 until answerList.size) {
                            answerList[i].isChecked = answerList[i].answer == item.answer
                        }
                        rvAnswer.adapter!!.notifyDataSetChanged()
                    }
                }
            })
        // Submits the first checked answer and closes the popup. If nothing is checked, the loop
        // reaches index 3 (the last one) unchecked and shows the "choose an answer" prompt
        // instead. Because at most one answer is checked, the break ends the scan after the first
        // hit.
        view.find<View>(com.caltevio.activity.R.id.tv_submit).onClick {
            val size = answerList.size
            for (i in 0 until size) {
                if (!answerList[i].isChecked) {
                    if (i == answerList.size - 1) {
                        showError("请选择答案")
                    }
                    continue
                }
                submitGuess(answerList[i].answer)
                popupWindow.dismiss()
                break
            }
        }
        popupWindow.showAtLocation(find<View>(com.caltevio.activity.R.id.fl_content), Gravity.BOTTOM, 0, 0)
    }

    /**
     * Posts the chosen letter as a comment on this topic. A success whose data is a JSON object
     * goes on to onGuessSubmitted.
     */
    private fun submitGuess(answer: String) {
        HttpClient.with(this)
            .path("topic_authorized/add_comment")
            .baseUrl(ApiHost.getUrl(ApiHost.DEFAULT))
            .param("uuid", uuid)
            .param("comment", answer)
            .request(object : HttpClient.Callback<JsonObjectInfo<JsonElement>>() {
                override fun onSuccess(obj: JsonObjectInfo<JsonElement>?) {
                    if (HttpClient.isSuccess(obj)) {
                        if (obj!!.data.isJsonObject) {
                            val json = obj.data.asJsonObject
                            onGuessSubmitted(json)
                            return
                        }
                    }
                    // This line is reached when the response is not a success or its data is not
                    // an object. It shows the server's message.
                    showError(obj!!.msg)
                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    showError(msg)
                }
            })
    }

    // 竞猜提交成功后，把返回的评论插入列表
    private fun onGuessSubmitted(json: JsonObject) {
        // comment_count, uuid, commenter and comment are read as primitives. head_img alone is
        // tolerated when absent, JSON null or not a primitive, and falls back to "".
        val commentCount = json.getAsJsonPrimitive("comment_count").asString
        val commentUuid = json.getAsJsonPrimitive("uuid").asString
        val commenter = json.getAsJsonPrimitive("commenter").asString
        val commentText = json.getAsJsonPrimitive("comment").asString
        val headImgElement = json.get("head_img")
        val headImg = if (headImgElement is JsonPrimitive) headImgElement.asString else ""
        // Builds the row locally with time "刚刚" and zero praises, so it can be prepended without
        // reloading. onCommentCreated then updates the counts and the list.
        val newComment = TopicComment()
        newComment.setCommenter(commenter)
        newComment.setComment(commentText)
        newComment.comment_time = "刚刚"
        newComment.setPraise_count("0")
        newComment.uuid = commentUuid
        newComment.head_img = headImg
        onCommentCreated(commentCount, newComment)
        // Puts the guess button into the same disabled state that bindTopicDetail uses for
        // guess_status "2".
        tv_guess.setBackgroundColor(getColorCompat(R.color.text4))
        tv_guess.isClickable = false
        tv_guess.text = "已参与竞猜"
    }

    /**
     * The comment whose detail screen was last opened from a row. onReplyCreated and
     * onActivityResult change this object in place, and they do nothing to the list when it is
     * null.
     */
    internal var currentComment: TopicComment? = null

    /**
     * Created in onCreate before anything else uses it. The list callbacks, finish and the click
     * handlers all depend on it.
     */
    internal lateinit var presenter: TopicDetailPresenter

    /**
     * Taken from the "uuid" extra, or "" if the extra is missing. It keys the draft in
     * inputComments and appears in the share link.
     */
    private lateinit var uuid: String
    /**
     * These two flags come from intent extras. They only decide which analytics event
     * bindTopicDetail sends.
     */
    private var fromMessage = false
    private var fromPraiseMessage = false

    /**
     * The comment count label in the topic header. Its text is what finish returns, so every count
     * update writes here.
     */
    private var commentCountView: TextView? = null
    /**
     * There are two pairs of sort tabs. One pair sits in the commentSortType list header and the
     * other in the floating sort_type bar. All four join sortTabGroup so they stay in sync.
     */
    private var hotSortTab: TopicDetailSimpleTab? = null
    private var timeSortTab: TopicDetailSimpleTab? = null
    private var hotTab: TopicDetailSimpleTab? = null
    private var timeTab: TopicDetailSimpleTab? = null
    /**
     * The pending auto-dismiss for the guide bubble. It is non-null only while it is scheduled,
     * which lets dismissGuideTip run it early.
     */
    private var dismissTipTask: Runnable? = null
    // 回到此Activity时候保留listview显示的第一项和第一项的位置
    private var savedFirstPosition = 0
    /**
     * The pixel top of the first visible child, saved together with savedFirstPosition. The
     * rl_count click uses both to return to the reading position.
     */
    private var savedTopOffset = 0
    /**
     * Order matters here. uuid must be read before the presenter is built, and the header tabs
     * must be looked up before commentSortType is added to the list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.activity_topic_detail)
        setTitleBar("", R.drawable.left_arrow, R.drawable.car_share_blk)
        icon1.onClick { finish() }
        fromMessage = intent.getBooleanExtra("fromMsg", false)
        fromPraiseMessage = intent.getBooleanExtra("fromTopicPraiseMsg", false)
        uuid = intent.getStringExtra("uuid") ?: ""
        presenter = TopicDetailPresenter(this, uuid)
        presenter.loadDetail()
        // These lookups search inside the commentSortType header view, giving the pair of tabs
        // that scrolls with the list.
        hotSortTab = commentSortType.find(com.caltevio.activity.R.id.tds_hot)
        timeSortTab = commentSortType.find(com.caltevio.activity.R.id.tds_time)
        hotSortTab!!.setText("按热度")
        timeSortTab!!.setText("按时间")
        sortTabGroup.addTab(hotSortTab!!)
        sortTabGroup.addTab(timeSortTab!!)
        // commentSortType is not yet attached to the list at this point. So the activity-wide
        // lookup of the same ids finds the copies in the layout's own floating sort bar, which
        // gives a second pair.
        hotTab = find(com.caltevio.activity.R.id.tds_hot)
        timeTab = find(com.caltevio.activity.R.id.tds_time)
        hotTab!!.setText("按热度")
        timeTab!!.setText("按时间")
        sortTabGroup.addTab(hotTab!!)
        sortTabGroup.addTab(timeTab!!)
        // No selection listener exists yet, because bindTopicDetail sets it. So this only marks
        // the "按热度" tabs checked and loads nothing.
        sortTabGroup.onClick(hotSortTab!!)
        // topicDetail becomes list position 0 and the sort header becomes position 1, so comment
        // rows start at 2. GoneNoDataLayout keeps the list's own empty view hidden, because empty
        // and error states are shown by listStateView as a footer.
        topic_list.addHeader(topicDetail)
            .addHeader(commentSortType)
            .setLoading(false)
            .setRefreshing(false)
            .build()
            .replaceNoDataLayout(GoneNoDataLayout(this))
            .setLoadMoreListener(object : LoadMoreListener {
                // Load-more passes true and pull-to-refresh passes false. The presenter echoes
                // that flag back into updateComments or onCommentLoadFailed.
                override fun onLoadMore() {
                    presenter.loadComments(true)
                }
            })
            .setRefreshListener(object : RefreshListener {
                override fun onRefresh() {
                    presenter.loadComments(false)
                }
            }).setScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//空闲
                        // lastVisiblePosition 0 means the topic header alone fills the screen.
                        // Only then is the scroll position inside the body saved, for the rl_count
                        // button to restore later.
                        if (view!!.lastVisiblePosition == 0) {
                            //获取第一项可见，来保存position
                            savedFirstPosition = view.firstVisiblePosition
                            //获取第一项
                            val v: View? = view.getChildAt(0)
                            //获取top的值
                            savedTopOffset = v?.top ?: 0
                        }
                    }
                }

                override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                    // Once position 1 or later is the first visible item, the body header has
                    // scrolled off. The floating sort bar then appears so that a sort control is
                    // always reachable.
                    if (firstVisibleItem >= 1) {
                        sort_type.show()
                    } else {
                        sort_type.hide()
                    }
                }
            })
        topic_list.setAdapter(GenericListAdapter<TopicComment>(this)
            .setLayoutId(R.layout.item_topic_detail_comment)
            .setItemBinder(object : ItemBinder<TopicComment> {
                override fun convert(holder: HolderHelper, item: TopicComment) {
                    bindCommentHolder(holder, item)
                }
            })
        )

    }


    /**
     * The WebView is stopped and destroyed before super.onDestroy. webView is null when no detail
     * was ever bound.
     */
    override fun onDestroy() {
        webView?.run {
            stopLoading()
            destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    /**
     * Runs when the user comes back from a share target. It credits the share task once and clears
     * the flag.
     */
    override fun onStart() {
        super.onStart()
        if (shareOnStart) {
            IntegralManager.doTask("task_share")
            shareOnStart = false
        }
    }

    /**
     * Shows a bubble image above the bottom comment entry. It is skipped when UserCenterPrefs
     * reports comments already shown or LocationChecks disallows it. It closes by itself after
     * 5000 ms through dismissTipTask.
     */
    private fun showGuidePopup() {
        LocationChecks.canShowPopup(this)
        if (UserCenterPrefs.isCommentsShown()) {
            return
        }
        if (!LocationChecks.isAllowed(this)) {
            return
        }
        val imageView = ImageView(this)
        imageView.setImageResource((R.drawable.pop_jifen_bubble_detail))
        val popupWindow =
            PopupWindow(
                imageView,
                dip(128),
                dip(47),
                false
            )
        popupWindow.animationStyle = (R.style.pop_fade_in_out)
        popupWindow.setOnDismissListener(PopupDismissListener)
        //控制popupwindow显示的位置
        tv_commenter.post(Runnable {
            val location = Rect()
            tv_commenter.getGlobalVisibleRect(location)
            popupWindow.showAtLocation(
                tv_commenter, Gravity.NO_GRAVITY, dip(9),
                location.top - dip(45)
            )
        })
        // The task clears its own reference when it runs. After that, dismissGuideTip sees null
        // and returns early.
        dismissTipTask = Runnable {
            popupWindow.dismiss()
            dismissTipTask = null
        }
        tv_commenter.postDelayed(dismissTipTask, 5000)
    }

    // 立即执行尚未到时的提示关闭任务
    private fun dismissGuideTip() {
        if (dismissTipTask == null) {
            return
        }
        // The scheduled 5 s run is cancelled and the task is posted to run at once. This closes
        // the bubble before finish tears down the window.
        tv_commenter.removeCallbacks(dismissTipTask)
        tv_commenter.post(dismissTipTask)
    }

    /**
     * The topic body header, inflated once and reused by every bindTopicDetail.
     */
    private val topicDetail: View by lazy {
        View.inflate(this, R.layout.layout_topic_detail, null)
    }

    private val commentSortType: View by lazy {
        View.inflate(this, R.layout.layout_topic_detail_comment_sort_type, null)
    }

    /**
     * Unsent comment drafts keyed by topic uuid. onDialogDismissed fills it, and the comment
     * dialog is reopened with the stored text.
     */
    internal val inputComments: HashMap<String, String> by lazy {
        HashMap<String, String>()
    }

    /**
     * A footer used for both the "no comment" and "network error" states. It is added only when
     * the list has no footer yet, so it never appears twice.
     */
    private val listStateView: TopicCommentStateView by lazy {
        TopicCommentStateView(this)
    }

    private val listView: ListView by lazy {
        topic_list.listView
    }

    /**
     * Created at construction time, so onCreate can register tabs before any listener exists.
     */
    private val sortTabGroup = SortTabGroup()



    /**
     * The footer goes away on any load-more and on any first page that has rows. A first page with
     * no rows shows the "no comment" footer instead. Load-more pages go through setList and first
     * pages through onLoadSuccess. When showLabel is true, TopicCommentHelper is asked to bring
     * position 1, the sort header, into view.
     */
    fun updateComments(list: List<TopicComment>, isLoadMore: Boolean, showLabel: Boolean) {
        if (isLoadMore || !list.isEmpty()) {
            listView.removeFooterView(listStateView)
        } else {
            listStateView.showNoComment()
            if (listView.footerViewsCount == 0) {
                listView.addFooterView(listStateView)
            }
        }
        if (isLoadMore) {
            topic_list.setList(list)
        } else {
            topic_list.onLoadSuccess(list)
        }
        topic_list.finishRefreshing()
        if (showLabel) {
            TopicCommentHelper.scrollToPositionIfNeeded(listView, 1)
        }
    }

    /**
     * Hides the content and the share icon and shows state_view. isTopic true shows the deleted
     * state and false shows the bad-network state. The reload click restores the content and asks
     * the presenter to load the detail again.
     */
    fun showStateError(isTopic: Boolean, errorMsg: String?) {
        if (errorMsg != null) {
            toast(this, errorMsg)
        }
        hideLoading()
        icon2.hide()
        if (isTopic) {
            state_view.showDeleted()
        } else {
            state_view.showBadNetwork()
        }
        ll_content.hide()
        state_view.setReloadClick(View.OnClickListener {
            ll_content.show()
            state_view.hide()
            presenter.loadDetail()
        })
    }

    /**
     * A failed load-more is shown inline by the list. A failed first page shows the network-error
     * footer, whose reload button triggers a full refresh.
     */
    fun onCommentLoadFailed(isLoadMore: Boolean, errorMsg: String?) {
        toast(this, errorMsg)
        if (isLoadMore) {
            topic_list.showLoadError()
        } else {
            hideLoading()
            listStateView.showNetworkError()
            if (listView.footerViewsCount == 0) {
                listView.addFooterView(listStateView)
            }
            listStateView.setReloadListener(View.OnClickListener { topic_list.triggerRefresh() })
        }
    }

    /**
     * The badge is hidden for "" and "0". Otherwise its left margin shrinks by 2 dp per extra
     * digit: "7" gets 26 dp and "1234" gets 20 dp. Five or more digits keep whatever margin was
     * set last.
     */
    fun updateCommentCount(bottomCount: String) {
        if (bottomCount.isEmpty() || bottomCount == "0") {
            tv_count.hide()
        } else {
            val size = bottomCount.length
            tv_count.text = bottomCount
            val layoutParams = tv_count.layoutParams as ViewGroup.MarginLayoutParams
            tv_count.show()
            when (size) {
                1 -> {
                    layoutParams.leftMargin = dip(26F)
                }

                2 -> {
                    layoutParams.leftMargin = dip(24F)
                }

                3 -> {
                    layoutParams.leftMargin = dip(22F)
                }

                4 -> {
                    layoutParams.leftMargin = dip(20F)
                }
            }
            tv_count.layoutParams = layoutParams
        }
    }



    /**
     * May run more than once, for example after a reload from showStateError or after logging in
     * through the guess button. It rebinds every header view and listener each time, and starts a
     * comment refresh first.
     */
    fun bindTopicDetail(detailInfo: TopicDetailInfo) {
        topic_list.triggerRefresh()
        if (fromMessage) {
            val topicInfo = JSONObject()
            topicInfo.put("来源", "消息查看原帖")
            topicInfo.put("名称", detailInfo.getTitle())
            EventTracker.trackEvent("进入话题详情页", topicInfo)
        }
        if (fromPraiseMessage) {
            val topicInfo = JSONObject()
            topicInfo.put("来源", "帖子获赞消息")
            topicInfo.put("名称", detailInfo.getTitle())
            EventTracker.trackEvent("进入话题详情页", topicInfo)
        }

        topicDetail.find<TextView>(R.id.tv_topic_title).run {
            if (detailInfo.getTitle().length > 0) {
                text = detailInfo.getTitle()
            } else {
                hide()
            }
        }
        if (detailInfo.getHead_img().length > 0) {
            topicDetail.find<ImageView>(com.caltevio.activity.R.id.iv_head)
                .loadCircle(detailInfo.getHead_img(), R.drawable.img_head_portrait_user)
        }
        topicDetail.find<TextView>(R.id.tv_topic_author).text = detailInfo.getAuthor()
        topicDetail.find<TextView>(R.id.tv_topic_date).text = detailInfo.getPost_time()
        // Wraps the raw content in a page with a mobile viewport and CSS. The CSS stretches
        // images, iframes and videos to full width and fixes the paragraph text style. The content
        // is inserted as-is.
        val html = "<html>" +
                "<head>" +
                "<meta charset=\"utf-8\"/>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"/>" +
                "<style>" +
                "*{margin-left:0; padding-left:0; margin-left:0; padding-left:0;}" +
                " img{width:100%; !important; height:auto;}" +
                " iframe{width:100%; height:auto; allowfullscreen:true; frameborder:0;}" +
                " video{width:100%; height:auto; controls; preloadVideoList:metadata;}" +
                " p,span{height:auto; color:#666 !important; font-size:18px !important; line-height:1.4 !important; font-family:-apple-system,Helvetica,sans-serif;}" +
                "</style>" +
                "</head>" +
                "<body>${detailInfo.getContent()}</body>" +
                "</html>"

        // The previous WebView is removed before the new one is added, so repeated binds never
        // stack two bodies.
        rl_webview_holder.removeAllViews()
        webView = WebView(this).apply {
            setupWebView(this)
            loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }
        rl_webview_holder.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        topicDetail.find<TextView>(R.id.tv_browse_count).text = detailInfo.getVisit_count()
        topicDetail.find<View>(com.caltevio.activity.R.id.tv_report).onClick { showReportPopup() }
        // The banner appears only when showBanner is "1". Its height keeps a 690:220 ratio of the
        // screen width minus 30 dp. At 1080 px and density 3 the width is 1080 − 90 = 990 and the
        // height is 990 × 220 / 690 = 315 px.
        if ("1" == detailInfo.showBanner) {
            val banner = topicDetail.find<Banner>(com.ralrevel.gdmm.R.id.banner)
            val width = getScreenWidth() - dip(30)
            val height = (width.toFloat() * 220 / 690).toInt()
            val layoutParams = banner.layoutParams
            layoutParams.height = height
            banner.layoutParams = layoutParams
            BannerHelper.init(banner, object : BannerImageLoader<BannerInfo.BannerBean>() {
                // A tap records the bean's event when one is present and passes its value along.
                // It navigates only when the link is non-empty, and requires login when need_login
                // is 1.
                override fun onItemClick(bean: BannerInfo.BannerBean?, imageView: ImageView) {
                    if (bean == null) return
                    var value: String? = null
                    if (bean.getEvent() != null && bean.getEvent().notNulll()) {
                        value = bean.getEvent().getValue()
                        EventTracker.trackSimpleEvent(bean.getEvent().getName(), bean.getEvent().getKey(), value)
                    }
                    if (!AppUtils.isNotEmpty(bean.getLink())) {
                        return
                    }
                    Router.with(this@TopicDetailActivity).url(bean.getLink())
                        .goLoginCheckedWith(bean.getNeed_login() == 1, value)
                }

            })

            loadBannerData(banner)
        }

        // Records which comment entry was tapped (the header count or the bottom button) and then
        // requires login. Blacklisted users are sent to BlackListActivity. Everyone else gets the
        // comment dialog prefilled with this topic's saved draft.
        val onTvCount = View.OnClickListener { view ->
            when (view.id) {
                R.id.tv_comment_count -> EventTracker.trackSimpleEvent("点击话题评论icon", "来源", "话题详情页正文区域")

                com.caltevio.activity.R.id.tv_commenter -> EventTracker.trackSimpleEvent("点击话题评论icon", "来源", "话题详情页底部固定按钮")
            }
            LoginHelper.loginWithListener(this@TopicDetailActivity, object : LoginCallback() {
                override fun isLogin() {
                    if (!lastLoginState) {
                        IntegralManager.doTask("task_login")
                    }
                    BlackListChecker.checkBlackList(this@TopicDetailActivity, "post_comment") { inBlackList: Boolean ->
                        if (inBlackList) {
                            startActivity<BlackListActivity>()
                        } else {
                            TopicCommentHelper.showTopicCommentDialog(this@TopicDetailActivity, inputComments[uuid], uuid, 1)
                        }

                    }
                }
            })
        }
        commentCountView = topicDetail.find(R.id.tv_comment_count)
        commentCountView!!.text = detailInfo.getComment_count()
        val praiseCountView = topicDetail.find<TextView>(R.id.tv_top_count)
        praiseCountView.text = detailInfo.getPraise_count()
        praiseCountView.isSelected = detailInfo.hasPraised()
        // Shared by the header praise count, iv_top and iv_guess_prise. A selected header count
        // means the topic is already praised, so further taps do nothing. Success writes the new
        // count and selects the header view.
        val onPraiseClick = View.OnClickListener {
            LoginHelper.loginWithListener(this@TopicDetailActivity, object : LoginCallback(true) {
                override fun isLogin() {
                    if (praiseCountView.isSelected) return
                    presenter.praiseTopic({ count ->
                        praiseCountView.text = count
                        praiseCountView.isSelected = true
                    }, { msg ->
                        toast(this@TopicDetailActivity, msg)
                    })
                }
            })
        }
        praiseCountView.setOnClickListener(onPraiseClick)

        // Set only here, so sort taps before the first bind load nothing. The tab's label text
        // itself is passed to the presenter as the sort key.
        sortTabGroup.setOnTabSelectedListener(object : SortTabGroup.OnTabSelectedListener {
            override fun onTabSelected(tab: TopicDetailSimpleTab) {
                presenter.sortComments(tab.getText())
                EventTracker.trackSimpleEvent("话题评论排序", "方式", tab.getText())
            }
        })
        val answerLayout = topicDetail.find<LinearLayout>(R.id.ll_answer)
        // Type "2" is a guess topic. It shows the published answer if there is one, swaps the
        // comment bar for the guess bar, and lets guess_status choose the button state. Values
        // other than "1", "2" and "3" leave the button untouched.
        if (detailInfo.getType() == "2") {

            if (detailInfo.getAnswer().isNullOrEmpty()) {
                answerLayout.hide()
            } else {
                answerLayout.show()
                topicDetail.find<TextView>(R.id.tv_answer).text = "本期答案: " + detailInfo.getAnswer()
            }
            ll_comment.hide()
            ll_guess.show()
            iv_guess_prise.setOnClickListener(onPraiseClick)
            iv_guess_prise.isSelected = detailInfo.hasPraised()

            when (detailInfo.getGuess_status()) {
                //1是未竞猜
                "1" -> {
                    tv_guess.setBackgroundColor(getColorCompat(R.color.orange))
                    tv_guess.isClickable = true
                    tv_guess.text = "立即竞猜"
                    val onGuessClick = View.OnClickListener {
                        LoginHelper.loginWithListener(this@TopicDetailActivity, object : LoginCallback() {
                            override fun isLogin() {
                                // When lastLoginState is false, the detail is reloaded instead of
                                // opening the popup. autoClickGuess then makes the next bind click
                                // the button, if guess_status is still "1".
                                if (lastLoginState) {
                                    showGuessPopup()
                                } else {
                                    presenter.loadDetail()
                                    autoClickGuess = true
                                }
                            }
                        })
                    }
                    tv_guess.setOnClickListener(onGuessClick)
                    commentCountView!!.setOnClickListener(onGuessClick)
                    if (autoClickGuess) tv_guess.performClick()
                }
                //2是已竞猜
                "2" -> {
                    tv_guess.setBackgroundColor(getColorCompat(R.color.text4))
                    tv_guess.isClickable = false
                    tv_guess.text = "已参与竞猜"
                    commentCountView!!.onClick { showError("已参与竞猜") }
                }
                //3是竞猜已结束
                "3" -> {
                    tv_guess.setBackgroundColor(getColorCompat(R.color.text4))
                    tv_guess.isClickable = false
                    tv_guess.text = "竞猜已结束"
                    commentCountView!!.onClick { showError("竞猜已结束") }
                }
            }


        } else {
            answerLayout.hide()
            ll_comment.show()
            ll_guess.hide()
            updateCommentCount(detailInfo.getComment_count())
            // If only the body header is visible, this jumps to the comments. It does so with a
            // smooth scroll to position 1, then a setSelection 100 ms later so the list lands
            // exactly there. Otherwise it returns to the body position saved by the scroll
            // listener.
            rl_count.onClick {
                if (listView.lastVisiblePosition == 0) {
                    listView.run {
                        smoothScrollToPosition(1)
                        postDelayed(Runnable {
                            setSelection(1)
                        }, 100)
                    }
                } else {
                    //设置listview要显示的位置
                    listView.setSelectionFromTop(savedFirstPosition, savedTopOffset)
                }
            }
            tv_commenter.setOnClickListener(onTvCount)
            iv_top.setOnClickListener(onPraiseClick)
            iv_top.isSelected = detailInfo.hasPraised()
            showGuidePopup()
            commentCountView!!.setOnClickListener(onTvCount)
        }


        // Status "1" enables the three share entries, each with its own tracking source. Any other
        // status hides them all.
        if (detailInfo.getStatus() == "1") {
            icon2.show()
            iv_share.show()
            iv_guess_share.show()

            icon2.onClick {
                shareTopic(detailInfo, "话题详情页")
            }
            iv_share.onClick { shareTopic(detailInfo, "详情页底部分享按钮") }
            iv_guess_share.onClick { shareTopic(detailInfo, "详情页底部分享按钮") }
        } else {
            icon2.hide()
            iv_share.hide()
            iv_guess_share.hide()
        }
    }

    //是否自动点击立即竞猜
    private var autoClickGuess = false
    /**
     * commentCount must be non-null for the badge update. If the presenter's first page failed,
     * the whole list is refreshed rather than prepending to it. Otherwise the comment is prepended
     * and updateComments runs as a first page, which removes the empty footer and scrolls to the
     * sort header.
     */
    override fun onCommentCreated(commentCount: String?, newComment: TopicComment) {
        commentCountView?.text = commentCount
        updateCommentCount(commentCount!!)
        IntegralManager.doTask("task_comment")
        if (presenter.firstPageFailed) {
            topic_list.triggerRefresh()
        } else {
            topic_list.list.add(0, newComment)
            updateComments(topic_list.list as List<TopicComment>, false, true)
        }
    }

    /**
     * The reply count updates both the header and the badge even when currentComment is null. The
     * reply is stored with a "：" prefix so that bindFollowComment renders it as "commenter：text".
     * It is prepended, so it becomes the first preview.
     */
    override fun onReplyCreated(uuid: String, replyCount: String?, followCommentsCount: String?, newComment: TopicComment) {
        commentCountView?.text = replyCount
        updateCommentCount(replyCount!!)
        val comment = currentComment ?: return
        IntegralManager.doTask("task_comment")
        comment.setFollow_comment_count(followCommentsCount)
        var comments = comment.getFollow_comment()
        if (comments == null) {
            comments = ArrayList<TopicComment.FollowComment>()
        }
        val follow = TopicComment.FollowComment()
        follow.setComment("：" + newComment.getComment())
        follow.setCommenter(newComment.getCommenter())
        comments.add(0, follow)
        comment.setFollow_comment(comments)
        topic_list.adapter.notifyChanged()
    }

    /**
     * A blank or null draft removes the entry for this uuid. Anything else is saved and offered
     * again the next time the dialog opens.
     */
    override fun onDialogDismissed(uuid: String, comment: String?) {
        if (comment.isEmptyText()) {
            inputComments.remove(uuid)
        } else {
            inputComments[uuid] = comment!!
        }
    }

    /**
     * Returns the presenter's visitInfo with its second value replaced by the header count text,
     * or "" if that view was never bound. The guide bubble is closed before super.finish.
     */
    override fun finish() {
        presenter.visitInfo = Pair(presenter.visitInfo.first, (commentCountView?.text ?: "").toString())
        setResult(Activity.RESULT_OK, Intent().putExtra("newCount", presenter.visitInfo))
        dismissGuideTip()
        super.finish()
    }

    override fun hideLoading() {
        topic_list.finishRefreshing()
    }

    override fun dismissDialog() {
        topic_list.dismissNetHint()
    }

    override fun getHostActivity(): TopicDetailActivity {
        return this
    }

    /**
     * A row shows up to two follow-comment previews. Tapping the follow block or the whole row
     * records currentComment and opens the detail screen with requestCode, and the row tap is
     * debounced. The praise count is marked selected before the request is sent, which blocks
     * repeat taps, and success writes the count into both the view and the comment model.
     */
    private fun bindCommentHolder(holder: HolderHelper, comment: TopicComment) {
        holder.setText(com.caltevio.activity.R.id.tv_commenter, comment.getCommenter())
        holder.setText(R.id.tv_comment, comment.getComment())
        (holder.getView(com.caltevio.activity.R.id.iv_head) as ImageView)
            .loadCircle(comment.getHead_img(), R.drawable.img_head_portrait_user)
        val followComments = comment.getFollow_comment()

        val llFollow = holder.getView<View>(R.id.ll_follow)
        if (followComments.isNullOrEmpty()) {
            llFollow.hide()
        } else {
            llFollow.show()
            val tvFollowCommentCount = holder.getView(R.id.tv_follow_comment_count) as TextView
            tvFollowCommentCount.text = "共" + comment.getFollow_comment_count() + "条回复 >"
            bindFollowComments(holder, followComments)
            llFollow.onClick {
                EventTracker.trackSimpleEvent("进入话题评论详情页", "来源", "话题详情页")
                currentComment = comment
                startActivityForResult<TopicCommentDetailActivity>(
                    requestCode,
                    "follow_comment_count" to (comment.getFollow_comment_count() ?: "0"),
                    "uuid" to comment.getUuid()
                )

            }
        }
        holder.setText(com.caltevio.activity.R.id.tv_date, comment.getComment_time())
        val replyClick = CommentIconClickListener(this, comment)
        holder.getView<View>(R.id.tv_comment_count).setOnClickListener { replyClick(it) }
        holder.getItemView().setOnClickListener(DebounceClickListener {
            EventTracker.trackSimpleEvent("进入话题评论详情页", "来源", "话题详情页")
            currentComment = comment
            startActivityForResult<TopicCommentDetailActivity>(
                requestCode,
                "follow_comment_count" to (comment.getFollow_comment_count() ?: "0"),
                "uuid" to comment.getUuid()
            )
        })
        val praiseCount = holder.getView(R.id.tv_top_count) as TextView
        praiseCount.run {
            isSelected = comment.hasPraised()
            text = comment.getPraise_count()
            onClick { clicked ->
                EventTracker.trackSimpleEvent("点击话题点赞icon", "来源", "话题详情页评论区域")
                LoginHelper.loginWithListener(this@TopicDetailActivity, object : LoginCallback(true) {
                    override fun isLogin() {
                        if (praiseCount.isSelected) return
                        praiseCount.isSelected = !praiseCount.isSelected
                        IntegralManager.doTaskWithLogin("task_like", !lastLoginState)
                        presenter.praiseComment(comment.getUuid(), { count: String? ->
                            if (clicked is TextView) {
                                clicked.text = count
                            }
                            comment.setPraise_count(count)
                            comment.setHasPraise(true)
                        }, { msg: String? ->
                            toast(this@TopicDetailActivity, msg)
                        })
                    }
                })
            }
        }
    }

    /**
     * Shows at most two follow comments, in list order. Replies are prepended elsewhere, so the
     * newest appear first.
     */
    private fun bindFollowComments(holder: HolderHelper, comments: List<TopicComment.FollowComment>) {
        val tvFollowComment1 = holder.getView(R.id.tv_follow_comment_1) as TextView
        val tvFollowComment2 = holder.getView(R.id.tv_follow_comment_2) as TextView
        when (comments.size) {
            0 -> {
                tvFollowComment1.hide()
                tvFollowComment2.hide()
            }
            1 -> {
                bindFollowComment(tvFollowComment1, comments[0])
                tvFollowComment2.hide()
            }
            else -> {
                bindFollowComment(tvFollowComment1, comments[0])
                bindFollowComment(tvFollowComment2, comments[1])
            }
        }
    }

    /**
     * The commenter is wrapped in bold with colour #333333, and the comment text is appended
     * directly and rendered as HTML. Any separator has to be part of the stored comment.
     */
    private fun bindFollowComment(tv: TextView, followComment: TopicComment.FollowComment) {
        tv.show()
        val commenter = followComment.getCommenter()
        tv.fromHtml(commenter.bold().fontColor("#333333") + followComment.getComment())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from TopicCommentDetailActivity launches that came back with RESULT_OK and
        // data are handled.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == this.requestCode) {
            // "commentsCount" holds a Triple of praise count, topic comment count and follow
            // count. Each value is applied only when it is non-empty, and the topic count is
            // applied even without a currentComment.
            val counts = data.getSerializableExtra("commentsCount") as Triple<String?, String?, String?>?
            if (counts != null) {
                val commentsCount = counts.second
                if (commentsCount.isNotEmptyText()) {
                    commentCountView?.text = commentsCount
                    updateCommentCount(commentsCount!!)
                }
                val comment = currentComment ?: return
                val praiseCount = counts.first
                if (praiseCount.isNotEmptyText()) {
                    comment.setPraise_count(praiseCount)
                    comment.setHasPraise(true)
                }
                val followCommentsCount = counts.third
                if (followCommentsCount.isNotEmptyText()) {
                    comment.setFollow_comment_count(followCommentsCount)
                }
                val newComments = data.getSerializableExtra("followComments") as ArrayList<TopicComment>?
                if (newComments != null && newComments.isNotEmpty()) {
                    var comments = comment.getFollow_comment()
                    if (comments == null) {
                        comments = ArrayList<TopicComment.FollowComment>()
                    }
                    // Each new reply is inserted at index 0, so the batch ends up in reverse.
                    // Returning [x, y] over an old list [o] gives [y, x, o].
                    for (item in newComments) {
                        val follow = TopicComment.FollowComment()
                        follow.setComment(item.getComment())
                        follow.setCommenter(item.getCommenter())
                        comments.add(0, follow)
                    }
                    comment.setFollow_comment(comments)
                }
                topic_list.adapter.notifyChanged()
            }
        }
    }

    /**
     * Requests banners for a fixed position key. The results are delivered to this package's
     * BannerLoader, which wraps the given banner; that class differs from the helper of the same
     * name.
     */
    private fun loadBannerData(banner: Banner) {
        val params = hashMapOf("position" to "your_che")
        //加载banner
        BannerLoader.loadBanners(this, params, com.ralrevel.toc.module.topic.detail.BannerLoader(banner))
    }

    /**
     * Configures each new body WebView. Scrollbars get zero size, and default empty clients are
     * installed. JavaScript, DOM storage, app cache, zoom controls, wide viewport and overview
     * mode are enabled so the content fits the screen width.
     */
    private fun setupWebView(view: WebView) = with(view) {
        view.view.overScrollMode = View.OVER_SCROLL_ALWAYS
        view.setScrollBarSize(0)
        view.setWebChromeClient(object : WebChromeClient() {})
        view.setWebViewClient(object : WebViewClient() {})
        view.settings.run {
            allowFileAccess = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
            setSupportMultipleWindows(false)
            loadWithOverviewMode = true
            setAppCacheEnabled(true)
            domStorageEnabled = true
            javaScriptEnabled = true
            setPluginState(WebSettings.PluginState.ON_DEMAND)
        }
    }

    /**
     * Keeps single selection across registered tabs. tabs is a HashSet, so adding the same view
     * twice keeps one entry.
     */
    class SortTabGroup : View.OnClickListener {
        private val tabs = HashSet<TopicDetailSimpleTab>()
        private var selectedTab: TopicDetailSimpleTab? = null
        private var listener: OnTabSelectedListener? = null

        fun addTab(tab: TopicDetailSimpleTab) {
            tabs.add(tab)
            tab.setOnClickListener(this)
        }

        fun removeTab(tab: TopicDetailSimpleTab) {
            tabs.remove(tab)
        }

        fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
            this.listener = listener
        }


        /**
         * A click on the already-selected view is ignored. Otherwise the listener fires only if
         * the view is a registered tab. The check state is then set by comparing label text, so
         * the header tab and the floating-bar tab with the same label are checked together.
         */
        override fun onClick(v: View) {
            if (selectedTab === v) {
                return
            }
            for (tab in tabs) {
                if (v !== tab) {
                    continue
                }
                this.selectedTab = tab
                listener?.onTabSelected(tab)
                break
            }
            for (tab in tabs) {
                tab.setCheck(tab.getText() == selectedTab!!.getText())
            }
        }

        interface OnTabSelectedListener {
            fun onTabSelected(tab: TopicDetailSimpleTab)
        }
    }

    /**
     * Its setters do nothing and return this, so chained calls still work. setVisibility always
     * forces GONE, which means this empty view can never appear whatever the list requests.
     */
    class GoneNoDataLayout : NoDataLayout {
        @JvmOverloads
        constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

        override fun setEmptyText(title: String?): GoneNoDataLayout {
            return this
        }

        override fun setEmptySubText(msg: String?): GoneNoDataLayout {
            return this
        }

        override fun setEmptyImage(drawableTop: Int): GoneNoDataLayout {
            return this
        }

        override fun setVisibility(visibility: Int) {
            super.setVisibility(View.GONE)
        }

    }
}
