/*
 * Shows a vehicle's photos in a two-column grid, with a trailing add slot that opens a multi-photo
 * picker. It uploads each photo through an UploadPresenter and reports the result back to the host
 * screen. imgList is the single shared model: picking, deleting, preview edits and setImageList
 * all rewrite it. The upload callbacks then find an entry by its path and patch its state and any
 * visible cell in place. updateUploadState keeps the host's uploaded/total counter current, and
 * once every photo has a url, uploadAll hands the list to the host.
 */
package com.ralrevel.toc.module.vin.correct_vin

import android.view.View
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.add as addToActivity

import app.extensions.findActivity
import app.extensions.getScreenWidth
import app.extensions.hide
import app.extensions.isEmptyText
import app.extensions.isNotEmptyText
import app.extensions.loadImage
import app.extensions.show
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.baseAdapter.RViewHolder
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.ItemColorDecoration
import com.privetor.data.ImgInfo
import com.privetor.util.ImageHashUtils
import com.ralrevel.toc.helper.PhotoPickerHelper
import com.ralrevel.toc.module.camera.PreviewActivity
import com.ralrevel.toc.module.upload_pic.UploadCallback
import com.ralrevel.toc.module.upload_pic.UploadPresenter
import com.ralrevel.toc.module.upload_pic.UploadView
import com.branerio.imui.ui.clear
import com.branerio.result.startActivity as startActivityWithResult
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.ArrayList

/**
 * The context must implement CorrectVinView, because init casts it; it is also this layout's
 * UploadCallback, so the presenter reports back here.
 */
class CorrectVinImageLayout(val mContext: Context, attrs: AttributeSet?) : RecyclerView(mContext, attrs), UploadCallback {
    /**
     * Caps the number of grid entries; the add slot is dropped once real photos fill it.
     */
    var maxNumber = 6
    val imgList: ArrayList<ImgInfo> = ArrayList()
    var itemHint: String = "添加车辆外观、内饰图\n（选填）"

    var uploadPersenter = UploadPresenter(this)
    var mView: CorrectVinView

    var layoutWidth = 0
    var layoutHeight = 0

    var innerLayoutManager: GridLayoutManager
    var innerAdapter: RPAdapter<ImgInfo>

    init {
        mView = mContext as CorrectVinView
        // Two equal columns share the screen width minus dip(42) of margins. For example, a 1080px
        // screen at density 3 gives (1080 - 126) / 2 = 477px.
        layoutWidth = ((mContext.getScreenWidth() - context.dip(42)).toFloat() / 2).toInt()
        // Keeps a 321:228 aspect ratio, so the 477px width becomes 477 * 228 / 321 = 338px high.
        layoutHeight = (layoutWidth * 228f / 321).toInt()
        innerLayoutManager = GridLayoutManager(mContext, 1)
        innerLayoutManager.orientation = GridLayoutManager.VERTICAL
        layoutManager = innerLayoutManager
        // The layout manager is built with one span and switched to two columns here, before any
        // items are laid out.
        innerLayoutManager.spanCount = 2
        addItemDecoration(ItemColorDecoration(context.dip(12)))
        // Seeds the list with the blank entry that serves as the add slot, so the grid is never
        // empty on first show.
        imgList.add(ImgInfo())
        innerAdapter = RPAdapter<ImgInfo>(mContext)
                .setLayoutId(R.layout.item_post_car_img_list)
                .setDataList(imgList)
                .setBindListener({ holder, itemData, position -> bindPositionData(holder, itemData, position) })
        adapter = innerAdapter
    }

    /**
     * Ignores the add slot, so a list holding only that slot counts as having no images.
     */
    fun hasNoImages(): Boolean = imgList.filter { it.type != ImgInfo.ADD }.isEmpty()

