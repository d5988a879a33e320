// Stand-in for the Kernal smart-vision OCR SDK (not available here): one recognition template.
package com.kernal.smartvisionocr.model;

public class TemplateInfo {
    public String templateType;
    public String templateName;
}
