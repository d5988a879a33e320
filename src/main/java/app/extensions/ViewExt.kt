/*
 * View and Context helpers: find the Activity behind a Context, switch visibility, load images
 * through createLoader with placeholder, radius or circle options, read the screen size, show a
 * popup over a dimmed window, and throttle repeated clicks. The null-receiver View helpers do
 * nothing for null, except the image loaders, which throw. Top-level functions and ViewUtil
 * forward to the extensions for callers that pass the view as an argument.
 */
@file:JvmName("ViewExtKt")

package app.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.privetor.util.UiUtils
import com.ralrevel.toc.helper.createLoader

// An Activity is returned as-is; context wrappers are unwrapped until an Activity is found
tailrec fun Context.findActivity(): Activity? =
    when {
        // An Activity ends the search and is returned.
        this is Activity -> this
        // A wrapper with no base context ends the search with null.
        this is ContextWrapper -> baseContext?.findActivity()
        else -> null
    }

/**
 * Starts from the view's own context, which may be a ContextWrapper such as a themed one; null
 * when no Activity is reached.
 */
fun View.findActivity() = context.findActivity()

fun Context.getColorCompat(@ColorRes res: Int) = ContextCompat.getColor(this, res)

fun View?.hide() {
    this?.visibility = View.GONE
}

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

fun View?.show() {
    this?.visibility = View.VISIBLE
}

/**
 * false gives GONE, freeing the view's layout space; toggleInvisible is the variant that keeps it.
 */
fun View?.setVisible(isVisible: Boolean) {
    if (isVisible) {
        show()
    } else {
        hide()
    }
}

/**
 * Inverted on purpose: true makes the view INVISIBLE, keeping its layout space, and false shows
 * it.
 */
fun View?.toggleInvisible(isVisible: Boolean) {
    if (isVisible) {
        invisible()
    } else {
        show()
    }
}

/**
 * 加载图片
 */
fun View?.loadImage(url: String?, @DrawableRes placeholder: Int = -1) {
    // A null receiver throws instead of silently skipping the load.
    val view = this ?: throw NullPointerException("target view is null")
    // The same id serves as placeholder and error image; the default -1 is passed to the loader
    // unchanged.
    createLoader(view)
        .url(url)
        .error(placeholder)
        .placeholder(placeholder)
        .load()
}

fun View?.loadImageWithCallback(
    url: String?,
    @DrawableRes placeholder: Int = -1, callback: () -> Unit
) {
    val view = this ?: throw NullPointerException("target view is null")

    // callback is handed to the loader's listener, and loadWithListener decides when it runs.
    createLoader(view)
        .url(url)
        .error(placeholder)
        .placeholder(placeholder)
        .loadWithListener(callback)
}

/**
 * No placeholder: -1 goes through as the id.
 */
fun View.loadWithCallback(url: String?, callback: () -> Unit) =
    loadImageWithCallback(url, -1, callback)

/**
 * -1 means no placeholder or error drawable.
 */
fun ImageView.loadImage(url: String?) = loadImage(url, -1)

/**
 * 加载圆角图片
 */


fun ImageView.loadRadius(url: String?, radius: Float) {
    // With resource -1, an empty url shows a rounded drawable that has no bitmap.
    this.loadRoundedRadius(url, -1, radius)
}

fun ImageView.loadRoundedRadius(url: String?, @DrawableRes resource: Int, radius: Float) {
    // -1 (no resource) gives no bitmap, as decodeResource answers on a device for an id it can't open.
    val bitmap = if (resource == -1) null else BitmapFactory.decodeResource(resources, resource)
    val roundedBitmapDrawable =
        RoundedBitmapDrawableFactory.create(resources, bitmap).apply {
            // Radius is in dp for the local fallback, so 8 at density 3 gives 24 px; the loader
            // below receives the raw value.
            cornerRadius = radius * context.resources.displayMetrics.density
            setAntiAlias(true)
        }
    // Empty text, including "null", shows the rounded resource and never starts a network load.
    if (url.isEmptyText()) {
        setImageDrawable(roundedBitmapDrawable)
        return
    }
    createLoader(this)
        .url(url)
        .error(resource)
        .placeholder(resource)
        .radius(radius)
        .load()
}

