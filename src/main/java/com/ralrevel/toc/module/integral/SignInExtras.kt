/*
 * Intent extra key; SignInActivity signs in on open unless this is false.
 */
package com.ralrevel.toc.module.integral

const val AUTO_SIGNIN = "auto_signin"
