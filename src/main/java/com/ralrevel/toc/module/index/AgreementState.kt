@file:JvmName("AgreementState")

package com.ralrevel.toc.module.index

// Whether the user has tapped agree on the privacy terms page
var agreed = false
