/*
 * Serializable value holding a main string with optional attach and other strings; it is compared
 * by all three but printed as main alone.
 */
package com.caltevio.data;

import java.io.Serializable;

public class TwoInfo implements Serializable {
    public TwoInfo() {
    }

    /**
     * Delegates to the three-argument constructor with other set to null.
     */
    public TwoInfo(String main, String attach) {
        this(main, attach, null);
    }

    public TwoInfo(String main, String attach, String other) {
        this.main = main;
        this.attach = attach;
        this.other = other;
    }

    private String main;
    private String attach;
    private String other;

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TwoInfo twoInfo = (TwoInfo) o;

        // main is dereferenced directly here and in hashCode, so both expect main to be set, while
        // attach and other are compared null-safely.
        if (!main.equals(twoInfo.main)) return false;
        if (attach != null ? !attach.equals(twoInfo.attach) : twoInfo.attach != null)
            return false;
        return other != null ? other.equals(twoInfo.other) : twoInfo.other == null;
    }

    @Override
    public int hashCode() {
        // For example, with attach and other null the result is 31 * (31 * h + 0) + 0 = 961 * h,
        // where h is main's hash.
        int result = main.hashCode();
        result = 31 * result + (attach != null ? attach.hashCode() : 0);
        result = 31 * result + (other != null ? other.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Two instances that differ only in attach or other print the same text.
        return main;
    }
}
