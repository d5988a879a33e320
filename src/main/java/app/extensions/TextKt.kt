package app.extensions

import java.text.DecimalFormat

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

infix fun String?.orDefault(def: String) =
        if (isEmptyText()) def else this!!

/**
 * The literal text "null" counts as empty, along with null and blank strings.
 */
fun String?.isEmptyText() =
        this == null || this.isBlank() || "null" == this || "" == this

fun String?.isNotEmptyText() = !this.isEmptyText()

inline operator fun Boolean.not() = !this

/**
 * 类型转换
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any.cast(): T = this as T
