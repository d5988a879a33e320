/*
 * Computes an average hash for local image files and checks a list of paths for repeated hashes.
 * computeHash decodes the file through ImageUtil and shrinks it to 8x8. It turns each pixel to
 * gray with toGray, marks each gray against the mean from average, and packs the 64 bits four at a
 * time into 16 hex characters. hasDuplicateImages hashes the non-"http" paths and hands them to
 * hasDuplicates. hammingDistance counts differing hex characters between two such hashes.
 */
package com.privetor.util;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImageHashUtils
{
  /**
   * The sum is kept in a float and the quotient truncated; an empty array gives 0/0 = NaN, which
   * casts to 0.
   */
  public static int average(int[] values)
  {
    float sum = 0.0F;
    for (int i = 0; i < values.length; i++)
    {
      sum += values[i];
    }
    return (int)(sum / values.length);
  }
  
  /**
   * Compares only as many characters as first holds; a shorter second throws.
   * Example: "a0f" vs "a1f" gives 1.
   */
  public static int hammingDistance(String first, String second)
  {
    int j = 0;
    int length = first.length();
    int distance = 0;
    while (j < length)
    {
      if (first.charAt(j) != second.charAt(j)) {
        distance += 1;
      }
      j += 1;
    }
    return distance;
  }
  
  private static boolean hasDuplicates(List<? extends String> hashes)
  {
    if (hashes == null)
    {
      return false;
    }
    // A HashSet drops repeats, so any shrink means a duplicate: ["ab","cd","ab"] gives 3 != 2,
    // true. Null and empty lists give false.
    return hashes.size() != new HashSet<String>(hashes).size();
  }
  
  /**
   * 本地图片（非 http 开头）中是否存在哈希相同的图片
   */
  public static boolean hasDuplicateImages(List<String> imagePaths)
  {
    List<String> hashes = new ArrayList<String>();
    for (String imagePath : imagePaths)
    {
      // Paths starting with "http" are never hashed, so remote images never count as duplicates.
      if (!imagePath.startsWith("http"))
      {
        hashes.add(computeHash(imagePath));
      }
    }
    return hasDuplicates(hashes);
  }
  
  /**
   * 平均哈希：缩放到 8x8 灰度，与均值比较后按 4 位一组转为 16 进制
   */
  public static String computeHash(String imagePath)
  {
    Bitmap sourceBitmap = ImageUtil.decodeFile(new File(imagePath));
    Bitmap smallBitmap = ImageUtil.resizeBitmap(sourceBitmap, 8, 8);
    sourceBitmap.recycle();
    int[] grays = new int[64];
    for (int i = 0; i < 8; i++)
    {
      for (int j = 0; j < 8; j++)
      {
        // getPixel takes (x, y), so i walks columns and the 64 grays are stored column by column,
        // which fixes the bit order of the hash.
        grays[(i * 8 + j)] = toGray(smallBitmap.getPixel(i, j));
      }
    }
    smallBitmap.recycle();
    int avg = average(grays);
    int[] bits = new int[64];
    for (int j = 0; j < 64; j++)
    {
      // Using >= means a gray equal to the mean sets a 1, so a uniform image hashes to sixteen
      // 'f's.
      if (grays[j] >= avg) {
        bits[j] = 1;
      } else {
        bits[j] = 0;
      }
    }
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < 64; i += 4)
    {
      // Weights 8, 4, 2, 1 make one hex digit per group: bits 1,0,1,1 give 11, i.e. 'b'.
      int m = bits[i] * (int)Math.pow(2.0D, 3.0D)
          + bits[(i + 1)] * (int)Math.pow(2.0D, 2.0D)
          + bits[(i + 2)] * (int)Math.pow(2.0D, 1.0D)
          + bits[(i + 3)];
      buffer.append(hexChar(m));
    }
    return buffer.toString();
  }
  
  public static int toGray(int color)
  {
    int red = color >> 16 & 0xFF;
    int green = color >> 8 & 0xFF;
    int blue = color & 0xFF;
    // Alpha is masked away; pure red 0xFF0000 gives (int)(255 * 0.3) = 76.
    return (int)(red * 0.3D + green * 0.59D + blue * 0.11D);
  }
  
  private static char hexChar(int value)
  {
    switch (value)
    {
    default: 
      // Only reached for values outside 0..15, which computeHash cannot produce since each group
      // is at most 15.
      return ' ';
    case 0: 
      return '0';
    case 1: 
      return '1';
    case 2: 
      return '2';
    case 3: 
      return '3';
    case 4: 
      return '4';
    case 5: 
      return '5';
    case 6: 
      return '6';
    case 7: 
      return '7';
    case 8: 
      return '8';
    case 9: 
      return '9';
    case 10: 
      return 'a';
    case 11: 
      return 'b';
    case 12: 
      return 'c';
    case 13: 
      return 'd';
    case 14: 
      return 'e';
    case 15: 
      return 'f';
    }
  }
}
