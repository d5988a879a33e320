/*
 * Shows a paged list of push message records for the business keys passed in the intent, with
 * pull-to-refresh, paging on scroll, swipe-to-delete and a multi-select delete mode.
 * loadMessages(false) starts over from page 1 and empties the list, while loadMessages(true)
 * appends the page at pageIndex. Both share the loading, endReached and pageIndex fields, so only
 * one request runs at a time. Replies are parsed from JsonObject by the Gson converter classes
 * before the subscriber sees them on the main thread. The icon2 button moves between normal and
 * edit mode, and the confirm button joins the selected record ids into one delete request that
 * then reloads the list.
 */
package com.ralrevel.toc.module.message

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.MessageAdapter
import com.privetor.component.BooleanListener
import com.privetor.data.MessageInfo
import com.caltevio.data.MessageListResultBean
import com.privetor.data.ResultInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import rx.functions.Func1
import kotlinx.android.synthetic.main.activity_sys_msg.*

class MessageListActivity : NoFragmentActivity(), BooleanListener {

    companion object {
        /**
         * How close the last visible row may get to the end of the list before the scroll listener
         * asks for the next page.
         */
        private var preloadThreshold = 6//提前触发加载的阈值
    }

    private var adapter: MessageAdapter? = null
    private var actionText: TextView? = null//删除（编辑时切换为取消）icon2
    private var selectAllText: TextView? = null//全选（icon3，全选按下后切换为重置）
    private var confirmButton: TextView? = null//确认按钮（删除）
    private var inEditMode = false//是否处于编辑删除模式
    private var allSelected = false//是否处于全部选中状态
    private var loading = false//是否正在加载标记
    private var endReached = false//是否已加载到最后一页标记
    // Set back to 1 by a restart load and advanced after each 2000 reply that gets past the empty
    // check.
    private var pageIndex = 1//加载下一页时查询的页码
    // Only compared with the size of each returned page to detect the last page; it is not sent to
    // the server.
    private val pageSize = 20//加载下一页时的每页长度
    // Sent as business_key, and matched with String.contains against each broadcast's type, so any
    // substring of msgKeys also matches.
    private var msgKeys = ""//查询的类型
    private var messageList: ArrayList<MessageInfo> = ArrayList()
    // Reacts to the local BROADCAST_MSG_TYPE action registered in onCreate by reloading from page
    // 1 when the broadcast's type occurs in msgKeys; a load already in progress makes that call
    // return early.
    private val msgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val msg_key = intent.getStringExtra("BROADCAST_MSG_TYPE")
            if (msgKeys.contains(msg_key)) {
                loadMessages(refresh = false)
            }
        }
    }

    // Subclassed so that Gson can read the full ResultInfo type at runtime through TypeToken.type.
    class ResultInfoTypeToken : TypeToken<ResultInfo>() {}

    // Turns the raw JsonObject reply into a MessageListResultBean by writing it back to a string
    // and parsing it with a new Gson; used as the map step in loadMessages.
    class MessageListResultConverter : Func1<JsonObject, MessageListResultBean> {
        override fun call(t: JsonObject): MessageListResultBean {
            val string = t.toString()
            val gs = Gson()
            return gs.fromJson(string, MessageListResultTypeToken().type)
        }
    }

    class MessageListResultTypeToken : TypeToken<MessageListResultBean>() {}

    // Does the same conversion for the status-update reply in deleteMessage, giving a ResultInfo.
    class ResultInfoConverter : Func1<JsonObject, ResultInfo> {
        override fun call(t: JsonObject): ResultInfo {
            val string = t.toString()
            val gs = Gson()
            return gs.fromJson(string, ResultInfoTypeToken().type)
        }
    }

    // Shows the empty-record panel when the adapter holds no messages; it is called after a page
    // has been appended.
    fun checkEmpty(count: Int) {
        if (count == 0) {
            showNoRecord()
        }
    }

    // With refresh false it starts over: page 1, the end flag cleared, the list and adapter
    // emptied and pull-to-refresh turned off. With refresh true it requests pageIndex and keeps
    // the rows already shown. Either way it returns early while a load is running.
    private fun loadMessages(refresh: Boolean) {
        var params = HashMap<String, String>()
        if (!refresh) {
            // Pull-to-refresh stays disabled during a restart load. Both the success and the
            // failure callback turn it back on 100 ms after the response.
            //非刷新时，判断当前是否正在加载，如果已加载中则不执行
            if (loading) {
                // Stops the spinner that the calling swipe started, because no new request follows
                // this call.
                swiperefresh.isRefreshing = false
                return
            }
            swiperefresh.isEnabled = false
            pageIndex = 1
            loading = true
            endReached = false
            //清除适配器中的数据
            messageList.clear()
            adapter!!.clear()
        } else {//刷新时
            //加载中则不执行
            if (loading) return
            loading = true
            // Hides the end-of-list tip while the next page is fetched; a short or empty page
            // shows it again.
            adapter!!.setShowRecentTip(false)
        }
        net_hint.showLoading()
        params.put("business_key", msgKeys)
        params.put("is_read", "yes")
        params.put("page", pageIndex.toString())
        // The request runs on the IO scheduler, and the mapped bean reaches the callbacks on the
        // main thread so they can change views.
        ApiClient.postAdFormObjectCached(false, ApiClient.TYPE_C2C, "api/push/get_msg_record", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(MessageListResultConverter())
                .subscribe({ bean: MessageListResultBean? ->
                    //隐藏加载提示
                    net_hint.visibility = View.GONE
                    // Cleared before any early return below, so that a later scroll or swipe can
                    // load again.
                    loading = false
                    if (!refresh) {
                        swiperefresh.isRefreshing = false
                        swiperefresh.postDelayed({
                            swiperefresh.isEnabled = true
                        }, 100)
                    }
                    // Only code 2000 changes the list. A null bean or any other code leaves the
                    // rows as they are, with loading already cleared.
                    if ("2000" == bean?.code) {
                        // messageList now holds only this page; the accumulated rows live in the
                        // adapter.
                        messageList = bean.convert2MessageInfgoList()
                        // The empty state needs both this page and the adapter to be empty. An
                        // empty next page after earlier rows falls through: it appends nothing,
                        // and because 0 is less than pageSize it then marks the end.
                        if (messageList.size == 0 && adapter!!.messages.size == 0) {
                            showNoRecord()
                            if (refresh) {
                                adapter!!.setShowRecentTip(true)
                                endReached = true
                            }
                            actionText!!.setVisibility(View.GONE)
                            return@subscribe
                        } else actionText!!.setVisibility(View.VISIBLE)
                        showActionButton()

                        adapter!!.addMessages(messageList)
                        // Advanced only on a 2000 reply that passes the empty check, so a failed
                        // request asks for the same page again.
                        pageIndex++
                        adapter!!.hideEmpty()

                        //本页数量不足一页时已到最后一页
                        if (messageList.size < pageSize) {
                            // A page of fewer than 20 rows counts as the last one: 45 records
                            // arrive as 20, 20 and 5, and the third reply sets endReached.
                            adapter!!.setShowRecentTip(true)
                            endReached = true
                        } else endReached = false
                        checkEmpty(adapter!!.messages.size)
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    loading = false
                    // Clearing endReached lets the scroll listener try again on the next scroll.
                    endReached = false
                    swiperefresh.isRefreshing = false
                    // If rows are already on screen, only a message is shown. If there are none,
                    // the bad-network panel is shown instead; its reload click is wired to this
                    // activity in onCreate, and R.id.reload starts the load over.
                    if (adapter!!.messages.size > 0) showError(resources.getString(R.string.network_loading_fail))
                    else showLoadError()
                    swiperefresh.postDelayed({
                        swiperefresh.isEnabled = true
                    }, 100)
                })
    }

    private fun hideCountLayout() {
        (findViewById<View>(R.id.ll_count) as LinearLayout).setVisibility(View.GONE)
    }

    // Connects the title-bar buttons to onClick and sets their starting state: the delete text
    // stays hidden until data arrives, select-all is hidden and the confirm button is grey.
    private fun initViews() {
        actionText = findViewById<View>(R.id.icon2) as TextView
        selectAllText = findViewById<View>(R.id.icon3) as TextView
        selectAllText!!.setText("全选")
        actionText!!.setText("删除")
        actionText!!.setTextColor(resources.getColor(R.color.text2))
        actionText!!.setOnClickListener(this)
        selectAllText!!.setOnClickListener(this)
        selectAllText!!.setTextColor(resources.getColor(R.color.text2))
        selectAllText!!.setVisibility(View.GONE)
        confirmButton = findViewById<View>(R.id.tv_confirm) as TextView
        confirmButton!!.setText("删除")
        confirmButton!!.setBackgroundResource(R.color.text4)
        confirmButton!!.setOnClickListener(this)
        actionText!!.setVisibility(View.GONE)
        rl_no_record!!.setVisibility(View.GONE)
    }

    // Puts the list into multi-select: the back button is hidden, swipe refresh is off, the
    // select-all flag is reset and the delete text becomes cancel. Only holders currently laid out
    // get an unchecked, visible checkbox and have swiping turned off at once, because
    // findViewHolderForAdapterPosition returns null for the others; notifyDataSetChanged rebinds
    // the rest.
    private fun enterEditMode() {
        findViewById<View>(R.id.icon1).visibility = View.GONE
        swiperefresh.isEnabled = false
        allSelected = false
        selectAllText!!.setText("全选")
        selectAllText!!.setVisibility(View.VISIBLE)
        selectAllText!!.setOnClickListener(this)
        adapter!!.closeAllItems()
        adapter!!.setSelectMode(true)
        inEditMode = true
        confirmButton!!.setVisibility(View.VISIBLE)
        actionText!!.setText("取消")
        val length = adapter!!.messages.size
        for (i in 0..length - 1) {
            val holder = message_list.findViewHolderForAdapterPosition(i) as MessageAdapter.ViewHolder?
            if (holder?.cb != null) {
                holder.cb.isChecked = false
                holder.cb.visibility = View.VISIBLE
                holder.swipeLayout.setSwipeEnabled(false)
            }
        }
        adapter!!.notifyDataSetChanged()
    }

    // Adds every index from 0 up to the message count to the adapter's selected positions,
    // skipping any already present, or empties the set when select is false.
    private fun setAllItemsSelected(select: Boolean) {
        val selectedPositions = adapter!!.selectedPositions
        val length = adapter!!.messages.size
        if (select) {
            for (i in 0..length - 1) {
                if (!selectedPositions.contains(i))
                    selectedPositions.add(i)
            }
        } else selectedPositions.clear()
        adapter!!.notifyDataSetChanged()
    }

    private fun placeholder() {}

    private fun showActionButton() {
        actionText!!.setVisibility(View.VISIBLE)
        rl_no_record.setVisibility(View.GONE)
    }

    // Empty state: hides the delete and select-all texts and shows the back button again.
    private fun showNoRecord() {
        actionText!!.setVisibility(View.GONE)
        rl_no_record.setVisibility(View.VISIBLE)
        selectAllText!!.setVisibility(View.GONE)
        icon1.visibility = View.VISIBLE
    }

    // Undoes enterEditMode and also clears the adapter's deletable flag, which the scroll listener
    // checks before paging. The delete text is shown only while rows remain.
    private fun resetEditMode() {
        swiperefresh.isEnabled = true
        findViewById<View>(R.id.icon1).visibility = View.VISIBLE
        allSelected = false
        selectAllText!!.setVisibility(View.GONE)
        adapter!!.setSelectMode(false)
        adapter!!.setDeletable(false)
        inEditMode = false
        confirmButton!!.setVisibility(View.GONE)
        actionText!!.setText("删除")
        val length = adapter!!.messages.size
        if (length == 0) actionText!!.setVisibility(View.GONE)
        else actionText!!.setVisibility(View.VISIBLE)
        for (i in 0..length - 1) {
            val holder = message_list.findViewHolderForAdapterPosition(i) as MessageAdapter.ViewHolder?
            if (holder?.cb != null) {
                holder.cb.isChecked = false
                holder.cb.visibility = View.GONE
                holder.swipeLayout.setSwipeEnabled(true)
            }
        }
        adapter!!.notifyDataSetChanged()
    }

    // Selection callback from the adapter: selected true changes the label to reset and sets
    // allSelected. The confirm button turns orange once any position is selected and grey when
    // none are.
    override fun onChanged(selected: Boolean) {
        if (selected) {
            selectAllText!!.setText("重置")
            allSelected = true
        } else {
            allSelected = false
            selectAllText!!.setText("全选")
        }
        if (adapter!!.selectedPositions.size == 0) confirmButton!!.setBackgroundResource(R.color.text4)
        else confirmButton!!.setBackgroundResource(R.color.orange)
    }

    // Every exit through finish reports RESULT_OK to the caller.
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    fun showLoadError() {
        actionText!!.setVisibility(View.GONE)
        rl_no_record.setVisibility(View.GONE)
        net_hint.showBadNetwork()
    }

    // Sends a status change for one or more comma-joined record ids. The filter hides the progress
    // text and lets the reply through only when status is -1. Position -1 stands for a batch
    // delete and resets edit mode; any other value closes the swiped row at that position. A
    // successful delete reloads from page 1.
    fun deleteMessage(status: String, record_id: String, position: Int) {
        val params = HashMap<String, String>()
        params.put("record_id", record_id)
        params.put("status", status)
        net_hint.showLoadingText("删除中")
        ApiClient.postAdFormObjectCached(false, ApiClient.TYPE_C2C, "api/push/update_msg_status", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .filter({ jsonObject ->
                    net_hint.setVisibility(View.GONE)
                    status.equals("-1", ignoreCase = true)
                })
                .map(ResultInfoConverter())
                .subscribe({ resultInfo: ResultInfo ->
                    if ("2000" == resultInfo.code) {
                        showError(resources.getString(R.string.success_delete))
                        if (position == -1) resetEditMode()
                        else adapter!!.closeItem(position)
                        loadMessages(refresh = false)
                    } else {
                        showError(resources.getString(R.string.fail_delete))
                    }
                }, { throwable ->
                    if (status.equals("-1", ignoreCase = true)) {
                        showError(resources.getString(R.string.network_loading_fail))
                    }
                    net_hint.setVisibility(View.GONE)
                })
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.icon1 -> finish()
            // Leaving edit mode clears deletable first. Entering it sets deletable after
            // enterEditMode, which stops the scroll listener from paging.
            R.id.icon2 -> if (inEditMode) {//icon2含义为“删除”或“取消”
                adapter!!.setDeletable(false)
                resetEditMode()
            } else {
                // The tap does nothing before the adapter exists.
                adapter ?: return
                enterEditMode()
                adapter!!.setDeletable(true)
            }
            R.id.icon3//icon3含义为“全选”或“重置”
            -> if (!allSelected) {
                setAllItemsSelected(true)
                selectAllText!!.setText(resources.getString(R.string.reset))
                allSelected = true
            } else {
                selectAllText!!.setText(resources.getString(R.string.select_all))
                setAllItemsSelected(false)
                allSelected = false
            }
            R.id.tv_confirm -> {//确认删除多项按钮
                val selectedPositions = adapter!!.selectedPositions
                val mms = adapter!!.messages as ArrayList<MessageInfo>
                var record_ids = ""
                val selectedCount = selectedPositions!!.size
                var isFirst = true
                var i = 0
                // Joins the ids in selection order: positions [3, 0] give "<id of row 3>,<id of
                // row 0>", with commas only between ids.
                while (i < selectedCount) {
                    if (isFirst) isFirst = false
                    else record_ids += ","
                    val mm = mms[selectedPositions.get(i)]
                    record_ids += mm.id
                    i++
                }
                if (selectedPositions.size == 0) {
                    showError("请选择至少一项删除")
                    return
                }
                // A batch delete passes position -1, so a successful reply calls resetEditMode
                // again and reloads page 1.
                deleteMessage("-1", record_ids, -1)
                resetEditMode()
            }
            R.id.reload -> loadMessages(refresh = false)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sys_msg)
        (findViewById<View>(R.id.icon1) as ImageButton).setOnClickListener(this)
        net_hint.setBadReloadClick(this)
        (findViewById<View>(R.id.title) as TextView).setText(intent.getStringExtra("title"))
        hideCountLayout()
        swiperefresh.setColorSchemeResources(R.color.orange)
        // A swipe starts over from page 1 instead of loading more.
        swiperefresh.setOnRefreshListener { loadMessages(refresh = false) }
        message_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Locks on the listener object itself while it reads the paging flags.
                synchronized(this) {
                    //删除模式下不自动加载下一页
                    if (adapter!!.isDeletable) return
                    val lm = message_list.layoutManager as LinearLayoutManager?
                    val itemCount = lm!!.itemCount
                    val index = lm.findLastVisibleItemPosition()
                    // For example, with an item count of 20 the next page is requested once the
                    // last visible index reaches 14, because 14 + 6 >= 20.
                    if (!endReached && !loading
                            && index + preloadThreshold >= itemCount) {//item索引总数>=总计数减去提前加载阈值，则进行加载
                        loadMessages(refresh = true)
                    }
                }
            }
        })
        // Set before the first load, because loadMessages sends it and the receiver matches
        // against it.
        msgKeys = intent.getStringExtra("msg_keys") ?: ""
        adapter = MessageAdapter(this)
        val lm = LinearLayoutManager(this)
        message_list.layoutManager = lm
        adapter!!.setSelectionListener(this)
        adapter!!.setSwipeAllowed(true)
        adapter!!.hideHeader()
        adapter!!.hideEmpty()
        adapter!!.enableFooter()
        adapter!!.setItemClickListener(this)
        message_list.adapter = adapter
        // Registered on the application context; onDestroy removes it through the same context.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(msgReceiver, IntentFilter("BROADCAST_MSG_TYPE"))//注册广播接收器
        initViews()
        loadMessages(refresh = false)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(msgReceiver)//删除广播接收器
    }

    // Leaving the screen ends edit mode, which clears the checkboxes and brings back swiping and
    // paging.
    override fun onPause() {
        super.onPause()
        //暂停时如果正在编辑，则取消编辑模式
        if (inEditMode) resetEditMode()
    }

}
