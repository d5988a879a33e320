package app.push.api;

import app.push.config2.PushConfig;
import app.push.util.PhoneBrand;

/**
 * setPushConfig receives a PushConfig, which is a process-wide singleton, so it sees values set
 * anywhere else.
 */
public interface PushDelegate {

    /**
     * 关闭所有通知
     */
    void clearNotifications();

    /**
     * 判断通知是否打开
     */
    boolean isEnabled();

    void setPushTime(long start, String end);

    void setConfig(PhoneBrand.Brand brand);


    void setPushConfig(PushConfig config);



    void setUserAccount(String userAccount);

    void setAlias(String alias);

    void removeAlias(String alias);

    void addTag(String tag);

    void removeTag(String tag);

}
