/*
 * Fills a container with input rows chosen by server-supplied required-field settings, sets each
 * row's title, hint and input limits, validates plate numbers and reports missing required engine
 * or VIN values. buildRequiredViews drives the view side: findRequiredView matches a setting to a
 * row by type, configureInput applies its limits, and moveViewTo reparents the row. The returned
 * list holds each shown row with its must flag set.
 */
package com.privetor.util.business

import android.app.Activity
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.privetor.data.vin.OrderRequiredInfo
import java.util.regex.Pattern

/**
 * 下单必填信息表单助手：构建必填项视图、校验车牌、判断是否缺失必填信息。
 */
object RequiredInfoForm {

    /**
     * 必填项类型常量。
     */
    object InputTypes {
        /**
         * Matched against OrderRequiredInfo.type; any other type string still gets a title and
         * hint but no input limits.
         */
        const val TYPE_DIGITS = "1"
        const val TYPE_SHORT = "2"
    }

    /**
     * must starts false and is overwritten with the setting's isMust whenever the row is shown.
     */
    class RequiredItem(
        val itemRootLayout: View,
        val editText: EditText,
        val titleView: TextView?,
        val type: String,
        var must: Boolean? = false
    )

    const val ALLOWED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
    const val MAX_LENGTH_LONG = 50
    const val MAX_LENGTH_SHORT = 8

    private fun moveViewTo(group: ViewGroup, view: View) {
        // Android refuses to add a view that already has a parent, so the row is first detached,
        // for example from an earlier build.
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }
        group.addView(view)
    }

    /**
     * 按必填项配置依次挑选对应的输入视图并加入容器展示，返回已展示的项。
     */
    @JvmStatic
    fun buildRequiredViews(
        context: Activity,
        layoutContainer: ViewGroup,
        allRequiredViews: List<RequiredItem>,
        list: List<OrderRequiredInfo>?
    ): List<RequiredItem> {
        val requiredViewList = mutableListOf<RequiredItem>()
        // The container is hidden and emptied on every call, so it stays hidden when list is null
        // or no setting matches a row.
        val container = layoutContainer.apply {
            visibility = View.GONE
            removeAllViews()
        }
        if (list == null) return requiredViewList

        for ((index, item) in list.withIndex()) {
            // At most allRequiredViews.size settings are examined: with 3 rows and 5 settings only
            // indices 0 to 2 are checked, even if later ones match.
            if (index > allRequiredViews.size - 1) break
            // Settings with no row of the same type are skipped; the first row whose type equals
            // the setting's is used.
            val requiredItem = findRequiredView(allRequiredViews, item.type) ?: continue
            if (container.visibility != View.VISIBLE) {
                container.visibility = View.VISIBLE
            }
            requiredItem.must = item.isMust
            configureInput(requiredItem.editText, requiredItem.titleView, item)
            moveViewTo(container, requiredItem.itemRootLayout)
            requiredViewList.add(requiredItem)
        }
        return requiredViewList
    }

    private fun configureInput(et: EditText, tl: TextView?, item: OrderRequiredInfo) {
        tl?.text = item.title
        et.hint = item.desc
        when (item.type) {
            InputTypes.TYPE_DIGITS -> {
                et.keyListener = DigitsKeyListener.getInstance(ALLOWED_CHARS)
                // Assigning the array replaces all earlier filters on the field, and the key
                // listener limits typing to ASCII letters and digits.
                et.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH_LONG))
            }

            InputTypes.TYPE_SHORT -> {
                et.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH_SHORT))
            }
        }
    }

    /**
     * 校验车牌是否包含合法省份与字符组成。
     */
    @JvmStatic
    fun isValidPlate(plate: String): Boolean {
        // Requires one listed prefix character, one letter, then 5 or 6 letters or digits, 7 or 8
        // characters in all: "京A12345" passes, "京A1234" fails.
        val regExp = "^(京|津|渝|沪|冀|晋|辽|吉|黑|苏|浙|皖|闽|赣|鲁|豫|鄂|湘|粤|琼|川|贵|云|陕|甘|青|蒙|桂|宁|新|藏|使|领|警|学|港|澳)[A-Za-z][A-Za-z0-9]{5,6}\$"
        return Pattern.matches(regExp, plate)
    }

    private fun findRequiredView(list: List<RequiredItem>, s: String?): RequiredItem? {
        for (rt in list) {
            if (rt.type == s) return rt
        }
        return null
    }

    /**
     * 判断是否存在缺失的必填信息：发动机号项检查 engine，其余必填项检查 vin。
     */
    fun hasMissingRequired(requiredInfos: List<OrderRequiredInfo>, engine: String?, vin: String?): Boolean {
        // Returns true at the first required entry whose value is null or empty: engine entries
        // check engine, all others vin. An empty list gives false; a required non-engine entry
        // with vin "" gives true.
        for (it in requiredInfos) {
            if (it.isEngine) {
                if (it.isMust && (engine == null || engine.isEmpty())) {
                    return true
                }
            } else if (it.isMust && (vin == null || vin.isEmpty())) {
                return true
            }
        }
        return false
    }
}
