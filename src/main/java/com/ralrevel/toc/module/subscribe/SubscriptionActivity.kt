/*
 * Shows the user's subscriptions as a paged list, loading 20 per page from
 * "subscribe_authorized/list", with swipe-to-delete on each row and an edit mode for deleting
 * several at once. The state in page, editMode, allSelected, selectedKeys and selectedInfo is
 * shared by the header and button click handlers and by bindItemData, which reads it each time the
 * adapter rebinds after notifyChanged. A refresh clears edit mode and starts again at page 1, and
 * each successful load moves page forward so load-more asks for the next page. Deleting goes
 * through SubscriptionApi, while adding or editing opens AdvFilterCarActivity, and each later
 * resume reloads the list.
 */
package com.ralrevel.toc.module.subscribe

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import analytics.Track
import app.extensions.getColorCompat

import app.extensions.hide

import app.extensions.show

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.refresh.RefreshLayout
import com.privetor.component.refresh.interfaces.NoDataLayout
import com.privetor.component.swipe.SwipeHelper
import com.privetor.component.swipe.SwipeLayout
import com.privetor.data.JsonObjectInfo
import com.ralrevel.toc.data.car.SubscribeInfo
import com.ralrevel.toc.data.car.SubscribeInfoList
import com.ralrevel.toc.module.car.AdvFilterCarActivity
import com.ralrevel.toc.module.subscribe.SubscriptionApi
import kotlinx.android.synthetic.main.activity_subscription.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult

class SubscriptionActivity : NewBaseActivity() {

    /**
     * Only the first onResume clears this flag without reloading; every later onResume triggers a
     * refresh.
     */
    private var resumePending = true
    /**
     * Holds the next page to request. For example, after a refresh loads page 1 it becomes 2, so
     * the next load-more asks for page 2.
     */
    private var page = 1
    private lateinit var tvRight: TextView
    private var editMode = false
    private var allSelected = false
    private val swipeHelper = SwipeHelper()

    /**
     * Holds the subKey of each row picked in edit mode; contains checks before each add keep
     * entries unique.
     */
    private val selectedKeys: ArrayList<String> = arrayListOf()
    /**
     * Holds the row last opened in normal mode, so that the next open can set its hasNew flag back
     * to true.
     */
    private var selectedInfo: SubscribeInfo? = null

    override fun getLayoutId() = R.layout.activity_subscription

    private fun loadSubscriptions(refresh: Boolean) {
        swipeHelper.reset()
        // The edit state and page number are reset before the request is built, so a refresh
        // always sends page=1.
        if (refresh) {
            resetEditState()
            page = 1
        }
        HttpClient.fromContext(this@SubscriptionActivity)
                .url("subscribe_authorized/list")
                .param("page_size", "20")
                .param("page", page.toString())
                .params(ApiClient.defaultParams())
                .callback(object : HttpClient.HttpCallback<JsonObjectInfo<SubscribeInfoList>>() {
                    override fun onSuccess(obj: JsonObjectInfo<SubscribeInfoList>) {
                        if (HttpClient.isSuccess(obj)) {
                            val list = obj.data.list
                            // The header delete button is shown on refresh only when the first
                            // page has items. Load-more results go through setList instead of
                            // onLoadSuccess.
                            if (refresh) {
                                if (list.isNotEmpty())
                                    tvRight.show()
                                else tvRight.hide()
                                sub_list.onLoadSuccess(list)
                            } else sub_list.setList(list)
                            // Page advances only after a successful response, so a failed or
                            // rejected load asks for the same page again.
                            page++
                            return
                        }
                        // If the server answers but reports no success, only its message is shown
                        // and the list is left as it was.
                        showError(obj.msg)
                    }

                    override fun onFailed(msg: String) {
                        sub_list.showLoadError()
                    }
                })
    }

