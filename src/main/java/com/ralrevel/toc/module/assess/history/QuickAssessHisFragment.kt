/*
 * Shows saved quick-assessment history in a list, reading it on the IO dispatcher in
 * onFirstVisible and swapping to an empty-state layout when nothing is returned or left. Row taps
 * rebuild a BaseAssessInfo from the history entry and open NewAssessResultActivity with it. The
 * host activity, when it is an OrderListView, drives edit mode, select-all and delete through the
 * overridden callbacks, and this fragment reports back through refreshData, onLoadFinished,
 * onRetry and setLoading. Selection lives in the adapter's selectedPositions, so entering edit
 * mode clears it and deleting reads it.
 */
package com.ralrevel.toc.module.assess.history

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import com.privetor.activity.AssessHistoryActivity
import com.privetor.activity.NewAssessResultActivity
import com.privetor.activity.OrderListView
import com.privetor.activity.R
import com.privetor.adapter.AssessHistoryRecordAdapter
import com.privetor.component.BooleanListener
import com.privetor.component.LoadingDialog
import com.privetor.component.SelectableItemClickListener
import com.privetor.data.AssessHistoryInfo
import com.privetor.data.BaseAssessInfo
import com.privetor.data.Data
import com.privetor.fragment.PageFragment
import com.privetor.util.AppUtils
import com.ralrevel.toc.module.order.LoadMoreCallback

