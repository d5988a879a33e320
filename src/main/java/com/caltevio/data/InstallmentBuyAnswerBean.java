/*
 * Read-only reply bean. status is a boxed Boolean, so it is null when unset, and unboxing it then
 * throws a NullPointerException.
 */
package com.caltevio.data;

/**
 * The answer to submitting the instalment questionnaire (api
 * "loan_exam/loanExam_authorized/submit_answers"): whether it was taken, and the rate it scored.
 */
public class InstallmentBuyAnswerBean {
    private Boolean status;
    private String scores;

    public Boolean getStatus() {
        return status;
    }

    public String getScores() {
        return scores;
    }
}
