/*
 * Gives Gson a reflected type for parsing JSON into AccidentOrderBean.
 */
package com.ralrevel.toc.module.accident

import com.ralrevel.toc.data.accident.AccidentOrderBean
import com.google.gson.reflect.TypeToken

class AccidentOrderTypeToken : TypeToken<AccidentOrderBean>()
