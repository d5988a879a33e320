/*
 * Maps a request's host number to a base URL: every host constant is 0, and both lookups read
 * DataLoader.getServerURL() on each call, so a server switch applies to the next request.
 */
package app.net.config

import com.privetor.data.DataLoader

/**
 * The host a request goes to, for `.baseUrl(...)` / `.url(...)` of the request builder. Every
 * API constant names the main server (DataLoader.getServerURL(), which the server switch and the
 * local-server setting change).
 */
object ApiHost {
    const val DEFAULT = 0

    /** Same as [DEFAULT]. */
    const val API = DEFAULT

    /** Same as [DEFAULT]. */
    const val API_HOST = DEFAULT

    @JvmStatic
    fun getUrl(host: Int): String = DataLoader.getServerURL()

    /** Same as [getUrl]. */
    @JvmStatic
    fun getHost(host: Int): String = getUrl(host)
}
