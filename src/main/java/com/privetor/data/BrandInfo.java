/*
 * Adds one initial string, stored in initial_, to the fields inherited from BaseInfo.
 */
package com.privetor.data;

import com.caltevio.data.BaseInfo;

public class BrandInfo extends BaseInfo {
    String initial_;

    public String getInitial() {
        return this.initial_;
    }

    public void setInitial(String str) {
        this.initial_ = str;
    }
}
