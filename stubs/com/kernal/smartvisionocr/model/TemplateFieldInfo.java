// Stand-in for the Kernal smart-vision OCR SDK (not available here): one field a template reads.
package com.kernal.smartvisionocr.model;

public class TemplateFieldInfo {
    public String ocrId;
    public String fieldName;
}
