/*
 * Signs a user in, saves car 1001 through DataLoader.addFavorite and asserts that the call
 * succeeded. It then opens FavoriteActivity and waits for the car's name to show. Finally it opens
 * the sort popup and picks 里程最短, whose label must then show in the sort header.
 */
package jobs.cars;

import android.view.View;
import android.widget.TextView;

import com.privetor.activity.FavoriteActivity;
import com.privetor.data.DataLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTest {

    /** A car saved from its detail (the loader's add) shows in the favourites list of that user; its sort menu names each sort. */
    @Test
    public void savedCarShowsInFavourites() {
        // Sign-in comes first, so the add and the favourites list both run under the same account.
        Community.signIn("13800000181");
        assertTrue(DataLoader.getInstance(RuntimeEnvironment.getApplication()).addFavorite("1001", "").isSuccess());
        FavoriteActivity screen = start(FavoriteActivity.class);
        waitUntil("the saved car", () -> !Community.texts(screen.getWindow().getDecorView(), "奥迪A4L").isEmpty());

        screen.findViewById(com.caltevio.activity.R.id.lin_sort).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The sort options are found as text inside the latest popup's content view and clicked
        // there.
        Community.text(menu, "里程最短").performClick();
        assertEquals("里程最短", ((TextView) screen.findViewById(com.caltevio.activity.R.id.tv_sort)).getText().toString());
    }
}

