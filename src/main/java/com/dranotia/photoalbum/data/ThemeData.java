/*
 * Holds the picker's appearance and selection settings in static fields that the rest of the
 * library reads through static getters. A ThemeBuilder collects values, and build() runs the
 * constructor, which copies every builder value into those statics at once. Building a theme
 * applies it right away, whether or not setInstance is called. setInstance only remembers the
 * first ThemeData passed to it.
 */
package com.dranotia.photoalbum.data;

import android.graphics.Color;

import androidx.annotation.CheckResult;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;

import com.dranotia.photoalbum.R;

/**
 * 主题数据配置
 */
public class ThemeData {

  /**
   * These static defaults apply until a ThemeData is built; each build replaces all of them,
   * including values the builder left unchanged.
   */
  private static int accentColor = Color.WHITE;

  @ColorInt
  private static int tintColor = Color.parseColor("#009def");

  @ColorInt
  private static int textColor = Color.WHITE;

  @DrawableRes public static int checkDrawable = R.drawable.checkbox_style;

  private static int maskColor = Color.parseColor("#55000000");

  /**
   * Default limit of three selected pictures.
   */
  private static int maxCount = 3;

  private static boolean enabled = true;

  private static ThemeData instance;

  /**
   * Writes to the static fields, not instance fields, so the most recently built theme wins for
   * the whole process.
   */
  protected ThemeData(ThemeBuilder builder) {
    accentColor = builder.accentColor;
    tintColor = builder.tintColor;
    textColor = builder.textColor;
    maskColor = builder.maskColor;
    checkDrawable = builder.checkDrawable;
    maxCount = builder.maxCount;
    enabled = builder.enabled;
  }

  public static int getAccentColor() {
    return accentColor;
  }

  public static int getCheckDrawable() {
    return checkDrawable;
  }

  /**
   * Builder defaults match the static defaults above, so an unconfigured builder restores the
   * default theme.
   */
  public static final class ThemeBuilder {
    private boolean enabled = true;
    private int accentColor = Color.WHITE;
    @ColorInt
    private int tintColor = Color.parseColor("#009def");
    @ColorInt
    private int textColor = Color.WHITE;
    @DrawableRes
    private int checkDrawable = R.drawable.checkbox_style;
    private int maskColor = Color.parseColor("#55000000");
    private int maxCount = 3;

    /**
     * 主题色
     */
    public ThemeBuilder setAccentColor(@ColorInt int accentColor) {
      this.accentColor = accentColor;
      return this;
    }

    @CheckResult(
        suggest = "ThemeBuilder must be setted in to ThemeData.init(ThemeBuilder builder)")
    public ThemeData build() {
      return new ThemeData(this);
    }

    /**
     * 选中图标
     */
    public ThemeBuilder setCheckDrawable(@DrawableRes int checkDrawableId) {
      this.checkDrawable = checkDrawableId;
      return this;
    }

    /**
     * 开启选择器
     */
    public ThemeBuilder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    /**
     * 最大选择数
     */
    public ThemeBuilder setMaxCount(@IntRange(from = 1L) int maxCount) {
      // @IntRange is checked only by lint; the value itself is not checked here, so 0 or negative
      // values are stored as given.
      this.maxCount = maxCount;
      return this;
    }

    /**
     * MaskColor
     */
    public ThemeBuilder setMaskColor(@ColorInt int maskColor) {
      this.maskColor = maskColor;
      return this;
    }

    /**
     * 选中图标颜色
     */
    public ThemeBuilder setTintColor(@ColorInt int tintColor) {
      this.tintColor = tintColor;
      return this;
    }

    public ThemeBuilder setTextColor(@ColorInt int textColor) {
      this.textColor = textColor;
      return this;
    }
  }

  public static int getMaxCount() {
    return maxCount;
  }

  public static int getMaskColor() {
    return maskColor;
  }

  public static int getTintColor() {
    return tintColor;
  }

  public static int getTextColor() {
    return textColor;
  }

  /**
   * Stores only the first non-null ThemeData and ignores later calls; the static getters do not
   * read this instance.
   */
  public static void setInstance(ThemeData themeData) {
    if (instance == null) {
      synchronized (ThemeData.class) {
        if (instance == null) {
          instance = themeData;
        }
      }
    }
  }

  public static boolean isEnabled() {
    return enabled;
  }
}
