/*
 * Loads message type definitions once from the msg_config.xml asset into in-memory maps and
 * answers lookups by key or by the a attribute. init parses the asset only while typesByKey is
 * empty. Parsing walks pull-parser events and builds one MessageType per child element. Nested
 * params, view, list, notify and event elements fill in that type as they open or close. The maps
 * are filled only by loadConfig, so getAllKeys and findType return empty results until init has
 * run. Read or parse errors are printed and stop the walk, and any types stored before the failure
 * are kept.
 */
package com.ralrevel.toc.module.message

import android.annotation.SuppressLint
import android.content.Context
import app.extensions.NumberUtils

import com.privetor.data.message.MessageType
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

@SuppressLint("StaticFieldLeak")
object MessageConfigHelper {

    private const val TAG = "MessageConfigHelper"

    private var appContext: Context? = null
    @Synchronized
    fun init(context: Context) {
        this.appContext = context
        // The guard makes repeated init calls cheap, but a config that produced no types is parsed
        // again on every call.
        if (!typesByKey.isEmpty()) return
        loadConfig(context)
    }

    @JvmStatic
    fun getAllKeys(): List<String> = typesByKey.keys.toList()

    @JvmStatic
    fun findType(msgKeyOrA: String): MessageType? {
        // A key match wins over an alias match, so if a string is both one type's key and
        // another's a value, the type stored under the key is returned.
        return typesByKey[msgKeyOrA] ?: typesByAlias[msgKeyOrA]
    }

    /**
     * Each map keeps only the last child seen for a given key or alias, because a later put
     * replaces the earlier entry.
     */
    private val typesByKey = HashMap<String, MessageType>()
    private val typesByAlias = HashMap<String, MessageType>()

    private fun loadConfig(context: Context) {
        // This locks the same monitor as the @Synchronized init, so two parses cannot interleave
        // on the shared maps.
        synchronized(this) {
            var inputStream: InputStream? = null
            try {
                val assetManager = context.resources.assets
                inputStream = assetManager.open("msg_config.xml")
                val xmlPullParserFactory = XmlPullParserFactory.newInstance()
                val xpp = xmlPullParserFactory.newPullParser()
                xpp.setInput(inputStream, "UTF-8")
                // These three vars carry state between events: each is created when its start tag
                // opens and is attached and cleared at the matching end tag. Elements that appear
                // outside a child find type null, and their results are dropped by the safe calls.
                var type: MessageType? = null
                var params: MessageType.Params? = null
                var viewConfig: MessageType.ViewConfig? = null
                var eventType = xpp.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // The name is null for text and other events, which is harmless because only
                    // START_TAG and END_TAG are matched.
                    val tag = xpp.name
                    when (eventType) {
                        XmlPullParser.START_TAG -> when (tag) {
                            "child" -> {
                                type = MessageType()
                                type.key = xpp.getAttributeValue(null,"key")
                                type.a = xpp.getAttributeValue(null,"a")
                                // For example, ignore_color="1,2,3" is split on commas and becomes
                                // the int array 1, 2, 3 through NumberUtils.parseInt.
                                val ignoreStr = xpp.getAttributeValue(null, "ignore_color")
                                if (ignoreStr != null) {
                                    type.setIgnoreColor(
                                            ignoreStr.split(",").map { NumberUtils.parseInt(it) }.toIntArray())
                                }
                            }
                            "params" -> {
                                params = MessageType.Params()
                                params.list = HashMap()
                                params.notify = HashMap()
                            }
                            "item" -> {
                                val key = xpp.getAttributeValue(null, "key")
                                val value = xpp.getAttributeValue(null, "value")
                                if (key != null) {
                                    // A missing type attribute becomes the empty string, so the
                                    // item falls into the branch that fills both maps.
                                    when (xpp.getAttributeValue(null, "type") ?: "") {
                                        "list" -> params?.list?.put(key, value)
                                        "notify" -> params?.notify?.put(key, value)
                                        // items without a known type go to both maps
                                        else -> {
                                            params?.notify?.put(key, value)
                                            params?.list?.put(key, value)
                                        }
                                    }
                                }
                            }
                            "list" -> {
                                // EventParser reads only the attributes of the current tag. A list
                                // element sets just the list event, and a notify element sets just
                                // the notify event.
                                val list = EventParser(xpp)
                                type?.listEvent = list
                            }
                            "notify" -> {
                                type?.notifyEvent = EventParser(xpp)
                            }
                            "event" -> {
                                // An event element with attributes sets one shared Event object as
                                // both the list and the notify event, and an attribute-less event
                                // is ignored. Whichever element comes later among list, notify and
                                // event wins for the field it sets.
                                if (xpp.attributeCount > 0) {
                                    val event = EventParser(xpp)
                                    type?.notifyEvent = event
                                    type?.listEvent = event
                                }
                            }
                            "root" -> {
                                typesByKey.clear()
                            }
                            "view" -> {
                                viewConfig = MessageType.ViewConfig().apply {
                                    readMore = xpp.getAttributeValue(null, "read_more")
                                    // String.toBoolean is true only for "true" in any letter case
                                    // and false for anything else, while a missing attribute
                                    // leaves the ViewConfig default untouched.
                                    xpp.getAttributeValue(null, "show_divider")?.let {
                                        setShowDivider(it.toBoolean())
                                    }
                                    xpp.getAttributeValue(null, "show_img")?.let {
                                        setShowImg(it.toBoolean())
                                    }
                                    xpp.getAttributeValue(null, "show_read_more")?.let {
                                        setShowReadMore(it.toBoolean())
                                    }
                                }
                            }
                        }
                        XmlPullParser.END_TAG -> {
                            when (tag) {
                                "child" -> {
                                    if (type != null) {
                                        // A type is registered only when its child element closes,
                                        // so lookups never see a type that has been partly built.
                                        typesByKey[type.key] = type
                                        if (type.a != null) typesByAlias[type.a] = type
                                    }
                                    type = null
                                }
                                "params" -> {
                                    // Params are attached only at the closing params tag, so items
                                    // are collected into the current params object first.
                                    type?.params = params
                                    params = null
                                }
                                "view" -> {
                                    type?.viewConfig = viewConfig
                                    viewConfig = null
                                }
                                else -> {
                                }
                            }
                        }
                        else -> {
                        }
                    }
                    // next advances to the following parser event, and a malformed document throws
                    // here and leaves the loop through the catch below.
                    eventType = xpp.next()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            } finally {
                // A failure to close the stream is ignored because parsing has already finished or
                // failed by then.
                try {
                    inputStream?.close()
                } catch (e: IOException) {

                }

            }
        }
    }

    private object EventParser {

        /**
         * The invoke operator lets call sites write EventParser(xpp) like a constructor, and any
         * attribute that is absent leaves its field null.
         */
        operator fun invoke(xpp: XmlPullParser): MessageType.Event {
            val event = MessageType.Event()
            event.name = xpp.getAttributeValue(null, "name")
            event.key = xpp.getAttributeValue(null, "key")
            event.value = xpp.getAttributeValue(null, "value")
            event.umeng = xpp.getAttributeValue(null, "umeng")
            return event
        }
    }

}
