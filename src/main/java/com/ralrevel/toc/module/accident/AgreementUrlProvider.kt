/*
 * Builds the insurance agreement page address by appending a fixed path to
 * DataLoader.getAggrementURL() on each call.
 */
package com.ralrevel.toc.module.accident

import com.privetor.data.DataLoader

private object AgreementUrlProvider : () -> String {
    override fun invoke(): String {
        return DataLoader.getAggrementURL() + "/activity/insurance_agreement.html"
    }
}
