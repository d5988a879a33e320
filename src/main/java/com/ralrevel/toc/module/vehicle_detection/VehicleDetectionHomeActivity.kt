/*
 * Runs the vehicle-detection home screen: a list of description images with an inflated header
 * (banner, intro video, order card, tags, flow chart) and a call footer, all filled from one
 * detection-info request. initListeners fetches the data and hands it to bindHomeInfo,
 * loadFlowImage and addDescImages, which write into the header views cached by bindHeaderViews and
 * into the shared mDescImages list. The embedded video player is set up once in initData, started
 * from the header cover, and switched between portrait and full-screen landscape. The lifecycle
 * callbacks pause and release the player and keep a snapshot frame to show as its thumbnail after
 * resuming.
 */
package com.ralrevel.toc.module.vehicle_detection

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.hide

import app.extensions.setThrottledClickListener

import app.extensions.show

import app.extensions.toSafeDouble

import analytics.Track
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.ItemColorDecoration
import com.privetor.data.DataLoader
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.JsonUtil
import com.privetor.util.UiUtils
import com.privetor.util.statusbar.StatusBarUtils
import com.ralrevel.basic_utils.DeviceUtils
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.helper.loginWith
import com.ralrevel.toc.module.vehicle_detection.bean.DescImgs
import com.ralrevel.toc.module.vehicle_detection.bean.DetectionHomeInfo
import com.ralrevel.toc.module.vehicle_detection.bean.SectionFlow
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import kotlinx.android.synthetic.main.activity_vehicle_detection_home_header_layout.*
import kotlinx.android.synthetic.main.activity_vehicle_detection_home_layout.*
import org.jetbrains.anko.dip

/**
 * 车辆检测首页
 */
class VehicleDetectionHomeActivity : NewBaseActivity() {

