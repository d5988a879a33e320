/*
 * Builds a one-button AlertDialog from its arguments when the fragment creates its dialog. The
 * title follows dialog_type, and the message names the car's title and the stored user name.
 * showDialog goes through showAllowingStateLoss with a fixed tag.
 */
package com.ralrevel.toc.module.cardetail

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.privetor.data.CarBaseInfo
import com.ralrevel.toc.helper.CurrentUser
import com.ralrevel.toc.module.dialog.BaseDialogFragment

/**
 * Shown after a contact request for a car that asks for confirmation (enable_contact 1) was
 * submitted: the seller calls the user back on the logged-in number. Arguments: "dialog_type"
 * (the contact type) and "baseInfo" (the car).
 */
class CarDetailSubmitTelDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val info = arguments?.getSerializable("baseInfo") as? CarBaseInfo
        // A missing argument reads as 0, so it and any value other than 1 or 2 get the general
        // title.
        val title = when (arguments?.getInt("dialog_type", 0)) {
            2 -> "优惠申请已提交"
            1 -> "询底价已提交"
            else -> "联系请求已提交"
        }
        // userName serves as the phone number; when it is empty, the message refers to "your phone
        // number" instead.
        val phone = CurrentUser.userName
        val car = info?.title.orEmpty()
        val message = buildString {
            // The car line is left out when the car or its title is missing.
            if (car.isNotEmpty()) append("「").append(car).append("」\n")
            append("卖家将尽快通过")
            append(if (phone.isNotEmpty()) " $phone " else "您的手机号")
            append("与您联系，请保持电话畅通。")
        }
        return AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("我知道了") { dialog, _ -> dialog.dismiss() }
                .create()
    }

    fun showDialog(manager: FragmentManager) {
        showAllowingStateLoss(manager, "CarDetailSubmitTelDialog")
    }
}
