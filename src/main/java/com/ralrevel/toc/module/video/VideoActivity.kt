/*
 * Pages full-screen videos vertically with VideoLayoutManager and keeps a local copy of the list
 * in videos. A uuid extra fetches just that video from topic/detail; otherwise the activity
 * observes a shared provider, showing its list at once or asking it to load. Each settled page
 * goes through onPageSelected, which creates that video's presenter, clears the comments and
 * starts playback. The comments panel loads pages through the presenter and receives them in
 * showCommentList. Drafts stay in inputComments until a comment is posted, and finish reports the
 * current video's counts.
 */
package com.ralrevel.toc.module.video

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.loadCircle
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.DrawableTextView
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
import com.privetor.data.topic.VideoDetailListBean
import com.privetor.data.topic.VideoListBean
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.module.topic.TopicCommentHelper
import com.ralrevel.toc.module.video.list.DealerVideoProvider
import com.ralrevel.toc.module.video.list.TopicVideoProvider
import com.ralrevel.toc.module.video.list.VideoListObserver
import com.ralrevel.toc.module.video.list.VideoListProvider
import org.jetbrains.anko.toast

/**
 * Short videos shown full screen, one per page, paged up and down. The list comes from the
 * shared video list the caller was showing ("position" in it; with "providerMap" the dealer /
 * home list of those settings, optionally seeded with "homeVideoList"), or is the one video
 * "uuid" (opened from a message). The current video plays, can be praised (double tap or the
 * praise button) and commented on; the comments panel lists its comments. On leaving, the caller
 * gets the video's visit and comment counts back as "counts".
 */
class VideoActivity : NoFragmentActivity(), VideoListObserver, PageChangeListener, VideoCommentDialog.CommentListener {

    /**
     * Replaced on every page change so it serves the video on screen; it is null until the first
     * page is selected.
     */
    var presenter: VideoPresenter? = null
    /** The comment whose counts are kept in [commentCounts]: the first (top) comment shown. */
    var commentUuid: String? = null
    /** Praise count, reply count and follow-up count of [commentUuid]. */
    var commentCounts: Triple<String?, String?, String?> = Triple(null, null, null)
    /** The comment the user is replying to. */
    var selectedComment: TopicComment? = null
    /** Unsent comment drafts, keyed by the uuid of what they answer. */
    val inputComments: HashMap<String, String> = HashMapFactory()