    /**
     * Binds one cell. The add slot gets a picker click, while a photo cell gets its thumbnail,
     * upload state, delete button and preview click.
     */
    private fun bindPositionData(holder: HolderHelper, imgInfo: ImgInfo, position: Int) {
        holder.setText(com.caltevio.activity.R.id.tv_add, itemHint)
        val flParent = holder.getView(R.id.fl_parent) as FrameLayout
        flParent.layoutParams.width = layoutWidth
        flParent.layoutParams.height = layoutHeight
        val llAddMore = holder.getView<View>(R.id.ll_add_more)
        if (imgInfo.type == ImgInfo.ADD) {
            llAddMore.show()
            llAddMore.onClick {
                // Counts the room left: with 3 photos plus the add slot, 6 - 4 = 2, and +1 because
                // the slot itself will be displaced, so up to 3 can be picked.
                var currentMaxNum = maxNumber - imgList.size
                if (imgList[imgList.size - 1].type == ImgInfo.ADD) {
                    currentMaxNum += 1
                }
                PhotoPickerHelper.showMultiPickerPopup(rootView, mView, currentMaxNum) {
                    // Inserts the picks just before the last entry, which is the add slot, so the
                    // slot stays at the end.
                    imgList.addAll(imgList.size - 1, it.map { ImgInfo(it) })
                    // If the list overflows, index maxNumber is the add slot. For example, 3
                    // photos + slot + 3 picks = 7 entries, so index 6 is removed.
                    if (imgList.size > maxNumber) {
                        imgList.removeAt(maxNumber)
                    }
                    notifyListChanged()
                    innerAdapter.notifyDataSetChanged()
                    scrollToPosition(imgList.size - 1)
                    // Only the newly picked paths are uploaded, not the whole list.
                    uploadPersenter.startUploadAll(it)
                }
            }
        } else {
            llAddMore.hide()
            //图片处理
            val iv = holder.getView(com.caltevio.activity.R.id.iv_img) as ImageView
            // A local path takes priority over a remote url. Only when both are empty is the image
            // cleared and the take-photo view shown.
            if (imgInfo.path.isNotEmptyText()) {
                iv.loadImage("file://" + imgInfo.path)
            } else if (imgInfo.url.isNotEmptyText()) {
                iv.loadImage(imgInfo.url)
            } else {
                iv.clear()
                holder.getView<View>(R.id.v_take_photo).show()
            }


            val uploadView = holder.getView(com.caltevio.activity.R.id.upload_view) as UploadView
            // Redraws the stored upload state on every bind, because a recycled cell may still
            // show another item's progress.
            when (imgInfo.state) {
                ImgInfo.READY -> {
                    uploadView.hideDeleteButton()
                }
                ImgInfo.UPLOADING -> {
                    uploadView.showProgress(imgInfo.progress)
                }
                ImgInfo.SUCCESS -> {
                    uploadView.showEmptyState()
                }
                ImgInfo.FAIL -> {
                    uploadView.showFailedState()
                }
                else -> {
                    uploadView.resetViews()
                }
            }
            uploadView.setDeleteListener {
                // Resolves the index when tapped rather than using the bound position, since
                // earlier deletions shift items.
                val idx = getDataPosition(holder, position)
                imgList.removeAt(idx)
                innerAdapter.notifyItemRemoved(idx)
                // After a removal the list may have dropped below the limit with no add slot, so
                // one is appended back at the end.
                if (imgList[imgList.size - 1].type != ImgInfo.ADD) {
                    imgList.add(ImgInfo())
                    innerAdapter.notifyItemInserted(imgList.size - 1)
                }
                notifyListChanged()
                updateUploadState()
            }
            holder.itemView.onClick {
                openPreviewAt(getDataPosition(holder, position))
            }
        }
    }

    /**
     * Applies the list returned from the preview screen, re-adding the add slot when below the
     * limit. It then restarts uploads for the local-only entries.
     */
    private fun replaceImages(list: ArrayList<ImgInfo>) {
        imgList.clear()
        imgList.addAll(list)
        if (imgList.size < maxNumber) {
            imgList.add(ImgInfo())
        }
        notifyListChanged()
        innerAdapter.notifyDataSetChanged()
        uploadPersenter.startUploadAll(imgList.filter { it.type != ImgInfo.ADD && it.url.isEmptyText() }.map { it.path })
        updateUploadState()
    }

    // Data index of the item, with the adapter's header views left out
    private fun getDataPosition(holder: HolderHelper, position: Int): Int {
        val headerSize = innerAdapter.headerViews.size
        return ((holder as? RViewHolder)?.adapterPosition ?: (position + headerSize)) - headerSize
    }

    /**
     * Every callback ignores paths no longer in the list (idx -1), such as a photo deleted
     * mid-upload.
     */
    override fun ready(path: String) {
        val idx = indexOfPath(path)
        if (idx < 0) return

        val data = imgList[idx]
        data.state = ImgInfo.READY
        // Only a cell currently on screen is updated directly; off-screen items pick up the stored
        // state when they are next bound.
        val holder = innerLayoutManager.findViewByPosition(idx)
        val uploadView = holder?.findViewById<UploadView>(com.caltevio.activity.R.id.upload_view)
        uploadView?.hideDeleteButton()
    }

    override fun onUploadProgress(path: String, progress: Int) {
        val idx = indexOfPath(path)
        if (idx < 0) return

        val data = imgList[idx]
        data.state = ImgInfo.UPLOADING
        data.progress = progress
        val holder = innerLayoutManager.findViewByPosition(idx)
        val uploadView = holder?.findViewById<UploadView>(com.caltevio.activity.R.id.upload_view)
        uploadView?.showProgress(progress)
    }

    override fun onUploadSuccess(path: String, url: String) {
        val idx = indexOfPath(path)
        if (idx < 0) return

        val data = imgList[idx]
        // The url being set is what marks the item as uploaded for updateUploadState and
        // uploadAll.
        data.url = url
        data.state = ImgInfo.SUCCESS
        val holder = innerLayoutManager.findViewByPosition(idx)
        val uploadView = holder?.findViewById<UploadView>(com.caltevio.activity.R.id.upload_view)
        uploadView?.showEmptyState()
        updateUploadState()

        // While a batch is pending, a success with no other upload still running re-runs
        // uploadAll, which either uploads what is left or hands the images over once none remain.
        if (uploadPending && imgList.none { it.type != ImgInfo.ADD && it.url.isEmptyText() && it.state != ImgInfo.FAIL }) {
            uploadAll()
        }
    }

