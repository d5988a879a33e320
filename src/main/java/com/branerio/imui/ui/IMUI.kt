/*
 * A vertical LinearLayout built in code, with a RecyclerView of text rows above an input bar. The
 * adapter reads one shared list: oldMsgs prepends to it, newMsgs appends to it, and each tells the
 * adapter the exact inserted range. The loadingOld flag allows only one older-page request at a
 * time. Each oldMsgs or allInit call clears that flag, and allInit also stops any further
 * requests. The host connects sending and paging through setSendListener and
 * setMoreOldMsgListener.
 */
package com.branerio.imui.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branerio.imlib.RealMsg
import com.branerio.imui.interfaces.IMoreOldMsgListener

/**
 * The chat view: the conversation's bubbles (the user's on the right) above a text input with a
 * send button. Scrolling to the top asks the listener for older messages until allInit() says
 * there are none left.
 */
class IMUI @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Index 0 is the oldest message shown. The adapter binds straight from this list, so every
     * change must be followed by a matching notify call.
     */
    private val messages = ArrayList<RealMsg>()
    private val list = RecyclerView(context)
    private val input = EditText(context)
    private var moreListener: IMoreOldMsgListener? = null
    private var sendListener: ((String) -> Unit)? = null
    private var allLoaded = false
    private var loadingOld = false

    init {
        orientation = VERTICAL
        // stackFromEnd keeps a short conversation at the bottom, next to the input bar.
        list.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        list.adapter = BubbleAdapter()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                // Fires only on an upward scroll (dy < 0) that can go no further up, and only when
                // more pages may exist and none is already being fetched.
                if (dy < 0 && !view.canScrollVertically(-1) && !allLoaded && !loadingOld) {
                    // Set before the listener is called, so further scroll events during the load
                    // do not ask again.
                    loadingOld = true
                    moreListener?.more()
                }
            }
        })
        // A height of 0 with weight 1 gives the list all the height the input bar leaves.
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val bar = LinearLayout(context).apply { orientation = HORIZONTAL }
        input.hint = "说点什么…"
        bar.addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(Button(context).apply {
            text = "发送"
            setOnClickListener {
                // Whitespace-only input sends nothing and leaves the field as it is; sent text is
                // trimmed, and the field is cleared only after a send.
                val text = input.text.toString().trim()
                if (text.isNotEmpty()) {
                    sendListener?.invoke(text)
                    input.setText("")
                }
            }
        })
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setMoreOldMsgListener(listener: IMoreOldMsgListener?) {
        moreListener = listener
    }

    fun setSendListener(listener: ((String) -> Unit)?) {
        sendListener = listener
    }

    /** Puts an older page (oldest first) above the shown messages. */
    fun oldMsgs(older: List<RealMsg>, keepPosition: Boolean) {
        // Clears the guard so the next scroll to the top can ask again.
        loadingOld = false
        messages.addAll(0, older)
        // Inserting at 0 shifts every shown row down by older.size positions.
        list.adapter?.notifyItemRangeInserted(0, older.size)
        // With keepPosition false, the view jumps to the last, newest message.
        if (!keepPosition) list.scrollToPosition(messages.size - 1)
    }

    /** There are no older messages to load. */
    fun allInit() {
        loadingOld = false
        allLoaded = true
    }

    fun newMsgs(newer: List<RealMsg>) {
        // The old size marks where the insertion starts: with 10 shown and 3 new, rows 10 to 12
        // are announced.
        val start = messages.size
        messages.addAll(newer)
        list.adapter?.notifyItemRangeInserted(start, newer.size)
        scrollToBottom()
    }

    fun scrollToBottom() {
        // Guarded because an empty list would give position -1.
        if (messages.isNotEmpty()) list.scrollToPosition(messages.size - 1)
    }

    private inner class BubbleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context).apply {
                // 10 dp converted to pixels, so 30 px at density 3.
                val pad = (10 * resources.displayMetrics.density).toInt()
                setPadding(pad, pad, pad, pad)
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
            // The holder needs no fields, because the TextView is its itemView.
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun getItemCount(): Int = messages.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val msg = messages[position]
            (holder.itemView as TextView).apply {
                text = msg.text
                // The user's own messages align to the end and use their own text color; everyone
                // else's align to the start.
                gravity = if (msg.isSelf) Gravity.END else Gravity.START
                setTextColor(if (msg.isSelf) 0xFFFF6600.toInt() else 0xFF333333.toInt())
            }
        }
    }
}
