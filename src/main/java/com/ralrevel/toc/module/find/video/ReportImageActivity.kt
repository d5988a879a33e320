/*
 * Keeps one Item per picture, keyed by local path. UploadPresenter reports back through the
 * UploadCallback methods, which find the Item by path and redraw the grid. An Item is uploading
 * while it has neither an address nor a failure; it fails on onUploadFailed and is done once
 * onUploadSuccess gives it an address. done() returns only when every Item is done. The grid shows
 * the pictures, followed by an add cell while fewer than MAX_COUNT exist.
 */
package com.ralrevel.toc.module.find.video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.loadImage
import app.extensions.toast
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.branerio.result.QQResult
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.toc.helper.ImageLoaderEngine
import com.ralrevel.toc.module.upload_pic.UploadCallback
import com.ralrevel.toc.module.upload_pic.UploadPresenter
import com.ralrevel.toc.module.upload_pic.UploadView
import org.jetbrains.anko.dip

/**
 * The report screenshots of a video sell-car post. Extra "imgs" holds local picture paths to upload
 * or addresses already uploaded; pictures can be added (up to [MAX_COUNT]), retried and removed.
 * "完成" returns the uploaded addresses as "reportImg" once every picture is up.
 */
class ReportImageActivity : NewBaseActivity(), UploadCallback {

    /**
     * path identifies an Item for de-duplication and callback lookup; for an already-uploaded
     * picture, path and url are the same address.
     */
    private class Item(val path: String, var url: String?, var progress: Int = 0, var failed: Boolean = false) {
        /**
         * Derived, not stored: an address or a failure ends uploading, and ready() clearing failed
         * makes a retried Item uploading again.
         */
        val uploading get() = url == null && !failed
    }

    private val items = ArrayList<Item>()
    /**
     * Created on first use, which is the first startUpload call.
     */
    private val presenter by lazy { UploadPresenter(this) }
    private val adapter = ImageAdapter()

    override fun getLayoutId(): Int = R.layout.activity_report_image

