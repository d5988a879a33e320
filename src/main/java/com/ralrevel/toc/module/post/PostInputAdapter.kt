/*
 * Feeds a RecyclerView with header views followed by text and image post items, each text item an
 * editable field and each image a preview with a delete button. Headers take the first positions,
 * so a list index is the position minus the header count. Headers get non-positive view types that
 * onCreateViewHolder maps back to header indexes. Only the focused field carries this adapter as
 * TextWatcher, so typing is written back into its PostText. Delete requests go to the callback,
 * and withList must run before use.
 */
package com.ralrevel.toc.module.post

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.hide
import app.extensions.loadImage
import app.extensions.show
import com.privetor.activity.R
import com.ralrevel.toc.module.post.PostInputAdapterConstants.NO_INDEX
import com.ralrevel.toc.module.post.PostInputAdapterConstants.VIEW_TYPE_IMAGE
import com.ralrevel.toc.module.post.PostInputAdapterConstants.VIEW_TYPE_INPUT
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import kotlin.properties.Delegates

class PostInputAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener, TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

    private val padding = 8f
    /**
     * The text field that has focus, or null; its tag gives the list index used by the watcher and
     * the key handling.
     */
    private var focusedEditText: EditText? = null
    private val headers = ArrayList<View>()
    private var callback: PostInputCallback? = null

    private var list: ArrayList<IPostInput> by Delegates.notNull()
    /**
     * Cursor position recorded on delete-key down and compared on key up; -1 when nothing is
     * recorded.
     */
    private var keyDownPosition = -1

    fun addHeaderView(view: View): PostInputAdapter {
        headers.add(view)
        return this
    }

    fun getHeaderCount() = headers.size

    fun withList(list: ArrayList<IPostInput>): PostInputAdapter {
        this.list = list
        return this
    }

    fun replaceList(new: ArrayList<IPostInput>) {
        list = new
        notifyDataSetChanged()
    }

    fun withCallback(callback: PostInputCallback): PostInputAdapter {
        this.callback = callback
        return this
    }

    /**
     * Returns the focused field's cursor, or the default when nothing is focused or the focused
     * item is the first in the list (index 0).
     */
    fun getCursorPosition(default: Int = -1): Int {
        if (getFocusedPosition() <= 0) return default
        return focusedEditText?.selectionStart ?: default
    }

    fun getFocusedPosition(): Int = (focusedEditText?.tag as? Int) ?: NO_INDEX

    private fun applyPadding(view: TextView?, paddingEnable: Boolean) {
        view ?: return
        if (paddingEnable) {
            val space = view.context.dip(padding)
            view.setPadding(0, space, 0, space)
        } else {
            view.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Copies the edited text into the PostText at the focused index; it is ignored when there is
     * no focus or when that item is not text.
     */
    override fun afterTextChanged(s: Editable?) {
        val index = getFocusedPosition()
        if (index < 0) return
        val text = list[index] as? PostText
        text?.text = s.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun getItemCount(): Int = list.size + headers.size

    override fun getItemViewType(position: Int): Int {
        val headerCount = headers.size
        // Header positions map to view types 0, -1, -2 and so on, which cannot clash with the
        // positive item view types.
        if (position < headerCount) return position * -1
        return when (list[position - headerCount].inputType) {
            TYPE_TEXT -> VIEW_TYPE_INPUT
            TYPE_IMAGE -> VIEW_TYPE_IMAGE
            else -> throw IllegalArgumentException("unknow InputType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        val index = position - headers.size
        if (index < 0) return
        val data = list[index]
        when (type) {
            VIEW_TYPE_INPUT -> {
                val item = data as PostText
                holder as InputHolder
                holder.editText.setText(item.text)
                // Empty fields start unpadded; onFocusChange pads them while they are focused.
                applyPadding(holder.editText, item.text.isNotEmpty())
                if (list.size == 1) {
                    holder.editText.hint = "请输入正文..."
                } else {
                    holder.editText.hint = ""
                }
                // The tag holds the list index, not the adapter position, so getFocusedPosition
                // can index list directly.
                holder.editText.tag = index
                holder.editText.onFocusChangeListener = this
                holder.editText.setOnKeyListener(this)
            }
            VIEW_TYPE_IMAGE -> {
                val item = data as PostImage
                holder as ImageHolder
                holder.picView.loadImage("file://${item.filePath}")

                if (item.filePath.endsWith(".gif")) {
                    holder.gifView.show()
                } else {
                    holder.gifView.hide()
                }

                holder.deleteView.setOnClickListener(this)
                holder.deleteView.tag = index
                holder.picView.setOnClickListener(ImageClickListener(item))
            }
        }
    }

    /**
     * Only an ImageView with an Int tag, as set on the delete view in onBindViewHolder, asks the
     * callback to delete that list index.
     */
    override fun onClick(v: View?) {
        if (v !is ImageView) return
        val tag = v.tag
        val pos = tag as? Int
        if (pos != null) {
            callback?.onItemDelete(pos)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_INPUT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_input, parent, false)
                InputHolder(view)
            }
            VIEW_TYPE_IMAGE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_image, parent, false)
                ImageHolder(view)
            }
            else -> {
                // Undoes the negation in getItemViewType, so view type -2 gives header index 2;
                // the header view itself becomes the holder's view.
                val index = viewType / -1
                if (index in 0..(headers.size - 1)) {
                    val view = headers[index]
                    object : RecyclerView.ViewHolder(view) {}
                } else {
                    throw IllegalArgumentException("unknow itemViewType")
                }
            }
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v !is EditText) return
        applyPadding(v, hasFocus || v.text.isNotEmpty())
        if (!hasFocus) {
            // Only the tracked field is detached, so a late blur from another field does not clear
            // focusedEditText.
            if (v == focusedEditText) {
                v.removeTextChangedListener(this)
                focusedEditText = null
            }
        } else {
            // Removing first keeps the watcher from being attached twice to a field that regains
            // focus.
            v.removeTextChangedListener(this)
            v.addTextChangedListener(this)
            focusedEditText = v
            val item = list[getFocusedPosition()] as PostText
            item.text = focusedEditText!!.text.toString()
        }
    }

    /**
     * When delete is pressed with the cursor at 0 in a text field that is not first, this asks the
     * callback to delete the item before it. For example, with the list [text, image, text] and
     * the cursor at 0 in index 2, it calls onItemDelete(1).
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DEL) return false
        if (event?.action == KeyEvent.ACTION_DOWN) {
            // The cursor is recorded before the field handles the key, so a press that erases the
            // last character before the cursor (1 on down, 0 on up) deletes no item.
            keyDownPosition = getCursorPosition()
        } else if (event?.action == KeyEvent.ACTION_UP) {
            val focusIndex = getFocusedPosition()
            // With index 0 or no focus, there is no earlier item to delete.
            if (focusIndex <= 0) return false

            val cursor = getCursorPosition()
            if (cursor == 0 && keyDownPosition == cursor) {
                keyDownPosition = -1
                Log.i(PostInputAdapterConstants.TAG, "onKey: $v$cursor")
                callback?.onItemDelete(focusIndex - 1)
                return true
            }
        }
        return false
    }


    private class ImageClickListener(val image: PostImage) : View.OnClickListener {
        override fun onClick(view: View?) {
            view ?: return
            view.context.startActivity<PostImagePreviewActivity>(
                    "file_path" to image.filePath
            )
        }
    }
}
