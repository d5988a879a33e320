/*
 * Lets the user edit their nickname, gender and head picture, and posts the changes to the
 * edit_user_info endpoint. Edits collect in editedUserInfo, and isDiff(originalUserInfo) compares
 * them with the values passed in the "userInfo" extra. That comparison colours the submit button
 * and decides whether submit or leaving the screen starts a save. A new head goes through the
 * image picker and EditHeadActivity, and its bytes are written to imageFile. saveProfile uploads
 * that file first when a head was cropped, then calls submitUserInfo, which returns the server's
 * UserInfo to the caller and closes the screen.
 */
package com.ralrevel.toc.module.mine

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import app.event.Event.EventType

import app.extensions.fromJson
import app.extensions.getStringOf
import app.extensions.hide
import app.extensions.isEmptyText
import app.extensions.isNotEmptyText
import app.extensions.loadCircle
import app.extensions.show
import app.extensions.toast
import app.extensions.withLoading
import app.network.HttpRequestUtil

import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.UserInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.util.DialogBuilder
import com.privetor.util.UiUtils
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.qiniu_upload.data.UploadFile
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.toc.helper.QiniuUploader
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.helper.CurrentUser
import com.ralrevel.toc.helper.ImageLoaderEngine
import com.ralrevel.toc.module.integral.IntegralManager
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.google.gson.Gson
import com.jakewharton.rxbinding.widget.RxTextView