    override fun initData() {
        setTitleBar("上传报告截图", R.drawable.left_arrow, 0)
        findViewById<View>(com.caltevio.activity.R.id.icon1).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rv_report_images)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        findViewById<TextView>(R.id.tv_report_image_done).setOnClickListener { done() }
        // A missing extra gives an empty list, so the screen starts with only the add cell.
        addImages(intent.getStringArrayListExtra("imgs").orEmpty())
    }

    private fun addImages(paths: List<String>) {
        for (path in paths) {
            // Paths beyond the limit are dropped silently, e.g. with 3 held and 2 picked only the
            // first is kept. A path already present is skipped and its upload is not restarted.
            if (items.size >= MAX_COUNT) break
            if (items.any { it.path == path }) continue
            // Addresses from an earlier visit are already uploaded.
            if (path.startsWith("http")) {
                items.add(Item(path, path))
            } else {
                items.add(Item(path, null))
                presenter.startUpload(path)
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun pickImages() {
        // Remaining slots, e.g. 1 when 3 are held; passed as maxSelectable so that a single pick
        // cannot pass MAX_COUNT.
        val left = MAX_COUNT - items.size
        if (left <= 0) return
        PermissionRequest.with(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request(object : GrantedListener {
                override fun onGranted() {
                    val intent = Matisse.from(this@ReportImageActivity)
                        .choose(MimeType.ofImage())
                        .theme(R.style.EditUserInfoStyle)
                        .maxSelectable(left)
                        .countable(true)
                        .imageEngine(ImageLoaderEngine())
                        .thumbnailScale(0.85f)
                        .showSingleMediaType(true)
                        .createIntent()
                    // Picked paths go through addImages like the starting extra; an error is only
                    // printed and the grid stays as it is.
                    QQResult.with(this@ReportImageActivity).start(intent)
                        .subscribe({ addImages(Matisse.obtainPathResult(it)) }, { it.printStackTrace() })
                }
            })
    }

    private fun done() {
        when {
            // Uploads in progress are checked before failures, so with both present the user is
            // told to wait first.
            items.any { it.uploading } -> toast("图片上传中，请稍候")
            items.any { it.failed } -> toast("有图片上传失败，请点击重试或删除")
            else -> {
                // No Item is uploading or failed here, so each one has an address and all are kept
                // in grid order; an empty grid returns an empty list.
                val urls = ArrayList(items.mapNotNull { it.url })
                setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("reportImg", urls))
                finish()
            }
        }
    }

    /**
     * Callbacks for a path removed in the meantime find nothing and only redraw.
     */
    private fun find(path: String) = items.firstOrNull { it.path == path }

    /**
     * Marks an upload starting or restarting: the failure is cleared and the progress reset, so
     * the cell shows progress from 0.
     */
    override fun ready(path: String) {
        find(path)?.apply { failed = false; progress = 0 }
        adapter.notifyDataSetChanged()
    }

    override fun onUploadProgress(path: String, progress: Int) {
        // Hops to the main thread before touching items, which the adapter reads while binding.
        runOnUiThread {
            find(path)?.progress = progress
            adapter.notifyDataSetChanged()
        }
    }

    override fun onUploadFailed(path: String) {
        runOnUiThread {
            find(path)?.failed = true
            adapter.notifyDataSetChanged()
        }
    }

    override fun onUploadSuccess(path: String, src: String) {
        runOnUiThread {
            find(path)?.url = src
            adapter.notifyDataSetChanged()
        }
    }

    private inner class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * One extra add cell while below MAX_COUNT: 2 pictures give 3 cells, 4 give 4.
         */
        override fun getItemCount(): Int = items.size + if (items.size < MAX_COUNT) 1 else 0

        override fun getItemViewType(position: Int): Int = if (position < items.size) TYPE_IMAGE else TYPE_ADD

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Square cells a third of the list's inner width; before the list has a width they
            // fall back to 110 dp tall.
            val size = (parent.width - parent.paddingLeft - parent.paddingRight) / 3
            val cell = FrameLayout(parent.context)
            cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (size > 0) size else dip(110))
            cell.setPadding(dip(4), dip(4), dip(4), dip(4))
            if (viewType == TYPE_ADD) {
                val add = TextView(parent.context)
                add.text = "+"
                add.textSize = 36f
                add.gravity = Gravity.CENTER
                add.setTextColor(Color.parseColor("#999999"))
                add.setBackgroundColor(Color.parseColor("#F5F5F5"))
                cell.addView(add, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            } else {
                val image = ImageView(parent.context)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // The child order is fixed, with the image at index 0 and the UploadView at 1;
                // onBindViewHolder and the delete listener read them by index.
                cell.addView(UploadView(parent.context, null), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            val holder = object : RecyclerView.ViewHolder(cell) {}
            if (viewType == TYPE_IMAGE) {
                // Each delete-listener call subscribes anew, so it is set once per holder and finds
                // its picture by the holder's current position.
                (cell.getChildAt(1) as UploadView).setDeleteListener {
                    // adapterPosition is NO_POSITION (-1) while a change is pending, and the range
                    // check rejects it.
                    val index = holder.adapterPosition
                    if (index in items.indices) {
                        items.removeAt(index)
                        notifyDataSetChanged()
                    }
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder.itemView as FrameLayout
            if (getItemViewType(position) == TYPE_ADD) {
                // pickImages does nothing once the limit is reached.
                cell.setOnClickListener { pickImages() }
                return
            }
            val item = items[position]
            (cell.getChildAt(0) as ImageView).loadImage(item.url ?: item.path)
            val overlay = cell.getChildAt(1) as UploadView
            when {
                item.failed -> overlay.showFailedState()
                item.uploading -> overlay.showProgress(item.progress)
                else -> overlay.showEmptyState()
            }
            // A failed picture is sent again on tap.
            cell.setOnClickListener { if (item.failed) presenter.startUpload(item.path) }
        }
    }

    private companion object {
        /**
         * Also bounds the picker's selection and hides the add cell once reached.
         */
        const val MAX_COUNT = 4
        const val TYPE_IMAGE = 0
        const val TYPE_ADD = 1
    }
}
