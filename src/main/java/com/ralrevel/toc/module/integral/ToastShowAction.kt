/*
 * Subscriber action that shows each formatted report through IntegralManager.showReport.
 */
package com.ralrevel.toc.module.integral

object ToastShowAction : (String) -> Unit {
    override fun invoke(report: String) {
        IntegralManager.showReport(report)
    }
}
