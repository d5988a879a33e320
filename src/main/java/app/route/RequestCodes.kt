/*
 * Request codes that tell the city and car pickers' results apart, so they must stay distinct.
 */
package app.route

object RequestCodes {
    const val CITY_REQUEST_CODE = 100
    const val CAR_REQUEST_CODE = 101
}
