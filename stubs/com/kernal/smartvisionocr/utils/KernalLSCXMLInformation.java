// Stand-in for the Kernal smart-vision OCR SDK (not available here): the recognition templates
// and the fields each template reads (from the SDK's template file, which is not here).
package com.kernal.smartvisionocr.utils;

import com.kernal.smartvisionocr.model.TemplateInfo;
import com.kernal.smartvisionocr.model.TemplateFieldInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KernalLSCXMLInformation {
    public List<TemplateInfo> template = new ArrayList<>();
    /** The fields of each template, by template type. */
    public HashMap<String, List<TemplateFieldInfo>> fieldType = new HashMap<>();
}
