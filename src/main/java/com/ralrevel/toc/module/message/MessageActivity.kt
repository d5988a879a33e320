/*
 * Lists message categories in a ListView through an inner BaseAdapter that reads the shared
 * categories list. loadCategories runs on every onResume, so counts update after returning from a
 * category, and on a retry from the network hint. The loading and bad-network states appear only
 * while nothing is listed. Once a list is shown, a failed reload leaves it in place and just
 * toasts the error. A row opens MessageListActivity with the category's title and keys.
 */
package com.ralrevel.toc.module.message

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.extensions.loadImage
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.caltevio.component.NetHintView
import com.privetor.data.message.MsgCategory

/**
 * The message centre: each message category with its unread count and latest message. A row
 * opens that category's messages; coming back reloads the counts. A "toast" extra (e.g. a push
 * whose car is gone) is shown on arrival.
 */
class MessageActivity : NoFragmentActivity() {

    /**
     * The one list read by the adapter and by the click handler; a successful load replaces its
     * contents in place.
     */
    private val categories = ArrayList<MsgCategory.MsgListInfo>()
    private lateinit var netHint: NetHintView
    private lateinit var emptyView: View
    /**
     * It is an inner class, so it always reads the current categories list.
     */
    private val adapter = CategoryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        initTitleBar("消息中心", R.drawable.left_arrow, 0)
        netHint = findViewById(R.id.msg_net_hint)
        emptyView = findViewById(R.id.tv_msg_empty)
        val list = findViewById<ListView>(R.id.lv_msg_category)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val category = categories[position]
            startActivity(Intent(this, MessageListActivity::class.java)
                    .putExtra("title", category.title)
                    .putExtra("msg_keys", category.keys?.joinToString(",") ?: ""))
        }
        // The retry button runs the same load as onResume.
        netHint.setBadReloadClick { loadCategories() }
        // An empty "toast" extra is not shown.
        intent.getStringExtra("toast")?.takeIf { it.isNotEmpty() }?.let { showToast(it) }
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, so the first load happens here as well.
        loadCategories()
    }

    private fun loadCategories() {
        // The loading hint is shown only on an empty screen; a reload keeps the old rows visible
        // until new ones arrive.
        if (categories.isEmpty()) {
            netHint.visibility = View.VISIBLE
            netHint.showLoading()
        }
        MessageCategoryLoader.loadCategories({ category ->
            netHint.visibility = View.GONE
            categories.clear()
            // A null response or null list leaves the categories empty, and the empty view is
            // shown.
            category?.list?.let { categories.addAll(it) }
            adapter.notifyDataSetChanged()
            emptyView.visibility = if (categories.isEmpty()) View.VISIBLE else View.GONE
        }, { message ->
            if (categories.isEmpty()) {
                netHint.visibility = View.VISIBLE
                netHint.showBadNetwork()
            } else {
                showToast(message)
            }
        })
    }

    private inner class CategoryAdapter : BaseAdapter() {
        override fun getCount() = categories.size

        override fun getItem(position: Int) = categories[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row view is reused when the ListView provides one.
            val view = convertView ?: layoutInflater.inflate(R.layout.item_msg_category, parent, false)
            val category = categories[position]
            view.findViewById<ImageView>(R.id.iv_category_icon).loadImage(category.icon)
            view.findViewById<TextView>(R.id.tv_category_title).text = category.title
            view.findViewById<TextView>(R.id.tv_category_last).text = category.lastMsg
            view.findViewById<TextView>(R.id.tv_category_time).text = category.time
            val unread = view.findViewById<TextView>(R.id.tv_category_unread)
            // For example, 0 unread hides the badge, 5 shows "5", and 150 shows "99+".
            unread.visibility = if (category.unreadNum > 0) View.VISIBLE else View.GONE
            unread.text = if (category.unreadNum > 99) "99+" else category.unreadNum.toString()
            return view
        }
    }
}
