/*
 * A compose screen for a post: a title, one category picked from tabs passed in the launching
 * intent, and a body kept in `inputs` as text (`inputType` 1, PostText) and image (`inputType` 3,
 * PostImage) entries shown by `rv_input` below a header. Picked or captured images are shrunk on a
 * worker thread into `filesDir/post`, started uploading through QiniuUploader, and spliced into
 * `inputs` at the text cursor; each upload's success callback stores the server domain and url on
 * the matching PostImage. `submitPost` validates the form, and if any image is still unuploaded it
 * restarts those uploads and sets `posting`, so the upload that completes the set calls it again
 * and the form is sent. Closing the screen either saves title and inputs as a JSON draft in prefs
 * or clears the draft and the compressed files, and `onCreate` restores a saved draft and restarts
 * its unfinished uploads.
 */
package com.ralrevel.toc.module.post

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.PrefUtil
import app.extensions.getColorCompat

import gson.adapter.TypeUtils
import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import com.privetor.util.UiUtils
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.PositionBinder
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.component.ItemColorDecoration
import com.privetor.data.JsonObjectInfo
import com.privetor.data.post.PostGetCategorysInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.ImageUtil
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.ralrevel.toc.helper.ImageLoaderEngine
import com.ralrevel.toc.helper.QiniuUploader
import com.ralrevel.toc.module.integral.IntegralManager
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_car_frend_post.*
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.properties.Delegates
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements PostInputCallback so the input adapter can report the removal of an image row through
 * `onItemDelete`.
 */
class PostActivity : BaseActivity(), PostInputCallback {
    /**
     * Request codes that tell the gallery picker result apart from the camera result in
     * `onActivityResult`.
     */
    private val pickImageRequestCode = 240
    private val captureRequestCode = 241

    /**
     * Set just before the camera is launched; read, compressed, deleted and reset to null in
     * `onActivityResult`, so a result with no file set does nothing.
     */
    private var cameraFile: File? = null

    /**
     * Keyed by the absolute path of the compressed file, the same string later stored as
     * `PostImage.filePath`, which is how `onDestroy` and `onItemDelete` find the UploadFile of an
     * image.
     */
    private val uploadFiles = HashMap<String, UploadFile>()

    /**
     * A `var` because a restored draft replaces the whole list; the adapter is then handed the new
     * list through `replaceList`.
     */
    private var inputs = ArrayList<IPostInput>()

    /**
     * Inflated against `rv_input` without attaching; it carries the title field and the category
     * tabs, and as the adapter's header it shifts every input's adapter position by
     * `getHeaderCount()`.
     */
    private val headerView by lazy {
        LayoutInflater.from(this).inflate(R.layout.layout_post_header, rv_input, false)
    }

    /**
     * Built on first use with the list `inputs` held at that moment.
     */
    private val adapter by lazy {
        PostInputAdapter().withList(inputs).addHeaderView(headerView).withCallback(this)
    }

    /**
     * Set when the target row lies below the attached children; the scroll listener then runs
     * `scrollToInputPosition` again once, so the row can be brought to the top after it is laid
     * out.
     */
    private var scrollPending = false

    private var scrollTargetPosition = 0

    /**
     * True while a submit is waiting for uploads; an upload success then calls `submitPost`, and
     * an upload failure or closing the screen sets it back to false.
     */
    private var posting = false

    /**
     * Assigned in `onCreate` from the header; reading it earlier throws.
     */
    private var rvTabs: RecyclerView by Delegates.notNull()

    /**
     * Index into `tabs`; -1 means no category chosen yet.
     */
    private var selectedTab = -1

    /**
     * The launching intent must carry this extra; without it the non-null cast fails when the tabs
     * are first used in `onCreate`.
     */
    private val tabs by lazy {
        intent.getSerializableExtra("categoryList") as List<PostGetCategorysInfo>
    }

    /**
     * Holds only the compressed or copied images made for upload, so `clearImageFiles` can empty
     * it without touching the user's originals.
     */
    private val outFileDir by lazy {
        File(filesDir, "post")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_frend_post)

        // The close icon goes through the overridden `finish`, which asks about saving a draft.
        setTitleBar("编辑内容", R.drawable.ic_post_close, 0)

