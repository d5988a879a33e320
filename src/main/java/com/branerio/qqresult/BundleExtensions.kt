package com.branerio.qqresult

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.branerio.result.QQResult
import java.io.Serializable

/**
 * Entries are written in array order, so a later pair with a repeated key replaces the earlier
 * one. Returns the receiver so calls can be chained.
 */
fun Bundle.putPairs(params: Array<out Pair<String, Any?>>): Bundle {
    for ((k, v) in params) {
        putValue(k, v)
    }
    return this
}

fun Bundle.putValues(vararg params: Pair<String, Any?>): Bundle {
    for ((k, v) in params) {
        putValue(k, v)
    }
    return this
}

fun Bundle.putValue(key: String, o: Any?): Bundle {
    when (o) {
        // The cast picks the putSerializable overload, so the key is still stored, with a null
        // value.
        null -> putSerializable(key, null as Serializable?)
        is Int -> putInt(key, o)
        is Long -> putLong(key, o)
        is CharSequence -> putCharSequence(key, o)
        is String -> putString(key, o)
        is Float -> putFloat(key, o)
        is Double -> putDouble(key, o)
        is Char -> putChar(key, o)
        is Short -> putShort(key, o)
        is Boolean -> putBoolean(key, o)
        is Serializable -> putSerializable(key, o)
        is Bundle -> putBundle(key, o)
        is Parcelable -> putParcelable(key, o)
        is Array<*> -> when {
            // Branch order matters: boxed numbers, Char, Boolean and String are all Serializable
            // and must be matched before the Serializable branch. A String matches CharSequence
            // first and is stored with putCharSequence.
            o.isArrayOf<CharSequence>() -> putCharSequenceArrayList(key, o as ArrayList<CharSequence>)
            o.isArrayOf<String>() -> putStringArrayList(key, o as ArrayList<String>)
            o.isArrayOf<Parcelable>() -> putParcelableArrayList(key, o as ArrayList<Parcelable>)
            else -> throw Exception("bundle extra $key has wrong type ${o.javaClass.name}")
        }
        is IntArray -> putIntArray(key, o)
        is LongArray -> putLongArray(key, o)
        is FloatArray -> putFloatArray(key, o)
        is DoubleArray -> putDoubleArray(key, o)
        is CharArray -> putCharArray(key, o)
        is ShortArray -> putShortArray(key, o)
        is BooleanArray -> putBooleanArray(key, o)
        else -> throw Exception("bundle extra $key has wrong type ${o.javaClass.name}")
    }
    return this
}

/**
 * Only builds and returns the builder with the pairs as extras; nothing here launches anything.
 */
inline fun <reified T : Activity> Activity.startActivity(vararg pairs: Pair<String, Any?>) =
        QQResult.newBuilder(this, T::class.java).putExtras(Bundle().putPairs(pairs))

/**
 * Fragment.context is null while the fragment is not attached.
 */
inline fun <reified T : Activity> Fragment.startActivity(vararg pairs: Pair<String, Any?>) =
        QQResult.newBuilder(context, T::class.java).putExtras(Bundle().putPairs(pairs))

/**
 * The receiver is not used; it only lets the call be written as QQResult.with<T>(...).
 */
inline fun <reified T : Activity> QQResult.with(context: Context, vararg pairs: Pair<String, Any?>) =
        QQResult.newBuilder(context, T::class.java).putExtras(Bundle().putPairs(pairs))
