// Stand-in for the Kernal smart-vision OCR SDK (not available here): the recognition service the
// app binds to. There is no recognition engine here: the SDK reports itself ready, and a
// recognition returns no text unless a text was set with setRecognizedText (by a test), so the
// app goes on to manual entry.
package com.kernal.smartvisionocr;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RecogService extends Service {
    private static volatile String recognizedText = "";

    /** Sets what the next recognitions return; "" means nothing recognized. */
    public static void setRecognizedText(String text) {
        recognizedText = text == null ? "" : text;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        /** 0: the SDK started. */
        public int initSmartVisionOcrSDK = 0;
        private String imagePath;
        private String result = "";

        public void AddTemplateFile() {
        }

        public void SetCurrentTemplate(String templateId) {
        }

        public int LoadImageFile(String path, int type) {
            imagePath = path;
            return 0;
        }

        public int Recognize(String devCode, String templateId) {
            result = imagePath == null ? "" : recognizedText;
            return 0;
        }

        /** The recognized text; {@code length[0]} gets its length. */
        public String GetResults(int[] length) {
            if (length != null && length.length > 0) {
                length[0] = result.length();
            }
            return result;
        }
    }
}
