/*
 * Shows a list of ModelDiffConfig.ModelInfo entries in a RecyclerView, inflating item_model_layout
 * into VHolder rows and filling each through VHolder.bind. A click on a row hands its item and
 * position to itemClickListener, if one is set. updateItems replaces the whole list and redraws
 * every row.
 */
package com.ralrevel.toc.module.vin

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.privetor.activity.R
import com.privetor.data.vin.ModelDiffConfig

class ModelListAdapter(private val context: Context, list: List<ModelDiffConfig.ModelInfo>) : RecyclerView.Adapter<VHolder>() {
    var items: List<ModelDiffConfig.ModelInfo> = list
    var itemClickListener: Function2<ModelDiffConfig.ModelInfo, Int, Unit>? = null
    override fun onBindViewHolder(holder: VHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        // The callback receives the position captured when the row was bound.
        holder.itemView.setOnClickListener { itemClickListener?.invoke(item, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder {
        return VHolder(LayoutInflater.from(context).inflate(R.layout.item_model_layout, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun updateItems(list: List<ModelDiffConfig.ModelInfo>) {
        items = list
        notifyDataSetChanged()
    }
}
