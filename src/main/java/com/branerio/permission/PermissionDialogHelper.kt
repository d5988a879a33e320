/*
 * Works out which requested permissions still need explaining, shows a dialog that lists them, and
 * reports the user's button choice. showPermissionDialog drives the flow. collectPermissionInfos
 * filters the request against PermissionConfig.permissionInfos and the current grant state.
 * setDescriptionText renders that list as HTML, and createDialog builds and shows the window. Each
 * button passes its choice to the caller, then hands the full permission array to
 * PermissionConfig.handler.
 */
package com.branerio.permission

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat

object PermissionDialogHelper {
    /**
     * Returns the given permissions that are currently denied, keeping input order and duplicates.
     * Below API 23 it returns an empty list, since there are no runtime permission checks there.
     */
    @JvmStatic
    fun findDeniedPermissions(context: Context, permission: Array<String>): List<String> {
        val needRequestPermissionList = mutableListOf<String>()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return needRequestPermissionList
        }
        for (perm in permission) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    perm
                ) == PackageManager.PERMISSION_DENIED
            ) {
                needRequestPermissionList.add(perm)
            }
        }
        return needRequestPermissionList
    }

    /**
     * Writes one HTML line per entry: a bold name, a full-width colon, then the reason. The list
     * must be non-empty, because deleteCharAt(-1) throws on an empty builder.
     */
    private fun setDescriptionText(list: List<PermissionConfig.PermissionDescription>, container: TextView?) {
        val sb = StringBuilder()
        for (e in list) {
            sb.append("<b>" + e.name + "</b>")
            sb.append("：")
            sb.append(e.desc)
            sb.append("<br>")
        }
        sb.deleteCharAt(sb.length - 1)
        container?.text = Html.fromHtml(sb.toString())
    }

    /**
     * Keeps the first description of each name among the permissions that are not granted, in
     * input order. For example, if WRITE and READ storage are both denied, the result has one
     * storage entry; if only READ is denied, its entry is still added. Permissions without a map
     * entry add nothing.
     */
    private fun collectPermissionInfos(context: Context, permission: Array<String>): List<PermissionConfig.PermissionDescription> {
        val list = mutableListOf<PermissionConfig.PermissionDescription>()
        for (perm in permission) {
            val description = PermissionConfig.permissionInfos[perm]
            if (!containsPermission(description?.name, list)
                && !isPermissionGranted(context, perm)
            ) {
                if (description != null) {
                    list.add(description)
                }
            }
        }
        return list
    }

    /**
     * A null name returns false, so the caller reaches its own null check and adds nothing.
     */
    private fun containsPermission(permission: String?, list: List<PermissionConfig.PermissionDescription>): Boolean {
        if (permission == null) return false
        for (perm in list) {
            if (perm.name == permission) {
                return true
            }
        }
        return false
    }

    private fun isPermissionGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun showPermissionDialog(
        context: Activity,
        permissions: Array<String>,
        clickCallBack: (Boolean) -> Unit
    ) {
        // An empty list means nothing is left to explain: the callback gets false and the handler
        // is not called.
        val missingPermissions = collectPermissionInfos(context, permissions)
        if (missingPermissions.isEmpty()) {
            clickCallBack.invoke(false)
            return
        }
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dilog_permission_view, null, false)

        // cancel is false, so back presses and outside touches do not close the dialog; only the
        // two buttons do.
        val dialog = createDialog(context, dialogView, false, Gravity.CENTER, true)
        val tvTitle = dialogView.findViewById<TextView>(R.id.txt_title)
        val txtContent = dialogView.findViewById<TextView>(R.id.txt_content)
        tvTitle.text = PermissionConfig.dialogTitle
        setDescriptionText(missingPermissions, txtContent)

        val btnCancel = dialogView.findViewById<TextView>(R.id.btn_cancle).apply {
            setBackgroundResource(PermissionConfig.cancelStyle.backgroundRes)
            text = PermissionConfig.cancelStyle.name
            setTextColor(PermissionConfig.cancelStyle.textColor)
            // The caller's callback runs first, then the dialog is dismissed, then the handler is
            // called with force false. The whole permissions array is passed, including ones
            // already granted.
            setOnClickListener {
                clickCallBack(false)
                dialog?.dismiss()
                PermissionConfig.handler.request(context, permissions, false)
            }
        }

        val btnConfirm = dialogView.findViewById<TextView>(R.id.btn_confirm).apply {
            setBackgroundResource(PermissionConfig.confirmStyle.backgroundRes)
            text = PermissionConfig.confirmStyle.name
            setTextColor(PermissionConfig.confirmStyle.textColor)
            setOnClickListener {
                clickCallBack(true)
                dialog?.dismiss()
                PermissionConfig.handler.request(context, permissions, true)
            }
        }
    }

    private fun createDialog(
        context: Activity, view: View, cancel: Boolean, gravity: Int,
        widthByRule: Boolean = false
    ): Dialog {
        val dialog = Dialog(context, R.style.common_dialog)
        // A view can have only one parent, so it is detached, along with any siblings, before
        // setContentView.
        if (view.parent != null) {
            (view.parent as ViewGroup).removeAllViews()
        }
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(cancel)
        dialog.setCancelable(cancel)
        dialog.show()
        dialog.window!!.run {
            decorView.setPadding(0, 0, 0, 0)
            // the dialog is already showing, so the changed params have to be applied again
            attributes = attributes.apply {
                // Takes 66% of the display width, so 1080 px gives 712. Otherwise MATCH_PARENT
                // fills the width.
                if (widthByRule) width =
                    (context.windowManager.defaultDisplay.width * 0.66).toInt()
                else width = ViewGroup.LayoutParams.MATCH_PARENT
                this.gravity = gravity
            }
        }
        return dialog
    }
}
