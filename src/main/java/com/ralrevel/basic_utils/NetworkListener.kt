/*
 * Receives connect and disconnect events forwarded by NetworkMonitor.
 */
package com.ralrevel.basic_utils

interface NetworkListener {
  /**
   * 网络连接
   */
  fun onConnected()

  /**
   * 网络断开连接
   */
  fun onDisconnected()
}
