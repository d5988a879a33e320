/*
 * Abstract base that lets subclasses act as Glide bitmap transformations.
 */
package com.privetor.imgloader.transform

import jp.wasabeef.glide.transformations.BitmapTransformation

abstract class ImageTransformation : BitmapTransformation()
