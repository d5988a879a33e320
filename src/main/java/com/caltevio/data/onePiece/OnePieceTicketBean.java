/*
 * Stores a ticket value, a total, a share flag and the result notice type borrowed from
 * OnePieceBean, with no logic of its own.
 */
package com.caltevio.data.onePiece;

public class OnePieceTicketBean {

    private String ticket;
    /**
     * Kept as a String like ticket, so any count comparison needs parsing first.
     */
    private String all_ticket;
    private OnePieceBean.PreviewActivityResultNotifyBean preview_activity_result_notify;
    /**
     * An int that reads 0 until set; its values get no meaning here.
     */
    private int show_share;

    public OnePieceBean.PreviewActivityResultNotifyBean getPreview_activity_result_notify() {
        return preview_activity_result_notify;
    }

    public void setPreview_activity_result_notify(OnePieceBean.PreviewActivityResultNotifyBean preview_activity_result_notify) {
        this.preview_activity_result_notify = preview_activity_result_notify;
    }

    public String getAll_ticket() {
        return all_ticket;
    }

    public void setAll_ticket(String all_ticket) {
        this.all_ticket = all_ticket;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getShow_share() {
        return show_share;
    }

    public void setShow_share(int show_share) {
        this.show_share = show_share;
    }
}
