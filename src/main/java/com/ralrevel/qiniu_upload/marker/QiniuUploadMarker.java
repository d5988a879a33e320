/*
 * Empty marker annotation, recorded in class files but not kept at runtime.
 */
package com.ralrevel.qiniu_upload.marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface QiniuUploadMarker {
}
