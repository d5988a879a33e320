/*
 * Shows the user's favourite car series as a paged, pull-to-refresh list where each series can be
 * opened or deleted, either by swiping or by multi-selection in an edit mode. onFirstVisible
 * fetches one page per call, and both refresh and load-more go through it. The shared editMode and
 * selectedSeries state is read by the adapter's row binder, so setEditMode and reloadFavorites
 * take effect by rebinding through adapter.notifyChanged. deleteSeries posts a signed request. On
 * success it removes the matching rows, leaves edit mode, tells the hosting FavoriteActivity to
 * exit its own edit mode and triggers a refresh.
 */
package com.ralrevel.toc.module.favorite

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import app.extensions.hide

import app.extensions.loadImage

import app.extensions.show

import app.network.ApiClient
import app.net.HttpClient

import app.security.sign.SignUtil

import com.privetor.activity.FavoriteActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.SwipeHelper
import com.privetor.data.JsonArrayInfo
import com.privetor.data.favorite.FavoriteSeries
import com.privetor.fragment.BaseFragment
import com.privetor.util.JsonUtil
import com.ralrevel.basic_utils.CryptoUtils.Md5Utils
import com.ralrevel.toc.helper.WebLinkHelper
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_favorite_new_car.*

class FavoriteNewCarFragment : BaseFragment() {
    // Number of the last page requested, where 0 means nothing is loaded yet. After a refresh it
    // is 0, the next fetch raises it to 1, and a later load-more raises it to 2.
    private var page = 0

