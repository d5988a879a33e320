package com.privetor.data;

import com.privetor.data.message.MessageType;
import com.ralrevel.toc.module.message.MessageConfigHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of the message record list ("api/push/get_msg_record"): code "2000" on success and the
 * records, each with its push payload.
 */
public class MessageListResultBean {
    public String code;
    public String msg;
    public ArrayList<MessageBean> data = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<MessageBean> getData() {
        return data;
    }

    /**
     * One MessageInfo per record, in order. The action key comes from payload "b" for URL
     * messages and "a" for OPEN ones; URL_L and OPEN_L need login. When the message type is
     * configured and the payload carries a "tpl", the values in the content are highlighted.
     * status "1" marks an unread message.
     */
    public ArrayList<MessageInfo> convert2MessageInfgoList() {
        ArrayList<MessageInfo> infos = new ArrayList<>();
        if (data == null) {
            return infos;
        }
        for (MessageBean bean : data) {
            MessageInfo info = new MessageInfo();
            info.id = bean.record_id;
            info.title = bean.title;
            info.content = bean.content;
            info.dateString = bean.create_time;
            info.isNew = "1".equalsIgnoreCase(bean.status);
            PayLoad payload = bean.payload;
            if (payload != null) {
                info.url = payload.u == null ? null : payload.u.trim();
                info.version = payload.v;
                info.picUrl = payload.pic_url;
                info.jsonC = payload.c;
                info.t = payload.t == null ? "" : payload.t;
                String type = "";
                if (info.t.startsWith("URL")) {
                    type = payload.b;
                } else if (info.t.startsWith("OPEN")) {
                    type = payload.a;
                }
                info.type = type == null ? "" : type;
                info.needLogin = "URL_L".equals(info.t) || "OPEN_L".equals(info.t);
                info.messageType = MessageConfigHelper.findType(info.type);
                String tpl = readTpl(payload.c);
                if (info.messageType != null && tpl != null && info.content != null) {
                    info.content = info.messageType.convertMSGContent(tpl, info.content);
                }
            }
            infos.add(info);
        }
        return infos;
    }

    private static String readTpl(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            return obj.has("tpl") ? obj.getString("tpl") : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static class MessageBean {
        public String record_id;
        public String title;
        public String content;
        public String status;
        public String create_time;
        public String update_time;
        public PayLoad payload;
    }

    /** The push payload: a/b action keys, t open type, u url, v version, c JSON, pic_url. */
    public static class PayLoad {
        public String a;
        public String b;
        public String t;
        public String u;
        public String v;
        public String c;
        public String pic_url;
    }
}
