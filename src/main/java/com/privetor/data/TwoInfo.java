/*
 * Holds a main string with optional attach and other strings. Equality covers all three values,
 * while toString prints main alone. equals and hashCode agree, so instances work as HashMap keys
 * or set entries. main must be non-null before either method is called, because both dereference
 * it.
 */
package com.privetor.data;

import java.io.Serializable;

public class TwoInfo implements Serializable {
    private String main;
    private String attach;
    private String other;

    public TwoInfo() {
    }

    /**
     * The two-argument form leaves other as null.
     */
    public TwoInfo(String main, String attach) {
        this(main, attach, null);
    }

    public TwoInfo(String main, String attach, String o) {
        this.main = main;
        this.attach = attach;
        this.other = o;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass is never equal to a TwoInfo.
        if (o == null || TwoInfo.class != o.getClass()) return false;

        TwoInfo twoInfo = (TwoInfo) o;

        if (!main.equals(twoInfo.main)) return false;
        if (attach != null ? !attach.equals(twoInfo.attach) : twoInfo.attach != null)
            return false;
        return other != null ? other.equals(twoInfo.other) : twoInfo.other == null;

    }

    public String getAttach() {
        return attach;
    }

    public String getMain() {
        return main;
    }

    public String getOther() {
        return other;
    }

    @Override
    public int hashCode() {
        int result = main.hashCode();
        result = 31 * result + (attach != null ? attach.hashCode() : 0);
        result = 31 * result + (other != null ? other.hashCode() : 0);
        return result;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public void setOther(String other) {
        this.other = other;
    }

    /**
     * Returns only main, so two objects that are not equal can print the same text.
     */
    @Override
    public String toString() {
        return main;
    }


}
