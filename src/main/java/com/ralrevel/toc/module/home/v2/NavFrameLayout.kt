/*
 * FrameLayout that paints its own status bar strip. It takes the top system inset, adds it to its
 * real top padding, and draws a TransitionDrawable over the strip, which cross-fades from the
 * previous status bar drawable to a new one. On API 21 and above the inset comes from a window
 * insets listener, and the colour comes from the theme's colorPrimaryDark. On KitKat the inset is
 * the measured status bar height, and the colour is looked up by resource name. getPaddingTop and
 * setPadding let callers see only their own padding, and no cross-fade starts until the first
 * inset has been applied.
 */
package com.ralrevel.toc.module.home.v2

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import app.extensions.ViewUtil

import com.privetor.util.UiUtils

class NavFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var statusBarDrawable: Drawable? = null
    /**
     * Height in pixels of the strip that is painted and added to the top padding; it stays 0 until
     * an inset arrives.
     */
    private var statusBarInset: Int = 0
    private var transitionDrawable: TransitionDrawable? = null
    private val transitionDuration: Int = 300
    /**
     * Stays false until setChildInsets first runs; until then setStatusBarDrawable builds
     * transitions but does not start them.
     */
    private var insetsApplied: Boolean = false
    /**
     * The caller's own top padding, without the inset, so the inset can be added again whenever
     * either value changes.
     */
    private var topPadding: Int = super.getPaddingTop()
    /**
     * Passes the stored drawable again; this has an effect only if some other drawable has since
     * become the transition's last layer.
     */
    fun refreshStatusBarDrawable() {
        setStatusBarDrawable(statusBarDrawable)
    }

    init {
        fitsSystemWindows = true
        var activity = ViewUtil.findActivity(this)
        UiUtils.setTransparentStatusBar(activity)
        // Below KitKat neither branch matches, so no inset or strip is ever applied.
        when (Build.VERSION.SDK_INT) {
            in Build.VERSION_CODES.LOLLIPOP..Int.MAX_VALUE -> {
                setOnApplyWindowInsetsListener(InsetsListener)
                var array = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimaryDark))
                try {
                    // A null drawable from the theme attribute is ignored by setStatusBarDrawable.
                    statusBarDrawable = array.getDrawable(0)
                    setStatusBarDrawable(statusBarDrawable)
                } finally {
                    array.recycle()
                }
            }
            in Build.VERSION_CODES.KITKAT..Build.VERSION_CODES.KITKAT_WATCH -> {
                // If no such colour exists, the lookup gives 0, getColor throws NotFoundException,
                // and the colour stays white.
                var colorResId =
                    resources.getIdentifier("colorPrimaryDark", "color", context.packageName)
                var color = Color.WHITE
                try {
                    color = ContextCompat.getColor(context, colorResId)
                } catch (ignored: Resources.NotFoundException) {
                }
                statusBarDrawable = ColorDrawable(color)
                setStatusBarDrawable(statusBarDrawable)
                // KitKat gets no insets callback here, so the padding uses the status bar height
                // directly.
                setChildInsets(UiUtils.getStatusBarHeight(context))
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun setChildInsets(topInset: Int) {
        statusBarInset = topInset
        // Only the first application starts the pending cross-fade; later inset changes just
        // re-pad.
        val wasApplied = insetsApplied
        insetsApplied = true
        // FrameLayout skips onDraw by default, so the strip would never be painted without this.
        setWillNotDraw(false)
        // For example, caller padding 8 and inset 24 give a real top padding of 32.
        super.setPadding(
            paddingLeft, topPadding + statusBarInset, paddingRight, paddingBottom
        )
        if (!wasApplied) {
            transitionDrawable?.startTransition(transitionDuration)
        }
    }

    private object InsetsListener : OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View?, insets: WindowInsets): WindowInsets {
            (v as NavFrameLayout).setChildInsets(insets.systemWindowInsetTop)
            return insets.consumeSystemWindowInsets()
        }
    }

    override fun getPaddingTop(): Int {
        // With the example of 32 - 24, callers get back their own 8.
        return super.getPaddingTop() - statusBarInset
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        val transition = transitionDrawable
        if (transition != null && statusBarInset > 0) {
            transition.setBounds(0, 0, width, statusBarInset)
            transition.draw(c)
        }
    }

    /**
     * Stores the caller's value and re-adds the current inset, so padding set later does not drop
     * the status bar space.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        topPadding = top
        super.setPadding(left, top + statusBarInset, right, bottom)
    }

    fun setStatusBarColor(color: Int) {
        setStatusBarDrawable(ColorDrawable(color))
    }

    /**
     * Builds a two-layer transition from the current last layer to the new drawable. On the first
     * call both layers are the same drawable, so nothing visibly fades.
     */
    fun setStatusBarDrawable(drawable: Drawable?) {
        if (drawable == null) {
            return
        }
        val currentDrawable: TransitionDrawable
        val firstDrawable: Drawable
        var secondDrawable: Drawable
        val oldTransitionDrawable = transitionDrawable
        if (oldTransitionDrawable != null) {
            secondDrawable = oldTransitionDrawable.getDrawable(oldTransitionDrawable.numberOfLayers - 1)
            // The same instance is already showing, so no new transition is built.
            if (secondDrawable == drawable) {
                return
            }
            // Detaching the old transition stops it from invalidating or scheduling on this view
            // once it is replaced.
            oldTransitionDrawable.callback = null
            unscheduleDrawable(oldTransitionDrawable)
            oldTransitionDrawable.resetTransition()
            firstDrawable = secondDrawable
            secondDrawable = drawable
            currentDrawable = TransitionDrawable(arrayOf(firstDrawable, secondDrawable))
        } else {
            firstDrawable = drawable
            currentDrawable = TransitionDrawable(arrayOf(firstDrawable, drawable))
        }
        transitionDrawable = currentDrawable
        currentDrawable.callback = this
        // If insets are not applied yet, setChildInsets starts this transition later.
        if (insetsApplied) {
            currentDrawable.startTransition(transitionDuration)
        }
    }

    /**
     * Accepts the transition's invalidate and schedule requests, which the callback set above
     * routes here.
     */
    override fun verifyDrawable(who: Drawable): Boolean = who == transitionDrawable || super.verifyDrawable(who)

}
