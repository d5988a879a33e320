/*
 * Holds one loan record as three strings in public fields plus bean accessors. Nothing here
 * formats or masks them, so the phone text is used exactly as stored.
 */
package com.privetor.data.carloan;

/**
 * A recent loan of another user, scrolled on the loan page: city, phone and the loan text.
 */
public class CarloanRecordInfo {
    public String cityName;
    public String tel;
    public String loanInfo;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLoanInfo() {
        return loanInfo;
    }

    public void setLoanInfo(String loanInfo) {
        this.loanInfo = loanInfo;
    }
}
