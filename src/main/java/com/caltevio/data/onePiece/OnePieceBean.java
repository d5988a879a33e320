/*
 * Groups the state of an activity: an int flag, the current activity's details, a result notice
 * for an earlier period and a list of earlier periods with their winners. The nested classes hold
 * each part and do nothing beyond storing values. PreviewActivityResultNotifyBean is also
 * referenced by OnePieceTicketBean, so changing its fields affects both classes.
 */
package com.caltevio.data.onePiece;

import java.util.List;

public class OnePieceBean {
    /**
     * An int rather than a boolean; it reads 0 until set and nothing here decides its values.
     */
    private int has_activity;
    private PreviewActivityResultNotifyBean preview_activity_result_notify;
    private ActivityInfoBean activity_info;
    /**
     * Null until set; entries are PreviewActivityBean objects, each with its own winners list that
     * may itself be null.
     */
    private List<PreviewActivityBean> preview_activity;

    public int getHas_activity() {
        return has_activity;
    }

    public void setHas_activity(int has_activity) {
        this.has_activity = has_activity;
    }

    public ActivityInfoBean getActivity_info() {
        return activity_info;
    }

    public void setActivity_info(ActivityInfoBean activity_info) {
        this.activity_info = activity_info;
    }

    public PreviewActivityResultNotifyBean getPreview_activity_result_notify() {
        return preview_activity_result_notify;
    }

    public void setPreview_activity_result_notify(PreviewActivityResultNotifyBean preview_activity_result_notify) {
        this.preview_activity_result_notify = preview_activity_result_notify;
    }

    public List<PreviewActivityBean> getPreview_activity() {
        return preview_activity;
    }

    public void setPreview_activity(List<PreviewActivityBean> preview_activity) {
        this.preview_activity = preview_activity;
    }

    /**
     * Every field except show_share is a String, so values such as award_count and run_time reach
     * callers as text and must be parsed before any arithmetic.
     */
    public static class ActivityInfoBean {

        private String id;
        private String period;
        private String award;
        private String award_image;
        private String award_count;
        private String run_time;
        private String my_ticket;
        /**
         * Same name as the int in OnePieceTicketBean, but the two are separate fields with no link
         * in this code.
         */
        private int show_share;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public String getAward() {
            return award;
        }

        public void setAward(String award) {
            this.award = award;
        }

        public String getAward_image() {
            return award_image;
        }

        public void setAward_image(String award_image) {
            this.award_image = award_image;
        }

        public String getAward_count() {
            return award_count;
        }

        public void setAward_count(String award_count) {
            this.award_count = award_count;
        }

        public String getRun_time() {
            return run_time;
        }

        public void setRun_time(String run_time) {
            this.run_time = run_time;
        }

        public String getMy_ticket() {
            return my_ticket;
        }

        public void setMy_ticket(String my_ticket) {
            this.my_ticket = my_ticket;
        }

        public int getShow_share() {
            return show_share;
        }

        public void setShow_share(int show_share) {
            this.show_share = show_share;
        }
    }

    /**
     * Static nested class reused outside this file, so its field names and types are shared with
     * the ticket bean.
     */
    public static class PreviewActivityResultNotifyBean {

        private int show;
        /**
         * May be null even when show is set; the two are stored independently.
         */
        private ResultBean result;

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        /**
         * Holds the period a result belongs to and an int win value whose meaning is not set here;
         * win reads 0 when unset.
         */
        public static class ResultBean {

            private String period;
            private int win;

            public String getPeriod() {
                return period;
            }

            public void setPeriod(String period) {
                this.period = period;
            }

            public int getWin() {
                return win;
            }

            public void setWin(int win) {
                this.win = win;
            }
        }
    }

    public static class PreviewActivityBean {

        private String period;
        private String award;
        private String award_image;
        /**
         * Null until set. WinnerBean has no no-argument constructor, so code that builds winners
         * must pass both values.
         */
        private List<WinnerBean> winners;

        public List<WinnerBean> getWinners() {
            return winners;
        }

        public void setWinners(List<WinnerBean> winners) {
            this.winners = winners;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public String getAward() {
            return award;
        }

        public void setAward(String award) {
            this.award = award;
        }

        public String getAward_image() {
            return award_image;
        }

        public void setAward_image(String award_image) {
            this.award_image = award_image;
        }

        public static class WinnerBean {

            private String user;
            private String head_img;

            /**
             * Declaring this constructor removes Java's implicit no-argument one. Every WinnerBean
             * therefore starts from explicit user and head_img values, which setters can change
             * later.
             */
            public WinnerBean(String user, String head_img) {
                this.user = user;
                this.head_img = head_img;
            }

            public String getUser() {
                return user;
            }

            public void setUser(String user) {
                this.user = user;
            }

            public String getHead_img() {
                return head_img;
            }

            public void setHead_img(String head_img) {
                this.head_img = head_img;
            }
        }
    }
}