import kotlinx.android.synthetic.main.activity_edit_user_info.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class EditUserInfoActivity : BaseActivity() {
    /**
     * Stays null when the intent carries no "userInfo" extra, and every later comparison is made
     * against this value.
     */
    private var originalUserInfo: UserInfo? = null

    /**
     * The two request codes let onActivityResult tell the picker's result apart from the crop
     * screen's result.
     */
    private val selectImageRequestCode = 1000
    private val editHeadRequestCode = 1001

    /**
     * Starts as a copy of the original's gender, nick_name and head_img, or with those fields
     * unset if there is no original, and is then changed by each edit.
     */
    private val editedUserInfo = UserInfo()

    /**
     * Fixed name in the public Pictures directory, so each crop overwrites the same file, and
     * saveProfile reads it back for upload.
     */
    private val imageFile: File by lazy {
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp.head_image")
    }
    /**
     * Requires a non-empty nickname; gender is sent only when it is not "0", so an empty gender
     * label, which readGenderCode turns into "0", sends no gender key.
     */
    private fun saveProfile() {
        var params = HashMap<String, String>()
        var nickName = editedUserInfo.nick_name
        if (isNotEmptyText(nickName)) {
            params["nick_name"] = nickName
            editedUserInfo.gender?.let {
                if ("0" != it) {
                    params["gender"] = it
                }
            }
            // If a head was cropped on this screen and its file exists, it is uploaded first and
            // the returned pic is sent as head_img. Otherwise no head_img key is sent at all.
            if (editedUserInfo.head_img == "new" && imageFile.exists()) {
                // Resets the message before showing, because the same dialog is also handed to
                // withLoading in submitUserInfo.
                loadingDialog.setMessage("保存中")
                loadingDialog.showDialog()
                QiniuUploader.uploadWithCallback(application, UploadFile(imageFile), object : UploadCallback {
                    // On upload failure the dialog is closed and no profile request is made.
                    override fun onFailure(e: IOException) {
                        toast("保存失败")
                        loadingDialog.dismissDialog()
                    }

                    override fun onSuccess(json: String) {
                        // The upload reply is parsed into UploadPicBean, and its pic becomes the
                        // head_img parameter.
                        val bean: UploadPicBean = json.fromJson()
                        params["head_img"] = bean.pic
                        submitUserInfo(params)
                    }

                    override fun onProgress(percent: Float) {

                    }
                })

            } else {
                submitUserInfo(params)
            }
        } else {
            toast("昵称不能为空")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_info)
        icon1.setImageResource(R.drawable.left_arrow)
        icon1.onClick {
            finish()
        }
        find<TextView>(R.id.title).text = "编辑资料"
        loadingDialog = LoadingDialog(this)
        loadingDialog.setMessage("保存中")
        // The cast gives null when the extra is absent, and that null then selects the
        // CurrentUser.userName branch.
        originalUserInfo = intent.getSerializableExtra("userInfo") as UserInfo?
        val name = if (originalUserInfo == null) {
            CurrentUser.userName
        } else {
            editedUserInfo.gender = originalUserInfo!!.gender
            editedUserInfo.nick_name = originalUserInfo!!.nick_name
            editedUserInfo.head_img = originalUserInfo!!.head_img
            if (isEmptyText(originalUserInfo!!.nick_name)) {
                originalUserInfo!!.user_mobile
            } else {
                originalUserInfo!!.nick_name
            }
        }
        et_user_nickname.setText(name)
        // Moves the cursor to the end of the prefilled text; for "abc" the selection is set to 3.
        if (name != null && et_user_nickname.text.isNotEmpty()) et_user_nickname.setSelection(et_user_nickname.text.length)
        // Codes "1" and "2" map to the two labels and anything else to an empty field, which
        // readGenderCode maps back to "0".
        et_user_sex.setText(when (originalUserInfo?.gender) {
            "1" -> "男"
            "2" -> "女"
            else -> ""
        })
        // The circular image load runs only for a non-empty URL, so otherwise the layout's own
        // image stays.
        if (isNotEmptyText(originalUserInfo?.head_img)) {
            iv_head.loadCircle(originalUserInfo?.head_img, R.drawable.img_head_portrait_user_big)
        }
        bindListeners()
    }

    private fun readGenderCode() = when (et_user_sex.text.toString()) {
        "男" -> "1"
        "女" -> "2"
        else -> "0"

    }

    private fun bindListeners() {
        // Setting cleaned text fires textChanges again, so the dirty value is dropped here and the
        // cleaned one passes on the next event; typing " ab" resets the field to "ab", and only
        // "ab" reaches doOnNext.
        RxTextView.textChanges(et_user_nickname).map { it.toString() }.filter {
            // Leading blanks and line breaks are removed from the field; the cleaned text comes through again
            val frontBlank = it.startsWith(" ")
            if (frontBlank) {
                et_user_nickname.setText(it.trimStart())
            }
            val breakLine = it.contains("\r") || it.contains("\n")

            if (breakLine) {
                et_user_nickname.setText(it.replace("\r", "").replace("\n", ""))
            }
            return@filter !(frontBlank || breakLine)

        }.doOnNext {
            editedUserInfo.nick_name = it
            // Reapplied after every accepted edit, so the button shows button_2dp_orange only
            // while isDiff reports a difference.
            tv_commit.setBackgroundResource(if (editedUserInfo.isDiff(originalUserInfo)) R.drawable.button_2dp_orange else R.drawable.button_2dp_ccc)
        }.map { it.isNotEmpty() }.subscribe {
            if (it) {
                iv_del.show()
            } else {
                iv_del.hide()
            }
        }
        iv_del.onClick {
            et_user_nickname.setText("")
        }
        fl_select_image.onClick {
            // The picker opens only after storage and camera permissions are granted; nothing
            // happens otherwise.
            PermissionRequest.with(this@EditUserInfoActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA).request(object : GrantedListener {
                override fun onGranted() {
                    // Asks for a single image, with camera capture allowed, and the result arrives
                    // under selectImageRequestCode.
                    startActivityForResult(Matisse.from(this@EditUserInfoActivity)
                            .choose(MimeType.ofImage())
                            .capture(true)
                            .theme(R.style.EditUserInfoStyle)
                            .countable(false)
                            .captureStrategy(com.ralrevel.matisse.internal.entity.CaptureStrategy(false, "com.privetor.activity.fileprovider"))
                            .showSingleMediaType(true)
                            .maxSelectable(1)
                            .thumbnailScale(0.85f)
                            .imageEngine(ImageLoaderEngine())
                            .createIntent(), selectImageRequestCode)
                }

            })
        }
        et_user_sex.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Each change to the gender label, including the popup's setText, recomputes the
                // gender code and the button state.
                editedUserInfo.gender = readGenderCode()
                tv_commit.setBackgroundResource(if (editedUserInfo.isDiff(originalUserInfo)) R.drawable.button_2dp_orange else R.drawable.button_2dp_ccc)

            }
        })
        // Shared by the row and the field, so the keyboard is hidden before the popup opens from
        // either.
        val showPop = View.OnClickListener {
            UiUtils.hideSoftKeyboard(et_user_sex)
            showSexPopup()
        }

        ll_sex.setOnClickListener(showPop)
        et_user_sex.setOnClickListener(showPop)
        ll_nick.onClick {
            et_user_nickname.requestFocus()
            UiUtils.showKeyboard(et_user_nickname)
        }
        // When isDiff reports no change, a tap does nothing.
        tv_commit.onClick {
            if (editedUserInfo.isDiff(originalUserInfo)) {
                saveProfile()
            }
        }
    }

    /**
     * Returns at once while the write runs on a background thread; the stream is closed only after
     * a successful write.
     */
    private fun writeImageBytes(byteArray: ByteArray) {
        doAsync {
            val stream = FileOutputStream(imageFile)
            stream.write(byteArray, 0, byteArray.size)
            stream.close()
        }
    }

    private fun showSexPopup() {
        val view = View.inflate(this, R.layout.pop_edit_user_sex, null)
        // The last argument makes the popup focusable, so it takes touches while shown.
        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        view.find<View>(R.id.tv_man).onClick {
            et_user_sex.setText("男")
            popup.dismiss()
        }
        view.find<View>(R.id.tv_woman).onClick {
            et_user_sex.setText("女")
            popup.dismiss()
        }
        view.find<View>(R.id.tv_cancel).onClick {
            popup.dismiss()
        }
        // The window is dimmed to 0.4 when the popup opens, and every way of closing it
        // (selection, cancel or outside touch) ends here and restores alpha 1.
        popup.setOnDismissListener {
            window.attributes = window.attributes.apply {
                alpha = 1f
            }
        }
        popup.isOutsideTouchable = true
        popup.animationStyle = R.style.assess_dialog_anim
        popup.showAtLocation(et_user_sex, Gravity.BOTTOM, 0, 0)
        window.attributes = window.attributes.apply {
            alpha = 0.4f
        }
    }

    /**
     * The reply is wrapped in BaseModel, and only replies that pass trueStatus go on to have their
     * data parsed as UserInfo and reach the success handler.
     */
    private fun submitUserInfo(params: HashMap<String, String>) {
        HttpRequestUtil
                .Builder("util/user_authorized/edit_user_info")
                .withRootPath(true)
                .withParams(params)
                .post()
                .withLoading(loadingDialog)
                .map { BaseModel(it) }
                .filter { it.trueStatus(this) }
                .map { Gson().fromJson(it.data, UserInfo::class.java) }
                .subscribe({
                    toast("保存成功")
                    // The nickname task is reported only when the server's returned record has
                    // both a head image and a nickname.
                    if (isNotEmptyText(it.head_img) && isNotEmptyText(it.nick_name)) {
                        IntegralManager.doTask("task_nickname")
                    }
                    // After 800 ms the refresh event is posted, the new UserInfo goes back as
                    // "new_user_info", and super.finish is called directly so the unsaved-changes
                    // check in finish is skipped.
                    window.decorView.postDelayed({
                        EventBus.getDefault().post(EventType.REFRESH_USER_INFO)
                        setResult(RESULT_OK, Intent().putExtra("new_user_info", it))
                        super.finish()
                    }, 800L)

                }, {
                    toast(getStringOf(R.string.network_error))
                    it.printStackTrace()
                })
    }

    /**
     * Both the back arrow and system finishes pass through here, and while edits are pending a
     * dialog lets the user save or discard them.
     */
    override fun finish() {
        if (editedUserInfo.isDiff(originalUserInfo)) {
            DialogBuilder(this)
                    .setMessage("是否保存资料？")
                    .setSureText("保存")
                    .setCancelText("取消")
                    .setCancelListener { super.finish() }
                    .setSureListener { saveProfile() }
                    .create()
                    .show()
            return
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == selectImageRequestCode) {
                Matisse.obtainPathResult(data).run {
                    // run is inline, so these returns leave onActivityResult when the picker gives
                    // no path or an empty one.
                    if (this.isEmpty()) return
                    val path = get(0)
                    if (isEmptyText(path)) return
                    startActivityForResult<EditHeadActivity>(editHeadRequestCode, "imagePath" to path)
                }
            } else if (requestCode == editHeadRequestCode) {
                // This value is never sent. It makes editedUserInfo differ from the original and
                // marks that a head was cropped on this screen.
                // The real head_img comes from the upload in saveProfile.
                editedUserInfo.head_img="new"
                tv_commit.setBackgroundResource(R.drawable.button_2dp_orange)
                // EditHeadActivity returns the cropped image as bytes, which are both saved to
                // imageFile and decoded for the preview.
                val byteArray = data.getByteArrayExtra("bitmapArray")
                writeImageBytes(byteArray)
                val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size).run {
                    RoundedBitmapDrawableFactory.create(resources, this)
                }
                // A corner radius of dip(120) makes the preview look round at the usual head size.
                bitmap.cornerRadius = dip(120).toFloat()
                iv_head.setImageDrawable(bitmap)
            }
        }
    }
}
