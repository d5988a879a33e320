/*
 * Covers writing a topic with a photo and managing one's own topics, checking both the screens and
 * the server's stored topics through Community.ask. The post test builds the column list
 * PostActivity expects and finds the body field inside the input RecyclerView. It then feeds a
 * picked image back as a picker result and reads the user's topics from topic/list. The second
 * test creates a topic with a direct save call, deletes it through MyPostActivity's confirm
 * dialog, and checks that the server list no longer holds it.
 */
package jobs.community;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.data.post.PostGetCategorysInfo;
import com.ralrevel.matisse.Matisse;
import com.ralrevel.toc.module.post.MyPostActivity;
import com.ralrevel.toc.module.post.PostActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import testsupport.AppTest;

import static jobs.community.Community.ask;
import static jobs.community.Community.signIn;
import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostTest extends AppTest {

    /**
     * Builds two columns whose id and column_id are the same number; the post is opened with
     * column_id 2, so the stored topic must carry the second column's name.
     */
    private static ArrayList<PostGetCategorysInfo> columns() {
        ArrayList<PostGetCategorysInfo> list = new ArrayList<>();
        for (String[] c : new String[][]{{"1", "用车"}, {"2", "买车"}}) {
            PostGetCategorysInfo info = new PostGetCategorysInfo();
            info.id = c[0];
            info.column_id = c[0];
            info.name = c[1];
            list.add(info);
        }
        return list;
    }

    /**
     * Scans the visible rows of rv_input for the first one with an et_input child; rows without
     * one are skipped, and finding none fails the test.
     */
    private static EditText bodyInput(PostActivity post) {
        RecyclerView inputs = post.findViewById(R.id.rv_input);
        for (int i = 0; i < inputs.getChildCount(); i++) {
            View input = inputs.getChildAt(i).findViewById(R.id.et_input);
            if (input != null) return (EditText) input;
        }
        throw new AssertionError("no text input");
    }

    // A topic with a picked photo is uploaded and posted in the column it was opened from.
    @Test
    public void postWithAPhotoIsPublished() throws Exception {
        signIn("13900000301");
        // The permissions are granted up front, so the photo tap is not held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PostActivity post = start(PostActivity.class, new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("categoryList", columns()).putExtra("column_id", "2"));

        // Publishing an empty form must be refused with the body-required toast before anything is
        // typed.
        post.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入正文", ShadowToast.getTextOfLatestToast());

        ((EditText) post.findViewById(R.id.et_title)).setText("七万的思域值不值");
        EditText body = bodyInput(post);
        body.requestFocus();
        body.setText("车况不错，准备去看车。");
        post.findViewById(R.id.iv_pic).performClick();
        Intent picker = nextStarted(post);
        // A real 40 by 30 PNG is written to the cache directory, so the picked path points at a
        // readable image for the upload.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        // The picker's answer is delivered directly under Matisse's path extra, and the picker
        // screen itself never runs.
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, picked));
        // The wait ends once rv_input holds at least four items, which the test takes as the photo
        // having been added to the post.
        waitUntil("the photo in the post", () -> ((RecyclerView) post.findViewById(R.id.rv_input)).getAdapter().getItemCount() >= 4);

        post.findViewById(R.id.tv_right).performClick();
        // The screen finishing is the sign that publishing went through, and only then is the
        // server asked.
        waitUntil("the post", post::isFinishing);
        String mine = ask("topic/list", "tel", "13900000301", "only_mine", "1");
        assertTrue(mine, mine.contains("七万的思域值不值") && mine.contains("\"category_name\":\"买车\""));
        // "/files/image/" in the listing shows that the photo was uploaded and referenced from the
        // topic.
        assertTrue(mine, mine.contains("/files/image/"));
    }

    // My posts lists the user's own topics and deletes one.
    @Test
    public void myPostsListsAndDeletesOwnTopic() throws Exception {
        signIn("13900000401");
        // The topic is created through the server rather than the UI, so only the listing and the
        // delete path are under test.
        ask("topic_authorized/save_topic", "tel", "13900000401", "category_id", "1", "title", "机油多久换一次", "content", "<p>五千公里</p>");
        MyPostActivity mine = start(MyPostActivity.class);
        View root = mine.getWindow().getDecorView();
        waitUntil("my topic", () -> text(root, "机油多久换一次") != null);
        // A topic title used elsewhere in these tests must stay out of this user's own list.
        assertEquals(null, text(root, "冬天热车要多久"));
        root.findViewById(R.id.tv_delete).performClick();
        // Delete asks for confirmation first, and the click on sure is what carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitUntil("the topic gone", () -> text(root, "机油多久换一次") == null);
        try {
            // The server's listing must agree with the screen once the row is gone.
            assertFalse(ask("topic/list", "tel", "13900000401", "only_mine", "1").contains("机油多久换一次"));
        } catch (Exception e) {
            throw e;
        }
    }
}
