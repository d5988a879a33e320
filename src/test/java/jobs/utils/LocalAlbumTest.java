/*
 * Registers a content provider under the media store authority, so the album screen reads three
 * fixed pictures in two folders. The album lists the folders with their counts, and a tap on
 * Camera starts the detail screen with its folder name. The detail screen opens in multiple mode
 * with a limit of one and shows Camera's two pictures. It counts picks on its finish button and
 * refuses a check beyond the limit.
 */
package jobs.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.activity.R;
import com.caltevio.activity.comstoncamera.AlbumDetailActivity;
import com.caltevio.activity.comstoncamera.LocalAlbumAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// The album lists the phone's picture folders, opens one, and counts the pictures picked.
public class LocalAlbumTest extends AppTest {

    /** The phone's media store (a device part): two pictures in "Camera", one in "Screenshots". */
    public static class Pictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same three rows whatever its selection; MatrixCursor rejects a row
         * whose length differs from the projection's, so the album's projection must have six
         * columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1, "/sdcard/DCIM/a.jpg", "a.jpg", 100L, 7, "Camera"});
            c.addRow(new Object[]{2, "/sdcard/DCIM/b.jpg", "b.jpg", 200L, 7, "Camera"});
            c.addRow(new Object[]{3, "/sdcard/Pictures/s.png", "s.png", 300L, 9, "Screenshots"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void foldersAreListedByPictureCountAndAPickIsCounted() {
        // Registered before the album starts, so its first query already reaches these rows.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        LocalAlbumAcitivity album = start(LocalAlbumAcitivity.class);
        ListView folders = album.findViewById(R.id.local_album_list);
        waitUntil("the folders", () -> folders.getAdapter() != null);
        // There are three entries for two folders, and Camera sits at position 1 with its picture
        // count in brackets.
        assertEquals(3, folders.getAdapter().getCount());
        TextView second = folders.getAdapter().getView(1, null, folders).findViewById(R.id.textview);
        assertEquals("Camera(2)", second.getText().toString());

        folders.performItemClick(null, 1, 0);
        Intent detail = nextStarted(album);
        assertEquals(AlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Camera", detail.getStringExtra("foldername"));

        AlbumDetailActivity pick = start(AlbumDetailActivity.class,
                detail.putExtra("mode", "mutiple").putExtra("maxindex", 1));
        GridView grid = pick.findViewById(R.id.gridview);
        waitUntil("the pictures", () -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        CheckBox first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkbox);
        CheckBox other = grid.getAdapter().getView(1, null, grid).findViewById(R.id.checkbox);
        first.setChecked(true);
        TextView finish = pick.findViewById(R.id.album_finish);
        // The label shows picks out of the limit, here 1/1.
        assertEquals("确定(1/1)", finish.getText().toString());
        other.setChecked(true); // over the limit of one: refused
        assertEquals(false, other.isChecked());
        assertEquals("确定(1/1)", finish.getText().toString());
    }
}
