/*
 * Persists Parcelable and Serializable values as files in an "obj_cache" folder under the app
 * cache directory, one file per key. Getters and putters derive the file name from their own
 * method name via buildKey, so each put method pairs with the get method that has the same suffix.
 * Parcel data is marshalled to bytes on write and unmarshalled into a fresh Parcel on read.
 * Writing null or empty data deletes the file instead. The folder is created lazily on first
 * access through ContextGetter.
 */
package com.ralrevel.basic_utils

import android.os.Parcel
import android.os.Parcelable
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object CacheUtils {

    /**
     * Evaluated once; mkdirs runs only if the folder is missing.
     */
    private val cacheDir: File by lazy {
        val context = ContextGetter.getOrCreateContext()
        val dir = File(context.cacheDir, CACHE_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        dir
    }

    @JvmStatic
    fun clearAll() {
        // Deletes only the direct entries of the folder and does nothing if listing yields null.
        cacheDir
            .listFiles()
            ?.forEach {
                it.delete()
            }
    }

    // Parcelable
    @JvmOverloads
    @JvmStatic
    fun <T : Parcelable> getParcelable(
        key: String,
        creator: Parcelable.Creator<T>,
        defaultValue: T? = null,
    ): T? {
        val ckey = buildKey(key)
        val result = readParcel(ckey)?.let {
            val value = creator.createFromParcel(it)
            // readParcel hands back an obtained Parcel, so each reader recycles it after use.
            it.recycle()
            value
        }

        return result ?: defaultValue
    }

    @JvmStatic
    fun <T> getParcelableList(
        key: String,
        creator: Parcelable.Creator<T>,
    ): List<T> {
        val ckey = buildKey(key)
        val result = ArrayList<T>()
        readParcel(ckey)?.let {
            // Items are appended to the new list, and a missing file gives an empty list.
            it.readTypedList(result, creator)
            it.recycle()
        }

        return result
    }

    @JvmStatic
    fun <V : Parcelable> getParcelableMap(
        key: String,
        data: Map<String, V>,
        clsLoader: ClassLoader?,
    ): Map<String, V> {
        val ckey = buildKey(key)
        readParcel(ckey)?.let {
            // Entries are read into the caller's map, and that same instance is returned,
            // unchanged if no file exists.
            it.readMap(data, clsLoader)
            it.recycle()
        }

        return data
    }

    // Serializable
    @JvmOverloads
    @JvmStatic
    fun <T : Serializable?> getSerializable(
        key: String, defaultValue: T? = null,
    ): T? {
        val ckey = buildKey(key)
        // A missing file, or a value that the cast turns into null, yields defaultValue.
        return readBytes(ckey)?.let {
            ObjectInputStream(ByteArrayInputStream(it))
                .readObject() as? T
        } ?: defaultValue
    }


    // Put Parcelable
    @JvmStatic
    fun putParcelable(key: String, parcelable: Parcelable?): Boolean {
        val ckey = buildKey(key)
        // A null value deletes the stored file, and the result is whether the deletion succeeded.
        return if (parcelable == null) writeBytes(ckey, null)
        else Parcel.obtain().also { parcel ->
            parcelable.writeToParcel(parcel, 0)
        }.let {
            writeParcel(ckey, it)
        }
    }

    @JvmStatic
    fun putParcelableList(
        key: String,
        data: List<Parcelable>?,
    ): Boolean {
        val ckey = buildKey(key)
        return Parcel.obtain()
            .also { it.writeTypedList(data) }
            .let { writeParcel(ckey, it) }
    }

    @JvmStatic
    fun putParcelableMap(
        key: String,
        data: Map<String, Parcelable>?,
    ): Boolean {
        val ckey = buildKey(key)
        return Parcel.obtain()
            .also { it.writeMap(data) }
            .let { writeParcel(ckey, it) }
    }

    // Put Serializable
    @JvmStatic
    fun putSerializable(key: String, serializable: Serializable?): Boolean {
        val ckey = buildKey(key)
        return if (serializable == null) writeBytes(ckey, null)
        else ByteArrayOutputStream().use {
            ObjectOutputStream(it).writeObject(serializable)
            // The bytes are taken from the buffer after writeObject has written into it.
            writeBytes(ckey, it.toByteArray())
        }
    }


    private fun readBytes(key: String): ByteArray? {
        val file = File(cacheDir, key)
        return if (!file.exists()) null
        else file.readBytes()
    }

    private fun readParcel(key: String): Parcel? {
        return readBytes(key)?.let {
            Parcel.obtain().also { p ->
                p.unmarshall(it, 0, it.size)
                // Rewinds to the start so that reads begin at the first unmarshalled byte.
                p.setDataPosition(0)
            }
        }
    }

    // The calling method's name, without its get/put prefix, becomes part of the file name
    private fun buildKey(key: String): String {
        // stackTrace[0] is buildKey itself, so [1] is the public get or put method that called it.
        val stackTrace = Exception().stackTrace
        val methodName: String = stackTrace[1].methodName
        // The prefix is stripped so both sides share a name: putParcelable("user") and
        // getParcelable("user") both resolve to the file "Parcelable_user".
        val hash = methodName.replaceFirst(PREFIX_REGEX, "")
        return "${hash}_$key"
    }

    private fun writeBytes(key: String, byteArray: ByteArray?): Boolean {
        val file = File(cacheDir, key)
        // Null or empty data removes the file and reports the result of delete(); otherwise the
        // file is overwritten and true is returned.
        return if (byteArray == null || byteArray.isEmpty()) {
            file.delete()
        } else {
            file.writeBytes(byteArray)
            true
        }
    }

    private fun writeParcel(key: String, parcel: Parcel): Boolean {
        val arr = parcel.marshall()
        // The Parcel is recycled here, so callers must not use it after passing it in.
        parcel.recycle()
        return writeBytes(key, arr)
    }

    private const val CACHE_DIR = "obj_cache"

    private val PREFIX_REGEX = Regex("^(get)|(put)")

}
