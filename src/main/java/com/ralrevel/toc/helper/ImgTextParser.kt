package com.ralrevel.toc.helper

import android.content.Context
import com.privetor.data.ImgText
import com.privetor.util.AppUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses list of img_text items from JSON string.
 */
object ImgTextParser {

    /**
     * Parses a list of img_text items from a JSON string.
     *
     * @param context Context for resource lookup
     * @param typesString JSON object mapping each text to a drawable name
     */
    @JvmStatic
    fun parseImgTexts(context: Context?, typesString: String?): List<ImgText> {
        val list = mutableListOf<ImgText>()
        // A null context or an empty string yields an empty list.
        if (context == null || typesString == null || typesString.isEmpty()) return list
        try {
            val json = JSONObject(typesString)
            // Item order follows JSONObject key iteration.
            json.keys().forEach { key ->
                var imgName = json.getString(key)
                // These two drawable names are remapped before the resource lookup.
                if (imgName == "phone") imgName = "lock"
                if (imgName == "LEDdd") imgName = "leddd"
                list.add(
                    ImgText().apply {
                        text = key
                        img = AppUtils.getDrawableId(context, imgName)
                    }
                )
            }
        } catch (e: JSONException) {
            // A JSON error also returns the items parsed before the failure.
            e.printStackTrace()
        } catch (e: Throwable) {
            // Any other failure returns the items parsed so far.
        }
        return list
    }
}
