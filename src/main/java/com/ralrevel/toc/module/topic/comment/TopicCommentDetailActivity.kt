/*
 * Shows one first-level comment as a list header with its follow-up replies below it, and lets the
 * user reply to it or praise it. onCreate reads the launch mode and IDs from the intent, builds
 * the list, then wires refresh and load-more to loadComments. loadComments picks one of three
 * endpoints by mode, adds and binds the header once, then fills the rows. Each row gets its reply
 * and praise handlers from bindComment. Dialog callbacks update the list, the saved drafts and the
 * running counts, and finish() sends those counts and the new replies back to the caller as the
 * result.
 */
package com.ralrevel.toc.module.topic.comment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.loadCircle

import app.extensions.show

import app.extensions.toast

import app.net.HttpClient

import app.network.ApiClient
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.baseAdapter.ViewHolder
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.branerio.library.callback.LoadMoreListener
import com.branerio.library.callback.RefreshListener
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
import com.privetor.data.topic.TopicCommentDetail
import com.ralrevel.toc.component.DebounceClickListener
import com.ralrevel.toc.helper.BlackListChecker
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.loginWithCallback
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.module.topic.TopicCommentDialog
import com.ralrevel.toc.module.topic.TopicCommentHelper
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.ralrevel.toc.module.video.VideoActivity
import com.google.gson.JsonElement
import kotlinx.android.synthetic.main.activity_topic_comment_detail.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import kotlin.Triple

/**
 * Acts as the reply dialog's listener: onReplyCreated and onDialogDismissed are the only callbacks
 * with bodies here.
 */
class TopicCommentDetailActivity : BaseActivity(), TopicCommentDialog.CommentListener {
    /**
     * ID of the first-level comment; always sent as "uuid" and compared with reply and praise
     * targets to spot the top comment.
     */
    private lateinit var uuid: String
    private lateinit var follow_uuid: String
    private lateinit var topic_uuid: String
    /**
     * Reply count from the intent, kept as text; the message modes raise it locally after each
     * reply.
     */
    private lateinit var title: String//条回复
    private var fromMsgComment = false //是否来自“评论”消息
    private var fromMsgTopicComment = false //是否来自“回复”消息
    private var fromMsgPraise = false //是否来自“点赞”消息
    private var isGuess = false
    private var isGuessFinished = false
    /**
     * Holds the top comment's praise count, then the follow_uuid and reply count from the latest
     * reply. Each stays null until that event happens, and the whole Triple is returned in
     * finish().
     */
    private var commentsCount: Triple<String?, String?, String?> = Triple(null, null, null)
    /**
     * Replies created on this screen, handed back to the caller in finish().
     */
    private val followComments by lazy {
        ArrayList<TopicComment>()
    }
    /**
     * Unsent draft text keyed by comment uuid, so reopening the dialog for the same comment
     * restores it.
     */
    private val inputComments by lazy {
        HashMap<String, String>()
    }
    /**
     * Next page for the paged endpoint; loadComments resets it on refresh and raises it after each
     * non-deleted success.
     */
    private var page = 1
    /**
     * Together with jumpVideoSellCar, picks where "查看原帖" leads; jumpVideo is tested first, so it
     * wins if both are set.
     */
    private var jumpVideo = false
    private var jumpVideoSellCar = false
    private fun initViews() {
        icon1.onClick {
            finish()
        }

        // The original-post button exists only in the three message modes; the plain paged mode
        // hides it.
        if (fromMsgComment || fromMsgTopicComment || fromMsgPraise) {
            right.text = "查看原帖"
            right.show()
            right.onClick {
                if (jumpVideo) {
                    startActivity<VideoActivity>("uuid" to topic_uuid, "fromMsg" to true)
                } else if(jumpVideoSellCar){
                    startActivity<VideoActivity>("uuid" to topic_uuid, "fromMsg" to true,"isVideoSellCar" to true)
                }else {
                    startActivity<TopicDetailActivity>("uuid" to topic_uuid, "fromMsg" to true)
                }
            }
        } else {
            right.hide()
        }
        title = intent.getStringExtra("follow_comment_count")
        // Shows "5条回复" for a title of "5" and a blank header for an empty title.
        tv_title.text = if (title.isEmptyText()) "" else "$title"+"条回复"
    }

