/*
 * Filter predicate that keeps only models whose status is true.
 */
package com.ralrevel.toc.module.integral

import com.privetor.data.BaseModel

import rx.functions.Func1
object StatusChecker : Func1<BaseModel, Boolean> {
    override fun call(model: BaseModel) = model.status
}
