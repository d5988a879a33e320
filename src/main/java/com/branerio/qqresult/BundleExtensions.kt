/*
 * Bundle helpers that store key/value pairs according to each value's runtime type, plus builders
 * that prepare a QQResult launch with those pairs as extras. putPairs and putValues loop over the
 * pairs and defer to putValue, which chooses the Bundle putter from the first matching branch of
 * its when. The three builders differ only in where the context comes from. Each packs the pairs
 * into a new Bundle and passes it to putExtras.
 */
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

/**
 * The vararg form of putPairs: Bundle().putValues("id" to 7, "ok" to true) stores an Int and a
 * Boolean.
 */
fun Bundle.putValues(vararg params: Pair<String, Any?>): Bundle {
    for ((k, v) in params) {
        putValue(k, v)
    }
    return this
}

fun Bundle.putValue(key: String, value: Any?): Bundle {
    // Branches are tried from top to bottom, so a value goes to the first type it matches. A value
    // that matches none, such as a plain Object(), throws with its key and class name.
    when (value) {
        // The cast picks the putSerializable overload, so the key is still stored, with a null
        // value.
        null -> putSerializable(key, null as Serializable?)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is CharSequence -> putCharSequence(key, value)
        is String -> putString(key, value)
        is Float -> putFloat(key, value)
        is Double -> putDouble(key, value)
        is Char -> putChar(key, value)
        is Short -> putShort(key, value)
        is Boolean -> putBoolean(key, value)
        is Serializable -> putSerializable(key, value)
        is Bundle -> putBundle(key, value)
        is Parcelable -> putParcelable(key, value)
        is Array<*> -> when {
            // Branch order matters: boxed numbers, Char, Boolean and String are all Serializable
            // and must be matched before the Serializable branch. A String matches CharSequence
            // first and is stored with putCharSequence.
            value.isArrayOf<CharSequence>() -> putCharSequenceArrayList(key, value as ArrayList<CharSequence>)
            value.isArrayOf<String>() -> putStringArrayList(key, value as ArrayList<String>)
            value.isArrayOf<Parcelable>() -> putParcelableArrayList(key, value as ArrayList<Parcelable>)
            else -> throw Exception("bundle extra $key has wrong type ${value.javaClass.name}")
        }
        is IntArray -> putIntArray(key, value)
        is LongArray -> putLongArray(key, value)
        is FloatArray -> putFloatArray(key, value)
        is DoubleArray -> putDoubleArray(key, value)
        is CharArray -> putCharArray(key, value)
        is ShortArray -> putShortArray(key, value)
        is BooleanArray -> putBooleanArray(key, value)
        else -> throw Exception("bundle extra $key has wrong type ${value.javaClass.name}")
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
