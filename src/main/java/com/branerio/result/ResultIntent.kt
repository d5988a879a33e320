/*
 * Extension functions that copy key/value pairs into a Bundle, choosing the typed put by each
 * value's runtime type, plus a reified launcher. putPairs takes an array and putValues a vararg;
 * both walk the pairs in order, return the same Bundle for chaining, and throw on an unsupported
 * type. startActivity builds an explicit Intent for T and hands it, with the pairs, to
 * QQResult.with(this).startWithPairs.
 */
package com.branerio.result

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Same mapping as putValue: a repeated key keeps the last value, and an unsupported type throws.
 */
fun Bundle.putPairs(params: Array<out Pair<String, Any?>>): Bundle {
    // Nothing is rolled back on a throw: pairs handled before the unsupported one stay in the
    // Bundle.
    for ((k, v) in params) {
        // The first matching branch wins: 3.5f goes to putFloat, a Bundle to putBundle rather than
        // putParcelable, and a Parcelable class that also implements Serializable is stored
        // through putSerializable.
        when (v) {
            // The cast selects the putSerializable overload, so a null value still leaves the key
            // present.
            null -> putSerializable(k, null as Serializable?)
            is Int -> putInt(k, v)
            is Long -> putLong(k, v)
            is CharSequence -> putCharSequence(k, v)
            is String -> putString(k, v)
            is Float -> putFloat(k, v)
            is Double -> putDouble(k, v)
            is Char -> putChar(k, v)
            is Short -> putShort(k, v)
            is Boolean -> putBoolean(k, v)
            is Serializable -> putSerializable(k, v)
            is Bundle -> putBundle(k, v)
            is Parcelable -> putParcelable(k, v)
            is Array<*> -> when {
                // Branch order matters: boxed Int, Long, Double, Char, Short, Boolean and String
                // are Serializable and must be matched before the Serializable branch. A String
                // matches CharSequence first, so it is put as a CharSequence.
                v.isArrayOf<CharSequence>() -> putCharSequenceArrayList(k, v as ArrayList<CharSequence>)
                v.isArrayOf<String>() -> putStringArrayList(k, v as ArrayList<String>)
                v.isArrayOf<Parcelable>() -> putParcelableArrayList(k, v as ArrayList<Parcelable>)
                else -> throw Exception("bundle extra $k has wrong type ${v.javaClass.name}")
            }
            is IntArray -> putIntArray(k, v)
            is LongArray -> putLongArray(k, v)
            is FloatArray -> putFloatArray(k, v)
            is DoubleArray -> putDoubleArray(k, v)
            is CharArray -> putCharArray(k, v)
            is ShortArray -> putShortArray(k, v)
            is BooleanArray -> putBooleanArray(k, v)
            else -> throw Exception("bundle extra $k has wrong type ${v.javaClass.name}")
        }
    }
    // Returning the receiver lets calls be chained, e.g. Bundle().putPairs(a).putValues("k" to 1).
    return this
}

/**
 * Vararg form of putPairs with the same type mapping and ordering rules; it throws on the first
 * unsupported value, leaving earlier pairs already stored.
 */
@SuppressLint("NewApi")
fun Bundle.putValues(vararg params: Pair<String, Any?>): Bundle {
    // Each pair is handled on its own; an empty vararg leaves the Bundle unchanged and still
    // returns it.
    for (pair in params) {
        val v = pair.second
        // Branch order matches putPairs, so a value reaches the same put method in both functions,
        // e.g. 'a' goes to putChar and true to putBoolean.
        when (v) {
            // A null value stores the key with no value, so containsKey reports the key while
            // getSerializable returns null.
            null -> putSerializable(pair.first, null as Serializable?)
            is Int -> putInt(pair.first, v)
            is Long -> putLong(pair.first, v)
            is CharSequence -> putCharSequence(pair.first, v)
            is String -> putString(pair.first, v)
            is Float -> putFloat(pair.first, v)
            is Double -> putDouble(pair.first, v)
            is Char -> putChar(pair.first, v)
            is Short -> putShort(pair.first, v)
            is Boolean -> putBoolean(pair.first, v)
            is Serializable -> putSerializable(pair.first, v)
            is Bundle -> putBundle(pair.first, v)
            is Parcelable -> putParcelable(pair.first, v)
            is Array<*> -> when {
                v.isArrayOf<CharSequence>() -> putCharSequenceArrayList(pair.first, v as ArrayList<CharSequence>)
                v.isArrayOf<String>() -> putStringArrayList(pair.first, v as ArrayList<String>)
                v.isArrayOf<Parcelable>() -> putParcelableArrayList(pair.first, v as ArrayList<Parcelable>)
                else -> throw Exception("bundle extra ${pair.first} has wrong type ${v.javaClass.name}")
            }
            is IntArray -> putIntArray(pair.first, v)
            is LongArray -> putLongArray(pair.first, v)
            is FloatArray -> putFloatArray(pair.first, v)
            is DoubleArray -> putDoubleArray(pair.first, v)
            is CharArray -> putCharArray(pair.first, v)
            is ShortArray -> putShortArray(pair.first, v)
            is BooleanArray -> putBooleanArray(pair.first, v)
            else -> throw Exception("bundle extra ${pair.first} has wrong type ${v.javaClass.name}")
        }
    }
    // Same Bundle as the receiver, for chaining.
    return this
}


/**
 * The receiver must be an Activity: QQResult.with casts any non-FragmentActivity context to
 * Activity. Returns the result stream from start.
 */
inline fun <reified T : Activity> Context.startActivity(vararg pairs: Pair<String, Any?>) =
        QQResult.with(this).startWithPairs(Intent(this, T::class.java), *pairs)
