/*
 * Classifies the device as one of five handset makers, or OTHER, by comparing lower-cased
 * Build.BRAND and Build.MANUFACTURER with fixed names.
 */
package app.push.util;

import android.os.Build;

public class PhoneBrand {
    /**
     * OTHER is returned whenever none of the five names matches either field.
     */
    public enum Brand {
        HUAWEI,
        XIAOMI,
        VIVO,
        OPPO,
        MEIZU,
        OTHER,
    }
    private static final String BRAND_HUAWEI = "huawei";
    private static final String BRAND_XIAOMI = "xiaomi";
    private static final String BRAND_VIVO = "vivo";
    private static final String BRAND_OPPO = "oppo";
    private static final String BRAND_MEIZU = "meizu";

    //检测机型
    public static Brand detectBrand(){
        // Checks run in the order vivo, oppo, huawei, xiaomi, meizu, and the first match wins.
        // Either field is enough: a BRAND of "Abc" with MANUFACTURER "XIAOMI" yields XIAOMI.
        // Matching is exact after lower-casing, so "xiaomi-x" gives OTHER.
        if(BRAND_VIVO.equals(android.os.Build.BRAND.toLowerCase()) || BRAND_VIVO.equals(android.os.Build.MANUFACTURER.toLowerCase())){
            return Brand.VIVO;
        } else if(BRAND_OPPO.equals(android.os.Build.BRAND.toLowerCase()) || BRAND_OPPO.equals(android.os.Build.MANUFACTURER.toLowerCase())){
            return Brand.OPPO;
        } else if(BRAND_HUAWEI.equals(android.os.Build.BRAND.toLowerCase()) || BRAND_HUAWEI.equals(android.os.Build.MANUFACTURER.toLowerCase())){
            return Brand.HUAWEI;
        } else if(BRAND_XIAOMI.equals(android.os.Build.BRAND.toLowerCase()) || BRAND_XIAOMI.equals(android.os.Build.MANUFACTURER.toLowerCase())){
            return Brand.XIAOMI;
        } else if(BRAND_MEIZU.equals(android.os.Build.BRAND.toLowerCase()) || BRAND_MEIZU.equals(android.os.Build.MANUFACTURER.toLowerCase())){
            return Brand.MEIZU;
        } else {
            return Brand.OTHER;
        }
    }
}