    /**
     * Mode precedence is comment message, then praise message, then plain mode. A reply message
     * matches none of the branches and keeps the default dialog_comment endpoint without
     * follow_uuid. Only the plain mode pages, with 20 items per page.
     */
    private fun loadComments(isLoadMore: Boolean = false) {
        ll_comment_list.show()
        ll_comment_deleted.hide()
        val map = HashMap<String, String>()
        map["uuid"] = uuid//评论ID，非follow_uuid
        var api = "topic/dialog_comment"
        if (fromMsgComment) {
            map["follow_uuid"] = follow_uuid
            api = "topic/dialog_comment"
        } else if (fromMsgPraise) {
            api = "topic/pushed_praise"
        } else if (!fromMsgTopicComment) {
            // A refresh starts again from page 1; load-more keeps the current page.
            if (!isLoadMore) {
                page = 1
            }
            map["page"] = "$page"
            map["page_size"] = "20"
            api = "topic/comment_detail"
        }
        // The shared default params are merged with the mode-specific map before the GET.
        HttpClient.fromContext(this).path(api).params(ApiClient.buildParams(ApiClient.DEFAULT)).params(map).get(object : HttpClient.HttpCallback<JsonObjectInfo<TopicCommentDetail>>() {
            override fun onSuccess(info: JsonObjectInfo<TopicCommentDetail>?) {
                if (HttpClient.isSuccess(info)) {
                    val commentDetail = info!!.data
                    // A deleted comment swaps in the deleted panel and clears the title and the
                    // original-post button instead of showing a list.
                    if (commentDetail.deleted == 1) {
                        ll_comment_deleted.show()
                        ll_comment_list.hide()
                        tv_title.text = ""
                        right.hide()
                    } else {
                        // The header is added and bound only while the list has no header views,
                        // so later pages never add it twice or rebind it.
                        if (follow_comment_list.listView.headerViewsCount == 0) {
                            follow_comment_list.addHeader(topHolder.asView())
                            val topicComment = commentDetail.first_level_comment
                            bindComment(topHolder, topicComment, true)
                        }
                        // A refresh goes through onLoadSuccess, while load-more hands the new page
                        // to setList.
                        if (!isLoadMore) {
                            follow_comment_list.onLoadSuccess(commentDetail.follow_comment)
                        } else {
                            follow_comment_list.setList(commentDetail.follow_comment)
                        }
                        // Swipe is switched off again after every successful load, as it is in
                        // onCreate.
                        follow_comment_list.setSwipeEnabled(false)
                        // The page rises in every mode, though only the plain mode sends it.
                        page += 1
                    }
                } else {
                    // An unsuccessful response and a network failure both end in the same
                    // load-error state.
                    follow_comment_list.showLoadError()
                }
            }

            override fun onFailed(info: String?) {
                follow_comment_list.showLoadError()
            }
        })
    }

