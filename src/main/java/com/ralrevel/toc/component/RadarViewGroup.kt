/*
 * Shows a radar chart with five pairs of title and subtitle labels, all inflated from one layout
 * in the constructor. Callers pass exactly five RadarData items to setDataList. It hands the list
 * to the chart and writes each item's title and subtitle, parsed as HTML, into the label pair tied
 * to that item's index.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.data.RadarData

class RadarViewGroup @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val radarView: RadarView
    private val xjbTitle: TextView
    private val xjbSubTitle: TextView
    private val lcTitle: TextView
    private val lcSubTitle: TextView
    private val clTitle: TextView
    private val clSubTitle: TextView
    private val jgTitle: TextView
    private val jgSubTitle: TextView
    private val bzlTitle: TextView
    private val bzlSubTitle: TextView

    init {
        // Inflating with this view as parent attaches the layout's children here, so each lookup
        // below searches that tree for the ids it names.
        val root = FrameLayout.inflate(context, R.layout.widget_radar_view, this)
        radarView = root.findViewById(R.id.radar_view)
        xjbTitle = root.findViewById(R.id.txt_xjb_title)
        xjbSubTitle = root.findViewById(R.id.txt_xjb_subTitle)
        lcTitle = root.findViewById(R.id.txt_lc_title)
        lcSubTitle = root.findViewById(R.id.txt_lc_subTitle)
        clTitle = root.findViewById(R.id.txt_cl_title)
        clSubTitle = root.findViewById(R.id.txt_cl_subTitle)
        jgTitle = root.findViewById(R.id.txt_jg_title)
        jgSubTitle = root.findViewById(R.id.txt_jg_subTitle)
        bzlTitle = root.findViewById(R.id.txt_bzl_title)
        bzlSubTitle = root.findViewById(R.id.txt_bzl_subTitle)
    }

    private fun setHtmlText(textView: TextView, title: String) {
        // Removing the <p> tags before parsing keeps Html.fromHtml from adding paragraph breaks
        // around the text, while other markup still renders.
        val value = Html.fromHtml(title.replace("<p>", "").replace("</p>", ""))
        textView.text = value
    }

    fun setDataList(dataList: ArrayList<RadarData>) {
        // A list of any other size is ignored entirely, so neither the chart nor the labels
        // change.
        if (dataList.size != 5) {
            return
        }

        radarView.setDataList(dataList)

        for (i in 0 until dataList.size) {
            val radarData = dataList[i]
            val title = radarData.title
            val subTitle = radarData.subTitle

            // Label order does not follow field order: index 0 fills the bzl pair, 1 lc, 2 xjb, 3
            // cl and 4 jg, so reordering the list moves text between positions in the layout.
            when (i) {
                0 -> {
                    setHtmlText(bzlTitle, title)
                    setHtmlText(bzlSubTitle, subTitle)
                }
                1 -> {
                    setHtmlText(lcTitle, title)
                    setHtmlText(lcSubTitle, subTitle)
                }
                2 -> {
                    setHtmlText(xjbTitle, title)
                    setHtmlText(xjbSubTitle, subTitle)
                }
                3 -> {
                    setHtmlText(clTitle, title)
                    setHtmlText(clSubTitle, subTitle)
                }
                4 -> {
                    setHtmlText(jgTitle, title)
                    setHtmlText(jgSubTitle, subTitle)
                }
            }
        }
    }

}
