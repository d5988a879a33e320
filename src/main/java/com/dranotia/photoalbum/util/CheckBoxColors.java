/*
 * Builds a two-state ColorStateList for check boxes: pressedColor when checked, normalColor
 * otherwise.
 */
package com.dranotia.photoalbum.util;

import android.content.res.ColorStateList;

public class CheckBoxColors {
  /**
   * 设置CheckBox的颜色
   */
  public static ColorStateList createCheckedColorStateList(int normalColor, int pressedColor) {
    int[] colors = new int[] { pressedColor, normalColor };
    // ColorStateList uses the first state set that matches, and the empty set matches everything,
    // so it must stay last as the fallback.
    int[][] states = new int[2][];
    states[0] = new int[] { android.R.attr.state_checked };
    states[1] = new int[] {};
    return new ColorStateList(states, colors);
  }
}
