/*
 * Callback that ClickHandler calls for a clicked notification's custom action.
 */
package app.push.api;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface ClickListener {
    /**
     * 处理用户自定义的行为
     */
    void handleCustomAction(Context context, UMessage umessage);
}
