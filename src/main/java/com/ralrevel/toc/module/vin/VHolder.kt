/*
 * Holds one row that shows a model's name and price in 万. Each bind resets the background and text
 * colour, so styling from an earlier row never carries over.
 */
package com.ralrevel.toc.module.vin

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getColorCompat

import com.privetor.activity.R
import com.privetor.data.vin.ModelDiffConfig

class VHolder(item: View) : RecyclerView.ViewHolder(item) {
    private val tvText: TextView = item.findViewById<View>(R.id.tv_text) as TextView

    fun bind(modelInfo: ModelDiffConfig.ModelInfo) {
        tvText.setBackgroundResource(R.drawable.shape_model_config_normal)
        tvText.setTextColor(tvText.context.getColorCompat(R.color.gray_333333))
        tvText.text = "${modelInfo.name}  ${modelInfo.price}万"
    }

    /**
     * Lets callers restyle the row, for example to mark it selected, after bind.
     */
    fun getTextView(): TextView {
        return tvText;
    }
}
