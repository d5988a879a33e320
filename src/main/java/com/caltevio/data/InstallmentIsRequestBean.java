/*
 * Read-only reply bean with a primitive flag, false when unset, and the rate as a string that
 * needs parsing before any arithmetic.
 */
package com.caltevio.data;

/**
 * Whether the user already answered the instalment questionnaire (api
 * "loan_exam/loanExam_authorized/exam_check"), and the loan rate it gave.
 */
public class InstallmentIsRequestBean {
    private boolean has_submit_answers;
    private String loan_rate;

    public boolean isHas_submit_answers() {
        return has_submit_answers;
    }

    public String getLoan_rate() {
        return loan_rate;
    }
}
