/*
 * Reads extras from the Intent that started an Activity: typed getters with caller defaults,
 * Serializable and Parcelable getters typed by T, and a getter that turns any extra into text.
 */
package app.extensions

import android.app.Activity
import android.os.Parcelable

import java.io.Serializable

/**
 * The key must hold a value of type T; a missing extra makes the non-null cast throw.
 */
inline fun <reified T : Serializable> Activity.getSerializable(key: String) = intent.getSerializableExtra(key) as T

/**
 * Returns null when the extra is absent.
 */
inline fun <reified T:Parcelable> Activity.getParcelable(key: String) = intent.getParcelableExtra<T>(key)

/**
 * A missing or null extra yields defaultValue.
 */
fun Activity.getString(key: String, defaultValue: String): String = intent.getStringExtra(key) ?: defaultValue

/**
 * A missing extra, or one stored under another type, gives default.
 */
fun Activity.getBoolean(key: String, default: Boolean): Boolean = intent.getBooleanExtra(key, default)

fun Activity.getDouble(key: String, default: Double): Double = intent.getDoubleExtra(key, default)

fun Activity.getFloat(key: String, default: Float) : Float = intent.getFloatExtra(key, default)

/**
 * An extra stored as a Long or a String is not converted here; getStringExtraOf reads such values
 * as text.
 */
fun Activity.getInt(key: String, default: Int): Int = intent.getIntExtra(key, default)

/** The extra as text, whatever its type (a routed link's numbers arrive typed); a missing extra yields defaultValue. */
fun getStringExtraOf(activity: Activity, key: String, defaultValue: String): String = activity.intent.extras?.get(key)?.toString() ?: defaultValue
