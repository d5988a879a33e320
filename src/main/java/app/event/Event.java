/*
 * Defines events that carry one mutable payload and implements them as enum constants that name
 * app-wide notifications, such as login, payment results and list refreshes. A sender sets the
 * payload on a constant, and a receiver reads it back with getValue.
 */
package app.event;

public interface Event {

    void setValue(Object obj);

    Object getValue();

    enum EventType implements Event {
        VIN_ORDER_LIST_REFRESH,//刷新Vin报告管理
        REPORT_TO_ASSESS,//报告页出价跳转估值页
        FAVORITE_REMARK_REFRESH,//刷新收藏,关注页面市场，车管跳转备注页面数据
        NEW_CAR_SELECTED_BRAND,//选择品牌
        NEWWORK_RECOVER_4HOMEFRAGMENT, //网络恢复，加载界面
        FINISH_SELL_CAR,//完成出售
        JUMP_TO_ASSESS,//跳至估值
        LOGIN_SUCCESSS,//登录成功
        LOGIN_OUT,//退出登录
        MY_CAR_CHANGE,//车型信息修改
        REFRESH_CAR_LIST, //刷新车管列表
        REFRESH_USER_INFO,//刷新用户信息
        REFRESH_USE_CAR,//刷新用车助手
        REFRESH_CAR_FRIEND_BANNER,//刷新车友圈banner
        MESSAGE_COUNT,
        HISTORY_TO_ACCURATE,
        HISTORY_TO_CAR_HIS_ASSESS,//估值弹窗点击查看更多历史估值
        INITLOCATION,
        NEW_CAR_HISTORY,//历史估值添加值
        /** 我要卖车入口按钮显示 */
        SHOW_VIDEO_SELL_CAR,
        /** 我要卖车入口按钮隐藏 */
        VIDEO_SELL_CAR_VISIBLE,
        // 刷新视频列表控制器
        REFRESH_VIDEO_LIST,
        // 滚动首页列表固定在visible位置
        SCROLL_HOME_MIDDLE_VIDEO,
        //微信支付结果回调
        WX_PAY_RESULT,
        PAY_SUCCESS_RESULT,
        REFRESH_VIN_RESULT, //刷新Vin码结果
        TP_BE_PAID // 第三方付款成功后刷新
        ;

        /**
         * Each constant is a single shared instance, so every user of that constant shares this
         * slot. A later setValue replaces the payload for all readers, and the payload stays set
         * until it is overwritten.
         */
        private Object value;

        @Override
        public void setValue(Object value) {
            this.value = value;
        }

        @Override
        public Object getValue() {
            return value;
        }
    }

}