    /**
     * Used both for adapter rows and for the header; isTopComment adds the header-only wiring at
     * the end.
     */
    private fun bindComment(holder: HolderHelper, item: TopicComment, isTopComment: Boolean = false) {
        with(holder) {
            val head = getView<ImageView>(R.id.iv_head)
            head.loadCircle(item.head_img, R.drawable.img_head_portrait_user)
            setText(R.id.tv_commenter, item.commenter)
            setText(R.id.tv_comment, item.comment)
            setText(R.id.tv_date, item.comment_time)
            val topCount = getView<TextView>(R.id.tv_top_count)
            topCount.text = item.praise_count
            topCount.isSelected = item.hasPraised()

            //当前评论
            val click = DebounceClickListener {
                loginWithCallback(object : LoginCallback() {
                    override fun isLogin() {
                        BlackListChecker.checkBlackList(this@TopicCommentDetailActivity, "post_comment") {
                            if (it) {
                                startActivity<BlackListActivity>()
                            } else {
                                item.uuid?.let {
                                    TopicCommentHelper.showTopicCommentDialog(this@TopicCommentDetailActivity, inputComments[item.uuid], item.uuid, 2, "回复" + item.commenter)
                                }
                            }
                        }
                    }
                })
            }
            getItemView().setOnClickListener(click)
            // Praise only goes one way: an already-selected count returns at once. The selected
            // state is set before the request, and a failed request only shows a toast.
            val praise = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    loginWithCallback(object : LoginCallback() {
                        override fun isLogin() {
                            val selected = topCount.isSelected
                            if (selected) return
                            // On the header, the separate iv_top icon mirrors the selected state
                            // too.
                            if (isTopComment) {
                                iv_top.isSelected = !selected
                            }
                            topCount.isSelected = !selected
                            praiseComment(item.uuid, {
                                // Only praising the top comment itself records the new count in
                                // commentsCount.
                                if (uuid == item.uuid) {
                                    commentsCount = Triple(it, commentsCount.second, commentsCount.third)
                                }
                                topCount.text = it
                                item.praise_count = it
                                item.setHasPraise(true)
                            }, {
                                toast(it)
                            })
                        }
                    })
                }
            }
            topCount.setOnClickListener(praise)
            // For the header, the commenter label turns into a reply prompt that opens the same
            // dialog, and iv_top triggers the same praise. The background is set to white, and the
            // count row and share icon are hidden.
            if (isTopComment) {
                tv_commenter.text = "回复" + item.commenter
                getItemView().setBackgroundColor(Color.WHITE)
                tv_commenter.setOnClickListener(click)
                iv_top.isSelected = item.hasPraised()
                iv_top.setOnClickListener(praise)
                rl_count.hide()
                iv_share.hide()
            }
        }
    }

    /**
     * Header holder, built in onCreate before the list listeners are set, because loadComments
     * binds into it.
     */
    private lateinit var topHolder: ViewHolder
    /**
     * POSTs the praise, which counts as success only when the response succeeds and its data is a
     * JSON object. In that case it passes praise_count as a string; anything else calls onFailed
     * with the server message, which may be null.
     */
    private fun praiseComment(uuid: String, onSuccess: ((String?) -> Unit)?, onFailed: ((String?) -> Unit)? = null) {
        HttpClient.fromContext(this).path("topic_authorized/add_comment_praise")
                .params(ApiClient.buildParams(ApiClient.DEFAULT))
                .param("uuid", uuid)
                .post(object : HttpClient.HttpCallback<JsonObjectInfo<JsonElement>>() {
                    override fun onSuccess(info: JsonObjectInfo<JsonElement>?) {
                        if (HttpClient.isSuccess(info)) {
                            val element = info!!.data
                            if (element.isJsonObject) {
                                val obj = element.asJsonObject
                                val praise_count = obj.getAsJsonPrimitive("praise_count").asString
                                onSuccess?.invoke(praise_count)
                                // Returning here keeps onFailed from also firing after a success.
                                return
                            }
                        }
                        onFailed?.invoke(info?.msg)
                    }

                    override fun onFailed(info: String?) {
                        onFailed?.invoke(info)
                    }
                })
    }

    override fun onCommentCreated(uuid: String?, newComment: TopicComment) {
    }

    /**
     * New replies go to the top of the list, which is then resubmitted. Scrolling to position 1
     * brings the first reply just under the header into view.
     */
    override fun onReplyCreated(uuid: String, follow_uuid: String?, count: String?, newComment: TopicComment) {
        if (fromMsgComment || fromMsgTopicComment || fromMsgPraise) {
            // In message modes the count is kept locally by incrementing the value from the
            // intent, e.g. "5" becomes "6". An empty or non-numeric title counts as 0. Other modes
            // use the count passed in.
            var size = (title.toIntOrNull() ?: 0) + 1
            title = "$size"
            tv_title.text = title + "条回复"
        } else {
            tv_title.text = count + "条回复"
        }
        follow_comment_list.list.add(0, newComment)
        follow_comment_list.onLoadSuccess(follow_comment_list.list)
        TopicCommentHelper.scrollToPositionIfNeeded(follow_comment_list.listView, 1)
        // A direct reply to the top comment is stored as a copy with "：" put before its text;
        // replies to other comments are stored as they are.
        if (uuid == this.uuid) {
            val backUp = newComment.backUp()
            backUp.comment = "：${newComment.comment}"
            followComments.add(backUp)
        } else {
            followComments.add(newComment)
        }
        // The praise count is kept, while the reply's follow_uuid and count replace the older
        // values.
        commentsCount = Triple(commentsCount.first, follow_uuid, count)
    }

    /**
     * An empty dialog text drops the draft, so the next dialog for that comment opens blank.
     */
    override fun onDialogDismissed(uuid: String, text: String?) {
        if (text.isEmptyText()) {
            inputComments.remove(uuid)
        } else {
            inputComments[uuid] = text!!
        }
    }

    /**
     * Every exit, including the back icon, returns RESULT_OK with the counts and the new replies,
     * even when nothing changed.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("commentsCount", commentsCount)
        intent.putExtra("followComments", followComments)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun getHostActivity(): TopicCommentDetailActivity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_comment_detail)
        // Missing string extras become "". The flags must be read before initViews, which uses
        // them to set up the original-post button.
        uuid = intent.getStringExtra("uuid") ?: ""
        topic_uuid = intent.getStringExtra("topic_uuid") ?: ""
        follow_uuid = intent.getStringExtra("follow_uuid") ?: ""
        fromMsgComment = intent.getBooleanExtra("from_msg_comment", false)
        fromMsgTopicComment = intent.getBooleanExtra("from_msg_topic_comment", false)
        fromMsgPraise = intent.getBooleanExtra("from_msg_praise", false)
        jumpVideo = intent.getBooleanExtra("jump_video",false)
        jumpVideoSellCar = intent.getBooleanExtra("jump_video_sell_car",false)
        isGuess = intent.getBooleanExtra("isGuess", false)
        isGuessFinished = intent.getBooleanExtra("isGuessFinished", false)
        initViews()
        tv_commenter.text = ""
        follow_comment_list
                .setAdapter(GenericListAdapter<TopicComment>(this).setItemBinder(object : ItemBinder<TopicComment> {
                    override fun convert(holder: HolderHelper, item: TopicComment?) {
                        // Rows expect non-null items; the header is not bound here but in
                        // loadComments.
                        bindComment(holder, item!!, false)
                    }
                }).setLayoutId(R.layout.item_topic_comment_detail))
        // The header is inflated from the same row layout, so bindComment finds the same view IDs
        // in it.
        topHolder = ViewHolder.obtain(this, null, null, R.layout.item_topic_comment_detail, -1)
        follow_comment_list
                .setBackToTopEnabled(false)
                .setSwipeEnabled(false)
                .replaceNoDataLayout(TopicDetailActivity.GoneNoDataLayout(this))
                .removeFooter()
                .setLoadMoreListener(object : LoadMoreListener {
                    override fun onLoadMore() {
                        loadComments(true)
                    }
                }).setRefreshListener(object : RefreshListener {
                    override fun onRefresh() {
                        loadComments(false)
                    }
                }).triggerRefresh()
    }
}
