/*
 * Holds one app-wide picture index for the album screens, plus the picked and saved path lists
 * they share. loadFolders scans on a new thread, builds a fresh map and swaps it into folderMap in
 * one assignment, then sets loaded and notifies the folder handler (what 0) and the registered
 * detail handler (what 100). setHandler either answers at once when a scan has finished or starts
 * a scan.
 */
package com.caltevio.activity.comstoncamera;

import android.content.Context;
import android.os.Handler;

import com.dranotia.photoalbum.data.PhotoAlbumFolder;
import com.dranotia.photoalbum.data.PhotoAlbumPicture;
import com.dranotia.photoalbum.data.PhotoAlbumScanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's pictures by folder, for the album screens, with the paths picked and saved in the
 * current selection. The folder "所有图片" holds every picture. A scan runs on a worker thread and
 * then tells the folder list's handler (any message) and the detail screen's handler (100).
 */
public class AlbumRepository {

    public static final String ALL_IMAGES = "所有图片";
    public static final int MSG_IMAGES_LOADED = 100;

    /** One picture of a folder. */
    public static class ImageInfo {
        private final String path;

        ImageInfo(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    private static AlbumRepository instance;

    private final Context context;
    /**
     * Replaced whole by each scan and volatile, so readers see either the old map or the finished
     * new one, never one being filled.
     */
    private volatile Map<String, List<ImageInfo>> folderMap = new LinkedHashMap<>();
    /**
     * Returned as live lists: callers edit the shared selection directly.
     */
    private final List<String> selectedPaths = new ArrayList<>();
    private final List<String> savedPaths = new ArrayList<>();
    private volatile boolean loaded;
    private Handler handler;

    private AlbumRepository(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AlbumRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumRepository(context);
        }
        return instance;
    }

    public Map<String, List<ImageInfo>> getFolderMap() {
        return folderMap;
    }

    public List<ImageInfo> getImages(String folderName) {
        // Null for a name that is not a key.
        return folderMap.get(folderName);
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public List<String> getSavedPaths() {
        return savedPaths;
    }

    /** false: the pictures are read again when the detail screen next asks for them. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** The detail screen's handler: told (100) as soon as the pictures are there. */
    public void setHandler(Handler handler) {
        this.handler = handler;
        // While loaded stays true the pictures are not scanned again; every call made without it
        // starts a new scan.
        if (loaded) {
            handler.sendEmptyMessage(MSG_IMAGES_LOADED);
        } else {
            loadFolders(null);
        }
    }

    /** Reads the pictures again; folderHandler (may be null) gets a message when done. */
    public void loadFolders(final Handler folderHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, List<ImageInfo>> map = new LinkedHashMap<>();
                List<ImageInfo> all = new ArrayList<>();
                // Put first, so in the LinkedHashMap it is the first folder, followed by the
                // others in scanner order.
                map.put(ALL_IMAGES, all);
                for (PhotoAlbumFolder folder : PhotoAlbumScanner.getInstance().loadFolders(context, null, null)) {
                    List<ImageInfo> images = new ArrayList<>();
                    for (PhotoAlbumPicture picture : folder.getPictures()) {
                        images.add(new ImageInfo(picture.getPath()));
                    }
                    // Pictures of folders the scanner marks selected go only into ALL_IMAGES, with
                    // no entry of their own; other folders get an entry under their name, where a
                    // repeated name keeps the later folder.
                    if (folder.isSelected()) {
                        all.addAll(images);
                    } else {
                        map.put(folder.getName(), images);
                    }
                }
                folderMap = map;
                loaded = true;
                if (folderHandler != null) {
                    folderHandler.sendEmptyMessage(0);
                }
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_IMAGES_LOADED);
                }
            }
        }).start();
    }
}
