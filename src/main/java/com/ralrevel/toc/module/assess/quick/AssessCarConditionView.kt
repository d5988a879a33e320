/*
 * A vertical panel starts hidden and shows a title above a grey box of HTML-formatted description
 * lines for the chosen car condition. loadConditions posts the fuel type to a server endpoint. It
 * turns each key/value object into a bold-key string and caches the result in conditionMap, keyed
 * by condition, before it renders the current condition's lines. setCarCondition loads when
 * nothing is cached and renders from the cache otherwise; setFuelType reloads on every call.
 * isLoading keeps setCarCondition from starting a second load while one is pending.
 */
package com.ralrevel.toc.module.assess.quick

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.extensions.getColorCompat

import app.extensions.hide

import app.extensions.show

import app.net.HttpClient

import app.network.ApiClient
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.github.salomonbrys.kotson.isWildcard
import com.github.salomonbrys.kotson.removeTypeWildcards
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1

class AssessCarConditionView @JvmOverloads constructor(context: Context?,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Grey box that holds one text view per description line; it is emptied before each new list
     * is drawn.
     */
    private val container: LinearLayout
    /**
     * Maps a condition key to its HTML lines; it stays null until a successful response with data,
     * which tells setCarCondition to fetch.
     */
    private var conditionMap: Map<String, List<String>>? = null
    /**
     * True from the start of a request until its callback runs or the view detaches; only
     * setCarCondition reads it.
     */
    var isLoading = false

    /**
     * Sent as the fuel_type request parameter; it is empty until setFuelType runs.
     */
    private var fuelType = ""

    /**
     * Lookup key into conditionMap; setCarCondition compares against it to skip repeated keys.
     */
    private var carCondition = ""

    init {
        orientation = LinearLayout.VERTICAL
        horizontalPadding = dip(15)
        verticalPadding = dip(20)
        // Stays gone until a non-empty description list is shown.
        visibility = View.GONE

        textView {
            textColor = this.context.getColorCompat(R.color.gray_333333)
            textSize = 18f
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = dip(20)
            }
            text = "当前价格车况参考标准"
        }
        container = linearLayout {
            orientation = LinearLayout.VERTICAL
            backgroundColorResource = R.color.gray_f5f5f5
            horizontalPadding = dip(15)
            topPadding = dip(14)
            bottomPadding = dip(7)
        }
    }

    private fun appendDescription(string: String) {
        // Turns the strong tags built in loadConditions into bold spans.
        val spanned = Html.fromHtml(string)
        container.textView {
            textColor = context.getColorCompat(R.color.gray_333333)
            textSize = 12f
            includeFontPadding = false
            // Adds 4dp between lines on top of normal spacing, since the multiplier is 1.
            setLineSpacing(dip(4).toFloat(), 1f)
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                bottomMargin = dip(7)
            }
            text = spanned
        }
    }

    private fun loadItems(items: List<String>): Observable<String> {
        // Clears the old lines at once, before any subscriber gets items.
        container.removeAllViewsInLayout()
        // Emits each string in order; completion shows the view and an error hides it, so nothing
        // appears until a caller subscribes.
        return Observable.from(items).doOnCompleted(object : Action0 {
            override fun call() {
                this@AssessCarConditionView.show()
            }
        }).doOnError(object : Action1<Throwable> {
            override fun call(throwable: Throwable) {
                this@AssessCarConditionView.hide()
            }
        })
    }

    private fun loadConditions() {
        // Set before the request so that setCarCondition does not start another one meanwhile.
        isLoading = true
        HttpClient.fromContext(context)
                .url("util/car/car_condition_description")
                .params(hashMapOf("fuel_type" to fuelType))
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .request(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onFailed(msg: String?) {
                        isLoading = false
                    }

                    override fun onSuccess(result: JsonObject?) {
                        isLoading = false
                        // A false status returns early and leaves any cached map unchanged.
                        val data = BaseModel(result?.toString())
                        if (!data.status) return
                        conditionMap = data.data?.let {
                            // drop wildcard type arguments before handing the type to Gson
                            val tokenType = ConditionTypeToken().type
                            // Gson gets the raw Map type when the token type counts as a wildcard;
                            // otherwise kotson strips wildcards from its type arguments.
                            val type: Type = if (tokenType is ParameterizedType && tokenType.isWildcard()) tokenType.rawType else removeTypeWildcards(tokenType)
                            Gson().fromJson<Map<String, List<JsonObject>>>(it, type)
                        }?.mapValues { e ->
                            val out = mutableListOf<String>()
                            for (j in e.value) {
                                //{"key":"...","value":"..."}
                                val str = "<strong>${j["key"].asString}</strong>${j["value"].asString}"
                                out.add(str)
                            }
                            out
                        }
                        // An empty map is still cached but draws nothing, so the view keeps its
                        // current state.
                        if (conditionMap != null && conditionMap?.isEmpty() == false) {
                            // Uses the condition set before or during the load; a missing key
                            // yields null and hides the view.
                            val items = conditionMap!![carCondition]
                            container.removeAllViewsInLayout()
                            if (items == null || items.isEmpty()) hide() else show()
                            if (items != null) {
                                for (item in items) {
                                    this@AssessCarConditionView.appendDescription(item)
                                }
                            }
                        }
                    }
                })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Lets a later setCarCondition start a new load after the view detaches.
        isLoading = false
    }

    fun setCarCondition(key: String) {
        // Selecting the same key again does not rebuild the list.
        if (key == carCondition) return
        carCondition = key
        // With no cache, the key is only stored, and onSuccess renders it when the load finishes.
        if (conditionMap == null) {
            if (!isLoading) {
                loadConditions()
            }
            return
        }
        // An unknown key does nothing and leaves the previous lines in place.
        conditionMap!![key]?.run {
            loadItems(this).subscribe(Action1 {
                appendDescription(it)
            }, ErrorLogger.instance)
        }
    }

    fun setFuelType(type: String) {
        this.fuelType = type
        // Reloads on every call, even for an unchanged type, without checking isLoading.
        loadConditions()
    }

}
