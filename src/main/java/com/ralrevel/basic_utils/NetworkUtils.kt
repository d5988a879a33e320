/*
 * Checks connectivity and manages one system network callback. registerListener points the
 * NetworkMonitor singleton at a listener and registers it with ConnectivityManager only while
 * callbackRegistered is false. unregisterListener removes that singleton and clears the flag, so a
 * later registerListener registers again. Each method gets the service through ContextGetter and
 * does nothing, or returns false, if the service is not a ConnectivityManager.
 */
package com.ralrevel.basic_utils

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission

object NetworkUtils {
  /**
   * True from a registerNetworkCallback call until the next unregisterListener; it stops the
   * singleton being registered twice.
   */
  private var callbackRegistered = false

  /**
   * 网络是否连接
   *
   * @return true 网络已经连接，否则未连接
   */
  @RequiresPermission(value = Manifest.permission.ACCESS_NETWORK_STATE)
  fun isNetworkConnected(): Boolean {
    val connectivityManager = ContextGetter.getOrCreateContext().getSystemService(Context.CONNECTIVITY_SERVICE)
    if (connectivityManager is ConnectivityManager) {
      val networkInfo = connectivityManager.activeNetworkInfo
      // A null activeNetworkInfo means there is no active network and counts as disconnected.
      return networkInfo != null && networkInfo.isConnected
    }
    return false
  }

  /**
   * 注册网络监听
   *
   * @param listener
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  @RequiresPermission(value = Manifest.permission.ACCESS_NETWORK_STATE)
  fun registerListener(listener: NetworkListener) {
    val networkMonitor = NetworkMonitor.getInstance()
    networkMonitor.setListener(listener)
    val networkRequest = NetworkRequest.Builder().build()
    val connectivityManager =
      ContextGetter.getOrCreateContext().getSystemService(Context.CONNECTIVITY_SERVICE)
    if (connectivityManager is ConnectivityManager) {
      // The singleton callback is registered once; later calls only replace the listener.
      if (!callbackRegistered) {
        connectivityManager.registerNetworkCallback(
          networkRequest,
          networkMonitor
        )
        callbackRegistered = true
      }
    }
  }

  /**
   * 解除注册网络监听
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  fun unregisterListener() {
    val connectivityManager =
      ContextGetter.getOrCreateContext().getSystemService(Context.CONNECTIVITY_SERVICE)
    if (connectivityManager is ConnectivityManager) {
      connectivityManager.unregisterNetworkCallback(NetworkMonitor.getInstance())
      callbackRegistered = false
    }
  }
}
