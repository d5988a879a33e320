/*
 * Provides a DialogFragment base whose show and dismiss calls take state-loss-allowing paths. When
 * the manager or the transaction reports saved state, showing writes DialogFragment's private
 * flags by reflection and commits with commitAllowingStateLoss. If reflection throws, it falls
 * back to the regular show. On HONEYCOMB and later, dismiss always allows state loss. The class
 * also caches findViewById results by id until the view is destroyed, and can strip the dialog
 * window's background and elevation.
 */
package com.ralrevel.toc.module.dialog

import android.os.Build
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.lang.reflect.Field

open class BaseDialogFragment : DialogFragment() {
    /**
     * Maps view ids to found views. findCachedView creates it on first use, and onDestroyView
     * empties it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Every step goes through safe calls on dialog, so nothing happens while no dialog exists.
     * requestWindowFeature only takes effect before the dialog's content is set.
     */
    protected fun applyTransparentWindow() {
        val window = this.dialog?.window
        this.dialog?.requestWindowFeature(1)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // View elevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.decorView?.elevation = 0f
        }
    }

    private val logTag: String = ""
    /**
     * A null manager counts as saved, which steers show toward the state-loss path.
     */
    private fun isManagerStateSaved(manager: FragmentManager?) = manager?.isStateSaved ?: true

    // Reads the state-saved flag of the transaction's manager via reflection; any failure counts as saved.
    private fun isBackStackStateSaved(transaction: FragmentTransaction): Boolean {
        try {

            val fieldManager: Field? = Class.forName("android.support.v4.app.BackStackRecord")
                    .getDeclaredField("mManager")
            fieldManager?.isAccessible = true
            // The cast throws if the field value is null or of another type, and the catch below
            // turns that into true.
            val manager = fieldManager?.get(transaction) as FragmentManager
            val field: Field? = Class.forName("android.support.v4.app.FragmentManagerImpl")
                    .getDeclaredField("mStateSaved")
            field?.isAccessible = true
            val mStateSaved = field?.getBoolean(manager)
            Log.i(logTag, "mStateSaved: $mStateSaved")
            return mStateSaved ?: true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    // Walks up the hierarchy to DialogFragment, whose private fields are set by reflection.
    private val dialogFragmentClass: Class<*> by lazy {
        var clazz: Class<*> = javaClass
        // If DialogFragment is never reached, the loop stops at the top of the hierarchy.
        // getDeclaredField then throws, and the show methods catch that.
        while (clazz.name != DialogFragment::class.java.name) {
            clazz = clazz.superclass ?: break
        }
        clazz
    }

    private fun findDeclaredField(fieldName: String): Field {
        val clazz = dialogFragmentClass
        val field = clazz.getDeclaredField(fieldName)
        field.isAccessible = true
        return field
    }

    /**
     * Sets mDismissed false and mShownByMe true, adds the fragment, then clears mViewDestroyed and
     * returns the id of a commit that allows state loss. Any reflection failure falls back to
     * super.show, which returns its own commit id.
     */
    open fun showByReflect(transaction: FragmentTransaction, tag: String?): Int {
        return try {
            var field = findDeclaredField("mDismissed")
            field.setBoolean(this, false)
            field = findDeclaredField("mShownByMe")
            field.setBoolean(this, true)
            transaction.add(this, tag)
            field = findDeclaredField("mViewDestroyed")
            field.setBoolean(this, false)
            Log.i(logTag, "show: by reflect")
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
            super.show(transaction, tag)
        }
    }

    /**
     * Uses the same flag writes as showByReflect, but builds and commits its own transaction and
     * leaves mViewDestroyed unchanged.
     */
    open fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        try {
            var field = findDeclaredField("mDismissed")
            field.setBoolean(this, false)
            field = findDeclaredField("mShownByMe")
            field.setBoolean(this, true)
            manager.beginTransaction().apply {
                add(this@BaseDialogFragment, tag)
                commitAllowingStateLoss()
            }
            Log.i(logTag, "show: by reflect")
        } catch (e: Exception) {
            e.printStackTrace()
            super.show(manager, tag)
        }
    }

    /**
     * From HONEYCOMB on, dismissAllowingStateLoss avoids the IllegalStateException that a plain
     * dismiss throws after state is saved.
     */
    override fun dismiss() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            super.dismiss()
        } else {
            super.dismissAllowingStateLoss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // A null tag returns without showing anything, so callers must always pass a tag.
        if (tag == null) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            super.show(manager, tag)
        } else {
            if (isManagerStateSaved(manager)) showAllowingStateLoss(manager, tag)
            else super.show(manager, tag)
        }
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        // For a null tag, -1 is returned in place of a commit id.
        if (tag == null) return -1
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            super.show(transaction, tag)
        } else {
            if (isBackStackStateSaved(transaction)) showByReflect(transaction, tag)
            else super.show(transaction, tag)
        }
    }

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null looks the same as a miss, so an id that was not found is searched again on
        // every call. When there is no view yet, null is returned and nothing is cached.
        return viewCache?.get(id)
                ?: run {
                    val root = view ?: return null
                    val v = root.findViewById<View>(id)
                    viewCache?.put(id, v)
                    return v
                }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps the cache from returning views of a destroyed hierarchy once the
        // view is created again.
        clearViewCache()
    }
}