        icon1.setOnClickListener { finish() }

        tv_right.text = "发表"
        val clEdit = getColorCompat(R.color.yellow_ff6600)
        tv_right.setTextColor(clEdit)
        tv_right.setOnClickListener { submitPost() }

        // The body starts as a single empty text entry, so `insertImages` always has a text entry
        // to take the cursor from.
        inputs.add(PostText())

        rv_input.adapter = adapter

        // A tap on blank space below the rows focuses the last input instead of doing nothing.
        rv_input.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            private var touchedView: View? = null
            private val gestureDetector = GestureDetector(this@PostActivity, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    // `touchedView` is null when the lifting finger hit no row; the target is the
                    // last entry's adapter position, e.g. three inputs behind one header give 3 -
                    // 1 + 1 = 3.
                    if (touchedView == null) {
                        val pos = inputs.size - 1 + adapter.getHeaderCount()
                        showKeyboardByPosition(pos)
                        return true
                    }
                    return false
                }
            })

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Only computed on ACTION_UP, the event that fires `onSingleTapUp`, and assigned
                // before the event is passed to the detector so the callback sees the current
                // value.
                touchedView = if (e.action == MotionEvent.ACTION_UP) {
                    rv.findChildViewUnder(e.x, e.y)
                } else {
                    null
                }
                gestureDetector.onTouchEvent(e)
                // Never intercepts, so the rows still get every touch.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        rv_input.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Consumes the flag on the first state change after a far smooth scroll, re-aiming
                // the scroll at the saved target.
                if (scrollPending) {
                    scrollPending = false
                    scrollToInputPosition(scrollTargetPosition)
                    return
                }
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }
                // A keyboard request that found no laid-out holder is retried here once scrolling
                // stops; if it fails again the row is scrolled to and the position stays pending
                // for the next idle state.
                if (pendingScrollPosition < 0) {
                    return
                }
                if (showKeyboardByPosition(pendingScrollPosition)) {
                    pendingScrollPosition = -1
                    return
                }
                scrollToInputPosition(pendingScrollPosition)
            }
        })

        iv_pic.setOnClickListener {
            // At most 20 images per post; the picker is capped at the remainder, e.g. 15 images
            // already present allow 5 more.
            val imageCount = inputs.count { it.inputType == 3 }
            if (imageCount >= 20) {
                showError("您最多可上传20张照片")
                return@setOnClickListener
            }

            PermissionRequest.with(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(object : GrantedListener {
                    override fun onGranted() {
                        this@PostActivity.startActivityForResult(
                            Matisse.from(this@PostActivity)
                                .choose(MimeType.ofImage())
                                .theme(R.style.EditUserInfoStyle)
                                .countable(true)
                                .maxSelectable(20 - imageCount)
                                .imageEngine(ImageLoaderEngine())
                                .thumbnailScale(0.85f)
                                .createIntent(),
                            pickImageRequestCode
                        )
                    }
                })
        }

        // The header's category tabs scroll horizontally with 15dp decorations.
        rvTabs = headerView.findViewById<RecyclerView>(R.id.rv_tabs)
        rvTabs.addItemDecoration(ItemColorDecoration(dip(15)))
        (rvTabs.layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL

        rvTabs.adapter = RPAdapter<PostGetCategorysInfo>(this, tabs.toMutableList())
            .setLayoutId(R.layout.item_post_tab)
            .setBindListener(object : PositionBinder<PostGetCategorysInfo> {
                // Only the row at `selectedTab` is checked; a click stores the bound position and
                // rebinds every tab, which unchecks the previous one.
                override fun convert(holder: HolderHelper, info: PostGetCategorysInfo, position: Int) {
                    val cb = holder.getView<CheckBox>(R.id.text)!!
                    cb.isChecked = position == selectedTab
                    cb.text = info.name

                    holder.getItemView().setOnClickListener {
                        selectedTab = position
                        rvTabs.adapter?.notifyDataSetChanged()
                    }
                }
            })

        iv_camera.setOnClickListener {
            // Same 20-image cap as the gallery button.
            val imageCount = inputs.count { it.inputType == 3 }

            if (imageCount >= 20) {
                showError("您最多可上传20张照片")
                return@setOnClickListener
            }

            PermissionRequest.with(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).request(object : GrantedListener {
                override fun onGranted() {
                    val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // The photo is written to a timestamped file in the public DCIM directory via
                    // a FileProvider uri; after compression the file is deleted.
                    val fileName = System.currentTimeMillis().toString() + ".jpg"
                    cameraFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName)
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@PostActivity, "com.caltevio.activity.fileprovider", cameraFile!!))
                    try {
                        // When no app handles the capture intent, nothing happens and `cameraFile`
                        // stays set.
                        startActivityForResult(captureIntent, captureRequestCode)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            })
        }

        // Preselects the first tab whose `column_id` matches the intent's extra; an absent extra
        // matches only an empty id.
        val tagsId = intent.getStringExtra("column_id") ?: ""
        for (index in tabs.indices) {
            val info = tabs[index]
            if (info.column_id != tagsId) {
                continue
            }
            if (selectedTab != index) {
                selectedTab = index
                rvTabs.adapter?.notifyDataSetChanged()
                rvTabs.scrollToPosition(selectedTab)
            }
            break
        }

        val titleEdit = headerView.findViewById<EditText>(R.id.et_title)
        // Posted so focus and the keyboard are requested after the header has been laid out.
        titleEdit.post {
            focusAndShowKeyboard(titleEdit)
        }

        // The draft is read and parsed off the main thread; with no saved draft nothing changes.
        doAsync {
            //从本地草稿箱恢复输入内容
            val content = PrefUtil.getString(this@PostActivity, "car_friend_input_content") ?: return@doAsync
            val formInput = content.formInputJson()
            uiThread {
                titleEdit.setText(formInput.title)
                // Replaces the list reference, so the adapter and later calls work on the restored
                // entries.
                inputs = formInput.inputs
                adapter.replaceList(inputs)

                for (input in inputs) {
                    when {
                        // Images that had not finished uploading when the draft was saved are
                        // uploaded again from their stored file path.
                        input.inputType == 3 -> {
                            val imageInput = input as PostImage
                            if (!imageInput.uploadSuccess) {
                                uploadImage(File(imageInput.filePath))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter position, header included, whose keyboard request is still waiting; -1 means none.
     */
    private var pendingScrollPosition = -1

    /**
     * The cursor is moved to the end of any existing text before the keyboard is shown.
     */
    private fun focusAndShowKeyboard(editText: EditText) {
        editText.requestFocus()
        val len = editText.text.length
        if (len > 0) {
            editText.setSelection(len)
        }
        UiUtils.showKeyboard(editText)
    }

    /**
     *
     * @return 是否显示键盘成功
     */
    private fun showKeyboardByPosition(position: Int): Boolean {
        Log.i("PostActivity", "showKeyboardByPosition: $position")
        // Returns false when the row is not currently bound, or when it is not an InputHolder,
        // such as the header or an image row.
        val holder = rv_input.findViewHolderForAdapterPosition(position) ?: return false
        if (holder is InputHolder) {
            focusAndShowKeyboard(holder.editText)
            Log.i("PostActivity", "showKeyboardByPosition: showSuccess")
            return true
        }
        return false
    }

    /**
     * firstPosition and lastPosition are the layout positions of the first and last attached children.
     */
    private fun scrollToInputPosition(position: Int) {
        // Assumes at least one attached child; positions are compared with the first and last
        // attached rows to pick one of three scroll strategies.
        val firstPosition = rv_input.getChildLayoutPosition(rv_input.getChildAt(0))
        val lastPosition = rv_input.getChildLayoutPosition(rv_input.getChildAt(rv_input.childCount - 1))
        when {
            // Rows above the attached ones are scrolled into view with the platform's smooth
            // scroll.
            position < firstPosition -> {
                rv_input.smoothScrollToPosition(position)
            }
            position <= lastPosition -> {
                // Children are attached in layout order, so the child index is position - firstPosition.
                // Example: firstPosition 4 and position 6 give child 2, and scrolling by its top brings it to
                // the top.
                val movePosition = position - firstPosition
                if (movePosition < 0 || movePosition >= rv_input.childCount) {
                    return
                }
                val childView = rv_input.getChildAt(movePosition)
                val top = childView.top
                rv_input.smoothScrollBy(0, top)
            }
            else -> {
                // Rows below the attached ones first scroll into view; `scrollPending` makes the
                // scroll listener call this again, e.g. first 4, last 8, target 10 scrolls and
                // remembers 10.
                rv_input.smoothScrollToPosition(position)
                scrollPending = true
                scrollTargetPosition = position
            }
        }
    }

    /**
     * Makes a name from the current milliseconds, an underscore, a random number below 1000000 and
     * the original extension with its dot, e.g. `a.png` gives `<millis>_123456.png`; a name
     * without a dot gets no extension.
     */
    private fun generateUploadFileName(file: File): String {
        val fileName = file.name
        var idx = fileName.lastIndexOf(".")
        var ext = if (idx == -1) {
            ""
        } else {
            fileName.substring(idx)
        }
        return System.currentTimeMillis().toString() + "_" + (Math.random() * 1000000).toInt() + ext
    }

    @WorkerThread
    private fun copyFile(from: File, to: File) {
        if (to.exists()) {
            to.delete()
        }
        val fis = FileInputStream(from)
        val fic = fis.channel
        val fos = FileOutputStream(to)
        val foc = fos.channel
        foc.transferFrom(fic, 0, fic.size())
        fic.close()
        foc.close()
    }

    @WorkerThread
    private fun compressImage(from: File): File {
        // GIFs are copied byte for byte rather than decoded, so all their frames are kept.
        if (from.name.endsWith(".gif")) {
            if (!outFileDir.exists()) {
                outFileDir.mkdirs()
            }
            val to = File(outFileDir, generateUploadFileName(from))
            copyFile(from, to)
            return to
        }

        val targetWidth = resources.displayMetrics.widthPixels
        val options = BitmapFactory.Options()
        // The first decode only reads the size, without allocating pixels.
        options.inJustDecodeBounds = true
        // RGB_565 uses two bytes per pixel and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        BitmapFactory.decodeFile(from.absolutePath, options)
        val oldWidth = options.outWidth
        // Rounded ratio of image width to screen width, e.g. 4000px on a 1080px screen gives (3.70
        // + 0.5) as Int = 4, decoding about 1000px wide; images no wider than the screen use 1.
        options.inSampleSize = if (oldWidth > targetWidth) {
            (oldWidth * 1.0f / targetWidth + 0.5f).toInt()
        } else {
            1
        }
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(from.absolutePath, options)

        if (!outFileDir.exists()) {
            outFileDir.mkdirs()
        }
        val to = File(outFileDir, generateUploadFileName(from))
        if (to.exists()) {
            to.delete()
        }
        // The decoded bitmap is written as a JPEG through `ImageUtil.saveJpeg` with 50 as its
        // quality argument, under a new unique name.
        ImageUtil.saveJpeg(to, bitmap, 50)
        return to
    }

    private fun clearImageFiles() {
        // Deletes only plain files directly in the upload folder, on a background thread.
        doAsync {
            val files = outFileDir.listFiles()
            if (files != null) {
                for (f in files) {
                    if (f.isFile) {
                        f.delete()
                    }
                }
                Log.i("PostActivity", "deleteImageFile: ")
            }
        }
    }

    private fun insertImage(path: String) {
        val list = ArrayList<String>()
        list.add(path)
        insertImages(list)
    }

    /**
     * Splices images into the focused text entry at its cursor and keeps every image between text
     * entries, so `onItemDelete` can merge the neighbours; must run on the main thread.
     */
    private fun insertImages(list: List<String>) {
        val adapter = this.adapter
        // An out-of-range focus index, such as none focused, falls back to the last entry.
        var current = adapter.getFocusedPosition()
        val lastEditIndex = inputs.size - 1
        if (current < 0 || current > lastEditIndex) {
            current = lastEditIndex
        }

        // The chosen entry must be a PostText, or the cast throws.
        val inputText = inputs[current] as PostText
        val text = inputText.text
        val txtLen = text.length
        val selIndex = adapter.getCursorPosition(txtLen)

        val insertCount = list.size

        val appends = ArrayList<IPostInput>()
        var positionOffset = 0

        // Builds image, text, image, and so on: n images with n - 1 empty texts between them.
        for (i in 0 until insertCount) {
            appends.add(PostImage(list[i]))
            if (i < insertCount - 1) {
                appends.add(PostText())
            }
        }

        val newTextInput = PostText()

        // Cursor at the start: images go above the focused text, with a new empty text in front
        // unless they become the first entries.
        if (selIndex == 0) {
            if (current > 0) appends.add(0, newTextInput)
        } else if (selIndex == txtLen) {
            appends.add(newTextInput)
            current += 1
            positionOffset = -1
        } else {
            // Cursor in the middle: the head stays above the images in a new entry and the tail,
            // with leading newlines dropped, stays below, e.g. [T0] gives [head, I, tail] and
            // target 0 + 0 + 2 + 1 = 3, the tail.
            val newtext = text.substring(selIndex, txtLen).trimStart('\n')

            newTextInput.text = inputText.text.substring(0, selIndex)
            inputText.text = newtext
            appends.add(0, newTextInput)
        }
        inputs.addAll(current, appends)

        adapter.notifyDataSetChanged()

        // Adapter position of the text entry just after the last inserted image.
        val position = current + positionOffset + appends.size + adapter.getHeaderCount()
        scrollToInputPosition(position)
        hideLoading()

        // Waits 100 ms for the new rows to be laid out; if the holder is still missing, the scroll
        // listener retries on the next idle state.
        rv_input.postDelayed(
            {
                if (!showKeyboardByPosition(position)) {
                    pendingScrollPosition = position
                }
            },
            100
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and captures change nothing.
        if (resultCode != RESULT_OK) {
            return
        }

        if (requestCode == pickImageRequestCode) {
            val select = Matisse.obtainPathResult(data)
            if (select.isEmpty()) {
                return
            }
            dismissDialog()
            // Each selected image is compressed and its upload started in selection order on a
            // worker thread, then all are inserted at once on the main thread.
            doAsync {
                val paths = ArrayList<String>()
                for (path in select) {
                    val newFile = compressImage(File(path))
                    uploadImage(newFile)
                    paths.add(newFile.absolutePath)
                }
                uiThread { insertImages(paths) }
            }
        } else if (requestCode == captureRequestCode) {
            // Compresses and uploads the captured photo, inserts it, then removes the DCIM
            // original and clears `cameraFile`.
            doAsync {
                cameraFile?.let {
                    val newFile = compressImage(it)
                    uploadImage(newFile)
                    uiThread { insertImage(newFile.absolutePath) }
                    try {
                        cameraFile?.delete()
                    } catch (e: IOException) {
                    } finally {
                        cameraFile = null
                    }
                }
            }
        }
    }

    private fun uploadImage(file: File) {
        Log.i("PostActivity", "upload: " + file.absolutePath)
        val uploadFile = UploadFile(file, type = 0)
        // Registered before the upload starts, so an unfinished image can always be found by its
        // path.
        uploadFiles[file.absolutePath] = uploadFile

        QiniuUploader.uploadWithCallback(application, uploadFile, object : UploadCallback {
            override fun onProgress(progress: Float) {
            }

            override fun onSuccess(body: String) {
                Log.i("PostActivity", "onDone: " + file.absolutePath)
                // `uploadCount` counts every image entry and `toSubmit` those uploaded, this one
                // included once marked.
                var toSubmit = 0
                var uploadCount = 0
                for (input in inputs) {
                    if (input.inputType != 3) {
                        continue
                    }
                    val imagesInput = input as PostImage
                    uploadCount++
                    if (imagesInput.filePath == file.absolutePath) {
                        // Builds the Gson type for UploadPicBean, taking the raw type when it is
                        // parameterized with a wildcard and otherwise the type returned by
                        // `TypeUtils.removeTypeWildcards`.
                        val type: Type = object : TypeToken<UploadPicBean>() {}.type
                        val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                            type.rawType
                        } else {
                            TypeUtils.removeTypeWildcards(type)
                        }
                        val photoTokenInfo: UploadPicBean = Gson().fromJson(body, rawType)
                        imagesInput.uploadSuccess = true
                        // The response's `domain` and `pic` become the entry's domain and url;
                        // `submitPost` sends the url.
                        imagesInput.domain = photoTokenInfo.domain
                        imagesInput.url = photoTokenInfo.pic
                        Log.i("PostActivity", "onDone: " + imagesInput.domain + imagesInput.url)
                    } else if (!imagesInput.uploadSuccess) {
                        continue
                    }
                    toSubmit++
                }
                //等所有图片上传七牛完成后再提交给服务器
                if (posting && toSubmit == uploadCount) {
                    submitPost()
                }
            }

            override fun onFailure(e: IOException) {
                Log.i("PostActivity", "onFail: " + file.absolutePath)
                e.printStackTrace()
                // Aborts a waiting submit; with no submit pending, the image just stays unuploaded
                // and the next `submitPost` starts it again.
                if (posting) {
                    hideLoading()
                    showError("发表失败")
                    posting = false
                }
            }
        })
    }

    override fun onDestroy() {
        var hasImageUploading = false
        // Each image not yet uploaded has its stored UploadFile passed to `QiniuUploader.upload`,
        // and one error message is shown if there was any.
        for (input in inputs) {
            if (input.inputType != 3) {
                continue
            }
            val image = input as PostImage
            if (image.uploadSuccess) {
                continue
            }
            hasImageUploading = true
            QiniuUploader.upload(application, uploadFiles[image.filePath])
        }
        if (hasImageUploading) {
            showError("发表失败")
        }
        super.onDestroy()
    }

    private fun submitPost() {
        val images = ArrayList<String>()
        val imagesUploading = ArrayList<String>()
        var postContent = ""
        var contentLen = 0
        var imageLen = 0

        // Walks the body in order: uploaded images add their url, unuploaded ones are set aside
        // and skipped, and every other entry's html is appended to the content.
        for (input in inputs) {
            if (input.inputType == 3) {
                imageLen++
                val imageInput = input as PostImage
                if (!imageInput.uploadSuccess) {
                    imagesUploading.add(imageInput.filePath)
                    continue
                } else {
                    images.add(imageInput.url!!)
                }
            }
            if (input.inputType == 1) {
                val textInput = input as PostText
                contentLen += textInput.text.length
            }
            postContent += input.html
        }

        if (selectedTab < 0 || selectedTab > tabs.size) {
            showError("请选择一个标签")
            return
        }
        // A post needs either some text or at least one image entry.
        if (contentLen == 0 && imageLen == 0) {
            showError("请输入正文")
            return
        }
        // The limit covers the total length of all text entries together, 5000 characters.
        if (contentLen > 5000) {
            showError("您最多可输入5000个文字")
            return
        }

        this.dismissDialog()

        // Restarts each pending upload and waits; the upload that finishes the set calls this
        // method again, which rebuilds the content from the now complete entries.
        if (imagesUploading.isNotEmpty()) {
            for (file in imagesUploading) {
                uploadImage(File(file))
            }
            posting = true
            return
        }

        val titleEt = headerView.findViewById<TextView>(R.id.et_title)
        // Sends the selected category's id, the title, the concatenated html and each image url
        // under `images[0]`, `images[1]` and so on, in body order.
        val request = HttpClient.fromContext(this)
            .setUrl("topic_authorized/save_topic")
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .addParam("category_id", tabs[selectedTab].id)
            .addParam("title", titleEt.text.toString())
            .addParam("content", postContent)

        for (i in images.indices) {
            request.addParam("images[" + i + "]", images[i])
        }

        request.post(object : HttpClient.HttpCallback<JsonObjectInfo<JsonElement>>() {
            override fun onSuccess(info: JsonObjectInfo<JsonElement>?) {
                hideLoading()
                if (!HttpClient.isSuccess(info)) {
                    showError(info?.msg)
                    return
                }
                EventTracker.trackSimpleEvent("发帖成功", "来源", "发帖编辑页")
                val version = AppUtils.getVersionCode(this@PostActivity)
                // The longer message is shown on the first successful post after the app's version
                // code changes, which is then stored.
                if (PrefUtil.getInt(this@PostActivity, "car_friend_post_version") != version) {
                    Toast.makeText(this@PostActivity, "发表成功，可在【个人中心-我的帖子】中查看", Toast.LENGTH_SHORT).show()
                    PrefUtil.putInt(this@PostActivity, "car_friend_post_version", version)
                } else {
                    Toast.makeText(this@PostActivity, "发表成功", Toast.LENGTH_SHORT).show()
                }
                IntegralManager.doTask("task_post")
                clearDraftAndFinish()
            }

            override fun onFailed(err: String?) {
                hideLoading()
                showError(err)
            }
        })
    }

    override fun onItemDelete(position: Int) {
        // `position` indexes `inputs`; the removed entry must be a PostImage.
        val remove = inputs.removeAt(position) as PostImage

        // The text before the image is merged into the text after it, joined by a newline when
        // both have text, then removed, e.g. [T"a", I, T"b"] becomes [T"a\nb"].
        if (position - 1 >= 0) {
            val preText = inputs[position - 1] as PostText
            if (preText.text.isNotEmptyText()) {
                val postText = inputs[position] as PostText
                if (postText.text.isEmptyText()) {
                    postText.text = preText.text
                } else {
                    postText.text = preText.text + "\n" + postText.text
                }
            }

            inputs.removeAt(position - 1)
        }
        adapter.notifyDataSetChanged()

        // Position 0 gets the header offset added; other positions are used as they are.
        val p = if (position <= 0) position + adapter.getHeaderCount() else position
        rv_input.smoothScrollToPosition(p)
        rv_input.postDelayed(
            {
                if (!showKeyboardByPosition(p)) {
                    pendingScrollPosition = p
                }
            },
            100
        )

        // Removes the compressed copy from disk and passes the image's UploadFile to
        // `QiniuUploader.upload`.
        doAsync {
            File(remove.filePath).delete()
        }
        QiniuUploader.upload(application, uploadFiles[remove.filePath])
    }

    override fun finish() {
        // An empty title and empty entries close the screen without asking, after clearing any
        // draft.
        val allEmpty = inputs.all { it.isEmpty() }
        val titleEt = headerView.findViewById<TextView>(R.id.et_title)
        val title = titleEt.text.toString()
        if (title.isEmptyText() && allEmpty) {
            clearDraftAndFinish()
            return
        }
        // Cleared so an upload that completes while the dialog is open does not submit the post.
        posting = false
        // 保存标题和输入内容为草稿后关闭页面
        val content: (View) -> Unit = {
            PrefUtil.putString(this, "car_friend_input_content", Gson().toJson(InputContent(title, inputs)))
            super.finish()
            overridePendingTransition(0, R.anim.down_out)
        }
        // Saving writes the title and entries as JSON under the draft key and closes; not saving
        // clears the draft and the compressed files.
        DialogBuilder(this)
            .setMessage("是否保存，下次继续编辑？")
            .setSureText("保存").setCancelText("不保存")
            .setCancelListener(View.OnClickListener { clearDraftAndFinish() })
            .setSureListener(content)
            .create().show()
    }

    private fun clearDraftAndFinish() {
        // Calls the base `finish` directly, skipping the overridden one and its prompt.
        PrefUtil.remove(this, "car_friend_input_content")
        clearImageFiles()
        super.finish()
        overridePendingTransition(0, R.anim.down_out)
    }

    /**
     * Closes without the prompt, without the slide-down animation and without touching the draft.
     */
    private fun finishWithoutPrompt() = super.finish()

    /** The steps of a submit, a draft save and an image pick that run as their own classes. */
    companion object {
        /** super.finish, so the draft prompt in finish is skipped. */
        @JvmStatic
        fun callSuperFinish(activity: PostActivity) = activity.finishWithoutPrompt()

        // Runs `compressImage`, so it must be called off the main thread.
        @JvmStatic
        fun compressImageFrom(activity: PostActivity, file: File) = activity.compressImage(file)

        // Starts an upload and registers its UploadFile under the file's absolute path.
        @JvmStatic
        fun uploadImageFile(activity: PostActivity, file: File) = activity.uploadImage(file)

        // Must run on the main thread, with a text entry focused or last in the list.
        @JvmStatic
        fun insertImageList(activity: PostActivity, paths: List<String>) = activity.insertImages(paths)

        // Returns the live list itself, not a copy; restoring a draft later replaces it with a new
        // list.
        @JvmStatic
        fun getInputs(activity: PostActivity): ArrayList<IPostInput> = activity.inputs
    }
}
