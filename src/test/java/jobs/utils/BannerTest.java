/*
 * Opens the executor screen, waits for its header banner to be loaded for this screen's position
 * and taps it, then checks that the page it starts carries the banner's link.
 */
package jobs.utils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.executor.ExecutorActivity;

import org.junit.Test;

import testsupport.AppTest;

import static org.junit.Assert.assertTrue;

// A screen's banner is loaded for its position and a tap opens the banner's link.
public class BannerTest extends AppTest {

    @Test
    public void theBannerOfThePositionOpensItsLink() {
        ExecutorActivity screen = start(ExecutorActivity.class);
        ImageView head = screen.findViewById(R.id.iv_head);
        // The banner counts as loaded once the header has a click listener.
        waitUntil("the banner", head::hasOnClickListeners);
        head.performClick();
        Intent page = nextStarted(screen);
        Bundle extras = page.getExtras();
        StringBuilder all = new StringBuilder(String.valueOf(page.getData()));
        // The link may travel as the data URI or as any extra, so all of them are joined and
        // searched.
        if (extras != null) for (String key : extras.keySet()) all.append(' ').append(extras.get(key));
        assertTrue(all.toString(), all.toString().contains("/h5pages/banner/dishonest_top/1"));
    }
}
