/*
 * Lenient numeric parsing under many alias names that all funnel into parseInt, parseFloat or
 * parseDouble, plus two URL builders resting on parseInt and UrlParamUtils.
 */
package app.extensions

import com.ralrevel.toc.helper.UrlParamUtils

/**
 * Lenient number parsing for values that arrive as text from the server or from the UI. Blank,
 * "null" or unparsable text gives 0 instead of throwing.
 */
object NumberUtils {

    private const val BRAND_ICON_URL = "http://assets.brandimages.example/theme/images/brand/large/b%s.jpg"

    /**
     * Tries an integer first, then a decimal truncated toward zero, so "12.7" gives 12 and "-3.9"
     * gives -3. Decimals beyond Int range clamp, so "99999999999" gives Int.MAX_VALUE.
     */
    @JvmStatic
    fun parseInt(text: String?): Int = text?.trim()?.toIntOrNull() ?: parseDouble(text).toInt()

    @JvmStatic
    fun toInt(text: String?): Int = parseInt(text)

    @JvmStatic
    fun toIntSafe(text: String?): Int = parseInt(text)

    @JvmStatic
    fun toNumber(text: String?): Int = parseInt(text)

    @JvmStatic
    fun parseFloat(text: String?): Float = text?.trim()?.toFloatOrNull() ?: 0f

    @JvmStatic
    fun parseFloatSafe(text: String?): Float = parseFloat(text)

    @JvmStatic
    fun toFloat(text: String?): Float = parseFloat(text)

    @JvmStatic
    fun parseDouble(text: String?): Double = text?.trim()?.toDoubleOrNull() ?: 0.0

    @JvmStatic
    fun parseNumber(text: String?): Double = parseDouble(text)

    /**
     * An amount as plain text without trailing zeros, e.g. "1.50" gives "1.5" and "2.0" gives "2".
     */
    @JvmStatic
    fun parseAmount(text: String?): String = doubleToString(parseDouble(text))

    /**
     * Order status codes are small integers sent as text; an unknown code gives 0.
     */
    @JvmStatic
    fun parseStatus(code: String?): Int = parseInt(code)

    /**
     * The id passes through parseInt, so " 12 " and "12.0" both give 12 in the result and
     * unparsable text gives 0.
     */
    @JvmStatic
    fun brandIconUrl(brandId: String?): String = String.format(BRAND_ICON_URL, parseInt(brandId))

    @JvmStatic
    fun appendQuery(url: String?, vararg params: Pair<String, String>): String? =
        UrlParamUtils.appendParams(url, *params)
}

/**
 * The url with the pairs added as query parameters, leaving out pairs whose value is null; see
 * UrlParamUtils.appendParams.
 */
fun appendUrlParams(url: String?, vararg params: Pair<String, String?>): String? =
    UrlParamUtils.appendParams(url, *params.mapNotNull { (k, v) -> v?.let { k to it } }.toTypedArray())
