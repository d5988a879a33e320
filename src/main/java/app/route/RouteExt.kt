/*
 * Router extensions that add login and title extras before calling `go`. The login-gated variant
 * defers `go` until the login callback reports success.
 */
package app.route

import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.LoginHelper

fun Router.goLoginChecked(needLogin: Boolean) {
    if (needLogin) {
        // Marks the navigation as requiring login.
        withBoolean("need_login", true).go();
    } else {
        go()
    }
}

fun Router.goLoginCheckedWith(needLogin: Boolean,channelId: String? = null) {
    if (needLogin) {
        // Here `go` runs only from `isLogin`, so navigation waits on the login flow, and
        // `channelId` is passed to it unchanged.
        LoginHelper.loginWithListener(context, object : LoginCallback() {
            override fun isLogin() {
                // It also forwards `lastLoginState` under `last_login_state`.
                withBoolean("need_login", true)
                        .withBoolean("last_login_state", lastLoginState)
                        .go()
            }
        },channelId)
    } else {
        go()
    }
}

fun Router.withOldTitle(oldTitle: String?): Router {
    // A null title leaves the router untouched so call chains still work.
    if (oldTitle == null) {
        return this
    } else {
        return withString("old_title", oldTitle);
    }
}

/** Opens the router's link, behind a login when needLogin (see goLoginCheckedWith). */
fun Router.navigate(needLogin: Boolean, channelId: String?) = goLoginCheckedWith(needLogin, channelId)

/** Same as [Router.goLoginCheckedWith], for callers that pass the router. */
@JvmName("goLoginCheckedWithRouter")
fun goLoginCheckedWith(router: Router, needLogin: Boolean, channelId: String? = null) =
    router.goLoginCheckedWith(needLogin, channelId)