    private lateinit var provider: VideoListProvider
    /**
     * The activity's own copy: showVideos replaces it and later pages are appended, while the
     * provider keeps its own list.
     */
    private val videos = ArrayList<VideoListBean>()
    /**
     * Backs commentAdapter; cleared on every page change and whenever a first page of comments
     * arrives.
     */
    private val comments = TopicCommentListFactory()
    /**
     * True when opened for one uuid; then the provider is not observed and is not given the
     * current index.
     */
    private var singleVideo = false
    private var currentPosition = 0
    private lateinit var videoList: RecyclerView
    private lateinit var layoutManager: VideoLayoutManager
    private lateinit var videoAdapter: RPAdapter<VideoListBean>
    private lateinit var commentAdapter: RBAdapter<TopicComment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_feed)
        // The back icon goes through finish, which also sets the counts result.
        findViewById<View>(com.caltevio.activity.R.id.icon1).setOnClickListener { finish() }
        val uuid = intent.getStringExtra("uuid")
        @Suppress("UNCHECKED_CAST")
        val providerMap = intent.getSerializableExtra("providerMap") as? HashMap<String, String>
        // Missing or non-numeric settings fall back to defaults: dealer "0", is_home 0, city 0,
        // page size 20, middle-video flag 0.
        provider = if (providerMap != null) {
            DealerVideoProvider.getOrCreate(
                    providerMap["dealer_id"] ?: "0",
                    providerMap["is_home"]?.toIntOrNull() ?: 0,
                    providerMap["city_id"]?.toIntOrNull() ?: 0,
                    providerMap["page_size"]?.toIntOrNull() ?: 20,
                    providerMap["is_home_middle_video"]?.toIntOrNull() ?: 0)
        } else {
            TopicVideoProvider.instance
        }
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("homeVideoList") as? ArrayList<VideoListBean>)?.let { provider.setVideoList(it) }
        singleVideo = !uuid.isNullOrEmpty()

        videoList = findViewById(R.id.rv_video)
        layoutManager = VideoLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        layoutManager.setOnPageChangeListener(this)
        videoList.layoutManager = layoutManager
        videoAdapter = RPAdapter<VideoListBean>(this, videos, R.layout.item_video_feed)
                .setBindListener { holder, bean, position -> BindListDataReference(this).invoke(holder, bean, position) }
        videoList.adapter = videoAdapter

        setupCommentPanel()
        // The empty view doubles as a retry button and repeats the same load.
        findViewById<View>(R.id.tv_video_empty).setOnClickListener { loadVideos(uuid) }
        loadVideos(uuid)
    }

    private fun loadVideos(uuid: String?) {
        findViewById<View>(R.id.tv_video_empty).visibility = View.GONE
        // Single-video path: one detail request, with no provider involved.
        if (singleVideo) {
            HttpClient.fromContext(this).url("topic/detail")
                    .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                    .param("uuid", uuid)
                    .get(object : HttpClient.HttpCallback<JsonObjectInfo<VideoDetailListBean>>() {
                        override fun onSuccess(info: JsonObjectInfo<VideoDetailListBean>?) {
                            val detail = info?.data
                            // A non-success response or missing data goes through onFailed, so the
                            // empty view shows for a retry.
                            if (!HttpClient.isSuccess(info) || detail == null) {
                                onFailed(info?.msg)
                                return
                            }
                            showVideos(arrayListOf(toVideo(detail)), 0)
                        }

                        override fun onFailed(msg: String?) {
                            msg?.let { toast(it) }
                            findViewById<View>(R.id.tv_video_empty).visibility = View.VISIBLE
                        }
                    })
            return
        }
        // Registered before any load so that the result of loadVideoList arrives in
        // onVideoListLoaded.
        provider.addObserver(this)
        if (provider.videoCount > 0) {
            // Without a position extra, the provider's remembered index is used.
            showVideos(provider.copyVideoList(), intent.getIntExtra("position", provider.currentIndex))
        } else {
            provider.loadVideoList(true)
        }
    }

    /**
     * Copies only what the page binds from a detail; hasPraised and cover_image are not copied.
     */
    private fun toVideo(detail: VideoDetailListBean) = VideoListBean().apply {
        uuid = detail.uuid
        title = detail.title
        author = detail.author
        head_img = detail.head_img
        visit_count = detail.visit_count
        comment_count = detail.comment_count
        praise_count = detail.praise_count
        videoInfo = detail.videoInfo
    }

    private fun showVideos(list: List<VideoListBean>, position: Int) {
        videos.clear()
        videos.addAll(list)
        videoAdapter.notifyChanged()
        // Clamped into the list: 5 videos and position 9 give 4; an empty list gives 0.
        currentPosition = position.coerceIn(0, (videos.size - 1).coerceAtLeast(0))
        layoutManager.resetPositions(currentPosition)
        videoList.scrollToPosition(currentPosition)
        if (videos.isNotEmpty()) {
            // The first page is selected here directly so it gets its presenter and playback
            // without a user swipe.
            onPageSelected(currentPosition, currentPosition == videos.size - 1)
        }
    }

    /** Binds one video page: player, poster, praise and comment buttons. */
    fun bindListData(holder: HolderHelper, bean: VideoListBean, position: Int) {
        holder.setText(R.id.tv_video_title, bean.title ?: "")
        holder.setText(R.id.tv_video_author, "@" + (bean.author ?: ""))
        holder.getView<ImageView>(R.id.iv_video_head).loadCircle(bean.head_img, R.drawable.img_head_portrait_user)
        val praise = holder.getView<DrawableTextView>(R.id.tv_video_praise)
        praise.text = bean.praise_count ?: "0"
        // Only the string "1" marks the video as praised.
        praise.isSelected = bean.hasPraised == "1"
        praise.setOnClickListener {
            // A praised video ignores taps; otherwise the praise goes through the login check with
            // PraiseLoginCheck.
            if (!praise.isSelected) LoginHelper.loginWithListener(this, PraiseLoginCheck(this, praise, bean, true))
        }
        holder.setText(R.id.tv_video_comment, bean.comment_count ?: "0")
        holder.setOnClickListener(R.id.tv_video_comment) { openComments() }
        val player = holder.getView<EmptyControlVideo>(R.id.video_player)
        // A missing video link becomes an empty string rather than null.
        player.setUp(bean.videoInfo?.picLink ?: "", true, bean.title)
        player.isLooping = true
        // The thumbnail link falls back to the cover image.
        player.loadThumbnail(bean.videoInfo?.picThumbnailLink ?: bean.cover_image) {}
    }

    override fun onPageSelected(position: Int, isLast: Boolean) {
        // Out-of-range positions are ignored, so videos[position] below cannot throw.
        if (position !in videos.indices) return
        currentPosition = position
        // Keeps the shared provider's index in step, so a later opening without a position extra
        // resumes here.
        if (!singleVideo) provider.currentIndex = position
        val bean = videos[position]
        // A video without a uuid gets a presenter for the empty string.
        presenter = VideoPresenter(this, bean.uuid ?: "", provider)
        comments.clear()
        commentUuid = null
        // The comment panel is closed so the previous video's comments are not left on screen.
        findViewById<View>(R.id.ll_comment_panel).visibility = View.GONE
        // Playback starts only if the page's view is already laid out; findViewByPosition returns
        // null otherwise.
        layoutManager.findViewByPosition(position)?.findViewById<EmptyControlVideo>(R.id.video_player)?.startPlayLogic()
    }

    override fun onPageScrolled(forward: Boolean, fromPosition: Int) {
        layoutManager.findViewByPosition(fromPosition)?.findViewById<EmptyControlVideo>(R.id.video_player)?.onVideoPause()
    }

    override fun onVideoListLoaded(list: List<VideoListBean>, refresh: Boolean) {
        // A refresh replaces the whole list from the provider, at the position extra or 0; a later
        // page is appended to the local copy.
        if (refresh) {
            showVideos(provider.copyVideoList(), intent.getIntExtra("position", 0))
        } else {
            videos.addAll(list)
            videoAdapter.notifyChanged()
        }
    }

    override fun onVideoListFailed(msg: String?, refresh: Boolean) {
        msg?.let { toast(it) }
        // The empty view shows only when nothing is on screen, so a failed later page keeps the
        // current videos.
        if (videos.isEmpty()) findViewById<View>(R.id.tv_video_empty).visibility = View.VISIBLE
    }

    private fun setupCommentPanel() {
        val list = findViewById<RecyclerView>(R.id.rv_video_comments)
        list.layoutManager = LinearLayoutManager(this)
        commentAdapter = RBAdapter<TopicComment>(this, comments, R.layout.item_video_comment)
                .setBindListener(ItemBinder { holder, comment ->
                    holder.setText(R.id.tv_commenter, comment.commenter ?: "")
                    holder.setText(R.id.tv_comment_content, comment.comment ?: "")
                    holder.setText(R.id.tv_comment_time, comment.comment_time ?: "")
                    holder.getView<ImageView>(R.id.iv_comment_head).loadCircle(comment.head_img, R.drawable.img_head_portrait_user)
                    val praise = holder.getView<TextView>(R.id.tv_comment_praise)
                    praise.text = comment.praise_count ?: "0"
                    praise.isSelected = comment.hasPraise
                    // Told whether this is the top comment, the one whose counts are kept in
                    // commentCounts.
                    praise.setOnClickListener(TopPraiseClickListener(this, praise, comment.uuid == commentUuid, comment))
                    holder.getView<View>(R.id.tv_comment_content).setOnClickListener { ReplyClickAction(this, comment).invoke(it) }
                })
        list.adapter = commentAdapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // At the bottom, asks for the next page; the non-empty check stops an empty panel
                // from requesting more pages.
                if (!recyclerView.canScrollVertically(1) && comments.isNotEmpty()) presenter?.loadComments(true)
            }
        })
        findViewById<View>(R.id.tv_comment_close).setOnClickListener {
            findViewById<View>(R.id.ll_comment_panel).visibility = View.GONE
        }
        findViewById<View>(R.id.tv_write_comment).setOnClickListener {
            // With no current video the tap does nothing; otherwise that video's draft, if any,
            // prefills the dialog.
            val uuid = videos.getOrNull(currentPosition)?.uuid ?: return@setOnClickListener
            // Cleared so no earlier reply target is kept.
            selectedComment = null
            TopicCommentHelper.showVideoCommentDialog(this, inputComments[uuid], uuid)
        }
    }

    private fun openComments() {
        val bean = videos.getOrNull(currentPosition) ?: return
        // The title shows the video's comment count, or "0" when it is unknown.
        findViewById<TextView>(R.id.tv_comment_title).text = (bean.comment_count ?: "0") + "条评论"
        findViewById<View>(R.id.ll_comment_panel).visibility = View.VISIBLE
        presenter?.loadComments()
    }

    /** A page of the current video's comments arrived; a first page replaces the list. */
    fun showCommentList(list: List<TopicComment>, loadMore: Boolean, loading: Boolean) {
        // loadMore false means a first page, so the list is replaced, not extended.
        if (!loadMore) comments.clear()
        comments.addAll(list)
        comments.firstOrNull()?.let {
            commentUuid = it.uuid
            // Example: a top comment carrying three follow_comment items gives "3" as the third
            // value. When the list is empty, commentUuid and commentCounts keep their earlier
            // values.
            commentCounts = Triple(it.praise_count, it.follow_comment_count, it.follow_comment?.size?.toString())
        }
        // The top-detail icon shows whether the first comment is praised; an empty list unselects
        // it.
        findViewById<ImageView>(R.id.iv_top_detail).isSelected = comments.firstOrNull()?.hasPraise == true
        commentAdapter.notifyChanged()
    }

    fun onCommentLoadFailed(loadMore: Boolean, msg: String?) {
        // A failed first page always toasts, using the fixed network message when msg is null; a
        // failed later page toasts only a non-empty msg.
        if (!loadMore || !msg.isNullOrEmpty()) toast(msg ?: "网络开小差了，请检查网络！")
    }

    override fun getHostActivity() = this

    /**
     * Posting ends the draft for that uuid. The comment goes to the top only when it answers the
     * current video, and a count from the server updates the page, the provider and the panel
     * title.
     */
    override fun onCommentPosted(uuid: String, topicCommentCount: String?, commentCount: String?, comment: TopicComment) {
        inputComments.remove(uuid)
        val bean = videos.getOrNull(currentPosition) ?: return
        if (uuid == bean.uuid) {
            comments.add(0, comment)
            commentAdapter.notifyChanged()
        }
        topicCommentCount?.let {
            bean.comment_count = it
            provider.updateCommentCount(bean.uuid, it)
            findViewById<TextView>(R.id.tv_comment_title).text = it + "条评论"
            videoAdapter.notifyItemChanged(currentPosition)
        }
    }

    override fun onDraftChanged(uuid: String, comment: String?) {
        // An empty draft is dropped instead of stored.
        if (comment.isNullOrEmpty()) inputComments.remove(uuid) else inputComments[uuid] = comment
    }

    override fun onPause() {
        super.onPause()
        // Pauses the player on screen when the activity leaves the foreground.
        layoutManager.findViewByPosition(currentPosition)?.findViewById<EmptyControlVideo>(R.id.video_player)?.onVideoPause()
    }

    override fun finish() {
        videos.getOrNull(currentPosition)?.let {
            // The Pair travels as a Serializable extra; with no current video, no result is set.
            setResult(RESULT_OK, Intent().putExtra("counts", Pair(it.visit_count, it.comment_count)))
        }
        super.finish()
    }

    override fun onDestroy() {
        // Unregisters from the shared provider and releases the current page's player.
        provider.removeObserver(this)
        layoutManager.findViewByPosition(currentPosition)?.findViewById<EmptyControlVideo>(R.id.video_player)?.release()
        super.onDestroy()
    }
}
