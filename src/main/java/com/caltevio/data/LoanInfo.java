/*
 * Mutable bean for one loan-channel row: strings for the shown name, count, description and
 * channel name, plus a selection flag.
 */
package com.caltevio.data;

/**
 * A loan channel of the car-owner loan (api loan_channel/find_by_city): shown name, how often chosen, description, channel name, and whether the user ticked it.
 */
public class LoanInfo {
    private String name;
    private String count;
    private String desc;
    private String channel_name;
    /**
     * The only field that holds local state. It is changed through setCheck, starts false for a
     * new instance, and lets a list toggle rows.
     */
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
