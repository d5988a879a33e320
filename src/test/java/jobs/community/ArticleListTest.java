/*
 * Opens the article list with type inspect and waits for at least one article above the footers.
 * It collects the article titles and checks that one of this category is present and one of
 * another category is absent. It then clicks the present one and checks the web page screen is
 * started with its title and url.
 */
package jobs.community;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caltevio.activity.ListActivity;
import com.caltevio.data.Article;
import com.privetor.activity.R;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArticleListTest extends AppTest {

    // The inspection stories (the list the inspection screen opens) show the articles of their category; a tapped one opens its page.
    @Test
    public void storiesAreListedAndOpened() {
        ListActivity stories = start(ListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("type", "inspect"));
        View root = stories.getWindow().getDecorView();
        ListView list = stories.findViewById(R.id.list);
        // getCount includes footers, so the wait needs more entries than footers, meaning at least
        // one article. The same subtraction bounds the title loop below.
        waitUntil("the stories", () -> list.getCount() > list.getFooterViewsCount());
        assertNotNull(text(root, "图说故事"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) titles.add(((Article) list.getItemAtPosition(i)).getTitle());
        assertTrue(titles.toString(), titles.contains("十万预算买什么二手车"));
        // 冬天热车要多久 belongs to another category, so its absence shows the list is filtered by the
        // type extra.
        assertFalse("an article of another category", titles.contains("冬天热车要多久"));
        int position = titles.indexOf("十万预算买什么二手车");
        // The title's index is used as the list position, which holds because the loop read the
        // articles from position 0. A null view is passed, with the position also used as the id.
        list.performItemClick(null, position, position);
        Intent page = nextStarted(stories);
        assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("十万预算买什么二手车", page.getStringExtra("title"));
        // endsWith keeps the check free of the server address, and the url itself is the failure
        // text.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/h5pages/topic/t3"));
    }
}
