/*
 * Queries MediaStore for external images and groups them into PhotoAlbumFolder objects.
 * loadFolders reads each cursor row and skips paths whose extension is in mimeTypes or whose full
 * path is in ignoreList. It adds every other picture both to a combined folder and to a per-bucket
 * folder. It then sorts each folder newest first and returns the combined folder at the head of
 * the list.
 */
package com.dranotia.photoalbum.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Returns a single shared scanner through getInstance.
 */
public class PhotoAlbumScanner {

  /**
   * Columns requested from MediaStore; only _ID is read by position (0), and the others are looked
   * up by column name.
   */
  private static final String[] PROJECTION = {
      MediaStore.Images.Media._ID,                //id 0
      MediaStore.Images.Media.DATA,               //path 1
      MediaStore.Images.Media.DISPLAY_NAME,       //名称 2
      MediaStore.Images.Media.DATE_ADDED,         //日期 3
      MediaStore.Images.Media.BUCKET_ID,
      MediaStore.Images.Media.BUCKET_DISPLAY_NAME //文件夹名称 5
  };

  private static PhotoAlbumScanner instance;

  private PhotoAlbumScanner() {
  }

  /**
   * Compares the path's extension, including the dot, against the list: "dir/a.gif" gives ".gif".
   * A null list, a null path or a path without a dot never matches.
   */
  private boolean matchMimeTypes(List<String> mimeTypes, String path) {
    if (mimeTypes == null || path == null) {
      return false;
    }

    int position = path.lastIndexOf(".");
    if (position == -1) {
      return false;
    }

    String currentType = path.substring(position);
    return mimeTypes.contains(currentType);
  }

  /**
   * Lazily creates the single scanner, with a second null check inside the lock so that two racing
   * threads create only one instance.
   */
  public static PhotoAlbumScanner getInstance() {
    if (instance == null) {
      synchronized (PhotoAlbumScanner.class) {
        if (instance == null) {
          instance = new PhotoAlbumScanner();
        }
      }
    }
    return instance;
  }

  /**
   * Returns at least the combined folder, even when the cursor has no rows. Per-bucket folders
   * follow in HashMap iteration order, which is not defined.
   */
  public List<PhotoAlbumFolder> loadFolders(Context context, List<String> ignoreList,
      List<String> mimeTypes) {
    final String ALL_PICTURES_FOLDER_NAME = "所有照片";

    ContentResolver cr = context.getContentResolver();
    Cursor cursor = MediaStore.Images.Media.query(cr,
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION);

    Map<String, PhotoAlbumFolder> folderMap = new HashMap<>();
    // 所有照片
    PhotoAlbumFolder allPicturesFolder = new PhotoAlbumFolder();
    // The combined folder starts selected and has no bucket id (left at 0), so it is the default
    // folder.
    allPicturesFolder.setSelected(true);
    allPicturesFolder.setName(ALL_PICTURES_FOLDER_NAME);

    while (cursor.moveToNext()) {
      int id = cursor.getInt(0);
      String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
      // A match means the picture is skipped, so mimeTypes lists extensions to exclude, not to
      // include.
      if (matchMimeTypes(mimeTypes, path)) {
        continue; // 匹配到类型忽略
      }

      if (ignoreList != null && ignoreList.contains(path)) {
        continue; // 在忽略名单的忽略不再添加
      }

      String name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
      long addedDate = cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED));
      int bucketId = cursor.getInt(cursor.getColumnIndex(Media.BUCKET_ID));
      String bucketName = cursor.getString(
          cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));

      PhotoAlbumPicture photo = new PhotoAlbumPicture();
      photo.setId(id);
      photo.setPath(path);
      photo.setName(name);
      photo.setDateAdded(addedDate);

      allPicturesFolder.addPicture(photo);

      // Folders are keyed by bucket display name, so two buckets that share a name merge into one
      // folder that keeps the first bucket id seen.
      PhotoAlbumFolder photoFolder = folderMap.get(bucketName);
      if (photoFolder != null) {
        photoFolder.addPicture(photo);
        continue;
      }

      photoFolder = new PhotoAlbumFolder();
      photoFolder.setBucketId(bucketId);
      photoFolder.setName(bucketName);
      photoFolder.addPicture(photo);
      folderMap.put(bucketName, photoFolder);
    }
    // The cursor is closed only after the loop finishes; an exception thrown during the loop skips
    // this close.
    cursor.close();

    List<PhotoAlbumFolder> photoFolders = new ArrayList<>();
    // Sorts in place through the live list, using PhotoAlbumPicture's newest-first order.
    Collections.sort(allPicturesFolder.getPictures());
    photoFolders.add(allPicturesFolder);

    for (Map.Entry<String, PhotoAlbumFolder> entry : folderMap.entrySet()) {
      PhotoAlbumFolder photoFolder = entry.getValue();
      Collections.sort(photoFolder.getPictures());
      photoFolders.add(photoFolder);
    }
    return photoFolders;
  }
}
