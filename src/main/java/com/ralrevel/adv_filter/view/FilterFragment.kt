/*
 * Hosts the advanced filter page. load fetches the filter items through FilterCache and applies
 * the conditions passed in the arguments; showFilters then builds the sections, the index list and
 * the sync between the two. items holds everything loaded, while ignoredKeys hides some of it, and
 * both the views and getResult work on the visible subset. Positions from the view creator and the
 * index adapter therefore count within that subset. setConfig must run before the view is created,
 * otherwise load returns and the page stays empty.
 */
package com.ralrevel.adv_filter.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.adv_filter.FilterConfig
import com.ralrevel.adv_filter.R
import com.ralrevel.adv_filter.cache.FilterCache
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.FilterItem
import com.ralrevel.adv_filter.getScrollChildIndex
import com.ralrevel.adv_filter.smoothScrollToPosition
import kotlinx.coroutines.launch

/**
 * The advanced filter page: the filters of arguments' "filter_type" (config API, cached unless
 * "ignore_cache") as sections on the right, an index of them on the left. Conditions in the
 * arguments (one per key) are preselected; each change reports all conditions to the listener.
 * When the filters cannot be loaded the config's error layout shows; tapping it loads again.
 */
class FilterFragment : Fragment() {
    private var config: FilterConfig? = null
    private var listener: ((List<Condition>) -> Unit)? = null
    /**
     * All loaded filters in the order fetchFilters returned them, ignored ones included; refilled
     * on every successful load.
     */
    private val items = ArrayList<FilterItem>()
    private val ignoredKeys = HashSet<String>()
    private var indexAdapter: FilterIndexAdapter? = null

    fun setConfig(config: FilterConfig) {
        this.config = config
    }

    fun setListener(listener: ((List<Condition>) -> Unit)?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_adv_filter_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    private fun load() {
        val config = config ?: return
        val type = arguments?.getString("filter_type") ?: FilterConfig.TYPE_1
        val force = arguments?.getBoolean("ignore_cache") ?: false
        // onDismiss runs before the fetch and onShow after it, and onShow runs on failure as well.
        config.onDismiss()
        viewLifecycleOwner.lifecycleScope.launch {
            // force is true only when the arguments ask to ignore the cache. The coroutine is tied
            // to the view lifecycle, so it is cancelled when the view is destroyed.
            val filters = FilterCache.create(requireContext(), config).fetchFilters(type, true, force)
            config.onShow()
            if (filters == null) {
                showError(config)
                return@launch
            }
            items.clear()
            items.addAll(filters)
            // Preselection runs on every load, so a reload after an error applies the argument
            // conditions again to the fresh items.
            items.forEach { item ->
                arguments?.getParcelable<Condition>(item.key)?.let { item.applyOptions(it.options) }
            }
            showFilters(type, config)
        }
    }

    private fun showError(config: FilterConfig) {
        // Returns without doing anything once the view is gone.
        val holder = view?.findViewById<FrameLayout>(R.id.fl_adv_filter_error) ?: return
        holder.removeAllViews()
        holder.visibility = View.VISIBLE
        LayoutInflater.from(context).inflate(config.getLayoutId(), holder, true)
        holder.setOnClickListener {
            holder.visibility = View.GONE
            load()
        }
    }

    /**
     * Computed on each call, so a change to ignoredKeys shows in the next getResult without a
     * rebuild.
     */
    private fun shownItems() = items.filter { it.key !in ignoredKeys }

    private fun showFilters(type: String, config: FilterConfig) {
        val root = view ?: return
        val shown = shownItems()
        val content = root.findViewById<LinearLayout>(R.id.ll_adv_filter_content) ?: return
        val scroll = root.findViewById<NestedScrollView>(R.id.sv_adv_filter_content)
        content.removeAllViews()
        // The callback gets a position within shown, and the index row at the same position has
        // its badge updated. Every change then sends the full result to the listener, not only the
        // changed item.
        val creator = FilterViewCreator.create(requireContext(), config) { position ->
            shown.getOrNull(position)?.let { indexAdapter?.notifyBadgeChanged(position, it.hasSelection()) }
            listener?.invoke(getResult())
        }
        // An item for which createView returns null gets no section.
        shown.forEachIndexed { position, item ->
            creator.createView(type, position, content, item)?.let { content.addView(it) }
        }
        // A new adapter is made on each rebuild; tapping an index row scrolls the content to the
        // section at that position.
        indexAdapter = FilterIndexAdapter(shown).apply {
            itemClickListener = { position, _ -> scroll?.smoothScrollToPosition(position) }
        }
        root.findViewById<RecyclerView>(R.id.rv_adv_filter_index)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = indexAdapter
        }
        // Highlights the index row of the section at the scroll position; a negative result from
        // getScrollChildIndex becomes the first row.
        scroll?.setOnScrollChangeListener { v: NestedScrollView, _: Int, _: Int, _: Int, _: Int ->
            indexAdapter?.selectedIndex = v.getScrollChildIndex().coerceAtLeast(0)
        }
    }

    /** The conditions picked now, one per filter with a selection. */
    fun getResult(): List<Condition> = shownItems().mapNotNull { it.toCondition() }

    /** Leaves out the filters of [keys], from the page and from the result. */
    fun setIgnoreKeys(vararg keys: String) {
        // Replaces the previous set rather than adding to it, so a call with no keys shows every
        // filter again.
        ignoredKeys.clear()
        ignoredKeys.addAll(keys)
        // Before the first load items is empty, so the keys are only stored, and load's own
        // showFilters applies them.
        config?.let { if (items.isNotEmpty()) showFilters(arguments?.getString("filter_type") ?: FilterConfig.TYPE_1, it) }
    }

    /** Replaces the selection of each filter named by [conditions] and shows it. */
    fun setConditions(conditions: List<Condition>?) {
        // A condition whose key matches no loaded item is dropped; before the first load every
        // condition is dropped, because items is still empty.
        conditions?.forEach { condition ->
            items.firstOrNull { it.key == condition.key }?.applyOptions(condition.options)
        }
        config?.let { if (items.isNotEmpty()) showFilters(arguments?.getString("filter_type") ?: FilterConfig.TYPE_1, it) }
        // The listener is notified even when nothing changed; before the first load it receives an
        // empty list.
        listener?.invoke(getResult())
    }
}
