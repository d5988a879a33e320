package jobs.cars;

import com.privetor.activity.FavoriteActivity;
import com.privetor.data.DataLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertTrue;

public class FavouritesTest extends AppTest {

    /** A car saved from its detail (the loader's add) shows in the favourites list of that user. */
    @Test
    public void savedCarShowsInFavourites() {
        Community.signIn("13800000181");
        assertTrue(DataLoader.getInstance(RuntimeEnvironment.getApplication()).addFavorite("1001", "").isSuccess());
        FavoriteActivity screen = start(FavoriteActivity.class);
        waitUntil("the saved car", () -> !Community.texts(screen.getWindow().getDecorView(), "奥迪A4L").isEmpty());
    }
}

