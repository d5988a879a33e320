/*
 * Shows a list of phone contacts passed in through the intent, grouped under key headers with a
 * letter side bar, and sends invites for the ones the user picks. The adapter turns the contacts
 * into one flat list of header rows and contact rows, and records where each header sits so the
 * side bar can jump to it. Every change in selection calls back into the activity, which updates
 * the count label and a popup showing the points the user could earn. The invite button posts the
 * selected contacts as JSON; on success it shows a dialog that closes the screen and may complete
 * a daily task.
 */
package com.ralrevel.toc.module.invite

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.toJson

import app.extensions.toastShort

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.component.ItemColorDecoration
import com.privetor.component.SlideBar
import com.privetor.data.JsonObjectInfo
import com.privetor.data.invite.Contact
import com.privetor.data.invite.InviteContact
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.JsonUtil
import com.ralrevel.toc.helper.ContactsUtil
import com.ralrevel.toc.module.integral.IntegralManager
import com.google.gson.JsonElement
import kotlinx.android.synthetic.main.activity_invite_contacts.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp

class InviteContactsActivity : BaseActivity() {

    /**
     * Created on the first call to showEarnPopup that has a positive task score, then reused;
     * until then dismissPopup does nothing.
     */
    private var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_contacts)
        setTitleBar("邀请好友", R.drawable.left_arrow, 0)
        icon1.setOnClickListener { finish() }

        // If the extra is missing, the list is empty: the adapter gets no rows, the side bar gets
        // no letters and the count reported is 0.
        val contactList = intent.getParcelableArrayListExtra<InviteContact>("contact_list")
                ?: emptyList<InviteContact>()

        // Runs after setContacts and after each toggle; a count above zero shows or refreshes the
        // popup, and zero hides it.
        val adapter = ContactsAdapter(onSelectChange = { selectedCount ->
            tv_invite_count.text = "已选${selectedCount}人"
            if (selectedCount > 0) showEarnPopup(selectedCount) else dismissPopup()
        })

        // Contacts load only after the first layout, so the initial selection callback, which may
        // place the popup from tv_invite_now's on-screen rect, runs after the views are measured.
        rv_contact_list.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself so it runs only once; otherwise each layout would
                // reload the data and reset the selection.
                rv_contact_list.viewTreeObserver.removeOnGlobalLayoutListener(this)
                adapter.setContacts(contactList)
                // Letters come from categoryIndex in the order the keys first appear in the
                // contact list.
                sb_abc.setLetters(adapter.getCategoryKeys().toTypedArray())
            }
        })

        rv_contact_list.adapter = adapter

        rv_contact_list.addItemDecoration(ItemColorDecoration(dip(0.5f), 0xfff0f0f0.toInt()))


        // This cast throws if the layout manager set in the layout is not a LinearLayoutManager.
        val layoutManager = rv_contact_list.layoutManager as LinearLayoutManager

        sb_abc.setTextHeight(18f)
        sb_abc.setOnTouchLetterChangeListenner(object : SlideBar.OnTouchLetterChangeListener {
            override fun onLetterTouched(event: MotionEvent?, s: String) {
                // A letter with no header maps to position 0, the top of the list.
                val index = adapter.getCategoryPosition(s)
                rv_contact_list.scrollToPosition(index)
                // The offset of 0 puts the header row at the top edge, not just somewhere on
                // screen.
                layoutManager.scrollToPositionWithOffset(index, 0)
            }

        })

        tv_invite_now.setOnClickListener {
            val selectedContacts = adapter.getSelectedContacts()
            if (selectedContacts.isEmpty()) {
                showError("请选择好友")
                return@setOnClickListener
            }
            // This is the adapter's own list, not a copy.
            sendInvites(selectedContacts)
        }
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    private fun sendInvites(selectedContacts: List<InviteContact>) {
        // If toJson returns null, an empty string is sent instead.
        val json = selectedContacts.toJson() ?: ""
        val params = ContactsUtil.buildParams(json)

        // Success and failure both end in hideLoading.
        dismissDialog()
        HttpClient.fromContext(this@InviteContactsActivity).addParams(ApiClient.defaultParams()).addParams(params).url("score/user_authorized/invite_friend").callback(object : HttpClient.HttpCallback<JsonObjectInfo<JsonElement>>() {
            override fun onSuccess(result: JsonObjectInfo<JsonElement>?) {
                hideLoading()
                if (!HttpClient.isSuccess(result)) {
                    showError(result?.msg)
                    return
                }

                // The isSuccess check comes first, so result is taken as non-null here; data is
                // turned into a string and read back field by field by JsonUtil.
                val dataStr = result!!.data.toString()

                val inviteSms = JsonUtil.getString(dataStr, "invite_sms")

                showInviteSuccessDialog(inviteSms)

                EventTracker.trackSimpleEvent("成功发送邀请短信","来源","邀请好友通讯录页面")
                // The task is completed only when the server marks this as the first invite of the
                // day, using the task_id from the same payload.
                if (JsonUtil.getBoolean(dataStr, "day_first_invite")) {
                    val taskId = JsonUtil.getString(dataStr, "task_id")
                    IntegralManager.doTask(taskId)
                }
            }

            override fun onFailed(message: String?) {
                hideLoading()
                showError(message)
            }
        })
    }

    /**
     * The dialog cannot be cancelled and has no cancel button, so confirming, which finishes the
     * activity, is the only way out.
     */
    private fun showInviteSuccessDialog(inviteSms: String) {
        val dialogContent = View.inflate(this, R.layout.dialog_invite_success, null)
        dialogContent.findViewById<TextView>(R.id.tv_dialog_msg).text = inviteSms
        DialogBuilder(this)
                .setCancelable(false)
                .setTitle("邀请成功")
                .setContentView(dialogContent)
                .hideCancel()
                .setSureText("确定")
                .setSureListener(View.OnClickListener {
                    finish()
                })
                .create()
                .show()
    }

    @SuppressLint("SetTextI18n")
    private fun showEarnPopup(count: Int) {
        // A missing or non-positive task_score means no popup at all. For example, 4 selected at
        // 10 points each shows 40.
        val taskScore = intent.getIntExtra("task_score", 0)
        if (taskScore <= 0) return
        var popupTv: TextView
        // The TextView is inflated only once; later calls get it back from contentView.
        if (popupWindow == null) {
            popupTv = View.inflate(this, R.layout.pop_invite_contact, null) as TextView
            popupWindow = PopupWindow(popupTv, matchParent, matchParent, false)
        } else {
            popupTv = popupWindow!!.contentView as TextView
        }
        popupTv.text = "当前最多可赚${count * taskScore}积分"
        // If the popup is already showing, only its text changes and its position stays.
        if (popupWindow!!.isShowing) {
            popupWindow!!.update()
            return
        }

        val visibleRect = Rect()
        tv_invite_now.getGlobalVisibleRect(visibleRect)

        // The popup sits to the right of the button and above its top. For example, with top
        // 1800px and density 3, this gives 1800 − 99 − 36 = 1665.
        val yOffset = visibleRect.top - dip(33) - sp(12)
        popupWindow!!.showAtLocation(tv_invite_now, Gravity.NO_GRAVITY, visibleRect.right, yOffset)
    }

    /**
     * Holds one flat list where type 0 rows are key headers and type 1 rows are contacts.
     */
    private class ContactsAdapter(val onSelectChange: (count: Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val data = ArrayList<Contact>()
        /**
         * Maps each key to the position of its header row; LinkedHashMap keeps the keys in
         * first-seen order.
         */
        private val categoryIndex = LinkedHashMap<String, Int>()
        /**
         * Kept in step with each contact's isSelected flag by setContacts and the click handler.
         */
        private val selectedContacts = ArrayList<InviteContact>()

        fun getCategoryPosition(category: String): Int {
            return categoryIndex[category] ?: 0
        }

        fun getCategoryKeys() = ArrayList<String>(categoryIndex.keys)

        fun getSelectedContacts() = selectedContacts

        /**
         * The input must already be grouped by key. A key that appears in two separate runs gets
         * two headers, and the index keeps the later one.
         */
        fun setContacts(contactList: List<InviteContact>) {
            data.clear()
            selectedContacts.clear()
            categoryIndex.clear()
            var position = 0

            var category: String? = null
            var count = 0
            for (contact in contactList) {

                // A category header row is inserted whenever the key changes
                if (contact.key != category) {
                    category = contact.key
                    val contactCategory = Contact()
                    contactCategory.key = category
                    // position counts both headers and contacts, so it matches indexes in data.
                    // For keys A, A, B: header A is at 0, contacts at 1 and 2, header B at 3, and
                    // the contact at 4.
                    categoryIndex[category!!] = position++
                    data.add(contactCategory)
                }
                position++
                // The first six contacts start out selected
                if (count < 6) {
                    count++
                    contact.isSelected = true

                    selectedContacts.add(contact)
                }

                data.add(contact)
            }
            notifyDataSetChanged()
            // Reports the initial count: at most 6, and 0 for an empty list.
            onSelectChange.invoke(selectedContacts.size)
        }

        override fun getItemCount() = data.size

        /**
         * onCreateViewHolder accepts only types 0 and 1; any other value throws.
         */
        override fun getItemViewType(position: Int) = data[position].type

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = data[position]

            when (item.type) {
                1 -> {
                    val contactHolder = holder as ContactHolder
                    // This cast relies on type 1 rows being InviteContact objects.
                    contactHolder.bind(item as InviteContact, position)
                }
                0 -> {
                    val categoryHolder = holder as CategoryHolder
                    categoryHolder.bind(item)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                0 -> CategoryHolder(inflater.inflate(R.layout.item_contact_category, parent, false))
                1 -> ContactHolder(inflater)
                else -> throw IllegalArgumentException()
            }
        }

        inner class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(contact: Contact) {
                (itemView as TextView).text = contact.key
            }

        }

        inner class ContactHolder(inflater: LayoutInflater) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_contact_item, null)) {

            fun bind(contact: InviteContact, position: Int) {
                itemView.findViewById<TextView>(com.caltevio.activity.R.id.tv_name).text = contact.name
                val ivChecked = itemView.findViewById<ImageView>(R.id.iv_checked)
                if (contact.isSelected) ivChecked.setImageResource(R.drawable.circle_selected) else ivChecked.setImageResource(R.drawable.circle_noemal)

                // The listener is set again on every bind and keeps the position from that bind
                // for notifyItemChanged.
                ivChecked.setOnClickListener { view ->
                    if (contact.isSelected) {
                        selectedContacts.remove(contact)
                    } else {
                        // The limit of 30 applies only when adding, and the six preselected
                        // contacts count toward it.
                        if (selectedContacts.size >= 30) {
                            view.context.toastShort("最多可选择30个")
                            return@setOnClickListener
                        }
                        selectedContacts.add(contact)
                    }
                    // A refused add returns before this line, so the flag stays as it was.
                    contact.isSelected = !contact.isSelected
                    onSelectChange.invoke(selectedContacts.size)
                    // Binding the row again redraws its check icon from the new flag.
                    notifyItemChanged(position)
                }
            }
        }

    }
}
