/*
 * Holds one response about an activity that hands out lottery tickets. It says whether an activity
 * is running (has_activity) and gives the current activity's details in ActivityInfoBean. It also
 * carries the earlier rounds' winners as a list of PreviewActivityBean, each with WinnerBean
 * entries, and a result notice in PreviewActivityResultNotifyBean. Every type is a plain mutable
 * holder with paired getters and setters and no logic, so each field reads back what was last set,
 * or its default (0 for ints, null otherwise). OnePieceTicketBean reuses the notice type, so
 * changing its shape affects both responses.
 */
package com.privetor.data.onePiece;

import java.util.List;

public class OnePieceBean {
    /**
     * Kept as an int flag rather than a boolean; an unset value reads as 0.
     */
    private int has_activity; //是否有活动
    private ActivityInfoBean activity_info; //活动信息
    /**
     * May be null when no earlier round was supplied, so callers must check before iterating.
     */
    private List<PreviewActivityBean> preview_activity; //上个活动的获奖名单
    private PreviewActivityResultNotifyBean preview_activity_result_notify; //再上个活动的中奖通知

    public ActivityInfoBean getActivity_info() {
        return activity_info;
    }

    public int getHas_activity() {
        return has_activity;
    }

    public List<PreviewActivityBean> getPreview_activity() {
        return preview_activity;
    }

    public PreviewActivityResultNotifyBean getPreview_activity_result_notify() {
        return preview_activity_result_notify;
    }

    public void setActivity_info(ActivityInfoBean activity_info) {
        this.activity_info = activity_info;
    }

    public void setHas_activity(int has_activity) {
        this.has_activity = has_activity;
    }

    public void setPreview_activity(List<PreviewActivityBean> preview_activity) {
        this.preview_activity = preview_activity;
    }

    public void setPreview_activity_result_notify(PreviewActivityResultNotifyBean preview_activity_result_notify) {
        this.preview_activity_result_notify = preview_activity_result_notify;
    }

    /**
     * Details of the activity now running. Counts and times such as award_count, my_ticket and
     * run_time are kept as text, so any arithmetic or date comparison has to parse them first.
     */
    public static class ActivityInfoBean {
        private String id; //活动ID
        private String period; //当前活动期号
        private String award; //奖品
        private String award_count;//中奖人数
        private String award_image;//奖品图片地址
        private String run_time;//活动开始时间
        private String my_ticket;//我的抽奖券
        /**
         * Int flag read through getShow_share; it reads 0 when never set.
         */
        private int show_share;//是否显示分享

        public String getAward() {
            return award;
        }

        public String getAward_count() {
            return award_count;
        }

        public String getAward_image() {
            return award_image;
        }

        public String getId() {
            return id;
        }

        public String getMy_ticket() {
            return my_ticket;
        }

        public String getPeriod() {
            return period;
        }

        public String getRun_time() {
            return run_time;
        }

        public int getShow_share() {
            return show_share;
        }

        public void setAward(String award) {
            this.award = award;
        }

        public void setAward_count(String award_count) {
            this.award_count = award_count;
        }

        public void setAward_image(String award_image) {
            this.award_image = award_image;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMy_ticket(String my_ticket) {
            this.my_ticket = my_ticket;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public void setRun_time(String run_time) {
            this.run_time = run_time;
        }

        public void setShow_share(int show_share) {
            this.show_share = show_share;
        }
    }

    /**
     * One earlier round, with its period label, prize, prize image and the winners drawn in it.
     */
    public static class PreviewActivityBean {
        private String period; //期号
        private String award; //奖品
        private String award_image; //图片
        /**
         * May be null or empty when a round had no winners; nothing here substitutes an empty
         * list.
         */
        private List<WinnerBean> winners; //获奖人列表

        public String getAward() {
            return award;
        }

        public String getAward_image() {
            return award_image;
        }

        public String getPeriod() {
            return period;
        }

        public List<WinnerBean> getWinners() {
            return winners;
        }

        public void setAward(String award) {
            this.award = award;
        }

        public void setAward_image(String award_image) {
            this.award_image = award_image;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public void setWinners(List<WinnerBean> winners) {
            this.winners = winners;
        }

        /**
         * One winner shown for a round, holding the user text and head image address exactly as
         * given.
         */
        public static class WinnerBean {
            private String user; //用户信息
            private String head_img; //图片

            /**
             * This is the only constructor, so every WinnerBean built in code must be given both
             * values, and either may still be null.
             */
            public WinnerBean(String user, String head_img) {
                this.user = user;
                this.head_img = head_img;
            }

            public String getHead_img() {
                return head_img;
            }

            public String getUser() {
                return user;
            }

            public void setHead_img(String head_img) {
                this.head_img = head_img;
            }

            public void setUser(String user) {
                this.user = user;
            }
        }
    }

    /**
     * Notice about an earlier round's result. Per the sample above, show and result.win are ints
     * and the period is display text, not a number.
     */
    public static class PreviewActivityResultNotifyBean {
        /**
         * result : {"period":"第20期","win":0}
         * show : 0
         */

        private ResultBean result;
        /**
         * Int flag; an unset value reads as 0, the same value the sample carries.
         */
        private int show;

        public ResultBean getResult() {
            return result;
        }

        public int getShow() {
            return show;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        public void setShow(int show) {
            this.show = show;
        }

        /**
         * The round the notice refers to and whether the user won it.
         */
        public static class ResultBean {
            /**
             * period : 第20期
             * win : 0
             */

            private String period;
            /**
             * An int rather than a boolean; the sample carries 0 here.
             */
            private int win;

            public String getPeriod() {
                return period;
            }

            public int getWin() {
                return win;
            }

            public void setPeriod(String period) {
                this.period = period;
            }

            public void setWin(int win) {
                this.win = win;
            }
        }
    }
}
