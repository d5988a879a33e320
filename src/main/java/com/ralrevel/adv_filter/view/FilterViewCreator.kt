/*
 * Builds Android views for advanced-filter items, choosing a layout and binding logic from each
 * item's type string. Every user change is reported through onFilterChanged with the item's
 * providerType. createView stamps providerType on the item, then hands it to a per-type builder,
 * and every builder goes through inflateItemView to fill the title, subtitle and summary label.
 * Brand and city rows load their options when tapped: FilterConfig returns a JSON array string,
 * which JsonResultCallback parses. Price rows keep a RangeSeekBar and an EnumSelectView of preset
 * options in sync, and createPriceFilter reuses the same binding as a standalone picker.
 */
package com.ralrevel.adv_filter.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.ralrevel.adv_filter.FilterConfig
import com.ralrevel.adv_filter.R
import com.ralrevel.adv_filter.cache.FilterCache
import com.ralrevel.adv_filter.data.BrandCondition
import com.ralrevel.adv_filter.data.CityCondition
import com.ralrevel.adv_filter.data.EnumFilterItem
import com.ralrevel.adv_filter.data.FilterItem
import com.ralrevel.adv_filter.data.Option
import com.ralrevel.adv_filter.data.PriceItem
import com.ralrevel.adv_filter.data.SliderItem
import com.ralrevel.adv_filter.dip
import com.ralrevel.adv_filter.setDrawable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FilterViewCreator private constructor(
        val context: Context,
        val config: FilterConfig?,
        private val onFilterChanged: (type: Int) -> Unit
) {

    /**
     * Adapts a callback that receives a JSON array string into one that receives a list of
     * JSONObject; null or blank input yields an empty list.
     */
    private class JsonResultCallback(val result: ((r: List<JSONObject>) -> Unit)) :
            ((String?) -> Unit) {

        override fun invoke(jsonResult: String?) {
            if (jsonResult.isNullOrBlank()) {
                result.invoke(emptyList())
            } else {
                val list = mutableListOf<JSONObject>()
                // A malformed string is only logged, and result still runs once, with an empty
                // list, because the JSONArray constructor fails before any element is added.
                try {
                    val jsonArray = JSONArray(jsonResult)
                    (0 until jsonArray.length()).forEach {
                        list.add(jsonArray.optJSONObject(it))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                result.invoke(list)
            }
        }
    }

    private fun createBrandView(container: ViewGroup, brand: BrandCondition): View {
        val view = inflateView(R.layout.layout_adv_filter_title, container, brand)
        // Options are fetched on every tap, not when the view is created; the callback applies
        // them, notifies the listener, and rewrites the label with the new summary.
        view.setOnClickListener {

            val builder = brand.toBrandQuery()
            val callback = JsonResultCallback {
                val options = it.map { json: JSONObject -> BrandCondition.createOption(brand, json) }
                brand.applyOptions(options)
                dispatchChanged(brand.providerType)
                view.findViewById<TextView>(R.id.tv_label).text = brand.summary()
            }
            // When config is null the tap has no effect.
            config?.loadBrands(builder, callback)
        }
        return view
    }

    /**
     * Follows the same flow as createBrandView, using the city query and loadCities.
     */
    private fun createCityView(container: ViewGroup, city: CityCondition): View {
        val view = inflateView(R.layout.layout_adv_filter_title, container, city)
        view.setOnClickListener {

            val builder = city.toCityQuery()
            val callback = JsonResultCallback {
                val options = it.map { json: JSONObject -> CityCondition.createOption(city, json) }
                city.applyOptions(options)
                dispatchChanged(city.providerType)
                view.findViewById<TextView>(R.id.tv_label).text = city.summary()
            }
            config?.loadCities(builder, callback)
        }
        return view
    }

    private fun createEnumView(container: ViewGroup, item: EnumFilterItem): View {
        val view = inflateView(R.layout.layout_adv_filter_enum, container, item)
        val enumSelectView = view.findViewById<EnumSelectView>(R.id.enum_select_view)
        enumSelectView.setDataSource(item)
        // Each selection change in the enum view is reported as a change of this item's
        // providerType.
        enumSelectView.onFilterChanged = {
            dispatchChanged(item.providerType)
        }
        return view
    }

    private fun createPriceView(type: String, container: ViewGroup, item: PriceItem): View {
        // The same lambda serves both slider sync and the confirm button, so either path notifies
        // the listener.
        val syncToRight = { dispatchChanged(item.providerType) }
        return bindPriceView(
            type = type,
            layoutRes = R.layout.layout_adv_filter_price,
            container = container,
            item = item,
            afterSync = syncToRight,
            onSure = syncToRight
        )
    }

    /**
     * The constructor is private, so create is the only way to get an instance, and it always
     * receives a non-null config.
     */
    companion object FilterViewFactory {
        fun create(
                context: Context,
                config: FilterConfig,
                onFilterChanged: (type: Int) -> Unit
        ): FilterViewCreator {
            return FilterViewCreator(context, config, onFilterChanged)
        }

        /**
         * Inflates with attachToRoot false, so the caller must add the returned view to its
         * container.
         */
        private fun inflateItemView(context: Context, @LayoutRes layoutId: Int, container: ViewGroup, filterItem: FilterItem): View {
            val mLayoutInflater = LayoutInflater.from(context)

            val view: View = mLayoutInflater.inflate(layoutId, container, false)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvSubTitle = view.findViewById<TextView>(R.id.tv_subtitle)
            tvTitle?.setText(filterItem.title)
            val tvComment: TextView? = view.findViewById<TextView>(R.id.tv_label)
            val showComment: Boolean
            val showArrow: Boolean
            // For example, a "brand" item shows its summary label with a right arrow of 8 by 16
            // dip, while an "enum" item hides the label and gets the multi-select subtitle only
            // when isMulti is true.
            when (filterItem.type) {
                "slider" -> {
                    showComment = true
                    showArrow = false
                    // These casts assume the type string matches the concrete class; a mismatch
                    // throws ClassCastException.
                    val sliderUnit = (filterItem as SliderItem).unit
                    tvSubTitle?.text = "(单位：${sliderUnit})"

                }
                "price" -> {
                    val sliderItem = filterItem as PriceItem
                    val unit = sliderItem.unit
                    tvSubTitle?.text = "(单位：${unit})"
                    showComment = true
                    showArrow = false
                }
                "enum" -> {
                    if (filterItem.isMulti) {
                        tvSubTitle?.text = "(多选)"
                    }
                    showComment = false
                    showArrow = false
                }
                "brand", "city" -> {
                    showComment = true
                    showArrow = true
                }
                else -> {
                    showComment = true
                    showArrow = false
                }
            }
            if (showArrow) {
                val arrow = ContextCompat.getDrawable(context, R.drawable.ic_adv_filter_right_arrow)
                arrow?.setBounds(0, 0, context.dip(8f), context.dip(16f))
                tvComment?.setDrawable(right = arrow)
            }
            if (showComment) {
                tvComment?.visibility = View.VISIBLE
                tvComment?.text = filterItem.summary()
            } else {
                tvComment?.visibility = View.GONE
            }
            return view
        }

        /**
         * Builds a price picker with its own PriceItem and no providerType. A non-null option
         * replaces any existing selection, and each report passes currentOption.
         */
        fun createPriceFilter(
                type: String,
                key: String,
                option: Option?,
                parent: ViewGroup,
                onPriceChanged: (priceItem: Option) -> Unit
        ): View {
            val priceItem = PriceItem(
                    FilterItem("价格", key, "price")
            )
            if (option != null) {
                priceItem.selectedOptions.clear()
                priceItem.selectedOptions.add(option)
            }
            return bindPriceView(
                type = type,
                layoutRes = R.layout.layout_adv_filter_price_open,
                container = parent,
                item = priceItem,
                afterSync = null,
                onSure = { onPriceChanged(priceItem.currentOption()) }
            )
        }

        /**
         * Shared by createPriceView and createPriceFilter; the slider and enum views stay
         * consistent because each one pushes its changes into the other.
         */
        private fun bindPriceView(
            type: String,
            @LayoutRes layoutRes: Int,
            container: ViewGroup,
            item: PriceItem,
            afterSync: (() -> Unit)?,
            onSure: () -> Unit
        ): View {
            val context = container.context
            val view = inflateItemView(context, layoutRes, container, item)
            val tvLabel = view.findViewById<TextView>(R.id.tv_label)
            val rangeSeekBar = view.findViewById<RangeSeekBar>(R.id.range_seek_bar)
            val enumSelectView = view.findViewById<EnumSelectView>(R.id.enum_select_view)
            // tv_sure is looked up as optional; when the layout lacks it, onSure is reached only
            // through an enum pick.
            val buttonView = view.findViewById<View?>(R.id.tv_sure)

            buttonView?.setOnClickListener {
                onSure()
            }

            //bind data.
            val enumItem = FilterCache.buildFilterOptions(type, item)

            // Mirrors the item's state onto the enum view. An exact value match selects only that
            // option; no selection selects infiniteOption when present; anything else clears the
            // enum view.
            fun doSyncToEnum() {
                if (item.hasSelection()) {
                    val selectedValue = item.currentOption().value
                    val selected = enumItem.options.firstOrNull { it.value == selectedValue }
                    if (selected != null) {
                        enumSelectView.selectOnly(selected)
                    } else {
                        enumSelectView.clearSelection()
                    }
                } else {
                    if (enumItem.infiniteOption != null) {
                        enumSelectView.selectOnly(enumItem.infiniteOption)
                    } else {
                        enumSelectView.clearSelection()
                    }
                }
            }

            // After a slider sync, the enum view is updated first and the caller's afterSync runs
            // next; updateUi refreshes the summary label.
            val sliderBinder = RangeSliderBinder(
                rangeSeekBar,
                afterSync = {
                    doSyncToEnum()
                    afterSync?.invoke()
                },
                updateUi = {
                    tvLabel.text = item.summary()
                }
            )
            sliderBinder.bind(item)

            enumSelectView.setDataSource(enumItem)
            // An enum pick pushes its first selected value into the slider (null when nothing is
            // selected) with the flag true, then calls onSure.
            enumSelectView.onFilterChanged = {
                val selectedValue = enumItem.selectedOptions.firstOrNull()?.value
                sliderBinder.setSelectedValue(selectedValue, true)
                onSure()
            }

            // The initial sync runs only when the item already has a selection; otherwise the enum
            // view keeps the state that setDataSource left.
            if (item.hasSelection()) {
                doSyncToEnum()
            }
            return view

        }


    }

    /**
     * Each slider sync reports this item's providerType, and updateUi rewrites the label with the
     * item's summary.
     */
    private fun createSliderView(container: ViewGroup, item: SliderItem): View {
        val view = inflateView(R.layout.layout_adv_filter_slider, container, item)
        val tvLabel = view.findViewById<TextView>(R.id.tv_label)
        val rangeSeekBar = view.findViewById<RangeSeekBar>(R.id.range_seek_bar)
        val sliderBinder = RangeSliderBinder(
            rangeSeekBar = rangeSeekBar,
            afterSync = { dispatchChanged(item.providerType) },
            updateUi = { tvLabel.text = item.summary() }
        )
        sliderBinder.bind(item)

        return view
    }

    private fun inflateView(@LayoutRes layoutId: Int, container: ViewGroup,
                            filterItem: FilterItem
    ): View {
        return inflateItemView(context = context, layoutId = layoutId,
                container = container, filterItem = filterItem)
    }

    /**
     * The single point through which all builders call the listener.
     */
    private fun dispatchChanged(type: Int) {
        onFilterChanged(type)
    }

    /**
     * providerType must be set before building, because the change callbacks read it when they
     * fire. The type argument is used only for the price lookup in FilterCache. An unknown item
     * type throws IllegalArgumentException, so this never actually returns null.
     */
    fun createView(type: String, providerType: Int, parent: ViewGroup,
                   item: FilterItem
    ): View? {
        item.providerType = providerType
        val view = when (item.type) {
            "enum" -> createEnumView(parent, item as EnumFilterItem)
            "brand" -> createBrandView(parent, item as BrandCondition)
            "city" -> createCityView(parent, item as CityCondition)
            "slider" -> createSliderView(parent, item as SliderItem)
            "price" -> createPriceView(type, parent, item as PriceItem)
            else -> throw IllegalArgumentException("未实现的筛选样式")
        }
        return view
    }
}
