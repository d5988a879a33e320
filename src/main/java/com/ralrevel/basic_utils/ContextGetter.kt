/*
 * Provides an application Context anywhere without one being passed in. As a ContentProvider, its
 * onCreate stores the provider's context in a companion field when the platform creates the
 * provider. If that field is still null, getOrCreateContext falls back to reflection on
 * android.app.ActivityThread: it finds the current thread object through a static field, or else
 * through a static method, asks that object for its Application, and caches the result. The
 * provider's data methods store nothing and return null or -1.
 */
package com.ralrevel.basic_utils

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log

class ContextGetter : ContentProvider() {
    companion object Resolver {
        /**
         * Holds the context cached by onCreate or by getOrCreateContext; keeping a Context in a
         * static field is what this lint suppression covers.
         */
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null

        // Looks up the current ActivityThread through reflection, field first, then method
        private fun resolveActivityThread(): Any? {
            // If both lookups fail, this returns null and findApplication's invoke then fails and
            // is caught.
            return getActivityThreadInActivityThreadStaticField() ?: getActivityThreadInActivityThreadStaticMethod()
        }

        private fun getActivityThreadInActivityThreadStaticField(): Any? = try {
            Class
                .forName("android.app.ActivityThread")
                .getDeclaredField("sCurrentActivityThread")
                .also { it.isAccessible = true }
                .get(null)
        } catch (e: Exception) {
            Log.e("ContextGetter", "getActivityThreadInActivityThreadStaticField: ${e.message}")
            null
        }

        private fun getActivityThreadInActivityThreadStaticMethod(): Any? = try {
            Class.forName("android.app.ActivityThread")
                .getMethod("currentActivityThread")
                .invoke(null)
        } catch (e: Exception) {
            Log.e("ContextGetter", "getActivityThreadInActivityThreadStaticMethod: ${e.message}")
            null
        }

        @JvmStatic
        fun getOrCreateContext(): Context {
            // Returns the cached context if there is one. Otherwise it looks up the Application
            // and caches it, and it throws IllegalStateException when both come back null.
            return appContext ?: findApplication()?.also { appContext = it }
            ?: error("ContextGetter context == null")
        }

        fun findApplication(): Application? {
            return try {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                // getApplication is an instance method, so a null receiver from
                // resolveActivityThread throws here and the catch turns that into null.
                val app = activityThreadClass.getMethod("getApplication").invoke(resolveActivityThread())
                app as Application?
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        fun findContext(): Context? {
            // Unlike getOrCreateContext, this neither caches the found Application nor throws, and
            // it returns null when nothing is found.
            return appContext ?: findApplication()
        }
    }

    override fun onCreate(): Boolean {
        ContextGetter.appContext = context
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }
}