    // While true, rows show checkboxes, swiping is off, tapping a row toggles its selection, and
    // load-more is disabled.
    private var editMode = false
    private val swipeHelper = SwipeHelper()
    // Series picked in edit mode. Lookups and removals go through contains and remove, so they
    // depend on FavoriteSeries equality.
    private val selectedSeries = ArrayList<FavoriteSeries>()

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?,
                                   savedInstanceState: Bundle?): View {
        return inflater!!.inflate(
                R.layout.fragment_favorite_new_car,
                container,
                false)
    }

    // Hiding the fragment drops edit mode. Showing it again re-syncs the activity's delete text
    // with the current list.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            setEditMode(false)
        } else {
            updateDeleteButton()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh_list.apply {
            removeFooter()
            setEmptyText("暂无收藏的车辆")
            setEmptyImage(R.drawable.zhiying_pic_choubei)
            setAdapter(adapter)
            // Load-more and refresh both call onFirstVisible. Refresh first resets page to 0 so
            // the fetch asks for page 1, which goes through the replace path rather than setList.
            setLoadMoreListener { onFirstVisible() }
            setRefreshListener {
                page = 0
                onFirstVisible()
            }
        }
        // Sends the ids of every selected series in a single delete request. An empty selection
        // only shows a toast and sends nothing.
        tv_new_car_del.setOnClickListener({
            if (selectedSeries.isEmpty()) {
                showToast("请选择至少一项删除")
                return@setOnClickListener
            }
            val seriesIds = selectedSeries.map {
                it.seriesId
            }.toTypedArray()
            deleteSeries(*seriesIds)
        })
    }

    // Clears the selection and, if selectAll is true, selects every item the adapter holds. The
    // rebind then updates every checkbox to match.
    fun reloadFavorites(selectAll: Boolean) {
        selectedSeries.clear()
        if (selectAll) {
            selectedSeries.addAll(adapter.items as List<FavoriteSeries>)
        }
        adapter.notifyChanged()
    }

    // page is raised before the request is sent and lowered again on any failure, so a retry asks
    // for the same page. A page-1 result replaces the list through onLoadSuccess and refreshes the
    // delete button, while later pages are handed to setList.
    override fun onFirstVisible() {
        page += 1
        HttpClient.fromFragment(this).param("page", page.toString())
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .path("util/user_authorized/favor_series")
                .get(object : HttpClient.HttpCallback<JsonArrayInfo<FavoriteSeries>>() {
                    override fun onFailed(errMsg: String?) {
                        page -= 1
                        refresh_list.showLoadError()
                    }

                    override fun onSuccess(result: JsonArrayInfo<FavoriteSeries>?) {
                        if (!HttpClient.isSuccess(result)) {
                            page -= 1
                            refresh_list.showLoadError()
                            return
                        }
                        if (page == 1) {
                            refresh_list.onLoadSuccess(result!!.data)
                            updateDeleteButton()
                        } else {
                            refresh_list.setList(result!!.data)
                        }
                    }
                })
    }

    // Built lazily because it needs the fragment's context. The binder runs again on each
    // notifyChanged, so every row reflects the current editMode and selectedSeries.
    private val adapter: GenericListAdapter<FavoriteSeries> by lazy {
        GenericListAdapter<FavoriteSeries>(context)
                .setLayoutId(R.layout.item_favorite_series)
                .setItemBinder { holder, series ->
                    // bind swipe

                    val swipeLayout = holder.getView(R.id.swipe_layout) as SwipeLayout
                    swipeHelper.bind(swipeLayout)
                    val seriesSelect = holder.getView(R.id.cb_select) as CheckBox
                    if (editMode) {
                        seriesSelect.show()
                    } else {
                        seriesSelect.hide()
                    }
                    // Swiping is disabled in edit mode so that a tap toggles the selection instead
                    // of revealing the per-row delete area.
                    swipeLayout.setSwipeEnabled(!editMode)
                    val isSelected = selectedSeries.contains(series)
                    seriesSelect.isChecked = isSelected
                    holder.setText(R.id.tv_series_name, series.seriesName)
                    holder.setText(R.id.tv_series_price, series.priceRange)

                    fun bind_img() {
                        val ivImg = holder.getView<ImageView>(R.id.iv_img)
                        ivImg.loadImage(series.seriesImage)
                    }

                    bind_img()

                    // The swipe-revealed delete area removes only this row's series.
                    holder.getView<View>(R.id.fl_del).setOnClickListener({
                        deleteSeries(series.seriesId)
                    })

                    // In edit mode a tap updates selectedSeries and flips the checkbox directly,
                    // without a rebind. Otherwise the tap opens the floor-price page, passing the
                    // series and brand ids and names as intent extras.
                    holder.getItemView().setOnClickListener({
                        if (editMode) {
                            if (selectedSeries.contains(series)) {
                                selectedSeries.remove(series)
                            } else {
                                selectedSeries.add(series)
                            }
                            seriesSelect.isChecked = !seriesSelect.isChecked
                            return@setOnClickListener
                        }
                        Intent().let { intent ->
                            intent.putExtra("series", series.seriesId)
                            intent.putExtra("series_name", series.seriesName)
                            intent.putExtra("brand", series.brandId)
                            intent.putExtra("brandName", series.brandName)
                            WebLinkHelper.openFloorPriceH5(context, intent)
                        }
                    })
                }
    }

    // Returns early when no ids are given. Ids are joined with commas, so ["12","34"] becomes
    // "12,34". The MD5 of the JSON body, which holds the same series_id and op values sent as
    // parameters, is passed to SignUtil to produce the sign parameter.
    private fun deleteSeries(vararg seriesIds: String) {
        if (seriesIds.isEmpty()) {
            return
        }
        refresh_list.dismissNetHint()
        val ids = seriesIds.joinToString(separator = ",")
        val body = """{"series_id":"$ids","op":"2","api_request_key":"YOUR_API_REQUEST_KEY","app_type":"android"}"""
        val tokenS = Md5Utils.stringMd5(body)
        val sign = SignUtil.getEncryptText(context, tokenS)
        HttpClient.fromFragment(this)
                .path("util/user_authorized/change_favor_series")
                .param("series_id", ids)
                .param("op", "2")
                .param("api_request_key",
                        "YOUR_API_REQUEST_KEY")
                .param("sign", sign)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .post(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onFailed(errMsg: String?) {
                        refresh_list.finishRefreshing()
                        showToast(errMsg)
                    }

                    override fun onSuccess(result: JsonObject?) {
                        val obj = result.toString()
                        // Only a response code of 1 counts as success. Any other code is routed to
                        // onFailed with the server's msg, which stops the refresh indicator and
                        // shows that message as a toast.
                        if (JsonUtil.getInt(obj, "code") == 1) {
                            refresh_list.finishRefreshing()
                            // The rows are removed locally before the refresh. In edit mode the
                            // rebind comes from setEditMode(false), which calls notifyChanged
                            // itself; otherwise notifyChanged is called here. triggerRefresh then
                            // reloads the list from the server.
                            removeSeriesFromList(seriesIds)
                            if (editMode) {
                                setEditMode(false)
                                notifyActivity()
                            } else {
                                adapter.notifyChanged()
                            }
                            refresh_list.triggerRefresh()
                        } else {
                            onFailed(JsonUtil.getString(obj, "msg"))
                        }
                    }
                })
    }

    // Only a FavoriteActivity host is told to exit edit mode; any other host is ignored.
    private fun notifyActivity() {
        if (activity !is FavoriteActivity) return
        (activity as FavoriteActivity).exitEditMode()
    }

    // Iterates over a copy so that removing from the live list does not disturb the loop. Every
    // row whose seriesId is among the deleted ids is removed.
    private fun removeSeriesFromList(seriesIds: Array<out String>) {
        val list = refresh_list.list as MutableList<FavoriteSeries>
        val tempList = ArrayList<FavoriteSeries>(list)
        for (series in tempList) {
            if (seriesIds.contains(series.seriesId)) {
                list.remove(series)
            }
        }
    }

    private fun updateDeleteButton() {
        // Does nothing unless the fragment is both visible and marked user-visible.
        if (!isVisible || !userVisibleHint) return
        if (activity !is FavoriteActivity) return
        val list = refresh_list.list
        // The activity's delete text is hidden only when the list exists and is empty. A null list
        // leaves the text shown.
        if (list != null && list.isEmpty()) {
            (activity as FavoriteActivity).deleteText.hide()
        } else {
            (activity as FavoriteActivity).deleteText.show()
        }
    }

    // Returns early when the mode is unchanged, which avoids redundant rebinds. It does not clear
    // selectedSeries, so an earlier selection carries into the next edit session unless
    // reloadFavorites is called.
    fun setEditMode(editing: Boolean) {
        if (editing == editMode) {
            return
        }
        editMode = editing
        adapter.notifyChanged()
        if (editMode) {
            tv_new_car_del.show()
        } else {
            tv_new_car_del.hide()
        }
        // Load-more is turned off during editing so that no new page is appended while rows are
        // being selected.
        refresh_list.setLoadMoreEnabled(!editMode)
    }
}
