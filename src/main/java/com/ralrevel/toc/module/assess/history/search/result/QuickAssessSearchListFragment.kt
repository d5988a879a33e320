/*
 * Searches the local assessment history table for the query and lists the matching records.
 * loadData queries the database on a background task, maps each row into an AssessHistoryInfo and
 * posts the list to showResults on the UI thread, while onDestroy cancels a task that is still
 * running. bindItem fills each row's texts. A click rebuilds the assessment input from the record
 * and opens the result screen with it.
 */
package com.ralrevel.toc.module.assess.history.search.result

import android.view.View
import com.privetor.activity.NewAssessResultActivity
import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.AssessHistoryInfo
import com.privetor.data.BaseAssessInfo
import com.privetor.data.Data
import com.privetor.util.AppUtils
import app.extensions.setVisible

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import java.util.concurrent.Future

class QuickAssessSearchListFragment : BaseSearchListFragment<AssessHistoryInfo>() {
    private var loadTask: Future<Unit>? = null

    override fun getItemLayoutId() = R.layout.item_quick_assess_his_layout

    override fun loadData() {
        // The block runs off the main thread; an exception in it is only printed, so neither
        // showResults nor showError is called for that load.
        loadTask = doAsync({ it.printStackTrace() }) {
            val list = mutableListOf<AssessHistoryInfo>()
            // Matches the query anywhere inside the title or the series name, and both
            // placeholders take the same %query% pattern.
            val cursor = db.query("assess_history",
                    null,
                    "title LIKE ? or seriesName LIKE ?",
                    arrayOf("%${searchText}%", "%${searchText}%"),
                    null,
                    null,
                    null)
            while (cursor.moveToNext()) {
                val assessHistoryInfo = AssessHistoryInfo().apply {
                    assDate = cursor.getString(cursor.getColumnIndex("assDate"))
                    city = cursor.getString(cursor.getColumnIndex("city"))
                    regDate = AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("regDate")))
                    id = cursor.getLong(cursor.getColumnIndex("id"))
                    mileStr = cursor.getString(cursor.getColumnIndex("mileStr"))
                    modelId = cursor.getInt(cursor.getColumnIndex("modelId"))
                    seriesId = cursor.getInt(cursor.getColumnIndex("seriesId"))
                    seriesName = cursor.getString(cursor.getColumnIndex("seriesName"))
                    title = cursor.getString(cursor.getColumnIndex("title"))
                    price = cursor.getString(cursor.getColumnIndex("price"))
                    brandId = cursor.getInt(cursor.getColumnIndex("brandId"))
                    dealerPrice = cursor.getString(cursor.getColumnIndex("dealerPrice"))
                    type = cursor.getString(cursor.getColumnIndex("assessType"))
                }
                // Inserting at index 0 reverses cursor order: rows A, B, C come out as C, B, A, so
                // the last row read is shown first.
                list.add(0, assessHistoryInfo)
            }
            // The cursor is closed before switching threads, so the UI step uses only the built
            // list.
            cursor.close()
            uiThread {
                showResults(list)
            }
        }
    }

    override fun onDestroy() {
        // Cancels a load still in progress, with interruption allowed.
        loadTask?.cancel(true)
        super.onDestroy()
    }

    override fun bindItem(holder: HolderHelper, item: AssessHistoryInfo, position: Int) {
        // The divider view is visible only on the first row.
        holder.getView<View>(com.caltevio.activity.R.id.view_line).setVisible(position == 0)
        holder.setText(R.id.assess_his_title, item.title)
        holder.setText(R.id.assess_his_city, item.city)
        holder.setText(R.id.assess_his_date, "${AppUtils.formatYearMonth(item.regDate)}上牌")
        // Fixed unit suffixes are appended to the stored mileage and the formatted registration
        // date.
        holder.setText(R.id.assess_his_mile, "${item.mileStr}万公里")
        holder.setText(R.id.dealer_buy_price, AppUtils.formatPriceWan(item.price))
        holder.setText(R.id.dealer_price, AppUtils.formatPriceWan(item.dealerPrice))
        holder.setText(R.id.assess_his_eval_date, item.assDate)
    }

    override fun onItemClicked(pos: Int, item: AssessHistoryInfo) {
        // The stored city name is mapped back to a city ID, and the province ID comes from that
        // ID, so both depend on the name resolving in Data.
        val cityId = Data.getCityID(item.city)
        val info = BaseAssessInfo().apply {
            city = cityId.toString()
            prov = Data.getCityProvinceID(cityId).toString()
            brand = item.brandId.toString()
            series = item.seriesId.toString()
            model = item.modelId.toString()
            modelName = item.title
            mile = item.mileStr.toString()
            seriesName = item.seriesName
            regDate = AppUtils.formatYearMonth(item.regDate)
        }
        // selectSell is true only when the record's assessType column held "sell"; the "from"
        // extra marks the history list as the origin.
        requireActivity().startActivity<NewAssessResultActivity>(
                "assessInfo" to info,
                "selectSell" to (item.type == "sell"),
                "from" to "assessHistory")
    }


    /**
     * Opened lazily on first use, which happens inside loadData's background block, so the
     * database is opened off the main thread.
     */
    private val db by lazy {
        dataLoader.dbHelper.readableDatabase
    }

}
