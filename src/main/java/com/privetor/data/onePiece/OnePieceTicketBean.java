/*
 * Holds a ticket response: whether sharing is shown, the user's ticket text, the total ticket
 * count, and the same result-notice type that OnePieceBean carries. It has no logic, and each
 * getter returns what was set.
 */
package com.privetor.data.onePiece;

public class OnePieceTicketBean {
    private int show_share; //是否显示分享
    private String ticket; //抽奖券
    /**
     * A count kept as text, so it must be parsed before any numeric use.
     */
    private String all_ticket; //总的抽奖券个数
    /**
     * Same nested type as the OnePieceBean field, so both responses share its structure and any
     * change to it.
     */
    private OnePieceBean.PreviewActivityResultNotifyBean preview_activity_result_notify; //再上个活动的中奖通知

    public String getAll_ticket() {
        return all_ticket;
    }

    public OnePieceBean.PreviewActivityResultNotifyBean getPreview_activity_result_notify() {
        return preview_activity_result_notify;
    }

    public int getShow_share() {
        return show_share;
    }

    public String getTicket() {
        return ticket;
    }

    public void setAll_ticket(String all_ticket) {
        this.all_ticket = all_ticket;
    }

    public void setPreview_activity_result_notify(OnePieceBean.PreviewActivityResultNotifyBean preview_activity_result_notify) {
        this.preview_activity_result_notify = preview_activity_result_notify;
    }

    public void setShow_share(int show_share) {
        this.show_share = show_share;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
