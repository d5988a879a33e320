/*
 * Resolves a link against a process-wide route table kept in the companion: RouteBuilder fills the
 * prefix, default handler and named routes, and every Router instance reads them. go merges query
 * parameters and extras into one Bundle, then lets the route handle the link, starts the route's
 * activity (for a result when asked), or passes the link to the default handler.
 */
package app.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.branerio.result.QQResult
import com.ralrevel.toc.module.webview.UrlParamsParser

/**
 * Opens a link: a registered native route (UrlRouter.registerRoutes, under its prefix), or
 * anything else through the default handler (web pages, system links).
 *
 * `Router.from(context).url(link).go()`; `open(link)` sets the link and goes at once. Query
 * parameters of the link reach the route as typed extras (UrlParamsParser), and extras set with
 * the with* calls are added over them.
 */
class Router private constructor(val context: Context) {

    private var link: String? = null
    private val extras = Bundle()
    private var resultCallback: ((Intent) -> Unit)? = null

    fun url(url: String?): Router {
        link = url
        return this
    }

    /** Same as [url]. */
    fun route(url: String?) = url(url)

    /** Same as [url]. */
    fun link(url: String?) = url(url)

    /** Same as [url]. */
    fun withUrl(url: String?) = url(url)

    /** Same as [url]. */
    fun path(url: String?) = url(url)

    /** Same as [url]. */
    fun toUrl(url: String?) = url(url)

    /** Same as [url]. */
    fun openLink(url: String?) = url(url)

    /** Same as [url]. */
    fun build(url: String?) = url(url)

    /** Same as [url]. */
    fun uri(url: String?) = url(url)

    fun withBoolean(key: String, value: Boolean): Router {
        extras.putBoolean(key, value)
        return this
    }

    fun withString(key: String, value: String?): Router {
        extras.putString(key, value)
        return this
    }

    /** Same as [withString]. */
    fun withParam(key: String, value: String?) = withString(key, value)

    /** Same as [withString]. */
    fun putExtra(key: String, value: String?) = withString(key, value)

    /**
     * The route's activity is started for a result, and the result intent goes to callback. Routes
     * that open no activity of their own never call it.
     */
    fun onResult(callback: (Intent) -> Unit): Router {
        resultCallback = callback
        return this
    }

    /** Sets the link and opens it. */
    fun open(url: String?) {
        url(url).go()
    }

    /** Same as [go]. */
    fun start() = go()

    /** Opens the link; nothing happens without one. */
    fun go() {
        val target = link ?: return
        val args = UrlParamsParser.parse(target)
        // Extras set with the with* calls replace query parameters of the same key.
        args.putAll(extras)
        val route = findRoute(target)
        if (route == null) {
            // An unregistered link with no default handler is dropped silently.
            val handler = defaultHandler ?: return
            // navigate runs only when tryNavigate returns false.
            if (!handler.tryNavigate(context, target, args)) handler.navigate(context, target, args)
            return
        }
        // A route that handles the link itself returns true; otherwise its activity is started.
        if (route.dispatch(context, args)) return
        // A route that neither handles the link nor names an activity opens nothing.
        val activityClass = route.activityClass ?: return
        val intent = Intent(context, activityClass).putExtras(args)
        val callback = resultCallback
        // A result needs an Activity context; from any other context the callback is never called
        // and the activity starts normally.
        if (callback != null && context is Activity) {
            QQResult.with(context).start(intent).subscribe({ callback(it) }, { it.printStackTrace() })
            return
        }
        // Android rejects starting an activity from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Registers routes: `Router.newBuilder().prefix(p).defaultHandler(h).route(name, route)...`. */
    class RouteBuilder internal constructor() {
        fun prefix(prefix: String): RouteBuilder {
            // Stored in the companion, so the last prefix set holds for every Router.
            Router.prefix = prefix
            return this
        }

        fun defaultHandler(handler: RouteHandler): RouteBuilder {
            Router.defaultHandler = handler
            return this
        }

        fun route(name: String, route: Route): RouteBuilder {
            // A name registered again replaces the earlier route.
            routes[name] = route
            return this
        }

        /** Registers one route under several names. */
        fun alias(names: Array<String>, route: Route): RouteBuilder {
            names.forEach { routes[it] = route }
            return this
        }
    }

    companion object {
        private val routes = HashMap<String, Route>()
        private var prefix = ""
        private var defaultHandler: RouteHandler? = null

        /** The same companion, under the names some callers reach it by. */
        @JvmField
        val NavigatorInstance = this
        @JvmField
        val navigator = this
        @JvmField
        val navigatorInstance = this
        @JvmField
        val instance = this
        @JvmField
        val builder = this
        @JvmField
        val INSTANCE = this

        @JvmStatic
        fun from(context: Context) = Router(context)

        /** Same as [from]. */
        @JvmStatic
        fun with(context: Context) = Router(context)

        /** Same as [from]. */
        @JvmStatic
        fun forContext(context: Context) = Router(context)

        /** Same as [from]. */
        @JvmStatic
        fun withContext(context: Context) = Router(context)

        @JvmStatic
        fun newBuilder() = RouteBuilder()

        /** True when the link names a registered native route. */
        @JvmStatic
        fun isRoutable(url: String?): Boolean = url != null && findRoute(url) != null

        /**
         * The route registered under the link's name, the part between the prefix and any "?"
         * (the application registers the app's table, UrlRouter.registerRoutes). A link handed on
         * without the prefix's scheme (TempActivity's "open/native/…") names its route the same way.
         */
        private fun findRoute(url: String): Route? {
            val link = if (url.startsWith(prefix)) url else prefix.substringBefore("//") + "//" + url
            // With no prefix set nothing is routable; a link still not under the prefix goes to
            // the default handler.
            if (prefix.isEmpty() || !link.startsWith(prefix)) return null
            return routes[link.substring(prefix.length).substringBefore('?')]
        }
    }
}
