/*
 * Checks that the photo gallery opens at the tapped photo and stays in step as the pager turns.
 * CarImageActivity is given three photo URLs and the start index as the string "1". The test then
 * reads three views, the pager, the count label and the thumbnail strip, at the start and again
 * after turning the page. The pager counts from zero but the label counts from one, so pager item
 * 1 shows "2/3".
 */
package jobs.cars;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.CarImageActivity;
import com.privetor.activity.R;
import com.privetor.adapter.CarImgThumbAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarGalleryTest extends AppTest {

    /** The gallery opens at the tapped photo; turning to another photo moves the count and the thumbnail mark. */
    @Test
    public void galleryOpensAtThePhotoAndFollowsThePager() {
        // The photo URLs are built on this system property's value; if the property is unset, base
        // is null and every URL begins with "null".
        String base = System.getProperty(backend.StandInServer.PROPERTY);
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(base + "/img/car/1.png", base + "/img/car/2.png", base + "/img/car/3.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarImageActivity.class)
                .putStringArrayListExtra("list", photos).putExtra("imgIndex", "1");
        CarImageActivity gallery = start(CarImageActivity.class, intent);
        ViewPager pager = gallery.findViewById(R.id.vp);
        TextView count = gallery.findViewById(com.caltevio.activity.R.id.tv_count);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", count.getText().toString());

        pager.setCurrentItem(2);
        // Idling the main looper runs the page-change work queued by setCurrentItem, so the label
        // and the thumbnail state are read after they have updated.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", count.getText().toString());
        RecyclerView thumbs = gallery.findViewById(R.id.rv_gallery);
        // The thumbnail strip tracks the pager through its adapter's selected states: after the
        // turn, index 2 must be the selected entry.
        assertTrue(((CarImgThumbAdapter) thumbs.getAdapter()).getSelectedStates().get(2));
    }
}
