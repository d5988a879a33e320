/*
 * Text helpers: number-to-text formatting without needless decimals, an emptiness test that treats
 * the literal "null" as empty, lenient parsers for prices, years and percentages, small HTML
 * markup builders rendered with HtmlCompat, regex search, and a builder that turns keywords into
 * LinkSpan links. StringUtil repeats several of them as static calls.
 */
package app.extensions

import android.content.Context
import androidx.core.text.HtmlCompat
import app.ui.misc.LinkSpan
import com.ralrevel.basic_utils.parseColor
import com.ralrevel.toc.helper.StyledTextBuilder
import java.text.DecimalFormat

/**
 * Compares the value with its Int truncation: 2.0 gives "2", 2.5 gives "2.5", and 1.0E10, which
 * clamps to Int.MAX_VALUE, differs and gives "1.0E10".
 */
fun doubleToString(db: Double): String {
    if (db.compareTo(db.toInt()) != 0) {
        return db.toString()
    }
    return db.toInt().toString()
}

fun floatToString(f: Float): String {
    // Whole values skip formatting, so 3.0f gives "3".
    if (f.compareTo(f.toInt()) != 0) {
        // Rounds to two decimals, so 2.999f gives "3.00" and then "3", while 2.5f stays "2.50".
        var text = DecimalFormat("0.00").format(f)
        if (text.endsWith(".00")) {
            text = text.replace(".00", "")
        }
        if (text.endsWith(".0")) {
            text = text.replace(".0", "")
        }

        return text
    }
    return f.toInt().toString()
}

/**
 * Returns def for null, blank or "null" text, otherwise the text itself; the !! cannot fail
 * because isEmptyText already caught null.
 */
infix fun String?.orDefault(def: String) =
        if (isEmptyText()) def else this!!

/**
 * The literal text "null" counts as empty, along with null and blank strings.
 */
fun String?.isEmptyText() =
        this == null || this.isBlank() || "null" == this || "" == this

fun String?.isNotEmptyText() = !this.isEmptyText()

/**
 * Boolean's member not() takes precedence over this extension, so !this calls the member rather
 * than recursing.
 */
inline operator fun Boolean.not() = !this

/**
 * 类型转换
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any.cast(): T = this as T

@JvmName("isEmptyTextOf")
fun isEmptyText(text: String?) = text.isEmptyText()

@JvmName("isNotEmptyTextOf")
fun isNotEmptyText(text: String?) = text.isNotEmptyText()

/** 0.0 for null or text that is not a number. */
fun String?.toSafeDouble(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

/** A price sent as text, e.g. "12.5"; 0 when it is empty or not a number. */
fun String?.parsePrice(): Float = this?.trim()?.toFloatOrNull() ?: 0f

/** A year sent as text, e.g. "2015"; 0 when it is empty or not a number. */
fun String?.parseYear(): Int = this?.trim()?.toIntOrNull() ?: 0

@JvmName("parseYearOf")
fun parseYear(text: String?): Int = text.parseYear()

/**
 * A radar axis value on the 0..100 scale: a fraction such as "0.65" gives 65.0, a text that
 * already ends in "%" such as "65%" gives 65.0; anything unparsable gives 0.
 */
fun String?.toPercent(): Double {
    val text = this?.trim() ?: return 0.0
    // Traces: " 65% " trims to "65%" and gives 65.0, while "65" without a sign is read as a
    // fraction and gives 6500.0.
    return if (text.endsWith("%")) text.dropLast(1).toSafeDouble() else text.toSafeDouble() * 100
}

/** Wraps the text in bold HTML markup. */
fun String.bold(): String = "<b>$this</b>"

/** Wraps the text in HTML markup of the given colour, e.g. "#ff6600". */
fun String.fontColor(color: String): String = "<font color='$color'>$this</font>"

@JvmName("fontColorOf")
fun fontColor(text: String, color: String): String = text.fontColor(color)

/** Text with HTML markup (bold, font colour) rendered for a TextView or dialog. */
fun toRichText(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** Every match of the pattern in text, in order; an empty list when nothing matches. */
fun regExpSearch(text: String, pattern: String): List<String> =
    Regex(pattern).findAll(text).map { it.value }.toList()

/**
 * The text with the n-th key turned into a link to the n-th url, each key matched after the
 * previous one. For "A和B" with keys [A, B] both names become links.
 */
fun linkKeywords(text: String, context: Context, keys: List<String>, links: List<String>): StyledTextBuilder {
    val builder = StyledTextBuilder()
    var from = 0
    keys.forEachIndexed { index, key ->
        val at = text.indexOf(key, from)
        // A missing key leaves from unchanged, so the next key is still searched from the last
        // match.
        if (at < 0) return@forEachIndexed
        // Plain text between matches goes in before each link; an index with no url passes null to
        // LinkSpan.
        builder.appendText(text.substring(from, at))
            .appendSpan(key, LinkSpan(context, links.getOrNull(index), key))
        from = at + key.length
    }
    // The text after the last link comes last; with no matches the whole text is returned without
    // links.
    return builder.appendText(text.substring(from))
}

/**
 * Kotlin callers that write `StringUtil.x(...)`, and Java ones, reach the text helpers here.
 */
object StringUtil {
    /**
     * Only null and "" count here, unlike isEmptyText: " " and "null" are not empty.
     */
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isEmptyText(text: String?): Boolean = text.isEmptyText()

    @JvmStatic
    fun isNotEmptyText(text: String?): Boolean = text.isNotEmptyText()

    @JvmStatic
    fun orDefault(text: String?, default: String): String = text orDefault default

    @JvmStatic
    fun isNull(obj: Any?): Boolean = obj == null

    @JvmStatic
    fun fromHtml(html: String): CharSequence = toRichText(html)

    @JvmStatic
    fun fontColor(text: String, color: String): String = text.fontColor(color)

    /** A colour such as "#ff6600"; 0 (transparent) when the text is not a colour. */
    @JvmStatic
    fun parseColor(color: String?): Int = color.parseColor()
}

/** An order status code sent as text; 0 when it is empty or not a number. */
fun String?.parseStatus(): Int = NumberUtils.parseStatus(this)
