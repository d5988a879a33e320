/*
 * Read-only bean holding two lists of phone entries, one for insurers and one for road assistance.
 * Every row has a number, a number text and a description, and only insurer rows add a logo link.
 * Both lists are null when not filled.
 */
package com.caltevio.data;

import java.util.List;

/**
 * The emergency numbers (api "api/lib/Emergency_tel"): the insurers' lines, with their logos,
 * and the road-assistance lines.
 */
public class EmergencyInfo {
    /**
     * Entries keep the order in which they were received, because nothing here sorts them.
     */
    private List<InsuranceTelBean> insurance_tel;
    private List<RoadAssistanceBean> road_assistance;

    public List<InsuranceTelBean> getInsurance_tel() {
        return insurance_tel;
    }

    public List<RoadAssistanceBean> getRoad_assistance() {
        return road_assistance;
    }

    /** An insurer's line: logo, the number as shown and dialled, and who it is. */
    public static class InsuranceTelBean {
        private String full_icon;
        private String tel;
        private String tel_text;
        private String desc;

        public String getFull_icon() {
            return full_icon;
        }

        public String getTel() {
            return tel;
        }

        public String getTel_text() {
            return tel_text;
        }

        public String getDesc() {
            return desc;
        }
    }

    /** A road-assistance line: the number as shown and dialled, and who it is. */
    public static class RoadAssistanceBean {
        /**
         * Same fields as the insurer row minus the logo; the two classes share no base type.
         */
        private String tel;
        private String tel_text;
        private String desc;

        public String getTel() {
            return tel;
        }

        public String getTel_text() {
            return tel_text;
        }

        public String getDesc() {
            return desc;
        }
    }
}