    override fun initData() {
        findViewById<TextView>(R.id.title).text = "我的订阅"
        val back = findViewById<ImageButton>(R.id.icon1)
        back.setImageResource(R.drawable.left_arrow)
        back.setOnClickListener { finish() }
        val tvLeft = findViewById<TextView>(R.id.icon3)
        tvRight = findViewById<TextView>(R.id.icon2)
        tvRight.text = "删除"
        tvRight.hide()
        // Entering edit mode resets the swipe helper, relabels the header and shows select-all.
        // Leaving it clears the selection and restores the labels.
        tvRight.setOnClickListener {
            editMode = !editMode
            if (editMode) {
                swipeHelper.reset()
                tvRight.text = "取消"
                tvLeft.text = "全选"
                tvLeft.show()
                tv_add.text = "删除"
            } else {
                selectedKeys.clear()
                tvRight.text = "删除"
                tvLeft.hide()
                tv_add.text = "新增订阅"
            }
            // Rebinding all rows lets bindItemData switch each checkbox and swipe state to match
            // editMode.
            sub_list.adapter?.notifyChanged()
        }
        // Select-all adds the subKey of every loaded row that is not already selected. The second
        // tap clears all selections.
        tvLeft.setOnClickListener {
            allSelected = !allSelected
            if (allSelected) {
                tvLeft.text = "重置"
                (sub_list.list as? List<SubscribeInfo>)?.forEach {
                    if (!selectedKeys.contains(it.subKey)) selectedKeys.add(it.subKey)
                }
            } else {
                tvLeft.text = "全选"
                selectedKeys.clear()
            }
            sub_list.adapter?.notifyChanged()
        }
        // The bottom button deletes in edit mode and adds a subscription otherwise. The edit flags
        // are cleared right after the delete call, whether or not it succeeds.
        tv_add.setOnClickListener {
            if (editMode) {
                deleteSubscriptions(*selectedKeys.toTypedArray())
                allSelected = false
                editMode = false
            } else {
                startNewSubscription()
            }
        }
        sub_list
                .setLoadMoreEnabled(true)
                .replaceNoDataLayout(EmptyView(this))
                .setBackToTopEnabled(false)
                .setLoadMoreListener {
                    // Load-more does nothing while edit mode is on.
                    if (editMode) return@setLoadMoreListener
                    loadSubscriptions(false)
                }.setRefreshListener {
                    loadSubscriptions(true)
                }
                .run {
                    // Each row is inflated from subscription_item and filled by bindItemData.
                    setAdapter(
                            GenericListAdapter<SubscribeInfo>(this@SubscriptionActivity)
                                    .setLayoutId(R.layout.subscription_item)
                                    .setItemBinder(this@SubscriptionActivity::bindItemData)
                    )
                    triggerRefresh()
                }

        // Rows are separated by an 8dp gap in the back colour.
        sub_list.listView.let {
            it.divider = ColorDrawable(getColorCompat(R.color.back))
            it.dividerHeight = dip(8)
        }
    }

    /**
     * Looks up the header views by id again, so it sets the same views as the click handlers in
     * initData.
     */
    private fun resetEditState() {
        swipeHelper.reset()
        editMode = false
        allSelected = false
        selectedKeys.clear()
        val tvLeft = findViewById<TextView>(R.id.icon3)
        val tvRight = findViewById<TextView>(R.id.icon2)
        tvRight.text = "删除"
        tvLeft.hide()
        tvLeft.text = "全选"
        tv_add.text = "新增订阅"
    }

