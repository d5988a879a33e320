/*
 * Maps one recognized model entry onto the VinResultInfo shape that the recognition flow uses when
 * it finishes or re-checks a result.
 */
package com.ralrevel.toc.module.vin

import app.extensions.parseYear

import com.privetor.data.vin.VinRecognizeInfo
import com.privetor.data.vin.VinResultInfo

fun VinRecognizeInfo.ModelListInfo.copyResultData(): VinResultInfo {
    return VinResultInfo().apply {
        series_id = seriesId.toString()
        brand_id = brandId.toString()
        model_id = modelId.toString()
        model_name = modelName
        model_price = modelPrice.toFloat()
        market_date = marketDate
        stop_make_year = stopMakeYear
        min_make_year = parseYear(minMakeYear)
        max_make_year = parseYear(maxMakeYear)
        // A null registration year becomes 0, while a non-numeric string makes toInt throw
        // NumberFormatException.
        min_reg_year = (minRegYear ?: "0").toInt()
        max_reg_year = (maxRegYear ?: "0").toInt()
        discharge_standard = dischargeStandard
        gear_type = gearType
        liter = modelLiter
        fuel_type = fuelType
    }
}