    /**
     * Header views are found once in bindHeaderViews and kept here, because the header lives
     * inside the recycler adapter and is not reachable through the synthetic view properties.
     */
    private var carDetectionVideoCover: ImageView? = null
    private var iv_cover: TextView? = null
    private var iv_flow: ImageView? = null
    /**
     * Backing rows for the main list; addDescImages appends to it after each successful load.
     */
    private val mDescImages = mutableListOf<DescImgs>()
    /**
     * Set only when the server sends a non-empty video address; the cover that starts playback is
     * hidden otherwise.
     */
    private var videoUrl = ""
    private var reportUrl = ""
    private var recyclerView: RecyclerView? = null
    private var jianceText: TextView? = null
    private var sampleText: TextView? = null
    /**
     * Frame captured on pause and shown as the player thumbnail on resume; it is cleared once the
     * user resumes playback, so the next pause captures a fresh frame.
     */
    private var coverVideo: Bitmap? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_vehicle_detection_home_layout
    }

    override fun initData() {
        setTitleBar("车辆检测", R.drawable.icon_arrow2left_black, 0)
        tv_right.text = "检测记录"

        // The retry button hides the error view and repeats the same request that initListeners
        // makes.
        reload.setThrottledClickListener {
            bad_network.visibility = View.GONE
            initListeners()
        }

        setupRecyclerView()
        setupVideoPlayer()
        // 横屏
        tv_screen.setThrottledClickListener {
            DeviceUtils.setScreenOrientation(this, false)
        }
        // 竖屏
        iv_video_back.setThrottledClickListener {
            DeviceUtils.setScreenOrientation(this, true)
        }

        tv_right.setThrottledClickListener {
            loginWith {
                val intent = Intent(this, MyOrderActivity::class.java)
                intent.putExtra("flag","35")    //检测记录
                startActivity(intent)
            }
        }

    }

    private fun setupRecyclerView() {
        // The header and footer are fixed rows around the description images; rows are drawn by
        // bindViewItem.
        val mRecyclerAdapter = RBAdapter<DescImgs>(this)
        recy_detection.layoutManager = LinearLayoutManager(this@VehicleDetectionHomeActivity)
        recy_detection.addItemDecoration(ItemColorDecoration(this.dip(10), resources.getColor(R.color.back)))
        // The header is inflated without a parent and the footer with the recycler as parent but
        // not attached, so only the footer keeps the layout params from its XML.
        val headView = LayoutInflater.from(this@VehicleDetectionHomeActivity)
            .inflate(R.layout.activity_vehicle_detection_home_header_layout, null) as LinearLayout
        val footView = LayoutInflater.from(this@VehicleDetectionHomeActivity)
            .inflate(R.layout.activity_vehicle_detection_home_footer_layout, recy_detection, false) as LinearLayout
        bindHeaderViews(headView)
        setupCallButton(footView)

        mRecyclerAdapter.addHeaderView(headView)
        mRecyclerAdapter.addFooterView(footView)
        recy_detection.adapter = mRecyclerAdapter.setDataList(mDescImages)
            .setLayoutId(R.layout.item_det_home).setBindListener(::bindViewItem)
    }

    private fun bindHeaderViews(headView: LinearLayout) {
        carDetectionVideoCover = headView.findViewById(R.id.iv_carDetectionVideo)
        iv_cover = headView.findViewById<TextView>(R.id.iv_cover)
        iv_flow = headView.findViewById<ImageView>(R.id.iv_lc)
        recyclerView = headView.findViewById<RecyclerView>(R.id.recy_tags)
        sampleText = headView.findViewById<TextView>(R.id.txt_simple)
        // On Wi-Fi the video plays at once; on another network a confirm dialog asks first; with
        // no network it still tries to play, and any failure is reported through onPlayError.
        carDetectionVideoCover.setThrottledClickListener {
            if (AppUtils.isWifiConnected(this)) {
                setUpAndPlayVideo()
            } else {
                if (AppUtils.isNetworkAvailable(this)) {
                    DialogBuilder(this).setCancelText("取消播放").setSureText("继续播放")
                        .setMessage("当前为非wifi环境，已为您暂停播放")
                        .setSureListener { setUpAndPlayVideo() }
                        .create().show()
                } else {
                    setUpAndPlayVideo()
                }
            }
        }
        sampleText.setThrottledClickListener {
            startActivity(Intent(this, SimpleWebViewActivity::class.java).putExtra("url", reportUrl))
        }
        headView.findViewById<View>(R.id.btn_order).setThrottledClickListener {
            loginWith {
                Track().addParam("来源", "车辆检测-事故排查首页").logEvent("进入车辆检测-事故排查支付页")
                Track().addParam("操作", "点击“去下单”按钮").logEvent("车辆检测-事故排查首页击“去下单”按钮")
                // Reuses this activity's own launching intent, retargeted to the pay screen, so
                // any extras it arrived with are passed on.
                intent.setClass(this@VehicleDetectionHomeActivity, VehicleDetectionPayActivity::class.java)
                startActivity(intent)
            }
        }
        headView.findViewById<View>(R.id.rl_title).setThrottledClickListener {
            loginWith {
                Track().addParam("来源", "车辆检测-事故排查首页").logEvent("进入车辆检测-事故排查支付页")
                intent.setClass(this@VehicleDetectionHomeActivity, VehicleDetectionPayActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun setupCallButton(footView: LinearLayout) {
        footView.setThrottledClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + DataLoader.getTel()))
            startActivity(intent)
        }
        jianceText = footView.findViewById(com.caltevio.activity.R.id.txt_tel)
    }


    override fun initListeners() {
        bad_network.hide()
        // On failure the error view with its retry button is shown and nothing else is bound; on
        // success the JSON body is parsed and spread over the header, the flow image and the list.
        VehicleDetectionApi.getDetectionInfo(this, { dismissDialog() }, { isOk: Boolean, errorMsg: String?, s: String? ->
            hideLoading()
            if (isOk.not()) {
                bad_network.show()
                return@getDetectionInfo
            }
            val info = JsonUtil.parseObject(s, DetectionHomeInfo::class.java) as DetectionHomeInfo
            bindHomeInfo(info)

            loadFlowImage(info.sectionFlow)
            addDescImages(info.sectionFlow)
        })
    }

    private fun addDescImages(flow: SectionFlow?) {
        // A null flow or null image list adds nothing, but the adapter is still told to redraw.
        flow?.descImgs?.forEach {
            mDescImages.add(it)
        }
        recy_detection.adapter?.notifyDataSetChanged()
    }

    private fun loadFlowImage(flow: SectionFlow?) {
        iv_flow?.apply {
            createLoader()
                .setErrorRes(R.drawable.pic_jiance_liucheng)
                .setPlaceholderRes(R.drawable.pic_jiance_liucheng)
                .loadUrl(flow?.flowImgUrl ?: "")
        }
    }

    private fun bindHomeInfo(info: DetectionHomeInfo) {
        // 顶部banner
        iv_banner.createLoader()
            .setErrorRes(R.drawable.car_default)
            .setPlaceholderRes(R.drawable.car_default)
            .loadUrl(info.bannerImgUrl)
        // 视频
        if (info.bannerVideoUrl.isNullOrEmpty()) {
            carDetectionVideoCover?.visibility = View.GONE
            iv_cover?.visibility = View.GONE
        } else {
            carDetectionVideoCover.show()
            iv_cover.show()
            videoUrl = info.bannerVideoUrl!!
        }
        // 标题
        tv_title_1.text = info.sectionOrder?.title
        txt_subTitle.text = info.sectionOrder?.desc
        tv_price.text = info.sectionOrder?.price
        reportUrl = info.sectionOrder?.sampleReportUrl ?: ""
        // The tag list is copied into a mutable list before it goes to the horizontal tag adapter;
        // null tags pass through as null.
        showTags(info.sectionOrder?.tags?.toMutableList())
    }

    private fun showTags(list: MutableList<String>?) {
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@VehicleDetectionHomeActivity, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(ItemColorDecoration(this@VehicleDetectionHomeActivity.dip(5),
                this@VehicleDetectionHomeActivity.resources.getColor(R.color.transparent)))

            // Each tag row only shows the tag text; nothing on it is clickable.
            val tagAdapter = RBAdapter<String>(this@VehicleDetectionHomeActivity).setLayoutId(R.layout.item_detection_tag)
                .setDataList(list)
                .setBindListener { holder, item ->
                    holder.itemView.findViewById<TextView>(R.id.tv_tag_name).text = item
                }

            adapter = tagAdapter

        }
    }

    /**
     * 绑定item
     */
    private fun bindViewItem(holder: HolderHelper, item: DescImgs) {
        val screenWidth = UiUtils.getScreenWidth(this)
        // A width that converts to zero hides the image, which also avoids dividing by zero in the
        // height calculation below.
        if (item.width.toSafeDouble() == 0.toDouble()) {
            val iv_desc = holder.itemView.findViewById<ImageView>(R.id.iv_desc)
            iv_desc.visibility = View.GONE
        } else {
            // Scales the image to the full screen width and keeps its aspect ratio, e.g. screen
            // 1080, width 750, height 1500 gives 1080 / 750 * 1500 = 2160 pixels high.
            val screenHeight = screenWidth / item.width.toSafeDouble() * item.height.toSafeDouble()
            val iv_desc = holder.itemView.findViewById<ImageView>(R.id.iv_desc)
            iv_desc.layoutParams.height = screenHeight.toInt()
            iv_desc.createLoader()
                .setErrorRes(R.drawable.car_default)
                .setSize(screenWidth, iv_desc.layoutParams.height)
                .loadUrl(item.url)
        }
    }

    private fun setupVideoPlayer() {
        // 视频播放
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        carVideoPlayer.isLooping = false
        carVideoPlayer.setNeedShowWifiTip(false)
        carVideoPlayer.hideBufferBar()
        carVideoPlayer.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onPrepared(url: String?, vararg objects: Any) {
                super.onPrepared(url, *objects)
                carVideoPlayer.hideBufferBar()
            }

            // Once the user resumes, the saved pause frame is dropped so that the next onPause
            // stores a new one.
            override fun onClickResume(url: String?, vararg objects: Any) {
                carVideoPlayer.hideThumbImage()
                coverVideo = null
            }

            override fun onPlayError(url: String?, vararg objects: Any) {
                super.onPlayError(url, *objects)
                showError("视频加载失败")
                carVideoPlayer.hideBufferBar()
            }

            override fun onStartPrepared(url: String?, vararg objects: Any) {
                super.onStartPrepared(url, *objects)
                carVideoPlayer.showBufferBar()
            }

            override fun onClickStartError(url: String?, vararg objects: Any) {
                super.onClickStartError(url, *objects)
                // A start error triggers one more call to the player's start logic.
                carVideoPlayer.startPlayLogic()

            }
        })

    }

    private fun setUpAndPlayVideo() {
        carVideoPlayer.visibility = View.VISIBLE
        // Nothing is set on the player until the first play request, so it stays hidden until
        // then.
        carVideoPlayer.setUp(videoUrl, true, null)
        carVideoPlayer.startPlayLogic()
    }

    override fun onBackPressed() {
        // In landscape the first back press only returns to portrait; leaving the screen needs a
        // second press.
        if (!DeviceUtils.isPortrait(this)) {
            DeviceUtils.setScreenOrientation(this, true)
        } else {
            super.onBackPressed()
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                StatusBarUtils.setFullScreen(this, true)
                frm_titleBar.visibility = View.GONE
                tv_screen.visibility = View.INVISIBLE
                recy_detection.hide()
                iv_video_back.show()

                // In landscape the title bar, list and rotate button are hidden and the player is
                // stretched to full height; the portrait branch restores its fixed 160dp height.
                val layoutParams = carVideoPlayer?.layoutParams as? FrameLayout.LayoutParams
                layoutParams?.height = FrameLayout.LayoutParams.MATCH_PARENT
            }
            else -> {
                StatusBarUtils.setFullScreen(this, false)
                iv_video_back.visibility = View.GONE
                frm_titleBar.show()
                recy_detection.show()
                tv_screen.show()

                val layoutParams = carVideoPlayer?.layoutParams as? FrameLayout.LayoutParams
                layoutParams?.height = dip(160)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (carVideoPlayer != null) {
            carVideoPlayer.release()
        }

        coverVideo = null
    }


    override fun onPause() {
        super.onPause()
        if (carVideoPlayer != null) {
            carVideoPlayer.onVideoPause()

            // The snapshot is stored only when no frame is kept yet, so a frame captured on an
            // earlier pause is not replaced until playback resumes.
            carVideoPlayer.taskShotPic {
                if (coverVideo == null) {
                    coverVideo = it
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Shows the frame taken in onPause as the thumbnail, so the paused player shows that frame
        // and not an empty view.
        coverVideo?.let {
            carVideoPlayer.showThumbImage(it)
        }
    }

}
