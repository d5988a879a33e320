/*
 * A process-wide ConnectivityManager callback singleton that forwards onAvailable and onLost to a
 * single listener.
 */
package com.ralrevel.basic_utils

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class NetworkMonitor private constructor() : ConnectivityManager.NetworkCallback() {
  /**
   * Only the latest listener set receives events. Until setListener is called this is null, so
   * events are dropped.
   */
  private var listener: NetworkListener? = null

  companion object {
    /**
     * SYNCHRONIZED mode yields one instance even when threads race, so registering and
     * unregistering always use the same callback object.
     */
    private val LAZY_INSTANCE = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
      NetworkMonitor()
    }

    fun getInstance(): NetworkMonitor {
      return LAZY_INSTANCE.value
    }
  }

  fun setListener(listener: NetworkListener) {
    this.listener = listener
  }

  override fun onAvailable(network: Network) {
    super.onAvailable(network)
    listener?.onConnected()
  }

  override fun onLost(network: Network) {
    super.onLost(network)
    listener?.onDisconnected()
  }
}
