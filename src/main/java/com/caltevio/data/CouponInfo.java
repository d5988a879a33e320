/*
 * Holds one page of a coupon listing: the total row count, the page size and the coupons on that
 * page as CouponItem objects. The counts are strings and are not checked against the list, so the
 * list length can differ from page_size. CouponItem is a static nested holder of one coupon's
 * strings and keeps no link to the enclosing page.
 */
package com.caltevio.data;

import java.util.ArrayList;
import java.util.List;

public class CouponInfo {

    /**
     * total_rows : 0
     * page_size : 10
     * data : []
     */

    private String total_rows;
    private String page_size;
    /**
     * Starts as an empty list, so getData returns a list rather than null unless setData is later
     * given null.
     */
    private List<CouponItem> data= new ArrayList<>();

    public String getTotal_rows() {
        return total_rows;
    }

    public void setTotal_rows(String total_rows) {
        this.total_rows = total_rows;
    }

    public String getPage_size() {
        return page_size;
    }

    public void setPage_size(String page_size) {
        this.page_size = page_size;
    }

    /**
     * Returns the live list; adding to it changes this page's contents.
     */
    public List<CouponItem> getData() {
        return data;
    }

    /**
     * Replaces the list by reference; passing null makes later getData calls return null.
     */
    public void setData(List<CouponItem> data) {
        this.data = data;
    }

    /**
     * Static, so instances can be created without a CouponInfo; every field is a string, including
     * the value and both times.
     */
    public static class CouponItem{

        private String coupon_title;
        private String type_id;
        private String code;
        private String user_tel;
        private String take_time;

        public String getCoupon_title() {
            return coupon_title;
        }

        public void setCoupon_title(String coupon_title) {
            this.coupon_title = coupon_title;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getUser_tel() {
            return user_tel;
        }

        public void setUser_tel(String user_tel) {
            this.user_tel = user_tel;
        }

        public String getTake_time() {
            return take_time;
        }

        public void setTake_time(String take_time) {
            this.take_time = take_time;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }

        public String getCode_id() {
            return code_id;
        }

        public void setCode_id(String code_id) {
            this.code_id = code_id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public void setDetail_url(String detail_url) {
            this.detail_url = detail_url;
        }

        /**
         * Declared after the accessors that use them; in Java a field's position does not affect
         * access.
         */
        private String expire_time;
        private String code_id;
        private String value;
        private String detail_url;
    }
}