    /**
     * Runs for each row on every rebind, so a row shows the current editMode and selectedKeys
     * rather than what it had when first created.
     */
    private fun bindItemData(holder: HolderHelper, info: SubscribeInfo) {
        val swipe = holder.getView<SwipeLayout>(R.id.sl_subscription)
        swipeHelper.bind(swipe)
        val cbSelect = holder.getView<CheckBox>(R.id.cb_select)
        // The checkbox only displays state; it takes no taps, so a tap reaches the row's own
        // listener, which toggles the selection.
        cbSelect.isFocusable = false
        cbSelect.isClickable = false
        if (editMode) {
            // Swiping is turned off in edit mode, so the per-row delete cannot be opened while
            // picking rows.
            swipe.setSwipeEnabled(false)
            cbSelect.isChecked = selectedKeys.contains(info.subKey)
            cbSelect.show()
        } else {
            swipe.setSwipeEnabled(true)
            cbSelect.hide()
        }
        val hasNew = holder.getView<View>(R.id.has_new)
        val brandNew = holder.getView<View>(R.id.ll_new_car)
        if (info.hasNew) {
            hasNew.show()
            brandNew.show()
        } else {
            brandNew.hide()
            hasNew.hide()
        }
        holder.setText(R.id.brand, info.title)
        holder.setText(R.id.tv_condition, info.subTitle)
        // In edit mode a tap toggles the row's subKey and its checkbox directly, without a rebind.
        holder.itemView.setOnClickListener {
            if (editMode) {
                if (selectedKeys.contains(info.subKey)) {
                    selectedKeys.remove(info.subKey)
                    cbSelect.isChecked = false
                } else {
                    selectedKeys.add(info.subKey)
                    cbSelect.isChecked = true
                }
            } else {
                // Opening a row marks it as no longer new, sets the flag back to true on the
                // previously opened row, and then rebinds.
                selectedInfo?.hasNew = true
                info.hasNew = false
                sub_list.adapter?.notifyChanged()
                selectedInfo = info
                showDetail(info)
            }
        }
        // Opens the filter editor prefilled with this subscription's conditions.
        holder.getView<View>(R.id.tv_change_filter).setOnClickListener {
            editFilter(info)
        }
        // Deletes only this row's subscription.
        holder.getView<View>(R.id.subscription_delete).setOnClickListener {
            deleteSubscriptions(info.subKey)
        }
    }

    /**
     * Takes any number of subKeys. With none it shows an error and sends no request.
     */
    private fun deleteSubscriptions(vararg ids: String) {
        if (ids.isEmpty()) {
            showError("请至少选择一项删除")
            return
        }
        //提交删除
        Track().addParam("来源", "我的订阅条件列表")
                .logEvent("删除订阅条件")
        showLoading()
        // The callback gets a Boolean. Loading is hidden in either case, and the list reloads only
        // when it is true.
        SubscriptionApi.deleteSubscriptions(this@SubscriptionActivity, {
            hideLoading()
            if (it)
                sub_list.triggerRefresh()
        }, *ids)
    }


    private fun startNewSubscription() {
        //新建订阅
        Track().addParam("来源", "我的订阅-新增订阅")
                .logScreen("进入订阅编辑页面")
        // Request code 0 is not checked on return; the list reloads in onResume instead.
        startActivityForResult<AdvFilterCarActivity>(0, "page_type" to AdvFilterCarActivity.TYPE_SUBSCRIBE_NEW)
    }

    private fun showDetail(info: SubscribeInfo) {
        SubscriptionApi.openSubscription(this@SubscriptionActivity, info)
    }

    private fun editFilter(info: SubscribeInfo) {
        Track().addParam("来源", "我的订阅")
                .logEvent("修改订阅条件")
        // Passes the row's conditions from toConditions and its id so the editor opens in edit
        // mode for this subscription.
        startActivityForResult(
                Intent(this@SubscriptionActivity, AdvFilterCarActivity::class.java).putExtra("page_type", AdvFilterCarActivity.TYPE_SUBSCRIBE_EDIT)
                        .putParcelableArrayListExtra("filter_list", info.toConditions())
                        .putExtra("sub_id", info.id), 0)
    }

    /**
     * Only forwards to the superclass; results from the filter editor are not read here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
        //第一次打开时会自动刷新
        if (!resumePending) {
            // Reloads the list each time the activity resumes after the first, which picks up
            // changes made in the filter editor.
            sub_list.triggerRefresh()
        } else resumePending = false
    }

    /**
     * Empty-list view with a fixed icon and fixed texts. Its setters ignore their arguments and
     * return this, so callers cannot change what it shows.
     */
    private class EmptyView(context: Context) : NoDataLayout(context) {
        init {
            LayoutInflater.from(context).inflate(R.layout.no_record, this, true)
            findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.my_subscription_default)
            findViewById<TextView>(R.id.tv_main).text = "您还没有订阅车源呦"
            val sub = findViewById<TextView>(R.id.tv_sub)
            sub.show()
            sub.text = "您可以立即添加订阅\n当有新车时会即刻提醒您"
        }

        override fun setEmptyImage(resId: Int): EmptyView {
            return this
        }

        override fun setEmptyText(text: String?): EmptyView {
            return this
        }

        override fun setEmptySubText(text: String?): EmptyView {
            return this
        }

    }

}
