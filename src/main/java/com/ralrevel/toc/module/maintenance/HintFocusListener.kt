/*
 * Moves an EditText's hint into its tag while the field has focus, blanking the visible hint, and
 * restores it from the tag on blur; it must only be attached to EditText views, since the cast
 * throws otherwise.
 */
package com.ralrevel.toc.module.maintenance

import android.view.View
import android.widget.EditText

  internal object HintFocusListener : View.OnFocusChangeListener {
      override fun onFocusChange(v: View?, hasFocus: Boolean) {
          val et = v as EditText
          if (hasFocus) {
              et.tag = et.hint.toString()
              et.hint = ""
          } else {
              et.hint = et.tag.toString()
          }
      }
  }
