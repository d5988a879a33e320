/*
 * Holds the recognition outcome in public fields with bean accessors. status is a primitive, so it
 * reads false until set, while name and id_no read null.
 */
package com.privetor.data.carloan;

/**
 * Result of reading an ID card photo: whether it was read, and the name and number on it.
 */
public class CarLoanIdenifyInfo {
    /**
     * Read through isStatus, the bean form for a boolean getter.
     */
    public boolean status;
    public String name;
    public String id_no;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_no() {
        return id_no;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }
}