    override fun onUploadFailed(path: String) {
        val idx = indexOfPath(path)
        if (idx < 0) return

        val data = imgList[idx]
        data.state = ImgInfo.FAIL
        val holder = innerLayoutManager.findViewByPosition(idx)
        val uploadView = holder?.findViewById<UploadView>(com.caltevio.activity.R.id.upload_view)
        uploadView?.showFailedState()
        updateUploadState()

        // Waits until no photo is still pending (every photo has succeeded or failed), then
        // reports a network error if any failed.
        val uploading = imgList.filter { it.state != ImgInfo.SUCCESS && it.state != ImgInfo.FAIL && it.type != ImgInfo.ADD }
        if (uploading.isEmpty()) {
            val failed = imgList.filter { it.state == ImgInfo.FAIL && it.type != ImgInfo.ADD }
            if (failed.isNotEmpty()) {
                mView.showError("当前网络太差，请检查网络")
            }
        }
    }

    /**
     * Finds the first entry equal to an ImgInfo built from the path, or -1 if there is none.
     */
    private fun indexOfPath(path: String): Int = imgList.indexOf(ImgInfo(path))

    private fun updateUploadState() {
        // uploadedSize counts photos with a url, while size counts photos with a url or a local
        // path. The host receives both, or 0/0 when size is 0.
        val uploadedSize = imgList.filter { it.url.isNotEmptyText() && it.type != ImgInfo.ADD }.size
        val size = imgList.filter { (it.url.isNotEmptyText() || it.path.isNotEmptyText()) && it.type != ImgInfo.ADD }.size
        if (size > 0) {
            mView.updateCoordinates(uploadedSize, size)
        } else {
            mView.updateCoordinates(0, 0)
        }
        // When every photo has a url, uploadAll finds nothing left and hands the list to the host.
        if (size > 0 && size == uploadedSize) {
            uploadAll()
        }
    }

    /**
     * Set while a requested batch upload is in progress; it lets onUploadSuccess resume the batch
     * once the current uploads settle.
     */
    private var uploadPending = false

    /**
     * Starts uploading every photo still lacking a url and closes the host's dialog first; it does
     * nothing when all are uploaded.
     */
    fun startUpload() {
        val list = imgList.filter { it.url.isEmptyText() && it.type != ImgInfo.ADD }
        if (list.size > 0) {
            mView.dismissDialog()
            uploadPending = true
            uploadPersenter.startUploadAll(list.map { it.path })
        }
    }

    /**
     * Either uploads what still lacks a url or, when nothing is left, clears the pending flag and
     * passes imgList to the host.
     */
    fun uploadAll() {
        val list = imgList.filter { it.url.isEmptyText() && it.type != ImgInfo.ADD }
        if (list.size > 0) {
            uploadPending = true
            uploadPersenter.startUploadAll(list.map { it.path })
        } else {
            uploadPending = false
            //没有待上传的图片
            mView.showImages(imgList)
        }
    }

    /**
     * 查重
     */
    fun checkDuplicates(): Boolean {
        // A list of fewer than two entries cannot hold a duplicate, and the add slot is counted in
        // that size.
        if (imgList.size < 2) return true
        // Only local files are hash-compared; entries known only by url are skipped.
        if (ImageHashUtils.hasDuplicateImages(imgList.filter { it.path.isNotEmptyText() && it.type != ImgInfo.ADD }.map { it.path })) {
            mView.showError("请勿将同一张照片重复上传")
            return false
        }
        return true
    }

    private fun openPreviewAt(index: Int) {
        // The preview screen receives the photos without the add slot, so the index refers to that
        // filtered list.
        val maxList = imgList.filter { it.type != ImgInfo.ADD }
        mContext.startActivityWithResult<PreviewActivity>("index" to index, "firstEnable" to false, "list" to maxList)
                .subscribe({
                    replaceImages(it.getParcelableArrayListExtra("list"))
                }, { it.printStackTrace() })
                .addToActivity(mContext.findActivity())
    }

    private fun notifyListChanged() {
    }

    fun setImageList(list: List<String>) {
        imgList.clear()
        // Loaded entries are created with SUCCESS state and MORE type, so they show as already
        // uploaded.
        list.forEach { imgList.add(ImgInfo(it, ImgInfo.SUCCESS, ImgInfo.MORE)) }
        if (imgList.size < maxNumber) {
            imgList.add(ImgInfo())
        }
        // Hands the rebuilt list to the adapter; updateUploadState then reports the counts and, if
        // every entry has a url, calls uploadAll.
        innerAdapter.setItems(imgList)
        notifyListChanged()
        updateUploadState()
    }
}
