/*
 * RecyclerView view holder that looks up the et_input EditText once, when the holder is built, and
 * keeps it for later use.
 */
package com.ralrevel.toc.module.post

import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.caltevio.activity.R

class InputHolder(view: View) : RecyclerView.ViewHolder(view) {
    val editText: EditText = view.findViewById(R.id.et_input)
}
