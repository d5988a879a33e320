/*
 * Bottom dialog for writing a comment on the item named by the "uuid" argument. onViewCreated
 * wires cancel and submit, restores a draft from the "comment" argument and keeps the colour and
 * remaining-length hint in step with the text. Submit posts the text through HttpClient behind a
 * loading dialog. On success it builds a TopicComment from the response, hands it to the listener
 * and dismisses. Every dismissal reports the current text to the listener as the draft for this
 * uuid, so a successful post reports an empty draft because the field is cleared first.
 */
package com.ralrevel.toc.module.video

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import app.extensions.choose

import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import app.extensions.toastFromFragment

import app.net.HttpClient

import app.network.ApiClient
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.module.dialog.BaseDialogFragment
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.fragment_topic_comment.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class VideoCommentDialog : BaseDialogFragment() {

    /**
     * Optional host callback; when it is null, posted comments and drafts are simply not reported.
     */
    var listener: CommentListener? = null

    /**
     * Built lazily on the first submit because it needs the fragment's context, so it must first
     * be touched while attached.
     */
    private val loading: LoadingDialog by lazy {
        LoadingDialog(context).also {
            it.setMessage("提交中")
        }
    }
    /**
     * A missing argument or a null bundle both give an empty uuid.
     */
    private val uuid: String by lazy { arguments?.getString("uuid", "") ?: "" }

    /**
     * Makes the window sizing and the keyboard request in onResume run only once, not on every
     * return to the foreground.
     */
    private var firstResume = true

    private fun sendComment(comment: String) {
        loading.showDialog()
        HttpClient.fromObject(view).path("topic_authorized/add_follow_comment").params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("uuid", uuid)
                .param("comment", comment)
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<JsonElement>>() {
                    override fun onSuccess(info: JsonObjectInfo<JsonElement>?) {
                        loading.dismissDialog()
                        // Only a successful response whose data is a JSON object counts; anything
                        // else toasts the server message, which may be null.
                        if (HttpClient.isSuccess(info) && info!!.data.isJsonObject) {
                            val obj = info.data.asJsonObject
                            val commentCount = obj.getAsJsonPrimitive("comment_count").asString
                            val uuid = obj.getAsJsonPrimitive("uuid").asString
                            val commenter = obj.getAsJsonPrimitive("commenter").asString
                            val commentContent = obj.getAsJsonPrimitive("comment").asString
                            // head_img may be absent or JSON null; anything that is not a
                            // primitive becomes an empty string.
                            val headImg = obj.get("head_img").let {
                                if (it is JsonPrimitive) {
                                    it.asString
                                } else ""
                            }
                            // Cleared before dismiss() so that onDismiss reports an empty draft
                            // rather than the text just posted.
                            et_comment.setText("")
                            val topicCommentCount = obj.getAsJsonPrimitive("topic_comment_count").asString
                            // Fields the response lacks get fixed values: a literal time label and
                            // a praise count of zero.
                            val comment = com.privetor.data.topic.TopicComment().also {
                                it.uuid = uuid
                                it.comment_time = "刚刚"
                                it.commenter = commenter
                                it.comment = commentContent
                                it.praise_count = "0"
                                it.head_img = headImg
                            }
                            // The qualified uuid is the dialog's argument, not the response's uuid
                            // shadowed locally above.
                            listener?.onCommentPosted(this@VideoCommentDialog.uuid, topicCommentCount, commentCount, comment)
                            dismiss()
                        } else {
                            toastFromFragment(this@VideoCommentDialog, info?.msg)
                        }
                    }

                    // Network failure hides the loading dialog and toasts the error; the text
                    // stays for retry.
                    override fun onFailed(error: String?) {
                        loading.dismissDialog()
                        toastFromFragment(this@VideoCommentDialog, error)
                    }
                })
    }

    /**
     * The window is styled here, before inflation, because the title feature must be requested
     * before content is added.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val w = dialog!!.window!!
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE) // to hide title
        w.setBackgroundDrawableResource(android.R.color.white)
        val params = w.attributes
        params.gravity = Gravity.BOTTOM
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.decorView.elevation = 0f
        }
        w.setWindowAnimations(R.style.assess_dialog_anim)
        return inflater.inflate(R.layout.fragment_topic_comment, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDraftChanged(uuid, et_comment.text.toString())
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            // Stretches the window to full width with wrap-content height, done once after the
            // dialog is shown.
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            firstResume = false
            // Posted so the keyboard request runs after the current layout pass, once the edit
            // field is attached.
            view!!.post {
                val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(et_comment, 0)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_cancel.onClick { dismiss() }
        tv_submit.onClick {
            val content = et_comment.text.toString()
            // Blank input is rejected with a toast and no request is sent.
            if (content.isEmptyText()) {
                toastFromFragment(this@VideoCommentDialog, "内容不能为空")
            } else sendComment(content)
        }
        val textHint: String? = arguments?.getString("hint")
        val draft = arguments?.getString("comment")
        if (textHint.isNotEmptyText()) {
            et_comment.hint = textHint
        }
        et_comment.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text gives grey with the limit hint; otherwise blue with the count left,
                // e.g. 35 characters gives 200 - 35 = 165.
                val isEmpty = s.isNullOrEmpty()
                tv_submit.setTextColor(choose(isEmpty, 0xff999999, 0xff2a8cff).toInt())
                tv_count.text = choose(isEmpty, "限200字以内", "还可以输入${200 - s!!.length}字")
            }
        })
        // Set after the watcher is added so a restored draft also updates the colour and counter.
        et_comment.setText(draft)
        et_comment.let {
            val length = it.text.length
            // Puts the caret after a restored draft so typing continues at its end.
            if (length > 0) {
                it.setSelection(length)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host to receive posted comments and to store drafts per uuid.
     */
    interface CommentListener {
        fun getHostActivity(): FragmentActivity
        fun onCommentPosted(uuid: String, topicCommentCount: String?, commentCount: String?, comment: TopicComment)
        fun onDraftChanged(uuid: String, comment: String?)
    }
}
