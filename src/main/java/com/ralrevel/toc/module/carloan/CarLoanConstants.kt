/*
 * Holds one constant string key used by the car loan module.
 */
package com.ralrevel.toc.module.carloan

object CarLoanConstants {
    const val CAR_LOAN_LAST_VERSION = "car_loan_last_version"
}
