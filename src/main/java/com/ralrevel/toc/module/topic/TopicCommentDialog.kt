/*
 * A dialog anchored to the bottom of the screen takes the text of a topic comment or a reply,
 * posts it, and reports the new comment to a host listener. Fragment arguments supply the target
 * uuid, the comment type, an optional hint and a pre-filled draft. onCreateView styles the window,
 * onViewCreated wires the buttons, counter and draft, and the first onResume sizes the window and
 * raises the keyboard. On dismissal the text still in the field goes back through
 * onDialogDismissed, so the host can pass it in again as the draft.
 */
package com.ralrevel.toc.module.topic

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
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.extensions.choose

import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import app.extensions.toastFromFragment

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.module.dialog.BaseDialogFragment
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import org.jetbrains.anko.sdk27.coroutines.onClick

class TopicCommentDialog : BaseDialogFragment() {
    /**
     * Callbacks the host implements: onCommentCreated serves type 1 and onReplyCreated serves type
     * 2, while onDialogDismissed gets the uuid together with whatever text remains in the field.
     */
    interface CommentListener {
        fun onCommentCreated(commentCount: String?, comment: TopicComment)
        fun onReplyCreated(
            commentUuid: String,
            topicCommentCount: String?,
            commentCount: String?,
            comment: TopicComment
        )

        fun getHostActivity(): FragmentActivity
        fun onDialogDismissed(uuid: String, comment: String?)
    }

    /**
     * The dialog is built on the first submit, shown before the request starts, and closed in both
     * the success and the failure callbacks.
     */
    private val loading by lazy {
        LoadingDialog(context).apply {
            setMessage("提交中")
        }
    }

    /**
     * This value is sent as the "uuid" request parameter, and for replies it is handed back as the
     * commentUuid of onReplyCreated. Missing arguments yield an empty string.
     */
    private val uuid by lazy { arguments?.getString("uuid", "") ?: "" }


    /**
     * The type defaults to 1, and it picks both the endpoint and which listener callback is fired.
     */
    private val commentType by lazy { arguments?.getInt("commentType", 1) ?: 1 }

    var listener: CommentListener? = null

    // Layout and soft keyboard are set up only on the first resume
    private var isFirstResume = true

    private fun doNothing() {}

    /**
     * The request carries the default API params plus uuid and comment text. Success with object
     * data clears the field, builds a TopicComment, notifies the listener and dismisses; every
     * other outcome ends in a toast.
     */
    private fun submitComment(comment: String) {
        val url = when (commentType) {
            1 -> "topic_authorized/add_comment"
            2 -> "topic_authorized/add_follow_comment"
            else -> ""
        }

        loading.showDialog()
        HttpClient.from(view).url(url)
            .params(ApiClient.buildParams(ApiClient.DEFAULT_CONFIG))
            .param("uuid", uuid)
            .param("comment", comment).request(object : HttpClient.HttpCallback<JsonObjectInfo<JsonElement>>() {
                override fun onSuccess(info: JsonObjectInfo<JsonElement>?) {
                    loading.dismissDialog()
                    // If the server check fails or data is not a JSON object, control falls
                    // through to the toast with the server message.
                    if (HttpClient.isSuccess(info)) {
                        info!!.data.apply {
                            if (isJsonObject) {
                                val obj = asJsonObject
                                val commentCount = obj.getAsJsonPrimitive("comment_count").asString
                                val commentUuid = obj.getAsJsonPrimitive("uuid").asString
                                val username = obj.getAsJsonPrimitive("commenter").asString
                                val commentContent = obj.getAsJsonPrimitive("comment").asString
                                // A missing key or a JSON null is not a JsonPrimitive, so either
                                // case gives an empty avatar string instead of throwing.
                                val headImg = obj["head_img"].let { if (it is JsonPrimitive) it.asString else "" }
                                // The field is cleared before dismiss(), so onDismiss reports an
                                // empty draft and the posted text is not handed back as unsent.
                                requireView().findViewById<EditText>(R.id.et_comment).setText("")

                                when (commentType) {
                                    1 -> {
                                        listener?.onCommentCreated(commentCount, TopicComment().apply {
                                            this.commenter = username
                                            this.comment = commentContent
                                            this.comment_time = "刚刚"
                                            this.praise_count = "0"
                                            this.uuid = commentUuid
                                            this.head_img = headImg
                                        })
                                    }
                                    2 -> {
                                        // Only replies read topic_comment_count, so a type 1
                                        // response does not need this key.
                                        val topicCommentCount = obj.getAsJsonPrimitive("topic_comment_count").asString
                                        listener?.onReplyCreated(uuid, topicCommentCount, commentCount, TopicComment().apply {
                                            this.uuid = commentUuid
                                            this.comment_time = "刚刚"
                                            this.commenter = username
                                            this.comment = commentContent
                                            this.praise_count = "0"
                                            this.head_img = headImg
                                        })
                                    }
                                }

                                dismiss()
                                // The return skips the failure toast below.
                                return
                            }
                        }
                    }
                    toastFromFragment(info?.msg)
                }

                override fun onFailed(msg: String?) {
                    loading.dismissDialog()
                    toastFromFragment(msg)
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The window is styled here because the dialog already exists, and requestWindowFeature
        // has to run before the dialog's content view is set.
        val window = dialog!!.window!!
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.white)

        window.attributes.gravity = Gravity.BOTTOM
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.elevation = 0f
        }

        window.setWindowAnimations(R.style.assess_dialog_anim)

        return inflater.inflate(R.layout.fragment_topic_comment, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The current field text is handed over before the super call so the host can keep it as a
        // draft.
        listener?.onDialogDismissed(uuid, requireView().findViewById<EditText>(R.id.et_comment).text.toString())
        super.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            // The flag keeps the full-width layout and keyboard request from repeating on later
            // resumes.
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            isFirstResume = false
            // Posting waits until the current layout pass is done, so showSoftInput targets an
            // attached field.
            view!!.post {
                val inputManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(requireView().findViewById<EditText>(R.id.et_comment), 0)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_cancel).onClick { dismiss() }
        requireView().findViewById<TextView>(R.id.tv_submit).onClick {
            val content = requireView().findViewById<EditText>(R.id.et_comment).text.toString()
            // Empty input is rejected with a toast, and no request is sent.
            if (isEmptyText(content)) {
                toastFromFragment("内容不能为空")
                return@onClick
            }
            submitComment(content)
        }
        val hint = arguments?.getString("hint")
        val comment = arguments?.getString("comment")
        if (isNotEmptyText(hint)) {
            requireView().findViewById<EditText>(R.id.et_comment).hint = hint
        }
        // The watcher recolors the submit button and updates the counter, which shows the
        // remaining characters out of 200 (for example, 35 typed gives 165). It is registered
        // before setText so a pre-filled draft updates both too.
        requireView().findViewById<EditText>(R.id.et_comment).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val textEmpty = s.isNullOrEmpty()
                requireView().findViewById<TextView>(R.id.tv_submit).setTextColor(
                        choose(textEmpty, 0xFF999999, 0xFF2A8CFF).toInt())
                requireView().findViewById<TextView>(R.id.tv_count).text = choose(
                    textEmpty,
                    "限200字以内",
                    "还可以输入${200 - s!!.length}字"
                )
            }
        })
        requireView().findViewById<EditText>(R.id.et_comment).setText(comment)
        // The cursor moves to the end of any restored draft.
        requireView().findViewById<EditText>(R.id.et_comment).apply {
            val len = text.length
            if (len > 0) {
                setSelection(len)
            }
        }
    }
}
