/*
 * Shorthand extensions that delegate to a CallProvider's GET and POST call builders.
 */
package com.privetor.retrofit

fun RetrofitManager.CallProvider.getCall() = this.buildGetCall()

fun RetrofitManager.CallProvider.postCall() = this.buildPostCall()
