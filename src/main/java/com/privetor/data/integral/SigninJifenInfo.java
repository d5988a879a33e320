/*
 * Holds the sign-in and points data of one account: the streak rules, the task list, the total
 * score and the current streak length. Field names match the snake_case JSON keys, so they map
 * under Gson's default naming without annotations. Nested TaskInfo describes one task with its
 * reward, completion flag, tracking event and jump targets. SigninRule pairs a streak length with
 * the score it earns. No code here matches user_continue_days against the rules.
 */
package com.privetor.data.integral;

import com.privetor.data.home.HomeZhugeEvent;

import java.util.List;

public class SigninJifenInfo {

    /**
     * 签到信息
     */
    private List<SigninRule> signin_rule;

    /**
     * 任务列表
     */
    private List<TaskInfo> tasks;

    /**
     * 用户在该账号总共有的积分
     */
    private int total_score;

    /**
     * 账号连续签到天数
     */
    private int user_continue_days;

    /**
     * Returns the list itself rather than a copy, so a caller's changes show in this object. It is
     * null when the key was absent.
     */
    public List<SigninRule> getSignin_rule() {
        return signin_rule;
    }

    public List<TaskInfo> getTasks() {
        return tasks;
    }

    public int getTotal_score() {
        return total_score;
    }

    public int getUser_continue_days() {
        return user_continue_days;
    }

    public void setSignin_rule(List<SigninRule> signin_rule) {
        this.signin_rule = signin_rule;
    }

    public void setTasks(List<TaskInfo> tasks) {
        this.tasks = tasks;
    }

    public void setTotal_score(int total_score) {
        this.total_score = total_score;
    }

    public void setUser_continue_days(int user_continue_days) {
        this.user_continue_days = user_continue_days;
    }


    /**
     * Several fields can name a jump target (desc_id, topic_column_id, redirect_url); this class
     * stores all of them and does not choose one.
     */
    public static class TaskInfo {

        /**
         * 描述文案id, 任务点击跳转的目标, 格式: topic_id_topic_column_id_desc_id
         */
        private String desc_id;

        /**
         * 该任务是否完成 true=已完成,false=未完成
         */
        private boolean done;

        /**
         * 统计事件
         */
        private HomeZhugeEvent event;

        /**
         * 任务点击跳转的目标(任务点击后打开的页面 如 个人中心-绑定手机号)
         */
        private String redirect_url;

        /**
         * 积分（任务）
         */
        private int score;

        /**
         * 任务名称（标题）
         */
        private String task_name;

        /**
         * 专栏id, 跳转目标: 专栏
         */
        private String topic_column_id;

        /**
         * 规则类型,0=问答,1=文章,3=专栏
         */
        private int type;

        /**
         * 未完成任务说明文字
         */
        private String type_tag;

        public String getDesc_id() {
            return desc_id;
        }

        public HomeZhugeEvent getEvent() {
            return event;
        }

        public String getRedirect_url() {
            return redirect_url;
        }

        public int getScore() {
            return score;
        }

        public String getTask_name() {
            return task_name;
        }

        public String getTopic_column_id() {
            return topic_column_id;
        }

        /**
         * The type is not validated, and an absent key gives 0, which is the same code as the
         * first listed type.
         */
        public int getType() {
            return type;
        }

        public String getType_tag() {
            return type_tag;
        }

        /**
         * A missing done key leaves false, so such a task reads as not done.
         */
        public boolean isDone() {
            return done;
        }

        public void setDesc_id(String desc_id) {
            this.desc_id = desc_id;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public void setEvent(HomeZhugeEvent event) {
            this.event = event;
        }

        public void setRedirect_url(String redirect_url) {
            this.redirect_url = redirect_url;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setTask_name(String task_name) {
            this.task_name = task_name;
        }

        public void setTopic_column_id(String topic_column_id) {
            this.topic_column_id = topic_column_id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setType_tag(String type_tag) {
            this.type_tag = type_tag;
        }
    }


    /**
     * One streak tier; a missing key leaves continue_days and score at 0.
     */
    public static class SigninRule {

        /**
         * 用户连续签到天数
         */
        private int continue_days;

        /**
         * 用户在连续签到只处于此等级或以上得到的积分(签到积分)
         */
        private int score;

        public int getContinue_days() {
            return continue_days;
        }

        public int getScore() {
            return score;
        }

        public void setContinue_days(int continue_days) {
            this.continue_days = continue_days;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }

}
