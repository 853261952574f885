/*
 * Small helpers over org.json. forEachObject hands each array element, in index order, to the
 * action, and getValueAsString maps a missing key or JSON null to null.
 */
package com.obvador.familyphoto.utils.parser

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    fun forEachObject(array: JSONArray, action: (JSONObject) -> Unit) {
        val len = array.length()
        // An empty array never calls the action. An element that is not an object makes
        // getJSONObject throw JSONException.
        if (len > 0) {
            var i = 0
            while (true) {
                val obj = array.getJSONObject(i)
                action(obj)

                i++
                if (i >= len) {
                    break
                }
            }
        }
    }

    fun hasValue(obj: JSONObject?, name: String): Boolean {
        if (obj != null && obj.has(name)) {
            return !obj.isNull(name)
        }
        return false
    }

    fun getValueAsString(obj: JSONObject, name: String): String? {
        // getString also converts non-string values, so the number 5 comes back as "5".
        return if (!hasValue(obj, name)) {
            null
        } else obj.getString(name)
    }
}
