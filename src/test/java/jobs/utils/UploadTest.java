/*
 * Uploads files through QiniuUploader's callback interface and waits on a list that the callbacks
 * fill. The first test builds a small JPEG, uploads it, reads the url from the JSON answer and
 * fetches it back byte for byte; the second uploads three files at once and checks that none
 * failed. Every callback adds exactly one entry, whether success or failure, so waiting on the
 * list's size ends once each upload has answered.
 */
package jobs.utils;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetor.application.Car300Application;
import com.ralrevel.qiniu_upload.UploadCallback;
import com.ralrevel.qiniu_upload.data.UploadFile;
import com.ralrevel.toc.helper.QiniuUploader;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.net.OkHttpUtils;
import okhttp3.Request;
import okhttp3.Response;
import testsupport.AppTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

// A picture goes up through the upload token and the upload library, and can be fetched back from its url.
public class UploadTest extends AppTest {

    @Test
    public void pictureIsUploadedAndServedUnderTheUrlTheCallbackGets() throws Exception {
        File picture = new File(Car300Application.getInstance().getCacheDir(), "m9-licence.jpg");
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A single solid colour keeps the JPEG small and its bytes fixed for the later comparison.
        image.eraseColor(0xFF1E88E5);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The bytes written here at quality 90 are exactly what the server must give back.
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        List<String> answers = new ArrayList<>();
        QiniuUploader.INSTANCE.uploadWithCallback(Car300Application.getInstance(), new UploadFile(picture), new UploadCallback() {
            @Override
            public void onSuccess(String response) {
                answers.add(response);
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFailure(IOException error) {
                // A failure is recorded as text too, so the wait still ends and the first
                // assertion shows the message.
                answers.add("failed " + error.getMessage());
            }
        });
        waitUntil("the upload", () -> !answers.isEmpty());
        // The answer is used as the message, so a failure or a non-JSON reply shows up in the
        // failed assertion.
        assertTrue(answers.get(0), answers.get(0).startsWith("{"));
        JsonObject uploaded = new JsonParser().parse(answers.get(0)).getAsJsonObject();
        String url = uploaded.get("url").getAsString();
        assertTrue(url, url.contains("/image/") && url.endsWith(".jpg"));
        try (Response served = OkHttpUtils.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Comparing against the file on disk, not the bitmap, checks that the upload changed
            // no byte.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), served.body().bytes());
        }
    }

    // Two videos and a picture picked together all go up, though the second video needs a token of its own.
    @Test
    public void filesPickedTogetherAreAllUploaded() throws Exception {
        List<String> answers = new ArrayList<>();
        for (String name : new String[]{"m9-first.mp4", "m9-picture.jpg", "m9-second.mp4"}) {
            File file = new File(Car300Application.getInstance().getCacheDir(), name);
            // Each file holds its own name, so the three uploads have distinct content.
            Files.write(file.toPath(), name.getBytes("UTF-8"));
            QiniuUploader.INSTANCE.uploadWithCallback(Car300Application.getInstance(), new UploadFile(file), new UploadCallback() {
                @Override
                public void onSuccess(String response) {
                    // The name prefix tells which upload each answer belongs to, since the
                    // callbacks can arrive in any order.
                    answers.add(name + " " + response);
                }

                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onFailure(IOException error) {
                    answers.add(name + " failed " + error.getMessage());
                }
            });
        }
        waitUntil("the three uploads", () -> answers.size() == 3);
        // Every answer is checked rather than the count alone, because a failure also adds an
        // entry.
        for (String answer : answers) assertTrue(answer, !answer.contains(" failed "));
    }
}
