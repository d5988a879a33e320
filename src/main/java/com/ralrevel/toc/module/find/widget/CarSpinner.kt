/*
 * A clickable toggle made of an icon and a label. Each click flips the state, swaps the icon and
 * text color between the on and off pair read from XML attributes, and then reports the new state
 * to stateListener. The child views are bound in onFinishInflate, so restyling can only happen
 * after that has run.
 */
package com.ralrevel.toc.module.find.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.caltevio.activity.R

/**
 * Toggle with an icon and a label that switch between an "on" and an "off" style on click.
 */
class CarSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
  /**
   * Image resources and colors stay -1 when the matching attribute is missing.
   */
  var imgOn: Int = -1
  var imgOff: Int = -1
  var colorTxtOn: Int = -1
  var colorTxtOff: Int = -1
  lateinit var leftImageView: ImageView
  lateinit var textView: TextView
  var stateListener: ((Boolean) -> Unit)? = null
  /**
   * Backing flag only: writing it directly skips the restyling that the state setter does.
   */
  var isOn: Boolean = false
  var state: Boolean
    get() = isOn
    set(v) {
      // The view is restyled before isOn is stored, so during restyling the getter still returns
      // the old value.
      if (v) {
        showOnState()
      } else {
        showOffState()
      }
      isOn = v
    }

  init {
    inflate(context, com.privetor.activity.R.layout.widget_toggle_view, this)
    context.obtainStyledAttributes(attrs, com.privetor.activity.R.styleable.CarSpinner).apply {
      imgOn = getResourceId(1, -1)
      // Attribute indices are 0 for the off image, 1 for the on image, 2 for the off text color
      // and 3 for the on text color.
      imgOff = getResourceId(0, -1)
      colorTxtOff = getColor(2, -1)
      colorTxtOn = getColor(3, -1)
      recycle()
    }
  }

  private fun showOffState() {
    leftImageView.setImageResource(imgOff)
    textView.setTextColor(colorTxtOff)
  }

  private fun showOnState() {
    leftImageView.setImageResource(imgOn)
    textView.setTextColor(colorTxtOn)
  }

  fun getValue(): String {
    return textView.text.toString()
  }

  fun setText(msg: String) {
    textView.text = msg
  }

  override fun onClick(v: View?) {
    // The listener reads state after the toggle, so it receives the new value; for example, false
    // becomes true.
    state = !state
    stateListener?.invoke(state)
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    leftImageView = findViewById(R.id.iv_sort)
    textView = findViewById(R.id.tv_sort)
    leftImageView.setImageResource(imgOff)
    textView.setTextColor(colorTxtOff)
    setOnClickListener(this)
  }
}
