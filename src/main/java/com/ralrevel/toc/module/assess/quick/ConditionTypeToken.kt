/*
 * Keeps the generic Map<String, List<JsonObject>> type at runtime for Gson.
 */
package com.ralrevel.toc.module.assess.quick

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class ConditionTypeToken : TypeToken<Map<String, List<JsonObject>>>()
