package app.push.api;

import app.push.config2.PushConfig;
import app.push.util.PhoneBrand;

/**
 * setPushConfig receives a PushConfig, which is a process-wide singleton, so it sees values set
 * anywhere else.
 */
public interface PushDelegate {

    /**
     * Submits the current brand's stored vendor token to IM.
     */
    void submitOfflineToken();

    /**
     * Whether a vendor token is stored for the current brand.
     */
    boolean hasOfflineToken();

    void setOfflinePushToken(long businessId, String token);

    void setBrand(PhoneBrand.Brand brand);


    void setPushConfig(PushConfig config);



    void submitOppoToken(String token);

    void submitVivoToken(String token);

    void submitHuaweiToken(String token);

    void submitXiaomiToken(String token);

    void submitMeizuToken(String token);

}