fun ImageView.loadCircle(url: String?, @DrawableRes resource: Int) {
    // resource must name a bitmap drawable; there is no -1 shortcut here as in the rounded loader.
    val bitmap = BitmapFactory.decodeResource(resources, resource)
    val roundedBitmapDrawable =
        RoundedBitmapDrawableFactory.create(resources, bitmap).apply {
            setAntiAlias(true)
            isCircular = true
        }

    // Same empty-text rule as the rounded loader: only the circular resource is shown.
    if (url.isEmptyText()) {
        setImageDrawable(roundedBitmapDrawable)
        return
    }
    createLoader(this)
        .url(url)
        .error(resource)
        .placeholder(resource)
        .circle(true)
        .load()
}

/**
 * Reads the WindowManager's default display on each call; nothing is cached.
 */
fun Context.getScreenHeight(): Int {
    val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val metrics = DisplayMetrics()
    // getMetrics reports the area the app can use, which can leave out system bars, so
    // heightPixels may be less than the physical screen height.
    manager.defaultDisplay.getMetrics(metrics)
    return metrics.heightPixels
}

fun Context.getScreenWidth(): Int {
    val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val metric = DisplayMetrics()
    manager.defaultDisplay.getMetrics(metric)
    return metric.widthPixels
}

fun PopupWindow.showPopupWithBackground(
    activity: Activity,
    onDismiss: () -> Unit,
    parent: View,
    gravity: Int,
    x: Int = 0,
    y: Int = 0
) {
    // Dims the activity window before the popup appears; the dismiss listener restores full
    // opacity before calling onDismiss.
    UiUtils.setWindowAlpha(activity, 0.5f)
    // The popup is placed in the parent's window by gravity, then offset by x and y.
    showAtLocation(parent, gravity, x, y)
    // Set after showing, and it replaces any earlier dismiss listener on this popup.
    setOnDismissListener {
        UiUtils.setWindowAlpha(activity, 1f)
        onDismiss.invoke()
    }
}

fun View?.setThrottledClickListener(delayMillis: Long = 1000, listener: (View) -> Unit) {
    // Each call installs a new listener with its own flag, so throttling never carries over
    // between listeners.
    var enabled = true
    // A null view installs nothing; the flag lives in this closure, so only taps reaching this
    // listener share it.
    this?.setOnClickListener { v ->
        if (enabled) {
            // Cleared before the listener runs, so a second tap during the listener's own work is
            // ignored too.
            enabled = false
            listener.invoke(v)
            // With the default 1000 ms, further taps within a second of the first are ignored.
            this.postDelayed({ enabled = true }, delayMillis)
        }
    }
}

/**
 * 获取 string.xml 的文本
 */
fun Context.getStringOf(@StringRes res: Int): String = resources.getString(res)

@JvmName("hideView")
fun hide(view: View?) = view.hide()

@JvmName("showView")
fun show(view: View?) = view.show()

/** The text shown, as a String ("" for none). */
fun TextView.textOf(): String = text?.toString() ?: ""

/**
 * Kotlin callers that write `ViewUtil.x(...)` reach the view helpers here.
 */
object ViewUtil {
    /**
     * Null when the view's context chain holds no Activity.
     */
    @JvmStatic
    fun findActivity(view: View): Activity? = view.findActivity()

    @JvmStatic
    fun loadImage(view: View?, url: String?, @DrawableRes placeholder: Int) = view.loadImage(url, placeholder)
}

@JvmName("invisibleView")
fun invisible(view: View?) = view.invisible()

@JvmName("getColorCompatOf")
fun getColorCompat(context: Context, @ColorRes res: Int) = context.getColorCompat(res)

@JvmName("getScreenWidthOf")
fun getScreenWidth(context: Context) = context.getScreenWidth()

/**
 * Same as View.loadImage: a null view throws NullPointerException.
 */
@JvmName("loadImageInto")
fun loadImage(view: View?, url: String?, @DrawableRes placeholder: Int = -1) = view.loadImage(url, placeholder)

/**
 * A null view installs nothing.
 */
@JvmName("setThrottledClickListenerOn")
fun setThrottledClickListener(view: View?, delayMillis: Long = 1000, listener: (View) -> Unit) =
    view.setThrottledClickListener(delayMillis, listener)
