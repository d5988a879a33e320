/*
 * Click listener that calls the action's submit on every click.
 */
package com.ralrevel.toc.module.post

import android.view.View

class PostSubmitClickListener(private val action: PostSubmitAction) : View.OnClickListener {
    override fun onClick(view: View?) {
        action.submit()
    }
}
