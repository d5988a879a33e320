/*
 * Pairs the user's car, reusing CarServiceInfo.CarInfoBean, with a DealerInfo holding the dealer's
 * icon, text and phone. All are held in public fields plus bean accessors.
 */
package com.privetor.data.mycar;

/**
 * The user's car and the dealer serving it.
 */
public class MyCarBasicInfo {
    /**
     * Written fully qualified with no import, so the type comes from the service package.
     */
    public com.privetor.data.service.CarServiceInfo.CarInfoBean car_info;
    public DealerInfo dealer;

    public com.privetor.data.service.CarServiceInfo.CarInfoBean getCar_info() {
        return car_info;
    }

    public void setCar_info(com.privetor.data.service.CarServiceInfo.CarInfoBean car_info) {
        this.car_info = car_info;
    }

    public DealerInfo getDealer() {
        return dealer;
    }

    public void setDealer(DealerInfo dealer) {
        this.dealer = dealer;
    }

    public static class DealerInfo {
        public String icon;
        public String text;
        /**
         * Phone number as plain text; nothing here checks or formats it.
         */
        public String tel;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
    }
}
