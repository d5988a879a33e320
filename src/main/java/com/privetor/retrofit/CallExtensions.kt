package com.privetor.retrofit

import retrofit2.Call

/**
 * Unchecked cast: the call's type is asserted here, not converted.
 */
fun RetrofitManager.CallProvider.getCall() = this.buildGetCall() as Call<String?>

fun RetrofitManager.CallProvider.postCall() = this.buildPostCall() as Call<String?>
