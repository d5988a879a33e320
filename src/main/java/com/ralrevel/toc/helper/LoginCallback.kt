/*
 * Abstract login callback: subclasses implement isLogin and may override cancel, while
 * lastLoginState queries LoginHelper.isLoggedIn() afresh on every read.
 */
package com.ralrevel.toc.helper

/**
 * 外部传入的两个参数:
 *
 * @param ignoreTaskReport 是否跳过任务上报,true跳过
 * @param eventValue 对于不同页面,可以传入不同的表示动作的字符串,方便统计等.
 */
open abstract class LoginCallback @JvmOverloads constructor(val ignoreTaskReport: Boolean = false, var eventValue: String? = null){
    var lastLoginState: Boolean = false
         get() = LoginHelper.isLoggedIn()//调用时判断
         private set

    abstract fun isLogin()
    open fun cancel() {

    }
}