import app.extensions.getFragmentScope
import app.extensions.hide
import app.extensions.show

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.fragment_qucik_assess_his.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuickAssessHisFragment : PageFragment(), BooleanListener, LoadMoreCallback {

    /**
     * Null when the fragment is detached or hosted by another activity type; the safe cast keeps
     * callers from throwing.
     */
    private val assessActivity: AssessHistoryActivity? get() = activity as? AssessHistoryActivity
    /**
     * Built on first use with this fragment passed in; NONE skips locking, and every shown access
     * happens in UI callbacks or after the coroutine resumes from the IO block.
     */
    private val adapter: AssessHistoryRecordAdapter by lazy(LazyThreadSafetyMode.NONE) { AssessHistoryRecordAdapter(this) }
    /**
     * Set in onFirstViewCreated and stays null if the host is not an OrderListView; every use goes
     * through a safe call, so those host calls are then skipped.
     */
    private var listener: OrderListView? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_qucik_assess_his, container, false)
    }

    override fun onFirstViewCreated() {
        listener = activity as? OrderListView
        // Only the page currently shown registers as the load-more callback; a hidden page
        // registers later in setUserVisibleHint.
        if (userVisibleHint) {
            listener?.setLoadMoreCallback(this)
        }
        loadingDialog = LoadingDialog(context)
        lv_history.adapter = adapter
        lv_history.setOnItemClickListener(object : SelectableItemClickListener() {
            override fun onRowClick(position: Int) {
                // The cast assumes every adapter item is an AssessHistoryInfo.
                val item = adapter.getItem(position) as AssessHistoryInfo
                val intent = Intent(context, NewAssessResultActivity::class.java)
                // The stored city name is turned back into an id and the province id comes from
                // that id; the "" + prefix makes strings even from numbers or null, so a null
                // mileStr becomes the text null.
                val cityID = Data.getCityID(item.city)
                val assessInfo = BaseAssessInfo().apply {
                    this.city = "" + cityID
                    this.prov = "" + Data.getCityProvinceID(cityID)
                    this.brand = "" + item.brandId
                    this.series = "" + item.seriesId
                    this.model = "" + item.modelId
                    this.modelName = item.title
                    this.mile = "" + item.mileStr
                    this.seriesName = item.seriesName
                    this.regDate = AppUtils.formatYearMonth(item.regDate)
                }
                intent.putExtra("assessInfo", assessInfo)
                // Only entries of type sell add the selectSell flag; any other type leaves it
                // absent.
                if ("sell" == item.type) {
                    intent.putExtra("selectSell", true)
                }
                intent.putExtra("from", "assessHistory")
                startActivity(intent)
            }
        })
    }

    override fun onFirstVisible() {
        loadingDialog.setMessage("加载中...")
        loadingDialog.showDialog()
        // The read runs on the IO dispatcher; the dialog and views are touched only after the
        // coroutine resumes.
        getFragmentScope().launch {
            val datas = withContext(Dispatchers.IO) { dataLoader.assessHistory }
            loadingDialog.dismissDialog()
            if (datas.isEmpty()) {
                showEmptyView()
            } else {
                showList()
                adapter.data = datas
            }
        }
    }

    private fun showList() {
        lv_history.show()
        // The empty-state layout comes from a ViewStub and may not be inflated yet, hence the safe
        // call.
        rl_no_record?.hide()
        listener?.refreshData()
    }

    private var allSelected: Boolean = false
    /**
     * Rebuilds the selection from scratch: true fills positions 0 until count, so 3 rows give 0,
     * 1, 2, while false leaves it empty.
     */
    override fun onSelectAllChanged(selectAll: Boolean) {
        val checkedItemPositions = adapter.selectedPositions
        allSelected = selectAll
        checkedItemPositions.clear()
        val count = adapter.count
        if (selectAll) {
            for (i in 0 until count)
                checkedItemPositions.add(i)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onDeleteSelected() {
        val checkedItemPositions = adapter.selectedPositions
        // An empty selection only shows a toast; nothing is sent to the loader.
        if (checkedItemPositions.isNullOrEmpty()) {
            showToast("请选择至少一项删除")
        } else {
            deleteSelected(checkedItemPositions)
        }
    }

    private fun deleteSelected(checked: List<Int>) {
        loadingDialog.setMessage("删除中")
        loadingDialog.showDialog()
        // Items are collected before the background call because the positions refer to the
        // current adapter order, which the later removal changes.
        val assessHistories = mutableListOf<AssessHistoryInfo>()
        checked.forEach {
            val assessHistoryInfo = adapter.getItem(it) as AssessHistoryInfo
            assessHistories.add(assessHistoryInfo)
        }
        getFragmentScope().launch {
            withContext(Dispatchers.IO) {
                dataLoader.removeAssessHistories(assessHistories)
            }
            loadingDialog.dismissDialog()
            showToast("删除成功")
            // Rows are removed by id rather than position once the stored delete finishes; the
            // host then retries, and the empty state shows if nothing remains.
            adapter.data.removeMatching(assessHistories)
            listener?.onRetry()
            if (adapter.data.isNullOrEmpty()) {
                showEmptyView()
            }
        }
    }

    // Removes every entry whose id matches one of the given items.
    private fun MutableList<AssessHistoryInfo>.removeMatching(list: List<AssessHistoryInfo>) {
        // Removing through the iterator avoids skipping entries while walking; each entry scans
        // the whole given list, so cost grows with both sizes.
        val iterator = this.listIterator()
        while (iterator.hasNext()) {
            val info = iterator.next()
            if (list.firstOrNull { it.id == info.id } != null) {
                iterator.remove()
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Used when the page becomes visible again: a non-empty list asks the host to refresh, an
     * empty one tells it loading is finished.
     */
    private fun updateEmptyState() {
        if (adapter.count > 0) {
            listener?.refreshData()
        } else {
            listener?.onLoadFinished()
        }
    }

    fun showEmptyView() {
        listener?.onLoadFinished()
        // Needs the fragment's view to exist; after inflation the stub's layout is what
        // rl_no_record, tv_main and iv_icon refer to.
        view!!.findViewById<ViewStub>(R.id.vs_no_record).inflate()
        rl_no_record.show()
        tv_main.text = "暂时没有查询记录"
        iv_icon.setImageResource(R.drawable.my_history_record_default)
        lv_history.hide()
    }

    /**
     * Forwards the reported loading flag to the host when there is one.
     */
    override fun onChanged(loading: Boolean) {
        listener?.setLoading(loading)
    }

    override fun onExitEditMode() {
        adapter.editStatus = false
        adapter.notifyDataSetChanged()
    }

    override fun onEnterEditMode() {
        assessActivity?.setSearchVisible(false)
        adapter.clearSelection()
        adapter.editStatus = true
        adapter.notifyDataSetChanged()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hint changes while the fragment is not visible do nothing here; leaving exits edit mode,
        // returning re-registers as load-more callback and updates the host.
        if (!isVisible) return
        if (!isVisibleToUser) {
            onExitEditMode()
        } else {
            listener?.onRetry()
            listener?.setLoadMoreCallback(this)
            updateEmptyState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
