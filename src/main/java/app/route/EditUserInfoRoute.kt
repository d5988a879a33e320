/*
 * Loads the current user's profile, then opens EditUserInfoActivity whether or not the call
 * succeeds. `dispatch` fires the request and returns false immediately; the nested callback then
 * hides the loading state and starts the editor, passing the loaded `UserInfo` only on success.
 */
package app.route

import android.content.Context
import android.os.Bundle
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.BaseActivity
import com.privetor.data.JsonObjectInfo
import com.privetor.data.UserInfo
import com.ralrevel.toc.module.mine.EditUserInfoActivity
import org.jetbrains.anko.startActivity

class EditUserInfoRoute : Route("编辑用户信息页") {
    override fun dispatch(context: Context, bundle: Bundle): Boolean {
        // This is null for contexts that are not a BaseActivity, and then every dialog and loading
        // call below is skipped.
        val activity = context as? BaseActivity
        activity?.dismissDialog()
        HttpClient.fromContext(context)
                .url("util/user_authorized/user_info")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .execute(UserInfoCallback(activity, context))
        // Navigation happens later in the callback, so this answer does not reflect whether the
        // editor opens.
        return false
    }

    /**
     * Keeps both the optional activity, used for loading state, and the plain context, used to
     * start the editor.
     */
    class UserInfoCallback(private val activity: BaseActivity?, private val context: Context) : HttpClient.HttpCallback<JsonObjectInfo<UserInfo?>>() {

        override fun onSuccess(userInfo: JsonObjectInfo<UserInfo?>?) {
            activity?.hideLoading()
            if (HttpClient.isSuccess(userInfo)) {
                // On success the payload's `data` goes in under the `userInfo` extra; otherwise
                // the editor opens with no extras.
                context.startActivity<EditUserInfoActivity>("userInfo" to userInfo!!.data!!)
            } else {
                context.startActivity<EditUserInfoActivity>()
            }
        }

        /**
         * Failure still opens the editor, just with no preloaded data.
         */
        override fun onFailed(msg: String?) {
            activity?.hideLoading()
            context.startActivity<EditUserInfoActivity>()
        }
    }
}
