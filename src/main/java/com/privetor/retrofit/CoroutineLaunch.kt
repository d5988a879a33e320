/*
 * Extensions that launch a coroutine in a ViewModel, Fragment or Activity scope. Each runs the
 * block inside try/catch, logs any Exception and passes it to the optional onError callback. The
 * Fragment and Activity variants start the block only once the lifecycle reaches at least CREATED.
 */
package com.privetor.retrofit

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 用协程启动viewModelScope作用域内的异步任务
 *
 * @param onError 异常时回调
 */
fun ViewModel.launchViewModel(
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Exception) -> Unit)? = null
) = viewModelScope.launch {
    // Catching Exception also catches CancellationException, so cancellation is logged and
    // reported to onError as well.
    try {
        block()
    } catch (e: Exception) {
        // A null message is logged as an empty string.
        Log.e("==>jobError", e.message ?: "")
        onError?.invoke(e)
    }
}

/**
 * 用协程启动lifecycleScope作用域内的异步任务
 *
 * @param onError 异常时回调
 */
fun Fragment.launchFragment(
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Exception) -> Unit)? = null
) = lifecycleScope.launchWhenCreated {
    try {
        block()
    } catch (e: Exception) {
        Log.e("==>jobError", e.message ?: "")
        onError?.invoke(e)
    }
}

/**
 * 用协程启动lifecycleScope作用域内的异步任务
 *
 * @param onError 异常时回调
 */
fun FragmentActivity.launchActivity(
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Exception) -> Unit)? = null
) = lifecycleScope.launchWhenCreated {
    try {
        block()
    } catch (e: Exception) {
        Log.e("==>jobError", e.message ?: "")
        onError?.invoke(e)
    }
}
